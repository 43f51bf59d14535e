/*
 * Exercises the audit-status report from start to end. pickToday and report walk the input screen
 * through its date checks in order, submit, and follow on to the list screen. The tests then check
 * the list rows, the detail screen of a tapped row, and the export to an .xls file on external
 * storage, which asks for storage permission on the first try. They also cover the failure paths,
 * with the service stopped and with a server that returns HTML, plus an 810-row export. exported
 * reads back the single exported workbook so its cells can be checked.
 */
package com.example.v8475008.smat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.v8475008.smat.misc.Helper.HttpAsyncTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

/** Audit report, its details, export. */
public class ReportTest extends AppTestBase {

    /**
     * Clicking the date field opens a DatePickerDialog; the dialog is set to today and confirmed,
     * then the looper is idled so the date listener runs.
     */
    private static void pickToday(ActivityStatusInput input, int field) {
        input.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, the same as the month argument that updateDate expects.
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Today's report as that user sees it. */
    private ActivityAuditStatusList report(String employeeId, String role) {
        signIn(employeeId, "Reader", role);
        ActivityStatusInput input = start(ActivityStatusInput.class);
        // Submit is pressed three times: with no dates, with only the from date, then with both
        // dates, which checks the order of the messages.
        input.findViewById(R.id.lbSubmit).performClick();
        assertEquals("Select from date", message(input));
        pickToday(input, R.id.txtFromDate);
        input.findViewById(R.id.lbSubmit).performClick();
        assertEquals("Select To Date", message(input));
        pickToday(input, R.id.txtToDate);
        input.findViewById(R.id.lbSubmit).performClick();
        // Idling lets the report request finish before the started list activity is taken.
        idle();
        return follow(input, ActivityAuditStatusList.class);
    }

    @Test
    public void reportListsTheAuditsOfTheDates() {
        submitAudit("P2", "");
        ActivityAuditStatusList list = report("1001", "US");
        RecyclerView rows = list.findViewById(R.id.lvPending);
        // A single audit submitted today gives exactly one row for today's range.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Pouring", ((TextView) rows.getChildAt(0).findViewById(R.id.lbJobTask)).getText().toString());
        assertEquals("South Plant", ((TextView) rows.getChildAt(0).findViewById(R.id.lbPlant)).getText().toString());
        // The export button is hidden for the US role; the SF reviewer in the export test sees it.
        assertEquals(View.GONE, list.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void aTappedRowOpensThatAuditsDetails() {
        submitAudit("P2", jpegText(800, 600));
        ActivityAuditStatusList list = report("1001", "US");
        ((RecyclerView) list.findViewById(R.id.lvPending)).getChildAt(0).findViewById(R.id.loPending).performClick();
        idle();
        ActivityAuditStatusListDetails details = follow(list, ActivityAuditStatusListDetails.class);
        assertEquals("1", ((TextView) details.findViewById(R.id.lbTitle)).getText().toString());
        assertEquals("Asha Rao", ((TextView) details.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Foundry", ((TextView) details.findViewById(R.id.txtWorkCenter)).getText().toString());
        assertEquals("Ravi Kumar (77) \n", ((TextView) details.findViewById(R.id.txtPersonObserved)).getText().toString());
        assertEquals("1) Helmet worn\n", ((TextView) details.findViewById(R.id.txtPositiveObservation)).getText().toString());
        assertEquals("1) No gloves\n", ((TextView) details.findViewById(R.id.txtUnsafe)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutAuditedImage).getVisibility());
        details.findViewById(R.id.layoutAuditedImage).performClick();
        idle();
        // An image 800 pixels wide is shown at its full width.
        assertEquals(800, shownImage().getWidth());
    }

    @Test
    public void reviewersExportTheReport() throws Exception {
        submitAudit("P2", "");
        ActivityAuditStatusList list = report("2001", "SF");
        View fab = list.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        // The first export only asks for storage; the file is written once it is granted.
        fab.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        // The request names both storage permissions, and no file exists yet at this point.
        assertEquals("[android.permission.READ_EXTERNAL_STORAGE, android.permission.WRITE_EXTERNAL_STORAGE]", Arrays.toString(asked.requestedPermissions));
        assertEquals(0, Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".xls")).length);
        // The permission is granted in the shadow application and the result is passed to the
        // activity directly; 0 in the results is PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        assertEquals("File Saved in Internal Storage", message(list));
        HSSFSheet sheet = exported();
        // Row 0 is the header, so a last row index of 1 means one audit row.
        assertEquals(1, sheet.getLastRowNum());
        assertEquals("Audit No", sheet.getRow(0).getCell(1).getStringCellValue());
        assertEquals("1", sheet.getRow(1).getCell(1).getStringCellValue());
        assertEquals("Ravi Kumar (77)", sheet.getRow(1).getCell(10).getStringCellValue());
        assertEquals("1) No gloves", sheet.getRow(1).getCell(12).getStringCellValue());
        NotificationManager notifications = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
        // Saving the file also posts exactly one notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void unreachableReportIsSaid() throws Exception {
        signIn("1001", "Asha Rao", "US");
        ActivityStatusInput input = start(ActivityStatusInput.class);
        pickToday(input, R.id.txtFromDate);
        pickToday(input, R.id.txtToDate);
        // Both dates are already set, so stopping the service leaves the request itself as the
        // only thing that can fail.
        service.stop();
        input.findViewById(R.id.lbSubmit).performClick();
        assertEquals("Service not reachable, Kindly check internet", message(input));

        // A server that answers with an error page instead of JSON.
        HttpServer errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        errorPage.createContext("/", exchange -> {
            byte[] page = "<html>Server Error</html>".getBytes(StandardCharsets.UTF_8);
            // The status is 200, so the failure comes from the body not being JSON, not from the
            // HTTP status.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        errorPage.start();
        // serviceUrl is static, so every later request goes to this server.
        HttpAsyncTask.serviceUrl = "http://127.0.0.1:" + errorPage.getAddress().getPort() + "/";
        input.findViewById(R.id.lbSubmit).performClick();
        assertEquals("Service not reachable, Kindly check internet", message(input));
        // After the error the progress dialog is closed and no list screen starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(input).getNextStartedActivity());
        errorPage.stop(0);
    }

    @Test
    public void aLongReportIsExportedWhole() throws Exception {
        JsonArray audits = new JsonArray();
        // Builds 810 audits, each with the 14 report keys set to "key i", for example "AuditNo
        // 810" for the last one.
        for (int i = 1; i <= 810; i++) {
            JsonObject audit = new JsonObject();
            for (String key : new String[]{"AuditNo", "AuditedDate", "JobTask", "HasImage", "Plant", "WorkCenter", "AuditedBy", "SFRemarks",
                    "FHRemarks", "SFReviewer", "FHReviewer", "PositiveObservation", "NegativeObservation", "ObservedPerson"})
                audit.addProperty(key, key + " " + i);
            audits.add(audit);
        }
        signIn("2001", "Reader", "SF");
        // Granting write access up front makes the first export click write the file without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The report JSON is passed in the "AuditReportList" extra, so the list opens without the
        // input screen or the service.
        ActivityAuditStatusList list = start(ActivityAuditStatusList.class, new Intent(RuntimeEnvironment.getApplication(), ActivityAuditStatusList.class)
                .putExtra("AuditReportList", "{\"AuditsReport\":" + audits + "}"));
        list.findViewById(R.id.fab).performClick();
        assertEquals("File Saved in Internal Storage", message(list));
        // With the header in row 0, row 810 holds the 810th audit, which shows that no rows were
        // cut off.
        assertEquals("AuditNo 810", exported().getRow(810).getCell(1).getStringCellValue());
    }

    /** The report sheet of the one exported file. */
    private static HSSFSheet exported() throws Exception {
        // Only files named MiniSMAT_*.xls are counted, and exactly one must exist.
        File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("MiniSMAT_") && name.endsWith(".xls"));
        assertEquals(1, files.length);
        try (FileInputStream in = new FileInputStream(files[0])) {
            // The workbook is read fully before try-with-resources closes the stream, and the
            // sheet is looked up by the name "Audit Report".
            return new HSSFWorkbook(in).getSheet("Audit Report");
        }
    }
}

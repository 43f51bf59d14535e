/*
 * Takes submitted audits through the review flow. openFirst signs a reviewer in, opens the review
 * list and taps its first row. review sets the approval radio on the unsafe row, enters remarks
 * and submits; it either returns the validation message or confirms the AlertDialog and idles. The
 * tests cover which audits each role sees, an SF review followed by an FH review that both reach
 * the report, remarks-only review, refused and unsent reviews, fetching of the audited image, and
 * calculateInSampleSize with worked sizes.
 */
package com.example.v8475008.smat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Review list, review an audit, audited image. */
public class ReviewTest extends AppTestBase {

    /** The review screen of the first audit waiting for that reviewer. */
    private static ActivityReviewListDetails openFirst(String employeeId, String role) {
        signIn(employeeId, "Reviewer", role);
        ActivityReviewList list = start(ActivityReviewList.class);
        ((RecyclerView) list.findViewById(R.id.lvPending)).getChildAt(0).findViewById(R.id.loPending).performClick();
        idle();
        return follow(list, ActivityReviewListDetails.class);
    }

    /** Decides the unsafe row (0 approve, 1 reject), writes the remarks and confirms; the message shown, if any. */
    private static String review(ActivityReviewListDetails details, int decision, String remarks) {
        LinearLayout rows = details.findViewById(R.id.loObservationInput);
        // A negative decision leaves the radios untouched, which tests the missing-status check.
        // Child 1 of the rows is the unsafe observation.
        if (decision >= 0)
            ((RadioGroup) rows.getChildAt(1).findViewById(R.id.radioStatus)).getChildAt(decision).performClick();
        ((EditText) details.findViewById(R.id.txtRemarks)).setText(remarks);
        details.findViewById(R.id.loSubmit).performClick();
        String message = message(details);
        // No message means the form passed its checks and a confirm dialog is open; its positive
        // button sends the review and idling lets the reply arrive.
        if (message == null) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        return message;
    }

    @Test
    public void reviewListShowsWhatWaitsForTheRole() {
        submitAudit("P2", "");
        signIn("2001", "Sunil Menon", "SF");
        ActivityReviewList sf = start(ActivityReviewList.class);
        RecyclerView rows = sf.findViewById(R.id.lvPending);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Pouring", ((TextView) rows.getChildAt(0).findViewById(R.id.lbJobTask)).getText().toString());
        // The message panel is hidden while the SF reviewer has work. FH sees it because this
        // audit still waits for SF.
        assertEquals(View.GONE, sf.findViewById(R.id.loMessage).getVisibility());

        signIn("3001", "Farah Khan", "FH");
        assertEquals(View.VISIBLE, start(ActivityReviewList.class).findViewById(R.id.loMessage).getVisibility());
    }

    @Test
    public void sfThenFhReviewAndTheReportHasBothRemarks() {
        submitAudit("P2", "");
        ActivityReviewListDetails sf = openFirst("2001", "SF");
        assertEquals("1", ((TextView) sf.findViewById(R.id.lbTitle)).getText().toString());
        assertEquals("Ravi Kumar (77) \n", ((TextView) sf.findViewById(R.id.txtPersonObserved)).getText().toString());
        // The SF remarks card stays hidden until an SF review exists.
        assertEquals(View.GONE, sf.findViewById(R.id.cvSFRemarks).getVisibility());
        assertEquals("Select Approval Status", review(sf, -1, ""));
        // Remarks alone are not enough while the unsafe row has no status.
        assertEquals("Select Approval Status", review(sf, -1, "Gloves issued"));
        assertEquals(null, review(sf, 0, "Gloves issued"));
        Dialog success = ShadowDialog.getLatestDialog();
        // The success dialog's OK closes the review screen and starts ActivityHome.
        success.findViewById(R.id.btnOk).performClick();
        assertTrue(sf.isFinishing());
        assertEquals(ActivityHome.class.getName(), shadowOf(sf).getNextStartedActivity().getComponent().getClassName());

        ActivityReviewListDetails fh = openFirst("3001", "FH");
        assertEquals(View.VISIBLE, fh.findViewById(R.id.cvSFRemarks).getVisibility());
        assertEquals("Gloves issued", ((TextView) fh.findViewById(R.id.txtSFRemarks)).getText().toString());
        // FH rejects, using radio 1, and the same success dialog appears.
        assertEquals(null, review(fh, 1, "Recheck next week"));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));

        // Today's date as yyyyMMdd is used as both report bounds. ask queries the service
        // directly, so both reviews must be stored there.
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        JsonObject row = ask("GetAuditsReport", "{\"Role\":\"US\",\"EmployeeID\":\"1001\",\"fromDate\":\"" + today + "\",\"toDate\":\"" + today + "\"}")
                .getAsJsonArray("AuditsReport").get(0).getAsJsonObject();
        assertEquals("Gloves issued", row.get("SFRemarks").getAsString());
        assertEquals("Sunil Menon", row.get("SFReviewer").getAsString());
        assertEquals("Recheck next week", row.get("FHRemarks").getAsString());
        assertEquals("Farah Khan", row.get("FHReviewer").getAsString());
    }

    @Test
    public void auditWithoutUnsafeRowsNeedsRemarksOnly() {
        signIn("1001", "Asha Rao", "US");
        android.content.Intent intent = confirmIntent("P2", "");
        // Setting the second observation type to "P" leaves the audit with no unsafe rows to
        // decide.
        intent.getStringArrayListExtra("ObservationType").set(1, "P");
        start(ActivityConfirm.class, intent).findViewById(R.id.loSubmit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ActivityReviewListDetails sf = openFirst("2001", "SF");
        // Without unsafe rows the approval radios are not needed, so only the remarks are checked.
        assertEquals("Enter Remarks", review(sf, -1, ""));
        assertEquals(null, review(sf, -1, "All good"));
    }

    @Test
    public void refusedOrUnsentReviewIsSaid() {
        submitAudit("P2", "");
        ActivityReviewListDetails sf = openFirst("2001", "SF");
        // Reviewing audit 1 as SF directly through the service first makes the screen's own later
        // submission come back with the add error.
        ask("ReviewTagDetail", "{\"ReferenceNo\":\"1\",\"Role\":\"SF\",\"Status\":\"\",\"ObservationRows\":\"\",\"Remarks\":\"x\",\"ReviewedBy\":\"2001\"}");
        assertEquals(null, review(sf, 0, "Late"));
        assertEquals("error occurred during add", message(sf));
        // With the service stopped, the same submission fails to connect instead.
        service.stop();
        assertEquals(null, review(sf, 0, "Late"));
        assertEquals("Service not reachable, Kindly check internet", message(sf));
    }

    @Test
    public void auditedImageIsFetchedAndShown() {
        submitAudit("P2", jpegText(2400, 1800));
        ActivityReviewListDetails sf = openFirst("2001", "SF");
        View image = sf.findViewById(R.id.layoutAuditedImage);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        idle();
        // At 2400x1800 the halves 1200x900 reach the 1024x768 request, so the sample size becomes
        // 2; at 2 they drop to 600x450 and the doubling stops, which gives a width of 1200.
        assertEquals(1200, shownImage().getWidth());
    }

    @Test
    public void sampleSizeHalvesWhileBothHalvesExceedTheRequest() {
        assertEquals(1, sampleSize(1024, 768));
        // 2000x700 stays at 1 because half its width, 1000, is already under 1024.
        assertEquals(1, sampleSize(2000, 700));
        // 4000x3000 has halves 2000x1500, which pass at 1; at 2 the width gives 1000, under 1024,
        // so the result is 2.
        assertEquals(2, sampleSize(4000, 3000));
        // At 4 the halves of 8000x6000 give 1000x750, both under the request, so the result stays
        // 4.
        assertEquals(4, sampleSize(8000, 6000));
    }

    private static int sampleSize(int width, int height) {
        // Only outWidth and outHeight are filled, as a bounds-only decode would leave them; no
        // image is decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return ActivityReviewListDetails.calculateInSampleSize(options, 1024, 768);
    }
}

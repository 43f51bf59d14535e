/*
 * Drives the audit entry screens through Robolectric against the service that AppTestBase starts.
 * The tests cover ActivityAddAudit's checks and its hand-off to ActivityConfirm, taking or picking
 * the audit picture, the observed-person screens, and the confirm screen's submit. The helpers
 * pick, submit and card tap through a searchable picker, read the resulting Snackbar, and reach an
 * observation card by index. A content provider is registered under the media store authority so
 * gallery calls reach it, and its static picked path must be set before a gallery result is
 * delivered. Tests that need plants and work centres first run auditorWithMasters.
 */
package com.example.v8475008.smat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.v8475008.smat.misc.Helper.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

/** New audit, audit image, observed persons, confirm and submit. */
public class AuditTest extends AppTestBase {

    /** The device's media store: scans a file to its own Uri, and gives the picked image's path. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Path that every query answers with; it is set before each gallery result, and it is null
         * in the test where the picture names no file.
         */
        static String picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row holding picked under the caller's projection. MatrixCursor rejects a row
            // whose length differs from the column count, so this serves single-column queries.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{picked});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The operations the tests do not use answer null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a 400 by 300 JPEG, decoded from jpegText, over the file and returns the same file so
     * that calls can be chained.
     */
    private static File photo(File file) throws Exception {
        Files.write(file.toPath(), Base64.decode(jpegText(400, 300), Base64.DEFAULT));
        return file;
    }

    /** The device's media store in place, and the camera and storage permissions granted. */
    private static void cameraAndGalleryAllowed() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** An auditor whose first Start has loaded the masters. */
    private static void auditorWithMasters() {
        signIn("1001", "Asha Rao", "US");
        ActivityStart start = start(ActivityStart.class);
        start.click_Start(start.findViewById(R.id.lbStart));
        // Idling lets the Start screen's service replies land, after which the masters are in the
        // local database.
        idle();
    }

    /** Opens a picker by tapping the field, narrows it by the search text and taps the first row left. */
    private static int pick(View field, String search) {
        // The tap must open a picker, which ShadowDialog then reports as the latest dialog.
        field.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Setting the text fires the picker's watcher, so the list is filtered before its count is
        // read; for example, "south" leaves one row.
        find(picker.getWindow().getDecorView(), EditText.class).setText(search);
        ListView rows = find(picker.getWindow().getDecorView(), ListView.class);
        int count = rows.getAdapter().getCount();
        // Taps position 0 of the filtered list; the assertion below checks that the tap closed the
        // picker.
        rows.performItemClick(null, 0, 0);
        idle();
        assertFalse(picker.isShowing());
        return count;
    }

    /**
     * Returns the Snackbar text that the tap produced, or null if there was none.
     */
    private static String submit(ActivityAddAudit audit) {
        audit.findViewById(R.id.loSubmit).performClick();
        return message(audit);
    }

    private static EditText card(ActivityAddAudit audit, int index) {
        // Index follows the child order of the observation container, so removing a card shifts
        // the later ones down.
        return ((LinearLayout) audit.findViewById(R.id.loObservationInput)).getChildAt(index).findViewById(R.id.txtObservation);
    }

    @Test
    public void auditIsCheckedInOrderAndHandedToConfirm() {
        auditorWithMasters();
        ActivityAddAudit audit = start(ActivityAddAudit.class);
        assertEquals("Asha Rao", ((TextView) audit.findViewById(R.id.lbName)).getText().toString());
        assertEquals("Select Plant", submit(audit));
        // A work centre tap before any plant is refused with the same plant message.
        audit.findViewById(R.id.txtWorkCenter).performClick();
        assertEquals("Select Plant", message(audit));

        assertEquals(1, pick(audit.findViewById(R.id.txtPlant), "south"));
        assertEquals("South Plant", ((EditText) audit.findViewById(R.id.txtPlant)).getText().toString());
        assertEquals("Select Work Center", submit(audit));
        assertEquals(1, pick(audit.findViewById(R.id.txtWorkCenter), ""));
        assertEquals("Foundry", ((EditText) audit.findViewById(R.id.txtWorkCenter)).getText().toString());
        assertEquals("Enter Job/Task", submit(audit));
        ((EditText) audit.findViewById(R.id.txtJobTask)).setText("Pouring");
        assertEquals("Add atleast one OSSP", submit(audit));
        audit.findViewById(R.id.txtOSSP).performClick();
        // Delivers the observed-person screen's result directly, with a count of 1, without
        // running that screen.
        shadowOf(audit).receiveResult(shadowOf(audit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("CountOSSP", "1"));
        assertEquals("Enter Observation", submit(audit));

        card(audit, 0).setText("Helmet worn");
        // After these two taps the message is Enter Observation; once card 1 holds text, a further
        // tap leaves three cards.
        audit.findViewById(R.id.btnNegative).performClick();
        audit.findViewById(R.id.btnPositive).performClick();
        assertEquals("Enter Observation", message(audit));
        card(audit, 1).setText("No gloves");
        audit.findViewById(R.id.btnPositive).performClick();
        LinearLayout cards = audit.findViewById(R.id.loObservationInput);
        assertEquals(3, cards.getChildCount());
        // The first card cannot be deleted, while the third, blank one can.
        assertEquals(View.INVISIBLE, cards.getChildAt(0).findViewById(R.id.deleteDynamicObservation).getVisibility());
        cards.getChildAt(2).findViewById(R.id.deleteDynamicObservation).performClick();
        assertEquals(2, cards.getChildCount());

        // With all checks met, the tap starts ActivityConfirm; P2 and W21 are the codes of the
        // plant and work centre picked above.
        audit.findViewById(R.id.loSubmit).performClick();
        Intent confirm = shadowOf(audit).getNextStartedActivity();
        assertEquals(ActivityConfirm.class.getName(), confirm.getComponent().getClassName());
        assertEquals("P2", confirm.getStringExtra("PlantCode"));
        assertEquals("W21", confirm.getStringExtra("WorkCenterCode"));
        assertEquals("Pouring", confirm.getStringExtra("Job/Task"));
        assertEquals("", confirm.getStringExtra("HasImage"));
        // Only the two filled cards are sent, texts and types in card order.
        assertEquals("[Helmet worn, No gloves]", confirm.getStringArrayListExtra("Observation").toString());
        assertEquals("[P, N]", confirm.getStringArrayListExtra("ObservationType").toString());
    }

    @Test
    public void workCentresAreThoseOfThePickedPlant() {
        auditorWithMasters();
        ActivityAddAudit audit = start(ActivityAddAudit.class);
        // Matching ignores case: "PLANT" keeps both plants, the first row is North Plant, and its
        // work centres number two, where South Plant had one.
        assertEquals(2, pick(audit.findViewById(R.id.txtPlant), "PLANT"));
        assertEquals("North Plant", ((EditText) audit.findViewById(R.id.txtPlant)).getText().toString());
        assertEquals(2, pick(audit.findViewById(R.id.txtWorkCenter), ""));
    }

    @Test
    public void cameraPictureIsPreviewedReplaceableAndSent() throws Exception {
        cameraAndGalleryAllowed();
        ActivityAddAudit audit = start(ActivityAddAudit.class);
        // Opens the dialog that offers capture or gallery.
        audit.click_Camera(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCapture).performClick();
        Intent camera = shadowOf(audit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes a picture where EXTRA_OUTPUT points, as a camera would, before returning
        // RESULT_OK.
        File photo = photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(audit).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        // After the result, the capture file is gone and a preview dialog shows the picture.
        assertFalse(photo.exists());
        Dialog preview = ShadowDialog.getLatestDialog();
        ImageView image = preview.findViewById(R.id.imgAnomaly);
        assertNotNull(image.getDrawable());
        // Tapping the preview opens the choice dialog again, and the gallery choice then replaces
        // the picture.
        image.performClick();
        MediaStoreStandIn.picked = photo(new File(audit.getCacheDir(), "picked.jpg")).getPath();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
        Intent gallery = shadowOf(audit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The result carries a content Uri, and the registered provider answers its query with the
        // picked path.
        shadowOf(audit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        idle();
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imgAnomaly)).getDrawable());

        ((EditText) audit.findViewById(R.id.txtPlant)).setText("South Plant");
        ((EditText) audit.findViewById(R.id.txtWorkCenter)).setText("Foundry");
        ((EditText) audit.findViewById(R.id.txtJobTask)).setText("Pouring");
        ((TextView) audit.findViewById(R.id.txtOSSP)).setText("1");
        card(audit, 0).setText("Helmet worn");
        audit.findViewById(R.id.loSubmit).performClick();
        Intent confirm = shadowOf(audit).getNextStartedActivity();
        // The picture travels as Base64 text whose bytes start with FF D8, the JPEG start-of-image
        // marker.
        assertEquals("Y", confirm.getStringExtra("HasImage"));
        byte[] jpeg = Base64.decode(confirm.getStringExtra("TaggedImage"), Base64.DEFAULT);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void galleryPictureThatNamesNoFileIsReadThroughItsUri() throws Exception {
        cameraAndGalleryAllowed();
        ActivityAddAudit audit = start(ActivityAddAudit.class);
        // With no path from the provider, the picture is reached through the stream registered for
        // the Uri below.
        MediaStoreStandIn.picked = null;
        Uri picked = Uri.parse("content://media/external/images/media/2");
        shadowOf(audit.getContentResolver()).registerInputStream(picked, new FileInputStream(photo(new File(audit.getCacheDir(), "cloud.jpg"))));
        audit.click_Camera(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
        shadowOf(audit).receiveResult(shadowOf(audit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imgAnomaly)).getDrawable());
        // Nothing is left in the MiniSMAT folder of external storage for this picture.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "MiniSMAT").list().length);
    }

    @Test
    public void cameraPictureAndPickedPlantOutliveARecreatedScreen() throws Exception {
        auditorWithMasters();
        cameraAndGalleryAllowed();
        // Built through a controller so that the same screen can be recreated in the middle of a
        // capture.
        ActivityController<ActivityAddAudit> screen = Robolectric.buildActivity(ActivityAddAudit.class).setup();
        ActivityAddAudit audit = screen.get();
        pick(audit.findViewById(R.id.txtPlant), "south");
        pick(audit.findViewById(R.id.txtWorkCenter), "");
        audit.click_Camera(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCapture).performClick();
        Intent camera = shadowOf(audit).getNextStartedActivity();
        photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));

        // Recreate runs the state save and restore of a configuration change, and the new instance
        // then receives the camera result directly.
        audit = screen.recreate().get();
        audit.onActivityResult(1888, Activity.RESULT_OK, null);
        idle();
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imgAnomaly)).getDrawable());
        ((EditText) audit.findViewById(R.id.txtJobTask)).setText("Pouring");
        ((TextView) audit.findViewById(R.id.txtOSSP)).setText("1");
        card(audit, 0).setText("Helmet worn");
        audit.findViewById(R.id.loSubmit).performClick();
        Intent confirm = shadowOf(audit).getNextStartedActivity();
        // The plant's name and codes and the captured picture all survived the recreation.
        assertEquals("South Plant", confirm.getStringExtra("Plant"));
        assertEquals("P2", confirm.getStringExtra("PlantCode"));
        assertEquals("W21", confirm.getStringExtra("WorkCenterCode"));
        assertEquals("Y", confirm.getStringExtra("HasImage"));
    }

    @Test
    public void cameraAsksForPermissionFirstAndAgainAfterARefusal() {
        ActivityAddAudit audit = start(ActivityAddAudit.class);
        audit.click_Camera(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCapture).performClick();
        // Without granted permissions, the capture button requests them instead of opening the
        // camera.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(audit).getNextStartedActivity().getAction());

        // Once a rationale is due, a fresh screen first explains with a Snackbar and then requests
        // again.
        shadowOf(audit.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        audit = start(ActivityAddAudit.class);
        audit.click_Camera(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCapture).performClick();
        assertEquals("Allow camera and storage to add an image", message(audit));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(audit).getNextStartedActivity().getAction());
    }

    @Test
    public void observedPersonsThatCannotBeReadCountNone() {
        // Dropping the table makes every read of observed persons fail.
        new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("DROP TABLE OSSPMaster");
        ActivityAddedOSSP added = start(ActivityAddedOSSP.class);
        added.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back still returns a result, with a count of 0.
        assertEquals("0", shadowOf(added).getResultIntent().getStringExtra("CountOSSP"));
    }

    @Test
    public void observedPersonsAreAddedListedDeletedAndCounted() {
        auditorWithMasters();
        ActivityAddAudit audit = start(ActivityAddAudit.class);
        audit.findViewById(R.id.txtOSSP).performClick();
        ActivityOsspAdd add = follow(audit, ActivityOsspAdd.class);
        // Submit checks number, then name, then organization, before saving.
        add.btn_Submit(add.findViewById(R.id.loSubmit));
        assertEquals("Enter Emp.No", message(add));
        ((EditText) add.findViewById(R.id.txtEmpNo)).setText("77");
        add.btn_Submit(add.findViewById(R.id.loSubmit));
        assertEquals("Enter Emp.Name", message(add));
        ((EditText) add.findViewById(R.id.txtEmpName)).setText("Ravi Kumar");
        add.btn_Submit(add.findViewById(R.id.loSubmit));
        assertEquals("Select Technology", message(add));
        // Filtered by "contr", the organization picker has one row, whose code 20 is stored with
        // the person.
        assertEquals(1, pick(add.findViewById(R.id.txtOrganization), "contr"));
        add.btn_Submit(add.findViewById(R.id.loSubmit));
        assertTrue(add.isFinishing());
        // The screen closes itself and returns the stored count as text.
        assertEquals("1", shadowOf(add).getResultIntent().getStringExtra("CountOSSP"));
        assertEquals("20", new DBHelper(add).getOSSPDetails().get(0).getOrgCode());

        // Handing the result back sets txtOSSP, and after that a tap on it opens the list of added
        // persons rather than the add screen.
        shadowOf(audit).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals("1", ((TextView) audit.findViewById(R.id.txtOSSP)).getText().toString());
        audit.findViewById(R.id.txtOSSP).performClick();
        ActivityAddedOSSP added = follow(audit, ActivityAddedOSSP.class);
        RecyclerView list = added.findViewById(R.id.rvUserList);
        assertEquals("Ravi Kumar (77)", ((TextView) list.getChildAt(0).findViewById(R.id.lbUserName)).getText().toString());

        added.findViewById(R.id.fab).performClick();
        // The fab starts the add screen again; the test writes the second person straight into the
        // database in its place.
        Intent addMore = shadowOf(added).getNextStartedActivity();
        assertEquals(ActivityOsspAdd.class.getName(), addMore.getComponent().getClassName());
        new DBHelper(added).insertOSSPMaster("88", "Meena Iyer", "10", "Engineering");
        // The returned result makes the list show two rows.
        shadowOf(added).receiveResult(addMore, Activity.RESULT_OK, new Intent().putExtra("CountOSSP", "1"));
        list = added.findViewById(R.id.rvUserList);
        // Measuring and laying out the RecyclerView makes it bind its rows, so the first row's
        // checkbox exists to be tapped.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        View delete = list.getChildAt(0).findViewById(R.id.checkBoxDelete);
        // After these two taps, person 77 is gone from the database and 88 remains.
        delete.performClick();
        delete.performClick();
        assertEquals(1, new DBHelper(added).getOSSPDetails().size());
        assertEquals("88", new DBHelper(added).getOSSPDetails().get(0).getEmpno());

        // Back finishes the list and returns how many persons remain, here 1.
        added.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(added.isFinishing());
        assertEquals("1", shadowOf(added).getResultIntent().getStringExtra("CountOSSP"));
    }

    @Test
    public void confirmedAuditIsStoredAndItsNumberShown() {
        // submitAudit signs in, stores one person and confirms with the positive dialog button;
        // each observation list is numbered from 1.
        ActivityConfirm confirm = submitAudit("P2", "");
        assertEquals("Ravi Kumar (77) \n", ((TextView) confirm.findViewById(R.id.txtPersonObserved)).getText().toString());
        assertEquals("1) Helmet worn\n", ((TextView) confirm.findViewById(R.id.txtPositiveObservation)).getText().toString());
        assertEquals("1) No gloves\n", ((TextView) confirm.findViewById(R.id.txtUnsafe)).getText().toString());

        Dialog success = ShadowDialog.getLatestDialog();
        // The reference number comes from the service's reply; it is the first audit that the
        // fresh service has stored.
        assertEquals("Reference Number. 1", ((TextView) success.findViewById(R.id.lbTagNumber)).getText().toString());
        // The service holds the observed person under that reference.
        assertEquals("Ravi Kumar", ask("GetTagStatusDetail", "{\"ReferenceNo\":\"1\"}").getAsJsonArray("PersonStatus")
                .get(0).getAsJsonObject().get("EmployeeName").getAsString());
        // OK on the success dialog closes the confirm screen and starts ActivityHome.
        success.findViewById(R.id.btnOk).performClick();
        assertTrue(confirm.isFinishing());
        assertEquals(ActivityHome.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedOrUnsentAuditIsSaid() {
        // A plant code the service refuses gives the add error; with the service stopped, the
        // request fails and the unreachable message shows.
        assertEquals("error occurred during add", message(submitAudit("ZZ", "")));
        service.stop();
        assertEquals("Service not reachable, Kindly check internet", message(submitAudit("P2", "")));
    }

    @Test
    public void unsafeCardIsHiddenWithoutUnsafeObservations() {
        Intent intent = confirmIntent("P2", "");
        // Turning the second type into P leaves no unsafe observation, so the unsafe card is gone
        // and both texts are numbered as positives.
        intent.getStringArrayListExtra("ObservationType").set(1, "P");
        ActivityConfirm confirm = start(ActivityConfirm.class, intent);
        assertEquals(View.GONE, confirm.findViewById(R.id.cvUnsafe).getVisibility());
        assertEquals("1) Helmet worn\n2) No gloves\n", ((TextView) confirm.findViewById(R.id.txtPositiveObservation)).getText().toString());
    }
}

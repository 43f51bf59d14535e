/*
 * Drives the start, home and settings screens under Robolectric for users of different roles, each
 * signed in through the base class before the screen starts. Each test clicks views or sends the
 * back key, then checks the intent started, tile visibility, the shown message, or what the local
 * database or the service holds afterwards. Some tests stop the service part-way to see what still
 * works. confirmExit is shared by the three ways out of the app: from Start, Home and Settings.
 */
package com.example.v8475008.smat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.v8475008.smat.misc.Helper.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Start, home, sync, change password, logout / exit. */
public class StartHomeSettingsTest extends AppTestBase {

    /** Answers the confirmation with Yes; the login screen must be asked to exit over the others. */
    private static void confirmExit(Activity activity, String question) {
        // The latest dialog must be the confirmation the caller just opened; its text is compared
        // exactly, so the differing case and spacing of the three questions matter.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Robolectric hands back started intents one at a time in order, so the caller must
        // already have read every intent started earlier.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("EXIT", false));
        // Masking checks only that CLEAR_TOP is set, so other flags do not fail the test:
        // 0x14000000 masked with 0x04000000 still gives 0x04000000.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void startLoadsTheMastersForAnAuditorOnceAndOpensHome() {
        // The last argument is the role code; US is expected to get the masters and the audit
        // tiles, SF the review tiles.
        signIn("1001", "Asha Rao", "US");
        ActivityStart start = start(ActivityStart.class);
        start.click_Start(start.findViewById(R.id.lbStart));
        idle();
        assertEquals(ActivityHome.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        DBHelper db = new DBHelper(start);
        // One load should give two plants, two work centres for P1 and two organisations.
        assertEquals(2, db.getPlantMasterCount());
        assertEquals(2, db.getWorkCenterMaster("P1").size());
        assertEquals(2, db.getOrganizationMaster().size());

        // With the service stopped, a second Start must still reach Home, so a repeat start cannot
        // depend on downloading the masters again.
        service.stop();
        start.click_Start(start.findViewById(R.id.lbStart));
        assertEquals(ActivityHome.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // The back key goes straight to onKeyDown; on Start it must ask to exit.
        start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirmExit(start, "Do You Want to Exit?");
    }

    @Test
    public void startLoadsNoMastersForAReviewer() {
        signIn("2001", "Sunil Menon", "SF");
        ActivityStart start = start(ActivityStart.class);
        start.click_Start(start.findViewById(R.id.lbStart));
        idle();
        // A count of 0 after idle() shows the SF role starts no master load, yet Home still opens.
        assertEquals(0, new DBHelper(start).getPlantMasterCount());
        assertEquals(ActivityHome.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsAnAuditorsTilesAndOpensTheirScreens() {
        signIn("1001", "Asha Rao", "US");
        ActivityHome home = start(ActivityHome.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.loAudit).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.loAuditReport).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.loReview).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.loReport).getVisibility());
        // Each click is checked at once because started intents are read back in order.
        home.findViewById(R.id.loAudit).performClick();
        assertEquals(ActivityAddAudit.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.loAuditReport).performClick();
        assertEquals(ActivityStatusInput.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirmExit(home, "Do You Want to Logout ?");
    }

    @Test
    public void homeShowsAReviewersTiles() {
        signIn("2001", "Sunil Menon", "SF");
        ActivityHome home = start(ActivityHome.class);
        assertEquals(View.GONE, home.findViewById(R.id.loAudit).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.loAuditReport).getVisibility());
        home.findViewById(R.id.loReview).performClick();
        assertEquals(ActivityReviewList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.loReport).performClick();
        assertEquals(ActivityStatusInput.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The handler is called with a null view, which this test expects it to accept.
        home.click_Settings(null);
        assertEquals(ActivitySettings.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncReloadsTheMastersWithNothingDoubled() {
        signIn("1001", "Asha Rao", "US");
        ActivitySettings settings = start(ActivitySettings.class);
        View sync = settings.findViewById(R.id.loSync);
        assertEquals(View.VISIBLE, sync.getVisibility());
        // Syncing twice checks that a reload replaces the masters: a doubled load would give 4
        // plants and 2 work centres for P2 instead of 2 and 1.
        sync.performClick();
        assertEquals("Successfully Syncronized", message(settings));
        sync.performClick();
        assertEquals("Successfully Syncronized", message(settings));
        DBHelper db = new DBHelper(settings);
        assertEquals(2, db.getPlantMasterCount());
        assertEquals(1, db.getWorkCenterMaster("P2").size());

        service.stop();
        sync.performClick();
        assertEquals("Service not reachable, Kindly check internet", message(settings));
    }

    @Test
    public void syncIsOnlyForAuditors() {
        signIn("3001", "Farah Khan", "FH");
        assertEquals(View.GONE, start(ActivitySettings.class).findViewById(R.id.loSync).getVisibility());
    }

    @Test
    public void passwordIsCheckedThenChanged() {
        signIn("1001", "Asha Rao", "US");
        ActivitySettings settings = start(ActivitySettings.class);
        settings.findViewById(R.id.lbChangePassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText current = dialog.findViewById(R.id.txtCurrPwd);
        EditText newPassword = dialog.findViewById(R.id.txtNewPassword);
        EditText confirm = dialog.findViewById(R.id.txtNewConfirmPassword);
        Button next = dialog.findViewById(R.id.btnaccess);

        // The empty-field checks are asserted right after the click. The wrong-password answer is
        // asserted only after idle(), as it waits on queued work.
        next.performClick();
        assertEquals("Enter Current Password", message(dialog));
        current.setText("wrong");
        next.performClick();
        idle();
        assertEquals("Current password is incorrect", message(dialog));
        current.setText("us123");
        next.performClick();
        idle();
        // A correct current password turns the dialog into its second stage in place: the same
        // button reads Reset, the current field locks and the new-password field appears.
        assertEquals("Reset", next.getText().toString());
        assertFalse(current.isEnabled());
        assertEquals(View.VISIBLE, newPassword.getVisibility());

        // The second stage checks, in order, the new field, the confirm field and whether they
        // match, each with its own message.
        next.performClick();
        assertEquals("Enter New Password", message(dialog));
        newPassword.setText("new456");
        next.performClick();
        assertEquals("Enter Confirm Password", message(dialog));
        confirm.setText("other");
        next.performClick();
        assertEquals("Confirm Password Mismatch", message(dialog));
        confirm.setText("new456");
        next.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("Password is successfully changed", message(settings));
        // Signing in with new456 through the service and getting Active "Y" shows the change
        // reached the service, not only the screen.
        assertEquals("Y", ask("CheckTagUser", "{\"EmployeeID\":\"1001\",\"Password\":\"new456\"}").getAsJsonArray("MiniSMATUser").get(0).getAsJsonObject().get("Active").getAsString());
    }

    @Test
    public void logoutFromSettingsAsksFirst() {
        signIn("1001", "Asha Rao", "US");
        ActivitySettings settings = start(ActivitySettings.class);
        settings.findViewById(R.id.loLogout).performClick();
        confirmExit(settings, "Do you want to logout ?");
    }
}

/*
 * Drives the login screen and the update screen under Robolectric against the test service.
 * Starting login runs a version check whose outcome decides what follows: login stays open, or it
 * hands off to the update screen, which reads "Update" or, when offline, "Retry". Helpers change
 * the network state and fill and submit the login form, idling the main looper so that posted
 * results land before the asserts. The tests also cover field checks in order, stored user
 * preferences after a good login, refusals, an unreachable service, and the EXIT extra, which
 * closes login without any check.
 */
package com.example.v8475008.smat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Version check, update screen, login, exit. */
public class LoginTest extends AppTestBase {

    /** Takes the network away; hands back what was there. */
    private static NetworkInfo goOffline() {
        // The shadow lets the test set the active network to null, which the app reads as having
        // no connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The previous network info is kept so that a test can put it back later; the offline
        // retry test needs it to get through.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return online;
    }

    private static void login(ActivityLogin login, String employeeNo, String password) {
        ((EditText) login.findViewById(R.id.txtEmpNo)).setText(employeeNo);
        ((EditText) login.findViewById(R.id.txtUserPwd)).setText(password);
        // Clicking only queues the request, so the looper is idled before the caller reads
        // messages or started activities.
        login.findViewById(R.id.btnLogin).performClick();
        idle();
    }

    @Test
    public void sameVersionKeepsLogin() {
        ActivityLogin login = start(ActivityLogin.class);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void otherVersionOpensUpdate() {
        // Lowers the version Robolectric reports for the app, so it no longer equals the one the
        // service returns.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        ActivityLogin login = start(ActivityLogin.class);
        ActivityUpdate update = follow(login, ActivityUpdate.class);
        assertTrue(login.isFinishing());
        assertEquals("Update", ((Button) update.findViewById(R.id.btnUpdate)).getText().toString());
    }

    @Test
    public void offlineOpensRetryThatReturnsToLoginOnceOnline() {
        NetworkInfo online = goOffline();
        ActivityLogin login = start(ActivityLogin.class);
        ActivityUpdate update = follow(login, ActivityUpdate.class);
        Button retry = update.findViewById(R.id.btnUpdate);
        assertEquals("Retry", retry.getText().toString());
        // While still offline, Retry starts nothing and the update screen stays open.
        retry.performClick();
        assertNull(shadowOf(update).getNextStartedActivity());

        // The saved network info is restored through the update activity's own
        // ConnectivityManager, so the next Retry goes back to login.
        shadowOf((ConnectivityManager) update.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
        retry.performClick();
        follow(update, ActivityLogin.class);
        assertTrue(update.isFinishing());
    }

    @Test
    public void updateOpensTheMarketOrSaysThereIsNone() {
        ActivityUpdate update = start(ActivityUpdate.class);
        update.findViewById(R.id.btnUpdate).performClick();
        // By default Robolectric records the market intent without checking that anything can
        // handle it.
        assertEquals("market://details?id=com.example.v8475008.smat", shadowOf(update).getNextStartedActivity().getData().toString());

        // With checkActivities on, an intent that nothing resolves is refused, so the same click
        // now ends on the no-market message.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        update.findViewById(R.id.btnUpdate).performClick();
        assertEquals("You don't have Google Play installed", message(update));
    }

    @Test
    public void activeUserIsStoredAndStarts() {
        ActivityLogin login = start(ActivityLogin.class);
        login(login, "1001", "us123");
        follow(login, ActivityStart.class);
        // A successful login writes the user's fields into the private "user" preferences.
        SharedPreferences user = login.getSharedPreferences("user", Context.MODE_PRIVATE);
        assertEquals("1001", user.getString("EmployeeID", ""));
        assertEquals("Asha Rao", user.getString("UserName", ""));
        assertEquals("10", user.getString("OrganizationID", ""));
        assertEquals("US", user.getString("Role", ""));
    }

    @Test
    public void loginChecksFieldsInOrder() {
        ActivityLogin login = start(ActivityLogin.class);
        // An employee number made of one space still fails, and the employee number is checked
        // before the password.
        login(login, " ", "");
        assertEquals("Enter EmployeeNo", message(login));
        login(login, "1001", "");
        assertEquals("Enter Password", message(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordAndInactiveUserAreRefused() {
        ActivityLogin login = start(ActivityLogin.class);
        login(login, "1001", "wrong");
        assertEquals("Not authorized...!", message(login));
        // A refusal clears the employee number field.
        assertEquals("", ((EditText) login.findViewById(R.id.txtEmpNo)).getText().toString());
        // An inactive user gets the same refusal as a wrong password.
        login(login, "4001", "in123");
        assertEquals("Not authorized...!", message(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unreachableServiceIsSaid() {
        ActivityLogin login = start(ActivityLogin.class);
        // The service is stopped only after start, so the version check has already passed and
        // only the login request fails.
        service.stop();
        login(login, "1001", "us123");
        assertEquals("Service not reachable, Kindly check internet", message(login));
    }

    @Test
    public void exitFinishesLoginWithoutTheVersionCheck() {
        // Going offline shows that the check is skipped: an offline check would open the update
        // screen, but nothing starts.
        goOffline();
        Intent exit = new Intent(RuntimeEnvironment.getApplication(), ActivityLogin.class).putExtra("EXIT", true);
        ActivityLogin login = start(ActivityLogin.class, exit);
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}

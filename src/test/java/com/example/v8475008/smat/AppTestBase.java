package com.example.v8475008.smat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.v8475008.smat.misc.Helper.DBHelper;
import com.example.v8475008.smat.misc.Helper.HttpAsyncTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import standin.MiniSmatService;

/**
 * Each test gets a fresh stand-in service (stubs/) on a free port, with the app's service address
 * pointed at it. The app's AsyncTasks run their request at once; their result lands when the main
 * looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected MiniSmatService service;

    @Before
    public void startService() throws Exception {
        service = new MiniSmatService("stubs/seed.json");
        HttpAsyncTask.serviceUrl = "http://127.0.0.1:" + service.start(0) + "/";
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** What the stand-in answers now to that call. */
    protected JsonObject ask(String method, String json) {
        return service.answer(method, JsonParser.parseString(json).getAsJsonObject());
    }

    /** The profile that login stores. */
    protected static void signIn(String employeeId, String name, String role) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("EmployeeID", employeeId).putString("UserName", name).putString("Role", role).commit();
    }

    /** What the audit screen hands to the confirm screen: P2/W21, a positive and an unsafe observation. */
    protected static Intent confirmIntent(String plantCode, String image) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityConfirm.class)
                .putExtra("PlantCode", plantCode).putExtra("WorkCenterCode", "W21").putExtra("PersonObserved", "1")
                .putExtra("Plant", "South Plant").putExtra("WorkCenter", "Foundry").putExtra("Job/Task", "Pouring")
                .putExtra("TaggedImage", image).putExtra("HasImage", image.isEmpty() ? "" : "Y")
                .putStringArrayListExtra("Observation", new ArrayList<>(Arrays.asList("Helmet worn", "No gloves")))
                .putStringArrayListExtra("ObservationType", new ArrayList<>(Arrays.asList("P", "N")));
    }

    /** A picture of that size as the audit screen sends it: JPEG text in Base64. */
    protected static String jpegText(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 30, jpeg);
        return Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT);
    }

    /** The bitmap that the latest dialog shows. */
    protected static Bitmap shownImage() {
        return ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imgAnomaly)).getDrawable()).getBitmap();
    }

    /** Submits an audit as user 1001 through the confirm screen, with one observed person; hands back the screen. */
    protected static ActivityConfirm submitAudit(String plantCode, String image) {
        signIn("1001", "Asha Rao", "US");
        new DBHelper(RuntimeEnvironment.getApplication()).insertOSSPMaster("77", "Ravi Kumar", "20", "Contractor");
        ActivityConfirm confirm = start(ActivityConfirm.class, confirmIntent(plantCode, image));
        confirm.findViewById(R.id.loSubmit).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return confirm;
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen that the activity started last, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Snackbar text on that window, or null; the Snackbar is then let go so that the next one is read alone. */
    protected static String message(View window) {
        idle();
        TextView text = window.getRootView().findViewById(android.support.design.R.id.snackbar_text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return text == null ? null : text.getText().toString();
    }

    protected static String message(Activity activity) {
        return message(activity.getWindow().getDecorView());
    }

    protected static String message(Dialog dialog) {
        return message(dialog.getWindow().getDecorView());
    }

    /** The first view of that type under root, depth first. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}

package com.example.v8475008.smat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Not a test: the README's start command. Starts the launcher screen under Robolectric (the app's
 * host here) against the service at HttpAsyncTask's address (the running stand-in), and writes a
 * picture of the screen it lands on to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        Looper main = Looper.getMainLooper();
        for (int i = 0; i < 500 && isShowing(ShadowDialog.getLatestDialog()); i++) {
            shadowOf(main).idle();
            Thread.sleep(20);
        }
        System.out.println("Version check done; login " + (login.isFinishing() ? "went to " + shadowOf(login).getNextStartedActivity() : "stays"));
        View screen = login.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // A still picture has no frame clock for the 3 s fade-in: it shows where the fade ends, fully opaque.
        login.findViewById(R.id.activity_login).clearAnimation();
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    private static boolean isShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }
}

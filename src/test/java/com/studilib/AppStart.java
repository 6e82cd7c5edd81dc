/*
 * The launcher activity is resolved from the manifest through the package manager, never named in
 * the code, and is then built by Robolectric. Before it is drawn, the main looper runs for about 2
 * s of wall time so the first screen can settle. The decor view is rendered with native graphics
 * at the configured screen size, saved as a PNG, and then walked by printTexts.
 */
package com.studilib;

import static com.studilib.TestSupport.idleUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would: the stub server, then the Application and the launcher
 * Activity that the manifest names. Writes a picture of the first screen to target/app-start.png
 * and prints the texts on it. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startStubServer();
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives the manifest's MAIN/LAUNCHER intent, and the class named
        // in its component is loaded by reflection. With no launcher in the manifest the intent is
        // null, and the next line throws a NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The wait is on wall time: idleUntil keeps running the looper in 50 ms steps until the 2
        // s have passed, well inside its 5000 ms limit.
        long shown = System.currentTimeMillis() + 2000;
        idleUntil(() -> System.currentTimeMillis() > shown, 5000);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size under the configured qualifiers: 360x640 dp at
        // xhdpi's 2x density gives 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen: " + launcher.getName() + ", picture in " + png.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Walks the tree depth-first and prints each visible TextView's text on its own line, indented
     * by two spaces. A view that is not shown is skipped together with its whole subtree. A
     * TextView that is not a ViewGroup is never descended into.
     */
    private static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An EditText with no text prints its hint in its place, for example "  Email". An
            // empty TextView with no hint prints nothing.
            CharSequence text = t.getText().length() == 0 && t instanceof EditText ? t.getHint() : t.getText();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}

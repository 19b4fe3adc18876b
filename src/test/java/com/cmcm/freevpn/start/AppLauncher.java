/*
 * Starts the app under Robolectric from a plain main method. main brings up the StubServer, runs
 * the single start method through JUnitCore, prints the trace of any failure, stops the server and
 * exits with 0 or 1 by the result. start drives the launcher through its lifecycle, gives the main
 * looper about five seconds, lays the window out at 1080 by 1920, and then hands the root view to
 * printTexts and to a bitmap canvas.
 */
package com.cmcm.freevpn.start;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app in its host here, Robolectric. It starts the server replacements
 * of stubs/, lets Robolectric create the Application as Android does (onCreate in the main process),
 * launches the launcher activity, prints the texts the screen shows and saves a PNG of it under
 * target/. Not a test: surefire does not pick it up (README: "Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * Looked up by name at run time, so this class still compiles and runs when the launcher
     * activity is absent from the build.
     */
    static final String LAUNCHER = "com.cmcm.freevpn.MainActivityPagerSlidingTab";

    public static void main(String[] args) throws Exception {
        // Set before runClasses, so the Robolectric runner started there already sees it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        stubserver.StubServer.start();
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        stubserver.StubServer.stop();
        // The exit status tells the caller whether any failure was printed above.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        Class<? extends Activity> launcher;
        try {
            launcher = Class.forName(LAUNCHER).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // A missing launcher only prints a note and returns, so the run still counts as passed
            // and main exits 0.
            System.out.println(LAUNCHER + " is not built yet (see excluded-sources.txt)");
            return;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher).setup();
        Activity activity = controller.get();
        for (int i = 0; i < 50; i++) {   // let background work (login, config) come back, ~5 s
            Thread.sleep(100);
            // Sleeping in real time lets the app's own threads progress, and each idle then runs
            // whatever they posted to the main looper in the meantime.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        int w = 1080, h = 1920;
        // EXACTLY specs force the decor view to the full 1080 by 1920 frame. Without this measure
        // and layout pass the views keep zero size, and printTexts would print nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        printTexts(root);
        // ARGB_8888 keeps full colour, and the NATIVE graphics mode on the class makes draw fill
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first, in child order, and prints each non-blank TextView text
     * trimmed, on one line, with two spaces in front. A view that is INVISIBLE or GONE, or that
     * has zero width or height, is skipped together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Translation counts as position. A child laid out at top 0 but translated by 1920
                // inside a 1920-high parent gets top 1920, which is not below the height, so it is
                // skipped. Only the direct parent's bounds are checked, not those of further
                // ancestors.
                float top = child.getTop() + child.getTranslationY();
                float left = child.getLeft() + child.getTranslationX();
                // a child moved or laid out wholly outside its parent is not on the screen
                if (top < group.getHeight() && top + child.getHeight() > 0
                        && left < group.getWidth() && left + child.getWidth() > 0) {
                    printTexts(child);
                }
            }
        }
    }
}

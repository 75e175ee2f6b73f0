/*
 * Runs the app inside Robolectric for about five seconds and reports the screen it ends on. The
 * backend listens on the port of the app's server_url, so requests reach it without changing any
 * URL. The loop builds each activity the app asks to start, so the last one started is the one
 * read. Texts from it and any showing dialog are gathered, printed and drawn to one PNG, and the
 * backend stops in finally even if a step throws.
 */
package com.pribenia.codee.maker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: the backend stand-in, then the real App and the manifest's
 * launcher activity, then each activity the app starts, while the main looper runs a few seconds.
 * Prints the resumed activity and the texts on screen, and writes target/screen.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Uri server = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url));
        BackendServer backend = new BackendServer(server.getPort());
        backend.start();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity resumed = Robolectric.buildActivity(launchClass(launch), launch).setup().get();
            // Timed by wall clock: each pass idles 100 ms of looper time, then sleeps 20 ms so
            // background threads can post results.
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Starts through the application are checked first, then those of the current
                // activity; at most one is taken per pass.
                if (next == null) next = shadowOf(resumed).getNextStartedActivity();
                // Intents without a component are skipped, since no class can be loaded for them.
                if (next != null && next.getComponent() != null) {
                    // The new activity becomes the one read and watched; the earlier one stays as
                    // built.
                    resumed = Robolectric.buildActivity(launchClass(next), next).setup().get();
                }
            }
            System.out.println("Resumed activity: " + resumed.getClass().getName());
            List<String> texts = new ArrayList<>();
            View root = resumed.getWindow().getDecorView();
            collect(root, texts);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            if (dialogRoot != null) collect(dialogRoot, texts);
            System.out.println("On screen:");
            for (String text : texts) System.out.println("  " + text);
            writePng(root, dialogRoot);
        } finally {
            backend.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launchClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextViews with empty text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    private static void writePng(View root, View dialogRoot) throws Exception {
        // Math.max keeps the bitmap at least 1 by 1 when the view was never laid out, since
        // createBitmap refuses a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialogRoot != null && dialogRoot.getWidth() > 0) {
            // Alpha 100 of 255 dims the activity before the dialog is drawn centred; on this 720
            // by 1280 pixel screen a 600 by 400 dialog is shifted by 60 and 440.
            canvas.drawColor(Color.argb(100, 0, 0, 0));
            canvas.save();
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
            canvas.restore();
        }
        // Relative to the working directory, so running from the module root puts it in target.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}

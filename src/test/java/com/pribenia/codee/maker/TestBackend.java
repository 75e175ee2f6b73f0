package com.pribenia.codee.maker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import backend.BackendServer;

import com.pribenia.codee.maker.loginAndVip.model.User;
import com.pribenia.codee.maker.util.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: the backend stand-in on the app's server setting, and waiting on the main looper. */
final class TestBackend {

    private static BackendServer server;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts an activity as the system would; closeAll() destroys it after the test. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Destroys what open() started (a live activity stays registered for app events). */
    static void closeAll() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        ReflectionHelpers.setField(UserManager.getInstance(), "user", null);
        stop();
    }

    static synchronized BackendServer start() throws Exception {
        if (server == null) {
            Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url));
            server = new BackendServer(url.getPort());
            server.start();
        }
        return server;
    }

    static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Whether the latest dialog (a tip, a confirm) shows this text. */
    static boolean tip(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return false;
        ArrayList<android.view.View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** A logged-in user; VIP only by this test code (billing never makes one). */
    static User login(String name, boolean vip) {
        User user = new User();
        user.setId("42");
        user.setUsername(name);
        user.setVip(vip ? 1 : 0);
        UserManager.getInstance().updateUser(user);
        return user;
    }
}

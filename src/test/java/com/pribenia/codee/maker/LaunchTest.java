/*
 * Robolectric tests of the start-up path and the main screen. They cover the privacy consent
 * dialog in StartActivity, LauncherActivity's server config and retry limit, the main screen's
 * tabs, home buttons and mine-tab menu, and banner ad timing. Screens open through
 * TestBackend.open or Robolectric.buildActivity and are checked by the intents they start, popped
 * one at a time through nextStarted. Tests that expect server data call TestBackend.start first;
 * the privacy tests and the launcher retry test do not.
 */
package com.pribenia.codee.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pribenia.codee.maker.a.UmengConfig;
import com.pribenia.codee.maker.activity.AboutUsActivity;
import com.pribenia.codee.maker.activity.LauncherActivity;
import com.pribenia.codee.maker.activity.MainActivity;
import com.pribenia.codee.maker.activity.MakeCodeActivity;
import com.pribenia.codee.maker.activity.PrivacyActivity;
import com.pribenia.codee.maker.activity.RecordActivity;
import com.pribenia.codee.maker.activity.ScanCodeActivity;
import com.pribenia.codee.maker.activity.StartActivity;
import com.pribenia.codee.maker.ad.AdConfig;
import com.pribenia.codee.maker.loginAndVip.ui.RegisterActivity;
import com.pribenia.codee.maker.loginAndVip.ui.UserActivity;
import com.pribenia.codee.maker.view.PrivacyDialog;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.umeng.commonsdk.UMConfigure;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() {
        TestBackend.closeAll();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call reads the next start;
     * null when none is left.
     */
    private static String nextStarted(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstStartAsksForPrivacyConsentOnce() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // setup runs create, start and resume, and then the test waits for the consent dialog to
        // appear.
        ActivityController<StartActivity> first = Robolectric.buildActivity(StartActivity.class).setup();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        android.text.Spanned message = (android.text.Spanned) ((TextView) dialog.findViewById(R.id.message)).getText();
        android.text.style.ClickableSpan[] links = message.getSpans(0, message.length(), android.text.style.ClickableSpan.class);
        // The order of the getSpans array is not relied on, so the links are sorted by start
        // offset. A span starting at 10 comes before one at 25, which makes links[0] the first
        // link in the text.
        java.util.Arrays.sort(links, (a, b) -> message.getSpanStart(a) - message.getSpanStart(b));
        // Each link is clicked with a null widget and its intent popped at once, so the first must
        // carry type 1 and the second type 0.
        links[0].onClick(null);
        Intent agreement = shadowOf(first.get()).getNextStartedActivity();
        links[1].onClick(null);
        Intent policy = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(1, agreement.getIntExtra("type", -1));
        assertEquals(0, policy.getIntExtra("type", -1));
        dialog.findViewById(R.id.positive).performClick();
        assertEquals(LauncherActivity.class.getName(), nextStarted(first.get()));
        assertTrue(first.get().isFinishing());

        // A later start goes straight on.
        ActivityController<StartActivity> later = Robolectric.buildActivity(StartActivity.class).setup();
        // peekNextStartedActivity leaves the intent queued, so nextStarted can still pop it; this
        // later instance shows no dialog.
        TestBackend.waitFor(() -> shadowOf(later.get()).peekNextStartedActivity() != null);
        assertEquals(LauncherActivity.class.getName(), nextStarted(later.get()));
    }

    @Test
    public void decliningPrivacyClosesTheApp() throws Exception {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.negtive).performClick();
        assertTrue(start.get().isFinishing());
        assertNull(nextStarted(start.get()));
        // The read defaults to true, so this passes if the key was never written or is true; a
        // decline must not store false.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE).getBoolean("first", true));
    }

    @Test
    public void launcherAppliesTheServersAdConfigThenOpensMain() throws Exception {
        // With the server up and Umeng's policy grant given, the launcher must take the splash
        // code and Umeng key from the server, mark UMConfigure's private initialized flag, and go
        // to MainActivity.
        TestBackend.start();
        UMConfigure.submitPolicyGrantResult(RuntimeEnvironment.getApplication(), true);
        LauncherActivity launcher = TestBackend.open(LauncherActivity.class, null);
        TestBackend.waitFor(() -> launcher.isFinishing());
        assertEquals("splash-xiaomi", AdConfig.getSplashCodeId());
        assertEquals("umeng-xiaomi-key", UmengConfig.umengAppKey);
        assertTrue(ReflectionHelpers.getStaticField(UMConfigure.class, "initialized"));
        assertEquals(MainActivity.class.getName(), nextStarted(launcher));
    }

    @Test
    public void launcherGivesUpAfterThreeTriesWithTheServerDown() throws Exception {
        // With no server started, the launcher must stop at a retryCount of 3 and still go on to
        // MainActivity.
        LauncherActivity launcher = TestBackend.open(LauncherActivity.class, null);
        TestBackend.waitFor(() -> launcher.isFinishing());
        assertEquals(3, (int) ReflectionHelpers.getField(launcher, "retryCount"));
        assertEquals(MainActivity.class.getName(), nextStarted(launcher));
    }

    @Test
    public void mainScreenHasThreeFixedTabsAndHomeButtonsOpenTheirScreens() throws Exception {
        TestBackend.start();
        MainActivity main = TestBackend.open(MainActivity.class, null);
        ShadowLooper.idleMainLooper();
        QMUITabSegment tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        QMUIViewPager pager = main.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // buttons[i] pairs with screens[i]. Each expected string is the short class name with
        // ".activity." removed, plus the Type extra. ".activity.ScanCodeActivity" with Type Code
        // reads "ScanCodeActivity Code", and a missing extra joins as "null".
        int[] buttons = {R.id.qib_scan_code, R.id.qib_scan_qrcode, R.id.qib_make_code, R.id.qib_make_codes,
                R.id.qib_make_qrcode, R.id.qib_make_qrcodes, R.id.qib_scan_record, R.id.qib_make_record};
        String[] screens = {"ScanCodeActivity Code", "ScanCodeActivity QrCode", "MakeCodeActivity null", "MakeCodesActivity Code",
                "MakeQrCodeActivity null", "MakeCodesActivity QrCode", "RecordActivity Scan", "RecordActivity Make"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i], next.getComponent().getShortClassName().replace(".activity.", "") + " " + next.getStringExtra("Type"));
        }
    }

    @Test
    public void mineTabOpensUserCentreForAUserAndRegisterForAVisitor() throws Exception {
        TestBackend.start();
        MainActivity main = TestBackend.open(MainActivity.class, null);
        ((QMUIViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        // Index 2 of the pager, set just above without a smooth scroll, is the mine page whose
        // views are looked up below.
        ShadowLooper.idleMainLooper();
        TextView profile = main.findViewById(R.id.tv_personal);
        assertEquals("登录/注册", profile.getText().toString());
        profile.performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted(main));

        // Logging in while the page is open must change the label to the username after idling,
        // and the same view now leads to UserActivity.
        TestBackend.login("alice01", false);
        ShadowLooper.idleMainLooper();
        assertEquals("alice01", profile.getText().toString());
        profile.performClick();
        assertEquals(UserActivity.class.getName(), nextStarted(main));
        // getChildAt counts attached rows, which match adapter positions here only while the list
        // is unscrolled: row 2 opens AboutUsActivity and row 3 opens PrivacyActivity.
        RecyclerView menu = main.findViewById(R.id.recycler_mine);
        menu.getChildAt(2).performClick();
        assertEquals(AboutUsActivity.class.getName(), nextStarted(main));
        menu.getChildAt(3).performClick();
        assertEquals(PrivacyActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void mineTabStartsOnlineServiceAndTogglesPersonalisedAds() throws Exception {
        TestBackend.start();
        TestBackend.login("alice01", false);
        MainActivity main = TestBackend.open(MainActivity.class, null);
        ((QMUIViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        RecyclerView menu = main.findViewById(R.id.recycler_mine);
        menu.getChildAt(1).performClick();
        assertEquals("客服连接中，请稍候", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Row 1 must turn on the third fragment's private polling flag and queue message 258 on
        // its messageHandler.
        assertTrue(ReflectionHelpers.getField(main.getSupportFragmentManager().getFragments().get(2), "polling"));
        android.os.Handler ticks = ReflectionHelpers.getField(main.getSupportFragmentManager().getFragments().get(2), "messageHandler");
        assertTrue(ticks.hasMessages(258));

        assertTrue(com.pribenia.codee.maker.ad.AdSdkManager.isPersonalAdsEnabled());
        // Row 5 may be off screen, so the list scrolls to it and the row is taken by adapter
        // position rather than by child index.
        menu.scrollToPosition(5);
        ShadowLooper.idleMainLooper();
        menu.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals("个性化推荐已关闭", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(com.pribenia.codee.maker.ad.AdSdkManager.isPersonalAdsEnabled());
        // After closeAll, message 258 may no longer be queued on that handler.
        TestBackend.closeAll();
        assertFalse(ticks.hasMessages(258));
    }

    @Test
    public void bannersAreAskedForAtMostEveryTwoMinutesAndNeverFill() throws Exception {
        TestBackend.start();
        // Ads are enabled, the last show time is reset to 0, and initAds is called with null
        // before any banner screen opens.
        AdConfig.adDisabled = false;
        com.pribenia.codee.maker.ad.AdActivity.lastAdShowTime = 0;
        com.pribenia.codee.maker.ad.AdSdkManager.initAds(null);
        MakeCodeActivity first = TestBackend.open(MakeCodeActivity.class, null);
        // Opening the first MakeCodeActivity must stamp lastAdShowTime. A second one opened right
        // after must leave the stamp unchanged, and the first banner container stays empty.
        long asked = com.pribenia.codee.maker.ad.AdActivity.lastAdShowTime;
        assertTrue(asked > 0);
        MakeCodeActivity second = TestBackend.open(MakeCodeActivity.class, null);
        assertEquals(asked, com.pribenia.codee.maker.ad.AdActivity.lastAdShowTime);
        assertEquals(0, ((android.view.ViewGroup) first.findViewById(R.id.bannerView)).getChildCount());
    }
}

/*
 * Robolectric tests that drive the account and VIP screens. Each test fills EditTexts, calls the
 * screens' click handlers, and asserts on tips, toasts, dialogs and started intents. Tests whose
 * screens talk to the server call TestBackend.start first and hand TestBackend.waitFor a condition
 * to wait on. Two tests never start it. The logged-in user lives in the UserManager singleton, so
 * a registration or TestBackend.login earlier in a test decides what later screens in that test
 * see.
 */
package com.pribenia.codee.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribenia.codee.maker.activity.FeedbackActivity;
import com.pribenia.codee.maker.activity.MainActivity;
import com.pribenia.codee.maker.activity.PrivacyActivity;
import com.pribenia.codee.maker.loginAndVip.ui.ChangePasswordActivity;
import com.pribenia.codee.maker.loginAndVip.ui.LoginActivity;
import com.pribenia.codee.maker.loginAndVip.ui.RegisterActivity;
import com.pribenia.codee.maker.loginAndVip.ui.UserActivity;
import com.pribenia.codee.maker.loginAndVip.ui.VipActivity;
import com.pribenia.codee.maker.loginAndVip.ui.VipFeedbackActivity;
import com.pribenia.codee.maker.util.AppUtils;
import com.pribenia.codee.maker.util.UserManager;
import com.pribenia.codee.maker.view.VipExpireDialog;

import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs after every test, failed ones included, so what TestBackend set up is released before
     * the next test.
     */
    @After
    public void tearDown() {
        TestBackend.closeAll();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls read successive
     * starts; null means none is left.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Opens a fresh RegisterActivity, fills the account and both passwords, and passes agreeLayout
     * to registerBtnClick before register; the activity is returned so callers can wait on
     * isFinishing.
     */
    private static RegisterActivity register(String account, String password, String again) throws Exception {
        RegisterActivity activity = TestBackend.open(RegisterActivity.class, new Intent());
        type(activity, R.id.et_account, account);
        type(activity, R.id.et_password, password);
        type(activity, R.id.et_password1, again);
        activity.registerBtnClick(activity.findViewById(R.id.agreeLayout));
        activity.registerBtnClick(activity.findViewById(R.id.register));
        return activity;
    }

    @Test
    public void registerChecksTheFormAndStoresTheUser() throws Exception {
        TestBackend.start();
        RegisterActivity empty = TestBackend.open(RegisterActivity.class, new Intent());
        // An empty form must fail at the account check first.
        empty.registerBtnClick(empty.findViewById(R.id.register));
        assertTrue(TestBackend.tip("请输入账号"));
        Dialog first = ShadowDialog.getLatestDialog();
        // After a second click and one second of main-looper time, neither the first dialog nor
        // the newest may still be showing.
        empty.registerBtnClick(empty.findViewById(R.id.register));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(first.isShowing() || ShadowDialog.getLatestDialog().isShowing());

        // "abc" has 3 characters, under the 6 that the length tip names, so the form stops there
        // even though both passwords match.
        register("abc", "secret1", "secret1");
        assertTrue(TestBackend.tip("账号的长度不能少于6个字符"));
        register("alice01", "secret1", "secret2");
        assertTrue(TestBackend.tip("密码不一致"));

        // The username must match both once the activity finishes and after loadUser(false)
        // reloads it.
        RegisterActivity done = register("alice01", "secret1", "secret1");
        TestBackend.waitFor(done::isFinishing);
        assertEquals("alice01", UserManager.getInstance().getUser().getUsername());
        UserManager.getInstance().loadUser(false);
        assertEquals("alice01", UserManager.getInstance().getUser().getUsername());

        // The same account a second time must bring the already-exists tip and keep the activity
        // open.
        RegisterActivity again = register("alice01", "secret1", "secret1");
        TestBackend.waitFor(() -> TestBackend.tip("账号已存在"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void loginChecksThePasswordOnTheServer() throws Exception {
        TestBackend.start();
        // The bound method reference runs register at once, so the account exists before either
        // login attempt.
        TestBackend.waitFor(register("dave001", "secret1", "secret1")::isFinishing);

        LoginActivity wrong = TestBackend.open(LoginActivity.class, new Intent());
        type(wrong, R.id.et_account, "dave001");
        type(wrong, R.id.et_password, "wrong99");
        // As in register, agreeLayout goes before the login button; the wrong password must bring
        // the account-or-password error.
        wrong.loginBtnClick(wrong.findViewById(R.id.agreeLayout));
        wrong.loginBtnClick(wrong.findViewById(R.id.login));
        TestBackend.waitFor(() -> TestBackend.tip("账号或密码错误"));

        LoginActivity right = TestBackend.open(LoginActivity.class, new Intent());
        type(right, R.id.et_account, "dave001");
        type(right, R.id.et_password, "secret1");
        right.loginBtnClick(right.findViewById(R.id.agreeLayout));
        right.loginBtnClick(right.findViewById(R.id.login));
        TestBackend.waitFor(right::isFinishing);
        assertEquals("dave001", UserManager.getInstance().getUser().getUsername());
    }

    @Test
    public void wechatLoginFailsWithoutWechat() {
        // No server is started here: WeChat login must end in the failure tip with nobody logged
        // in.
        RegisterActivity activity = TestBackend.open(RegisterActivity.class, new Intent());
        activity.registerBtnClick(activity.findViewById(R.id.agreeLayout));
        activity.registerBtnClick(activity.findViewById(R.id.wechatLogin));
        assertTrue(TestBackend.tip("登录失败"));
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void userCentreChangesThePassword() throws Exception {
        TestBackend.start();
        TestBackend.waitFor(register("erin001", "secret1", "secret1")::isFinishing);
        UserActivity centre = TestBackend.open(UserActivity.class, new Intent());
        assertEquals("erin001", ((TextView) centre.findViewById(R.id.username)).getText().toString());
        // Each menu click is checked by popping the intent it started.
        centre.findViewById(R.id.vipFeedback).performClick();
        assertEquals(VipFeedbackActivity.class.getName(), started(centre));
        centre.findViewById(R.id.changePassword).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), started(centre));

        // The old password goes first and the new one twice. After the activity finishes, the
        // stored password must equal Md5Utils.md5 of newpass1, read from the BackendServer
        // returned by a second TestBackend.start.
        ChangePasswordActivity change = TestBackend.open(ChangePasswordActivity.class, new Intent());
        type(change, R.id.et_password, "secret1");
        type(change, R.id.et_password1, "newpass1");
        type(change, R.id.et_password2, "newpass1");
        change.findViewById(R.id.updatePassword).performClick();
        TestBackend.waitFor(change::isFinishing);
        BackendServer server = TestBackend.start();
        assertEquals(com.pribenia.codee.maker.util.Md5Utils.md5("newpass1"), server.user("erin001").get("password").getAsString());
    }

    @Test
    public void vipPageLoadsThePlansAndKnowsAVip() throws Exception {
        TestBackend.start();
        // Logged in with the flag true, openVip must answer with the already-a-member tip.
        TestBackend.login("frank01", true);
        VipActivity page = TestBackend.open(VipActivity.class, new Intent());
        // vipList is private and read by reflection; the wait ends at 3 plans, and no load-failure
        // tip may appear.
        TestBackend.waitFor(() -> ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(page, "vipList")).size() == 3);
        assertFalse(TestBackend.tip("会员数据加载失败"));
        page.vipBtnClick(page.findViewById(R.id.openVip));
        assertTrue(TestBackend.tip("您已经是会员了"));
        page.vipBtnClick(page.findViewById(R.id.buyNow));
        Intent notes = shadowOf(page).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), notes.getComponent().getClassName());
        // The default 0 differs from 2, so a missing type extra fails this check.
        assertEquals(2, notes.getIntExtra("type", 0));
    }

    @Test
    public void everyPaymentEndsUnpaid() throws Exception {
        TestBackend.start();
        TestBackend.login("ivan001", false);
        VipActivity page = TestBackend.open(VipActivity.class, new Intent());
        // The pay methods are private and called by reflection with typed arguments; the WeChat
        // SDK path must stop at the install-WeChat tip.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(page, "payByWechatSdk",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 1800));
        TestBackend.waitFor(() -> TestBackend.tip("请先安装微信"));

        org.robolectric.util.ReflectionHelpers.callInstanceMethod(page, "payByAlipay",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 18));
        // The Alipay path is waited on until the paying tip is gone, and the user must still not
        // be VIP.
        TestBackend.waitFor(() -> !TestBackend.tip("正在支付，请稍后..."));
        assertFalse(UserManager.getInstance().isVip());

        org.robolectric.util.ReflectionHelpers.callInstanceMethod(page, "startWebPay",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "18"));
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(com.pribenia.codee.maker.loginAndVip.ui.WechatPayActivity.class.getName(), web.getComponent().getClassName());
        // A cancelled result with no data must leave the user non-VIP and this page open.
        shadowOf(page).receiveResult(web, Activity.RESULT_CANCELED, null);
        assertFalse(UserManager.getInstance().isVip());
        assertFalse(page.isFinishing());
    }

    @Test
    public void vipThatTheServerDeniesExpiresAndOffersTheVipPage() throws Exception {
        TestBackend.start();
        TestBackend.waitFor(register("gina001", "secret1", "secret1")::isFinishing);
        com.pribenia.codee.maker.loginAndVip.model.User user = UserManager.getInstance().getUser();
        // Only the local user is marked VIP. After checkUserVip, the server's answer must bring up
        // VipExpireDialog and clear the flag.
        user.setVip(1);
        UserManager.getInstance().updateUser(user);
        MainActivity main = TestBackend.open(MainActivity.class, null);
        AppUtils.checkUserVip();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VipExpireDialog);
        assertFalse(UserManager.getInstance().isVip());
        Dialog expired = ShadowDialog.getLatestDialog();
        // tvPositive must close the dialog and start VipActivity, which is read from
        // MainActivity's queue.
        expired.findViewById(R.id.tvPositive).performClick();
        assertFalse(expired.isShowing());
        assertEquals(VipActivity.class.getName(), started(main));
    }

    @Test
    public void vipFeedbackIsCheckedAndSubmitted() throws Exception {
        BackendServer server = TestBackend.start();
        VipFeedbackActivity visitor = TestBackend.open(VipFeedbackActivity.class, new Intent());
        // Before any login, submit must give the not-logged-in tip; once logged in, an empty
        // submit asks for content.
        visitor.findViewById(R.id.top_bar_right_image).performClick();
        assertTrue(TestBackend.tip("您还未登录哦"));

        TestBackend.login("hank001", false);
        VipFeedbackActivity activity = TestBackend.open(VipFeedbackActivity.class, new Intent());
        activity.findViewById(R.id.top_bar_right_image).performClick();
        assertTrue(TestBackend.tip("请输入反馈内容"));
        type(activity, R.id.content, "paid but not VIP");
        type(activity, R.id.contact, "hank@example.com");
        activity.findViewById(R.id.top_bar_right_image).performClick();
        // With the form filled in, the activity finishes with the success toast, and the server's
        // first feedback entry holds the content.
        TestBackend.waitFor(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("paid but not VIP", server.feedback.get(0).get("content"));
    }

    @Test
    public void feedbackThanksTheUser() {
        // No server or input is needed: one submit click shows the thanks toast and finishes the
        // activity.
        FeedbackActivity activity = TestBackend.open(FeedbackActivity.class, new Intent());
        activity.findViewById(R.id.submit).performClick();
        assertEquals("谢谢您的宝贵建议~", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}

/*
 * Wraps the customer-service chat SDK in a lazily built singleton whose constructor sets the
 * request base and installs the Glide-backed image loader once. startChat reports app, device and
 * user details and then opens the chat, while getUnreadCount asks the service for unread messages.
 * Both derive the visitor name and id by one rule, so the count refers to the same visitor as the
 * chat.
 */
package com.pribenia.codee.maker.kf;

import android.os.Build;

import com.m7.imkfsdk.KfStartHelper;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.requesturl.RequestUrl;
import com.pribenia.codee.maker.App;
import com.pribenia.codee.maker.R;
import com.pribenia.codee.maker.util.UserManager;
import com.pribenia.codee.maker.loginAndVip.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线客服
 */
public class KfChatHelper {

    private KfStartHelper kfStartHelper;

    public static KfChatHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class loads on the first getInstance call, so SDK setup runs once and the JVM's
     * class initialization guards it across threads.
     */
    private static class SingletonHolder {
        private static final KfChatHelper instance = new KfChatHelper();
    }

    private KfChatHelper() {
        initKfSdk();
    }

    /**
     * Maps login-type codes "1" to "6" to readable labels; any other code gets the unknown label.
     */
    private String getLoginTypeName(String type) {
        switch (type) {
            case "1":
                return "账号登录";
            case "2":
                return "微信登录";
            case "3":
                return "QQ登录";
            case "4":
                return "华为账号登录";
            case "5":
                return "手机号登录";
            case "6":
                return "验证码登录";
            default:
                return "未知";
        }
    }

    private void initKfSdk() {
        kfStartHelper = KfStartHelper.getInstance();

        RequestUrl.setRequestBasic(RequestUrl.TENCENT_REQUEST);

        kfStartHelper.setImageLoader(new MoorImageLoader());
    }

    // 上传用户信息
    private void reportUserInfo(User user) {
        try {
            JSONObject customParams = new JSONObject();
            customParams.put("包名", "com.pribenia.codee.maker");
            customParams.put("App版本", "v1.7.3");
            customParams.put("App名称", App.getInstance().getString(R.string.app_name));
            customParams.put("公司", App.getInstance().getString(R.string.CompanyName));
            customParams.put("渠道", App.getInstance().getString(R.string.ChannelName));

            customParams.put("手机型号", Build.MODEL); // 手机型号
            customParams.put("手机类型", Build.BRAND); // 手机类型
            customParams.put("手机系统版本", Build.VERSION.RELEASE);
            customParams.put("AndroidSDK", Build.VERSION.SDK_INT);

            customParams.put("用户ID", user.getId());
            customParams.put("用户名", user.getUsername());
            customParams.put("用户昵称", user.getNickName());
            customParams.put("会员用户", UserManager.getInstance().isVip() ? "是" : "不是");
            customParams.put("用户登录方式", getLoginTypeName(user.getLoginType()));

            IMChatManager.getInstance().setUserOtherParams("", customParams, false, null);
        } catch (JSONException e) {
            // A failing put skips the whole report, and the exception goes no further, so the chat
            // still starts.
            e.printStackTrace();
        }
    }

    // 获取历史未读消息数
    public void getUnreadCount(IMChatManager.HttpUnReadListen listen) {
        final String companyId = "YOUR_KF_ACCESS_ID";
        // Without a logged-in user the listener is never called, so callers get no result rather
        // than zero.
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }

        User user = UserManager.getInstance().getUser();
        // Login type "1" identifies the visitor by username, and any other type by nickname.
        String userNickname = "1".equals(user.getLoginType()) ? user.getUsername() : user.getNickName();
        String userId = user.getId();
        IMChatManager.getInstance().getMsgUnReadCountFromService(
                companyId,
                userNickname,
                userId,
                listen);
    }

    // 启动咨询
    public void startChat() {
        final String companyId = "YOUR_KF_ACCESS_ID";

        User user = UserManager.getInstance().getUser();
        // User details are reported first, then the chat is opened using the same name and id rule
        // as getUnreadCount.
        reportUserInfo(user);

        String userNickname = "1".equals(user.getLoginType()) ? user.getUsername() : user.getNickName();
        String userId = user.getId();

        kfStartHelper.initSdkChat(companyId, userNickname, userId);
    }

}

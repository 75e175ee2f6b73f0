/*
 * Base activity that adds a bottom banner and an ad-gate flow to subclasses. onCreate registers
 * for EventBus and, if the layout has a bannerView, shows a banner throttled by static timestamps
 * shared by every AdActivity. startAdSession records the subclass name in currentActivityName and
 * runs BannerAdManager.showVipGate. A later AdCloseEvent or VIP UserEvent reaches only the
 * activity whose class name matches, through onAdClosed or onVipStatusChanged.
 */
package com.pribenia.codee.maker.ad;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.pribenia.codee.maker.R;
import com.pribenia.codee.maker.util.UserManager;
import com.pribenia.codee.maker.base.BaseActivity;
import com.pribenia.codee.maker.entity.event.EventBusBean;
import com.pribenia.codee.maker.entity.event.EventTagConfig;
import com.pribenia.codee.maker.loginAndVip.model.UserEvent;
import com.pribenia.codee.maker.loginAndVip.ui.VipActivity;
import com.pribenia.codee.maker.util.AppUtils;
import com.pribenia.codee.maker.view.VipExpireDialog;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdActivity extends BaseActivity {

    /**
     * Two minutes (120000 ms) between banners. With a banner shown at 0 s, an activity opened at
     * 90 s gets none, while one opened at 120 s gets one.
     */
    public static long adIntervalMs = 1000 * 60 * 2;

    public static long lastAdCloseTime = 0;
    public static long lastAdShowTime = 0;
    public static String currentActivityName = null;

    // 广告关闭后调用
    protected void onAdClosed() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes first so the subscriber methods below receive events.
        registerEventBus();
        ViewGroup adContainer = findViewById(R.id.bannerView);
        if (adContainer != null) {
            showBannerAd(adContainer);
        }
    }

    private void showBannerAd(ViewGroup container) {
        if (AdConfig.adEnabled && !AdConfig.adDisabled
                && AdConfig.adMode != 5) {
            // The timestamp is set before loading, so a failed load still uses up the interval.
            if (System.currentTimeMillis() - lastAdShowTime >= adIntervalMs) {
                lastAdShowTime = System.currentTimeMillis();
                BannerAdManager.getInstance()
                        .setActivity(this)
                        .showBannerBottom(container);
            }
        }
    }

    protected void startAdSession() {
        // 刷新vip状态
        AppUtils.checkUserVip();
        currentActivityName = this.getClass().getName();
        BannerAdManager.getInstance().showVipGate(hostActivity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        // Clearing the name first makes the hook run once per session even if several events
        // arrive.
        if (this.getClass().getName().equals(currentActivityName)) {
            currentActivityName = null;
            onAdClosed();
        }
    }

    // 监听用户消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doBaseEvent(EventBusBean event) {
        Log.d("testXX", "doEvent :" + event.getTag());
        // Only TAG_REFRESH_USER_STATUS is handled; its dialog offers the VIP page through openVip.
        switch (event.getTag()) {
            case EventTagConfig.TAG_REFRESH_USER_STATUS:
                new VipExpireDialog(context, R.drawable.btn_dialog_positive, this::openVip).show();
                break;
        }
    }

    // 监听用户消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doUserEvent(UserEvent event) {
        // Only a change to VIP triggers the hook, and only in the activity that started the
        // session.
        if (UserManager.getInstance().isVip()) {
            if (this.getClass().getName().equals(currentActivityName)) {
                onVipStatusChanged();
            }
        }
    }

    protected void onVipStatusChanged() {
    }

    private Unit openVip(Integer source) {
        VipActivity.launch(context);
        // Returns null as the Unit result that the dialog's callback type requires.
        return null;
    }
}

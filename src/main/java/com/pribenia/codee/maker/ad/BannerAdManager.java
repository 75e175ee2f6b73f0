/*
 * Loads a single bottom banner into a given container and runs the ad-gate check for AdActivity.
 * The instance sits behind a static weak reference, so getInstance rebuilds it once it has been
 * collected. The native ad loader is created only after AdSdkManager reports the SDK ready.
 * showBannerBottom loads a banner express ad, renders it and swaps it into the container only
 * after rendering succeeds; a dislike choice empties the container.
 */
package com.pribenia.codee.maker.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.pribenia.codee.maker.App;
import com.pribenia.codee.maker.util.UserManager;
import com.pribenia.codee.maker.loginAndVip.ui.RegisterActivity;
import com.pribenia.codee.maker.loginAndVip.ui.VipActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 底部banner广告
 */
public class BannerAdManager {
    private static WeakReference<BannerAdManager> instance = new WeakReference<>(null);

    /**
     * Set by setActivity before showBannerBottom; used for the width and the dislike dialog.
     */
    private Activity activity = null;
    private TTAdNative adNative = null;

    private BannerAdManager() {
        if (AdSdkManager.isSdkReady()) {
            adNative = AdSdkManager.getAdManager().createAdNative(App.getInstance());
        }
    }

    public static BannerAdManager getInstance() {
        BannerAdManager result = instance.get();
        if (result == null) {
            result = new BannerAdManager();
            instance = new WeakReference<>(result);
        }
        // Covers a manager created before the SDK was ready, whose loader is created on a later
        // call.
        if (result.adNative == null && AdSdkManager.isSdkReady()) {
            result.adNative = AdSdkManager.getAdManager().createAdNative(App.getInstance());
        }
        return result;
    }

    public void showVipGate(Context context) {
        // Without a context the gate counts as passed and AdCloseEvent is posted.
        if (context == null) {
            postAdClosedEvent();
            return;
        }
        // A user who is not logged in goes to registration, a VIP gets AdCloseEvent at once, and
        // anyone else is sent to the VIP page. In the first and last cases no event is posted
        // here.
        if (!UserManager.getInstance().isLoggedIn()) {
            //未登录则去登录
            RegisterActivity.start(context, true);
        } else if (UserManager.getInstance().isVip()) {
            //如果是VIP直接过
            postAdClosedEvent();
        } else {
            VipActivity.launch(context);
        }
    }

    private void postAdClosedEvent() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new AdCloseEvent());
    }

    public BannerAdManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void showBannerBottom(ViewGroup container) {
        // Returns without loading when ads are off, the loader is missing, or the activity is
        // missing or finishing.
        if (!AdConfig.adEnabled || AdConfig.adDisabled || adNative == null
                || activity == null || activity.isFinishing()) {
            return;
        }
        float expressViewWidth = ScreenUtils.getExpressWidthDp(activity);
        // Requests one ad with deep links allowed, using the screen's express width and a height
        // of 0.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerCodeId())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, 0)
                .build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad in the list is used.
                if (ads.get(0) == null) {
                    return;
                }

                TTNativeExpressAd ad = ads.get(0);
                // The rotation interval is in milliseconds, so the banner changes every 15
                // seconds.
                ad.setSlideIntervalTime(15000);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        View adView = ad.getExpressAdView();
                        if (adView != null && container != null) {
                            // Existing views are removed first so repeated renders do not stack
                            // banners.
                            container.removeAllViews();
                            container.addView(adView);
                        }
                    }
                });
                // 设置dislike监听器
                ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        // Choosing a dislike reason removes the banner from this container.
                        container.removeAllViews();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onShow() {
                    }
                });
                //调用render方法后，模板广告开始渲染
                ad.render();
            }
        });
    }
}

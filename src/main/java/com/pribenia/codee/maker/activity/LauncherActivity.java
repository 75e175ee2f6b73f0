/*
 * Launch screen that decides whether ads run, then hands off to MainActivity. init loads the user
 * and clears the banner throttling timestamps. When ads are enabled it posts the channel's package
 * name to the server, and the reply (or the third failed attempt) fills AdConfig and leads to
 * scheduleSplash. After a 500 ms delay, initAdSdk starts the ad SDK and either shows a splash ad
 * in mSplashContainer or calls goToMain. SDK init failure, splash load or render failure and
 * splash close each end in goToMain, which sets up Umeng analytics, starts MainActivity and
 * finishes.
 */
package com.pribenia.codee.maker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.pribenia.codee.maker.App;
import com.pribenia.codee.maker.R;
import com.pribenia.codee.maker.a.UmengConfig;
import com.pribenia.codee.maker.util.UserManager;
import com.pribenia.codee.maker.ad.AdActivity;
import com.pribenia.codee.maker.ad.AdConfig;
import com.pribenia.codee.maker.ad.AdSdkManager;
import com.pribenia.codee.maker.ad.ScreenUtils;
import com.pribenia.codee.maker.base.BaseActivity;
import com.pribenia.codee.maker.loginAndVip.model.AdConfigModel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.rxjava3.observers.ResourceObserver;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {

    /**
     * Counts config requests and starts at 1. In onError, the first failure raises it to 2 and
     * refetches, and the second raises it to 3 and refetches. The third sees 3 > 2 and proceeds,
     * so at most three requests are made.
     */
    private int retryCount = 1;

    /**
     * Assigned by LauncherActivity_ViewBinding from the splash_container view; the splash ad is
     * shown inside it.
     */
    @BindView(R.id.splash_container)
    @SuppressLint("NonConstantResourceId")
    FrameLayout mSplashContainer;

    /**
     * 跳转到主页面
     */
    private void goToMain() {
        // Umeng is set up here, just before leaving, so UMConfigure.init uses any key that
        // fetchAdConfig copied from the server into UmengConfig.umengAppKey.
        initUmeng();
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }

    private void initUmeng() {
        // 初始化Umeng SDK
        UMConfigure.init(this, UmengConfig.umengAppKey, getString(R.string.umeng_channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        // 设置页面收集模式为自动
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * needShowSplash is false when AdConfig.adEnabled is off; the SDK is still started then, but
     * the success branch goes straight to goToMain.
     */
    private void initAdSdk(boolean needShowSplash) {
        // 初始化广告平台
        Log.i("广告TAG", "开始初始化");
        AdSdkManager.initAds(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Log.i("广告TAG", "初始化成功");
                // Both showing the splash and navigating touch the UI, so they are posted to the
                // main thread.
                runOnUiThread(() -> {
                    // A splash needs three things: the server left it on, the caller asked for
                    // one, and nothing disabled ads (server flag, init failure or an empty splash
                    // code id in scheduleSplash).
                    if (AdConfig.splashEnabled && needShowSplash && !AdConfig.adDisabled) {
                        showSplashAd();
                    } else {
                        goToMain();
                    }
                });
            }

            @Override
            public void fail(int code, String msg) {
                Log.i("广告TAG", "初始化失败");
                // This also stops later banners, since AdActivity and BannerAdManager check
                // adDisabled.
                AdConfig.adDisabled = true;
                runOnUiThread(() -> goToMain());
            }
        });
    }

    private void showSplashAd() {
        // Both the local init result and the SDK's own ready state are required; otherwise nothing
        // is loaded.
        if (!AdSdkManager.isSdkReady()) {
            return;
        }
        // Pixel sizes feed the image size and dp sizes the express template size, all derived from
        // the screen.
        int widthPixels = ScreenUtils.getScreenWidth(this);
        int heightPixels = ScreenUtils.getScreenHeight(this);
        float widthDp = ScreenUtils.getExpressWidthDp(this);
        float heightDp = ScreenUtils.getExpressHeightDp(this, heightPixels);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getSplashCodeId())
                .setExpressViewAcceptedSize(widthDp, heightDp)
                .setImageAcceptedSize(widthPixels, heightPixels)
                .build();
        TTAdNative adNative = AdSdkManager.getAdManager().createAdNative(this);

        // The final 3000 is the load timeout in milliseconds handed to the SDK.
        adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                if (ad == null) {
                    return;
                }
                // The container is made visible before the SDK attaches its view to it.
                mSplashContainer.setVisibility(View.VISIBLE);
                ad.showSplashView(mSplashContainer);
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                        // Any close type continues to MainActivity.
                        goToMain();
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        Log.d("广告TAG", "onAdClicked");
                    }
                });
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError errorInfo) {
                goToMain();
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                goToMain();
            }

            // Nothing happens on load; the ad is shown only once rendering succeeds.
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
            }
        }, 3000);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);// 取消动画
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void init() {
        // 已有任务被带到前台时直接关闭启动页
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // 在启动页面获取用户信息
        UserManager.getInstance().loadUser(false);
        // 重置短期广告限制
        AdActivity.lastAdCloseTime = 0L;
        AdActivity.lastAdShowTime = 0L;
        // 初始化友盟
        if (UmengConfig.umengPending) {
            UmengConfig.applyUmengConfig();
        }

        // With ads enabled the launcher waits for the server config; otherwise it skips the
        // request and starts the SDK without a splash.
        if (AdConfig.adEnabled) {
            fetchAdConfig();
        } else {
            scheduleSplash(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the splash ad view before the activity is destroyed.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }

    private void fetchAdConfig() {
        // The package name sent is the app prefix plus the channel. For example, channel "huawei"
        // queries "com.pribenia.codee.maker.huawei".
        String publishChannel = App.getInstance().getString(R.string.umeng_channel);
        RxHttpFormParam request = RxHttp.postForm("api/queryAdIdByPackage");
        request.add("packageName", "com.pribenia.codee.maker." + publishChannel);
        // RxLife ties the request to this activity, so results are delivered on the main thread
        // and stop when the activity goes away.
        request.asClass(AdConfigModel.class).to(com.rxjava.rxlife.RxLife.toMain(this))
                .subscribe(new ResourceObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel config) {
                        System.out.println(config);
                        boolean adDisabled = false;
                        // Ad ids and flags are applied only for code 200 with status 1; any other
                        // reply can only turn ads off through closeAd.
                        if (config.getCode() == 200 && 1 == config.getStatus()) {
                            // 获取穿山甲广告id
                            AdConfig.setAppId(config.getAdAppId());
                            AdConfig.setSplashCodeId(config.getSplashCodeId());
                            AdConfig.setVideoCodeId(config.getVideoCodeId());
                            AdConfig.setDialogCodeId(config.getDialogCodeId());
                            AdConfig.setBannerCodeId(config.getBannerCodeId());

                            String publishChannel = App.getInstance().getString(R.string.umeng_channel);
                            // Each known channel disables ads when its own field in the reply
                            // equals the string below, ignoring case. For example, on channel
                            // "huawei" a getHuawei() of "1.7.3" gives true, and any other value
                            // gives false.
                            switch (publishChannel) {
                                case "xiaomi":
                                    adDisabled = "1.7.3".equalsIgnoreCase(config.getXiaomi());
                                    break;
                                case "baidu":
                                    adDisabled = "1.7.3".equalsIgnoreCase(config.getBaidu());
                                    break;
                                case "huawei":
                                    adDisabled = "1.7.3".equalsIgnoreCase(config.getHuawei());
                                    break;
                                case "oppo":
                                    adDisabled = "1.7.3".equalsIgnoreCase(config.getOppo());
                                    break;
                                case "honor":
                                    adDisabled = "1.7.3".equalsIgnoreCase(config.getHonor());
                                    break;
                                case "vivo":
                                    adDisabled = "1.7.3".equalsIgnoreCase(config.getVivo());
                                    break;
                                case "tecent":
                                    adDisabled = "1.7.3".equalsIgnoreCase(config.getTencent());
                                    break;
                                case "three":
                                    adDisabled = "1.7.3".equalsIgnoreCase(config.getThree());
                                    break;
                                default:
                                    // 其他渠道保持原值
                                    adDisabled = AdConfig.adDisabled;
                                    break;
                            }
                            // closeAd = 1 overrides the channel result and disables ads.
                            if (config.getCloseAd() == 1) {
                                adDisabled = true;
                            }

                            // 动态获取一些参数
                            AdConfig.adMode = config.getVacationNormal();
                            AdConfig.adMode = config.getAdGeneralMode();
                            // A reply value of 1 turns the splash off; any other value leaves it
                            // on.
                            AdConfig.splashEnabled = config.getIsShowSplashAd() != 1;

                            // A null key, or one of five characters or fewer, is ignored and the
                            // current Umeng key stays.
                            if (config.getUmengId() != null && config.getUmengId().length() > 5) {
                                UmengConfig.umengAppKey = config.getUmengId();
                            }
                        } else {
                            if (1 == config.getCloseAd()) {
                                adDisabled = true;
                            }
                        }
                        // Every reply overwrites the flag; only the default channel branch carries
                        // the previous value forward.
                        AdConfig.adDisabled = adDisabled;
                        proceedToSplash();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After the third failed request the launcher continues with whatever
                        // AdConfig already holds.
                        if (retryCount > 2) {
                            proceedToSplash();
                        } else {
                            retryCount++;
                            fetchAdConfig();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void scheduleSplash(boolean needShowSplash) {
        // An empty splash code id disables all ads, not only the splash, because adDisabled also
        // gates banners.
        if (TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            AdConfig.adDisabled = true;
        }
        // Posting to the main looper with a 500 ms delay keeps the launch screen up briefly before
        // the SDK starts.
        new Handler(this.getMainLooper()).postDelayed(() -> {
            initAdSdk(needShowSplash);
        }, 500);
    }

    private void proceedToSplash() {
        // The server-config path always asks for a splash; initAdSdk still checks splashEnabled
        // and adDisabled.
        scheduleSplash(true);
    }
}

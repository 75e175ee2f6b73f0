package com.pribenia.codee.maker.a;

import com.pribenia.codee.maker.App;
import com.pribenia.codee.maker.R;
import com.umeng.commonsdk.UMConfigure;

/**
 * 友盟配置：key可由服务端下发的广告配置替换
 */
public class UmengConfig {

    public static String umengAppKey = "YOUR_UMENG_APP_KEY";

    /**
     * True until the pre-init has run; the launcher runs it once the privacy policy is agreed.
     */
    public static boolean umengPending = true;

    public static void applyUmengConfig() {
        UMConfigure.preInit(App.getInstance(), umengAppKey, App.getInstance().getString(R.string.umeng_channel));
        umengPending = false;
    }
}

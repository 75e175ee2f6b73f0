/*
 * Fragment base that registers for EventBus on creation. When an AdCloseEvent arrives while
 * AdActivity.currentActivityName equals this fragment's class name, it clears the name and runs
 * onAdClosed, so the hook fires once.
 */
package com.pribenia.codee.maker.ad;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pribenia.codee.maker.base.BaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdFragment extends BaseFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        if (this.getClass().getName().equals(AdActivity.currentActivityName)) {
            AdActivity.currentActivityName = null;
            onAdClosed();
        }
    }

    // 广告关闭后调用
    protected void onAdClosed() {
    }
}

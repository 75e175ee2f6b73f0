/*
 * Base fragment on QMUIFragment. onCreateView caches the host activity and context, inflates
 * getLayoutId without a parent, binds ButterKnife to the new view and calls initViews.
 * onViewCreated then calls lazyLoad only the first time a view is made for this instance. EventBus
 * registration and the request code 1025 settings-return hook mirror the activity base, and
 * onDestroy unregisters and releases the two dialog fields.
 */
package com.pribenia.codee.maker.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * fragment基类
 */

public abstract class BaseFragment extends QMUIFragment {


    protected Context context;
    private QMUITipDialog loadingDialog;
    private QMUITipDialog toastDialog;
    protected Activity activity;

    /**
     * Cleared after the first lazyLoad and kept across view re-creation, so a fragment whose view
     * is rebuilt does not load again.
     */
    private boolean initPending = true;

    protected abstract int getLayoutId();

    @Override
    protected View onCreateView() {
        activity = getActivity();

        context = getContext();

        // With a null parent, the root's layout attributes from the XML are not turned into layout
        // parameters.
        View view = LayoutInflater.from(activity).inflate(getLayoutId(), null);

        ButterKnife.bind(this, view);

        initViews();

        return view;
    }

    protected void initViews() {}

    @Override
    protected void onViewCreated(@NonNull View view) {
        super.onViewCreated(view);
        //仅在首次创建视图时加载
        if (initPending)
        {
            lazyLoad();
            initPending = false;
        }
    }

    protected void lazyLoad() {}

    /**
     * 注册EventBus
     */
    protected void registerEventBus()
    {
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 从系统权限设置页返回后的处理
     */
    protected void handleSystemPermissionReturn()
    {
        System.out.println("BaseFragment-" + "turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        // Only code 1025 is handled here; other results get no hook in this class.
        super.onActivityResult(requestCode, resultCode, data);
        //从系统设置页返回
        if (requestCode == 1025)
        {
            handleSystemPermissionReturn();
        }
    }

    @Override
    public void onDestroy()
    {
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();

        if (toastDialog != null)
        {
            toastDialog.cancel();
            toastDialog = null;
        }

        if (loadingDialog != null)
        {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

}

/*
 * Gives subclasses a common QMUI-based activity skeleton. onCreate picks the status bar mode,
 * keeps this activity in hostActivity and context, and plays the forward transition. It then calls
 * initBeforeContentView, inflates getLayoutId, binds ButterKnife and finally calls init, so
 * subclasses see bound views in init but not in initBeforeContentView. Loading and tip dialogs use
 * one loading slot and one toastDialog slot, and onDestroy cancels both and removes any EventBus
 * registration made by registerEventBus. Activity results are split between
 * handleSystemPermissionReturn and handleActivityResult.
 */
package com.pribenia.codee.maker.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.pribenia.codee.maker.R;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * activity基类
 */
public abstract class BaseActivity extends QMUIActivity
{

	/**
	 * Set to this in onCreate, so subclasses and their listeners can reach the activity under its
	 * base type.
	 */
	protected BaseActivity hostActivity; //托管activity
	protected Context context;

	/**
	 * Tracks at most one loading dialog, because showLoading and showBlockingLoading dismiss the
	 * previous one before replacing it; dismissLoading leaves the reference in place.
	 */
	private QMUITipDialog loadingDialog;
	/**
	 * Holds the latest tip from the show...Delayed methods, and only this latest one is cancelled
	 * in onDestroy.
	 */
	private QMUITipDialog toastDialog;

	private void dismissToast()
	{
		if (toastDialog != null && toastDialog.isShowing())
		{
			toastDialog.dismiss();
		}
	}

	protected void dismissLoading()
	{
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
		}
	}

	/**
	 * Hook for every request code except 1025; by default the result is ignored.
	 */
	protected void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data)
	{
	}

	/**
	 * 从系统权限设置页返回后的处理
	 */
	protected void handleSystemPermissionReturn()
	{
		System.out.println("BaseActivity-" + "turnSystemPermissionBack");
	}

	/**
	 * true selects the light status bar mode in onCreate, false the dark one.
	 */
	protected boolean isSystemBarEnabled()
	{
		return true;
	}

	/**
	 * Runs after the transition is set but before setContentView, so views are neither inflated
	 * nor bound yet.
	 */
	protected void initBeforeContentView()
	{
	}

	protected abstract void init();

	protected abstract int getLayoutId();

	/**
	 * 注册EventBus
	 */
	protected void registerEventBus()
	{
		// The check makes repeated calls harmless, since EventBus throws when the same subscriber
		// registers twice.
		if (!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Each tip closes one second after it was shown, even when a newer one has replaced it in
	 * toastDialog.
	 */
	protected void showInfoDelayed(View view, String message)
	{
		QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
		builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
		builder.setTipWord(message);
		QMUITipDialog tip = toastDialog = builder.create();
		tip.show();
		view.postDelayed(tip::dismiss, 1000);
	}


	protected void showLoading(String message)
	{
		// Closes any earlier loading dialog first, so none is left on screen without a reference.
		dismissLoading();
		QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
		builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
		builder.setTipWord(message);
		loadingDialog = builder.create();
		loadingDialog.show();
	}

	protected void showBlockingLoading()
	{
		showBlockingLoading("");
	}

	protected void showBlockingLoading(String message)
	{
		dismissLoading();
		QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
		builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
		builder.setTipWord(message);
		// create(false) builds a dialog that is not cancelable, so back or an outside touch cannot
		// close it; only dismissLoading or onDestroy does.
		loadingDialog = builder.create(false);
		loadingDialog.show();
	}

	protected void showErrorDelayed(View view, String message)
	{
		QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
		builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
		builder.setTipWord(message);
		QMUITipDialog tip = toastDialog = builder.create();
		tip.show();
		view.postDelayed(tip::dismiss, 1000);
	}

	protected void showSuccessDelayed(View view, String message)
	{
		QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
		builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
		builder.setTipWord(message);
		QMUITipDialog tip = toastDialog = builder.create();
		tip.show();
		view.postDelayed(tip::dismiss, 1000);
	}

	@Override
	public void finish()
	{
		super.finish();
		// Called after super.finish so the back animation replaces the default closing transition.
		this.overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		//从系统设置页返回
		if (requestCode == 1025)
		{
			// Request code 1025 is treated as the return from the system settings page and never
			// reaches handleActivityResult.
			handleSystemPermissionReturn();
		}
		else
		{
			handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (isSystemBarEnabled()) {
			QMUIStatusBarHelper.setStatusBarLightMode(this);
		} else {
			QMUIStatusBarHelper.setStatusBarDarkMode(this);
		}

		//保存当前Activity的实例
		context = this;
		hostActivity = this;

		//界面跳转动画处理
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		initBeforeContentView();

		//绑定布局
		setContentView(getLayoutId());

		//绑定ButterKnife
		ButterKnife.bind(this);

		init();
	}

	@Override
	protected void onDestroy()
	{
		// Unregistering before super.onDestroy keeps events from being delivered to a destroyed
		// subscriber.
		if (EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}

		super.onDestroy();

		// Cancelled and cleared after super.onDestroy, so the activity keeps no dialog references
		// afterwards.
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

/*
 * Butter Knife binding that finds the splash container in the given root view and stores it in
 * LauncherActivity's field.
 */
package com.pribenia.codee.maker.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribenia.codee.maker.R;

public class LauncherActivity_ViewBinding implements Unbinder {
  /**
   * <p>初始化viewBinding.
   *
   * @param target 启动类
   * @param source 父视图
   */
  @UiThread
  public LauncherActivity_ViewBinding(LauncherActivity target, View source) {

    // Throws when the layout lacks splash_container or it is not a FrameLayout.
    target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
  }
}

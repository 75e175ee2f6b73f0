// Stand-in for QMUI's arch module (com.qmuiteam:arch), which no registry here serves: the activity
// base class the app's BaseActivity extends, with the back-press hook the app overrides. Like the
// real base, it registers QMUI's default skin manager while started, which tints the top bar's
// buttons (such as the back arrow) from the theme's skin attributes.
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.skin.QMUISkinManager;

public class QMUIActivity extends AppCompatActivity {

    protected void doOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onBackPressed() {
        doOnBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        QMUISkinManager.defaultInstance(this).register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        QMUISkinManager.defaultInstance(this).unRegister(this);
    }
}

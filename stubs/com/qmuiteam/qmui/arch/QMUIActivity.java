// Stand-in for QMUI's arch module (com.qmuiteam:arch), which no registry here serves: the activity
// base class the app's BaseActivity extends, with the back-press hook the app overrides.
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {

    protected void doOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onBackPressed() {
        doOnBackPressed();
    }
}

/*
 * Shows the splash screen until a coroutine marks the app ready, then goes through the privacy
 * dialog to LauncherActivity. initBeforeContentView installs the splash screen, and init then sets
 * its keep condition. The coroutine clears keepSplashVisible and sets readyToLaunch on the main
 * thread. Whichever of the coroutine or onResume finds the activity both ready and resumed opens
 * the dialog. Accepting, or needing no dialog, reports consent and replaces this activity;
 * declining finishes it.
 */
package com.pribenia.codee.maker.activity

import androidx.core.splashscreen.SplashScreen
import androidx.lifecycle.Lifecycle
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import com.pribenia.codee.maker.App
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.base.BaseActivity
import com.pribenia.codee.maker.view.PrivacyDialog
import com.umeng.commonsdk.UMConfigure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity
import java.util.concurrent.atomic.AtomicBoolean

class StartActivity : BaseActivity() {
    private lateinit var mSplashScreen: SplashScreen

    private var readyToLaunch = false

    /**
     * The splash keep condition reads this on every check. It starts true, so the splash stays up
     * until the coroutine flips it once.
     */
    private val keepSplashVisible = AtomicBoolean(true)

    /**
     * Passes the dialog's buttons to the activity. If a provider was given, its splash view is
     * removed first.
     */
    class PrivacyClickListener(private val provider: SplashScreenViewProvider?, private val activity: StartActivity) :
        PrivacyDialog.OnClickBottomListener {
        override fun onPositiveClick() {
            provider?.remove()
            activity.goToLauncher()
        }

        override fun onNegtiveClick() {
            provider?.remove()
            activity.finish()
        }
    }

    private lateinit var mCoroutineScope: CoroutineScope

    private fun showPrivacyDialog(provider: SplashScreenViewProvider?) {
        // When showPrivacy returns false no dialog was shown, so the launch goes ahead at once.
        if (!PrivacyDialog.showPrivacy(this, PrivacyClickListener(provider, this))) {
            provider?.remove()
            goToLauncher()
        }
    }

    private fun goToLauncher() {
        UMConfigure.submitPolicyGrantResult(App.getInstance(), true)
        startActivity<LauncherActivity>()
        finish()
        // Zero enter and exit animations make the switch to the launcher immediate.
        overridePendingTransition(0, 0)
    }

    override fun initBeforeContentView() {
        super.initBeforeContentView()
        mSplashScreen = installSplashScreen()
    }

    override fun init() {
        // Keep the splash screen visible until the launch flag below is cleared.
        mSplashScreen.setKeepOnScreenCondition { keepSplashVisible.get() }

        mCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

        // The work starts on IO, but the flags and the UI call run inside Main. So readyToLaunch
        // and the lifecycle check are only touched on the main thread.
        mCoroutineScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                readyToLaunch = true
                keepSplashVisible.compareAndSet(true, false)
                // Ready only after onResume has run: go on from here instead.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    showPrivacyDialog(null)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the readiness coroutine if the activity is destroyed before it completes.
        mCoroutineScope.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Covers the case where the coroutine finished before the activity reached RESUMED.
        if (readyToLaunch) {

            showPrivacyDialog(null)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }
}

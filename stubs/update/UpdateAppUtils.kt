// Stand-in for UpdateAppUtils (update, model), which no registry here serves: shows the update
// dialog (its own activity, as the library does) with the title and notes; "立即更新" opens the
// package's download address.
package update

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import model.UpdateConfig

object UpdateAppUtils {
    internal var apkUrl = ""
    internal var title: CharSequence = ""
    internal var content: CharSequence = ""
    internal var config = UpdateConfig()

    @JvmStatic
    fun getInstance() = this

    fun apkUrl(url: String) = apply { apkUrl = url }
    fun updateTitle(title: CharSequence) = apply { this.title = title }
    fun updateContent(content: CharSequence) = apply { this.content = content }
    fun updateConfig(config: UpdateConfig) = apply { this.config = config }

    fun update() {
        val context = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
        context.startActivity(Intent(context, UpdateAppActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

class UpdateAppActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = UpdateAppUtils.config
        // Only config.force is read here, while the library also applies UpdateConfig's other
        // settings and by default downloads and installs the APK itself rather than passing apkUrl
        // to another app.
        val builder = AlertDialog.Builder(this)
            .setTitle(UpdateAppUtils.title)
            .setMessage(UpdateAppUtils.content)
            .setCancelable(!config.force)
            .setPositiveButton("立即更新") { _, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(UpdateAppUtils.apkUrl)))
                finish()
            }
            .setOnDismissListener { if (!config.force) finish() }
        if (!config.force) builder.setNegativeButton("暂不更新") { _, _ -> finish() }
        builder.show()
    }
}

// Stand-in for UpdateAppUtils (update, model), which no registry here serves: how the update
// dialog behaves.
package model

class UpdateConfig {
    /** A forced update: the dialog has no way to put it off. */
    var force: Boolean = false
    var alwaysShowDownLoadDialog: Boolean = false
}

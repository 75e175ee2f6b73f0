/*
 * Holds a policy record whose fields all default to 0 or empty strings; toString prints only
 * pageUrl, so logs leave out the other fields.
 */
package com.pribenia.codee.maker.loginAndVip.model

class PolicyInfoObjModel {
        var id: Int = 0
        var privUid: String = ""
        var privContent: String = ""
        var channelId: String = ""
        var channelName: String = ""
        var channelType: String = ""
        var pageUrl: String = ""
        var createDate: String = ""

        override fun toString(): String {
                return "PolicyInfoObjModel(pageUrl='$pageUrl')"
        }
}

/*
 * Holds a response's code, msg and obj payload; obj defaults to an empty PolicyInfoObjModel, never
 * null.
 */
package com.pribenia.codee.maker.loginAndVip.model

class PolicyInfoModel {
        var code: Int = 0
        var msg: String = ""
        var obj: PolicyInfoObjModel = PolicyInfoObjModel()

        override fun toString(): String {
                return "PolicyInfoModel(code=$code, msg='$msg', obj=$obj)"
        }
}

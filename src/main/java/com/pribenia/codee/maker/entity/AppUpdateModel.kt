package com.pribenia.codee.maker.entity

class AppUpdateModel {
    var appName: String = ""// APP名称
    var apkUrl: String = ""// App安装包下载地址
    var renewContent: String = ""// 版本更新内容
    var versionName: String = ""// App版本名称
    var isRenew: Int = 1// 是否需要更新
}

/*
 * LitePal row for one code record: its content, code type, time and record kind.
 */
package com.pribenia.codee.maker.entity

import org.litepal.crud.LitePalSupport

class RecordModel : LitePalSupport() {
    var id: Long = 0
    var content: String = ""
    var type: String = "Code" //Code - 条形码，QrCode - 二维码
    var time: String = "1900/01/01 00:00:00"
    var recordType: String = "Scan" //Scan - 扫描记录
}

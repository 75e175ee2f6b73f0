/*
 * LitePal row for a batch: its id, title and timestamp text.
 */
package com.pribenia.codee.maker.entity

import org.litepal.crud.LitePalSupport

class BatchModel : LitePalSupport() {
    var id: Long = 0
    var title: String = ""
    var time: String = "1900/01/01 00:00:00"
}

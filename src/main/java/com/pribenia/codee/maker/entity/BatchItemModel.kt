/*
 * LitePal row holding one content string linked by batchId.
 */
package com.pribenia.codee.maker.entity

import org.litepal.crud.LitePalSupport

class BatchItemModel : LitePalSupport() {
    var id: Long = 0
    var batchId: Long = 0
    var content: String = ""
}

/*
 * One VIP plan's name, price and original price, all kept as strings.
 */
package com.pribenia.codee.maker.loginAndVip.model

class VipGoodsModel {
    var productName: String = ""
    var productPrice: String = ""
    var productOriginalPrice: String = ""
}

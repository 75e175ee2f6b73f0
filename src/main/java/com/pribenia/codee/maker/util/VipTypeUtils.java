/*
 * Maps a VIP plan name to a code from "0" to "4" by keyword, and the first match wins.
 */
package com.pribenia.codee.maker.util;

/**
 * 会员套餐名称对应的会员类型编码
 */
public class VipTypeUtils {

    public static String getVipTypeCode(String vipType) {
        if (vipType == null) return "0";
        // Lifetime is checked first, so "终身年卡" gives "4". A null name or a name with no keyword
        // gives "0".
        if (vipType.contains("永久") || vipType.contains("终身")) return "4";
        if (vipType.contains("年")) return "3";
        if (vipType.contains("季")) return "2";
        if (vipType.contains("月")) return "1";
        return "0";
    }
}

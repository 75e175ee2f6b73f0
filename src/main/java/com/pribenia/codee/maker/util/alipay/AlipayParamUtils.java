/*
 * Builds and signs, on the device, the parameters for an Alipay app-payment order.
 * buildOrderParamMap fills a sorted map of fixed fields plus a JSON biz_content. buildOrderParam
 * turns that map into URL-encoded pairs, and getSign signs the unencoded pairs and returns the
 * signature as a "sign=..." pair.
 */
package com.pribenia.codee.maker.util.alipay;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付宝App支付的订单参数和签名
 */
public class AlipayParamUtils {

    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2, String packageName, String price,
                                                         String goodsName, String orderNo) {
        // TreeMap keeps keys sorted, so the pairs come out as app_id, biz_content, charset,
        // method, sign_type, timestamp, version.
        Map<String, String> map = new TreeMap<>();
        map.put("app_id", appId);
        try {
            JSONObject biz = new JSONObject();
            biz.put("timeout_express", "30m");
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            // Android's JSONObject.put drops the key when the value is null, so a null price or
            // name leaves that field out of biz_content.
            biz.put("total_amount", price);
            biz.put("subject", goodsName);
            biz.put("body", packageName);
            biz.put("out_trade_no", orderNo);
            map.put("biz_content", biz.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        map.put("charset", "utf-8");
        map.put("method", "alipay.trade.app.pay");
        map.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // Formats the device's current local time when the map is built. Locale.CHINA fixes the
        // text format, not the time zone.
        map.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        map.put("version", "1.0");
        return map;
    }

    /**
     * key=value pairs, values URL-encoded, joined with &amp;.
     */
    public static String buildOrderParam(Map<String, String> map) {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Only values are encoded: the space in the timestamp becomes "+", ":" becomes "%3A",
            // and biz_content's braces and quotes are escaped.
            pairs.add(entry.getKey() + "=" + encode(entry.getValue()));
        }
        return String.join("&", pairs);
    }

    /**
     * sign=... over the sorted, unencoded pairs with the merchant's private key (PKCS#8, Base64);
     * an empty key gives an empty signature.
     */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        List<String> keys = new ArrayList<>(map.keySet());
        // Sorts again, so any map is signed in key order, not only a TreeMap.
        Collections.sort(keys);
        List<String> pairs = new ArrayList<>();
        for (String key : keys) {
            // Signs raw values, so the signature covers the unencoded text, not the string
            // buildOrderParam returns.
            pairs.add(key + "=" + map.get(key));
        }
        String sign = "";
        // A null or empty key leaves sign empty and the result is "sign=". A key that fails to
        // parse or sign also ends empty, after the stack trace is printed.
        if (rsaKey != null && !rsaKey.isEmpty()) {
            try {
                PrivateKey privateKey = KeyFactory.getInstance("RSA")
                        .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
                // rsa2 picks SHA256withRSA for "RSA2" and SHA1withRSA for "RSA". It must be the
                // same flag given to buildOrderParamMap, or sign_type will not match the
                // signature.
                Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
                signature.initSign(privateKey);
                signature.update(String.join("&", pairs).getBytes(StandardCharsets.UTF_8));
                sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Base64 output may hold "+", "/" and "=", which become %2B, %2F and %3D.
        return "sign=" + encode(sign);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Encrypts a string with an embedded RSA public key, so only the holder of the matching private
 * key can read it. The UTF-8 bytes are cut into blocks that fit PKCS#1 padding, each block is
 * encrypted on its own, and the ciphertexts are joined and returned as one Base64 string.
 */
package com.pribenia.codee.maker.a;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密表单参数（服务端用私钥解密）
 */
public class RsaUtils {

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDObzdOt/sV7FxNQvzYuMrRssT+XuQKa+eQcxf1iq5DhpAuXoVTPTfKMplFwUe51sFHUeEpG0nXEgeJervPjeUAEygBZ+4rvgn/ZcbMrDtQgy9yeXDBhdPEmSNgo+E+lSn6D438w9nNLFvI//2Vi4bLjXbg8ECjZS6ajTTNq3Tx7wIDAQAB";

    /** RSA/ECB/PKCS1Padding with a 1024-bit key takes at most 117 bytes a block. */
    private static final int MAX_BLOCK = 117;

    /**
     * Base64 of the encrypted UTF-8 bytes, block by block; empty when it fails.
     */
    public static String encrypt(String text) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The "offset == 0" term makes an empty string still run one pass, which encrypts zero
            // bytes and yields one block, not an empty result. For 250 bytes the blocks are 0–116,
            // 117–233 and 234–249.
            for (int offset = 0; offset < data.length || offset == 0; offset += MAX_BLOCK) {
                out.write(cipher.doFinal(data, offset, Math.min(MAX_BLOCK, data.length - offset)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

/*
 * Builds payment signatures and random nonces. sign sorts the parameter keys and joins non-blank
 * values into a key=value& string that ends with the secret key. It then hashes that string with
 * MD5 or HMAC-SHA256 and returns uppercase hex. createNonce draws 32 characters using the shared
 * SecureRandom.
 */
package app.pay;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtil {
    /**
     * Shared by every createNonce call, so nonces come from one SecureRandom instance.
     */
    public static final Random random = new SecureRandom();

    public static String sign(final Map<String, String> data, final String key, final String signType) throws Exception {
        final Set<String> keys = data.keySet();
        // Sorting fixes the order, so the same map always yields the same string whatever order
        // the HashMap iterates in.
        final String[] keyArray = keys.toArray(new String[keys.size()]);
        Arrays.sort(keyArray);
        // Join non-empty parameters (except "sign") in key order as key=value&
        final StringBuilder sb = new StringBuilder();
        int length = keyArray.length;
        int i = 0;
        while (i < length) {
            final String eachKey = keyArray[i];
            if (!eachKey.equals("sign")) {
                final String value = data.get(eachKey);
                // Values must be non-null because trim() on null throws NullPointerException.
                // Blank values are dropped, so {a=" ", b="1"} with key k signs "b=1&key=k".
                if (value.trim().length() > 0) {
                    sb.append(eachKey).append("=").append(data.get(eachKey).trim()).append("&");
                }
            }
            ++i;
        }
        sb.append("key=").append(key);
        if ("MD5".equals(signType)) {
            final String stringSignTemp = sb.toString();
            final byte[] digest = MessageDigest.getInstance("MD5").digest(stringSignTemp.getBytes("UTF-8"));
            final StringBuilder hexString = new StringBuilder();
            final byte[] array2 = digest;
            for (int length2 = array2.length, j = 0; j < length2; ++j) {
                // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps a
                // zero-padded pair; byte 0x0A becomes "10a", giving "0a".
                hexString.append(Integer.toHexString((array2[j] & 0xFF) | 0x100).substring(1, 3));
            }
            return hexString.toString().toUpperCase().toUpperCase();
        }
        if ("HMAC-SHA256".equals(signType)) {
            final String stringSignTemp = sb.toString();
            final Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            // The secret key appears twice: at the end of the signed string and as the HMAC key.
            final SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
            sha256_HMAC.init(secretKey);
            final byte[] array = sha256_HMAC.doFinal(stringSignTemp.getBytes("UTF-8"));
            final StringBuilder hexString = new StringBuilder();
            final byte[] array3 = array;
            for (int length3 = array3.length, k = 0; k < length3; ++k) {
                hexString.append(Integer.toHexString((array3[k] & 0xFF) | 0x100).substring(1, 3));
            }
            return hexString.toString().toUpperCase();
        }
        // Any other sign type, including null, ends here.
        throw new Exception(String.format("Invalid sign_type: %s", signType));
    }

    /**
     * Each of the 32 characters is one of 62 choices: digits, lowercase and uppercase letters.
     */
    public static String createNonce() {
        final char[] nonceChars = new char[32];
        for (int i = 0; i < nonceChars.length; ++i) {
            nonceChars[i] = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(SignUtil.random.nextInt("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".length()));
        }
        return new String(nonceChars);
    }
}

/*
 * Wraps RSA operations over Base64 text: decrypting PKCS#1-padded ciphertext with a private key,
 * signing text with a private key, and checking a signature with a public key. Keys arrive as
 * Base64 DER, PKCS#8 for private keys and X.509 for public ones, and EGBase64 decodes them on each
 * call. The signing helpers return null, and doCheck returns false, on any failure instead of
 * throwing; decrypt lets exceptions reach its caller.
 */
package com.rensara.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class EGRSASignature {

    /**
     * 算法名
     */
    public static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * 解密
     */
    public static String decrypt(String data, String privateKey) throws Exception {
        // 获取私钥
        PrivateKey key = getPrivateKey(privateKey);

        // 对数据解密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        InputStream ins = new ByteArrayInputStream(EGBase64.decode(data));
        ByteArrayOutputStream writer = new ByteArrayOutputStream();
        // rsa解密的字节大小最多是128，将需要解密的内容，按128位拆开解密

        byte[] buf = new byte[128];
        int bufl;

        // Each 128-byte chunk of the decoded ciphertext is decrypted separately and the plaintexts
        // are appended, so 256 bytes take two doFinal calls. doFinal also resets the cipher, which
        // lets the same instance handle the next chunk.
        while ((bufl = ins.read(buf)) != -1) {
            byte[] block = null;

            // A short final read is copied into an exact-size array because buf still holds bytes
            // from the previous chunk beyond bufl.
            if (buf.length == bufl) {
                block = buf;
            } else {
                block = new byte[bufl];
                for (int i = 0; i < bufl; i++) {
                    block[i] = buf[i];
                }
            }
            writer.write(cipher.doFinal(block));
        }
        // The joined plaintext is decoded as UTF-8 only after all chunks are appended, so a
        // multi-byte character split across two chunks still decodes correctly.
        return new String(writer.toByteArray(), "utf-8");
    }

    public static PrivateKey getPrivateKey(String privateKey) throws Exception {
        // Turns Base64 PKCS#8 text into a PrivateKey; bad Base64, a bad encoding or a non-RSA key
        // throws to the caller.
        byte[] keyBytes = EGBase64.decode(privateKey);

        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        PrivateKey key = keyFactory.generatePrivate(keySpec);

        return key;
    }

    /**
     * 签名
     */
    public static String sign(String content, String privateKey) {
        // Signs the UTF-8 bytes of content with SHA1WithRSA and returns the Base64 signature, or
        // null after printing any error, such as a malformed key.
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    EGBase64.decode(privateKey));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            Signature signature = Signature
                    .getInstance(SIGN_ALGORITHMS);

            signature.initSign(priKey);
            signature.update(content.getBytes("utf-8"));

            byte[] signed = signature.sign();

            return EGBase64.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @函数功能: RSA私钥签名
     * @输入参数: String signSrc - 签名源数据
     * String priKey  - base64编码的私钥
     * String algorithm - 签名使用的算法
     * @返回值: String - base64编码的签名后的字符串如果返回null则表示失败
     */
    public static String sign(String signSrc, String priKey, String algorithm) {
        // Same steps as the two-argument sign, except the caller names the algorithm, e.g.
        // "SHA256WithRSA"; an unknown name throws inside and yields null.
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(EGBase64.decode(priKey));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey key = keyFactory.generatePrivate(keySpec);
            Signature sig = Signature.getInstance(algorithm);
            sig.initSign(key);
            sig.update(signSrc.getBytes("utf-8"));
            byte bytes[] = sig.sign();
            return EGBase64.encode(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Verifies a Base64 SHA1WithRSA signature over content encoded with input_charset, which must
     * match the bytes the signer used (sign above uses UTF-8). Returns false both for a
     * non-matching signature and for any error, such as a bad key or an unknown charset.
     */
    public static boolean doCheck(String content, String sign, String publicKey, String input_charset) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = EGBase64.decode(publicKey);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            Signature signature = Signature
                    .getInstance(SIGN_ALGORITHMS);

            signature.initVerify(pubKey);
            signature.update(content.getBytes(input_charset));

            boolean bverify = signature.verify(EGBase64.decode(sign));
            return bverify;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}

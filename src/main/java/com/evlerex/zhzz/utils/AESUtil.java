/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, using the raw bytes of
 * the password string as the key. encrypt turns UTF-8 text into Base64, and decrypt reverses the
 * same steps, so text comes back intact only when both sides use the same password. Both return
 * null instead of throwing when any step fails.
 */
package com.evlerex.zhzz.utils;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AESUtil {
    private final static Logger logger = LoggerFactory.getLogger(AESUtil.class);

    private static final String KEY_ALGORITHM = "AES";
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";//默认的加密算法
    public static final String AES_PASSWORD = "REPLACE_WITH_KEY";

    /**
     * AES 加密操作
     *
     * @param content  待加密内容
     * @param password 加密密码
     * @return 返回Base64转码后的加密数据
     */
    public static String encrypt(String content, String password) {
        try {
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);// 创建密码器

            byte[] byteContent = content.getBytes("utf-8");

            // The password bytes are the key itself, so they must be 16, 24 or 32 bytes long; any
            // other length makes init throw, and the method logs the error and returns null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(password.getBytes(), KEY_ALGORITHM));// 初始化为加密模式的密码器

            byte[] result = cipher.doFinal(byteContent);// 加密

            // NO_WRAP keeps the Base64 output on a single line with no trailing newline.
            return Base64.encodeToString(result, Base64.NO_WRAP);//通过Base64转码返回
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * AES 解密操作
     *
     * @param content  密文
     * @param password 解密密码
     */
    public static String decrypt(String content, String password) {
        try {
            //实例化
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);

            //使用密钥初始化，设置为解密模式
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(password.getBytes(), KEY_ALGORITHM));

            //执行操作
            byte[] result = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
            // A wrong password or altered ciphertext usually fails the padding check in doFinal,
            // which lands in the catch and returns null.
            return new String(result, "utf-8");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 生成加密秘钥
     *
     * @return SecretKeySpec
     */
    private static SecretKeySpec getSecretKey(String password) {
        //返回生成指定算法的秘密密钥的 KeyGenerator 对象
        KeyGenerator kg;
        try {
            kg = KeyGenerator.getInstance(KEY_ALGORITHM);
            //AES 要求密钥长度为 128
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            secureRandom.setSeed(password.getBytes());
            kg.init(128, secureRandom);
            //生成一个密钥
            SecretKey secretKey = kg.generateKey();
            return new SecretKeySpec(secretKey.getEncoded(), KEY_ALGORITHM);// 转换为AES专用密钥
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return null;
    }
}

/*
 * Turns strings into Base64 text and back using DES in CBC mode with PKCS7 padding, through the
 * Bouncy Castle provider. encrypt and decrypt handle the text encoding and Base64, while
 * encryptBytes and decryptBytes build the key and the cipher. Both sides use the same key string
 * and the same fixed IV, so only output from encrypt is expected to decrypt.
 */
package com.prilaren.feedback.http;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 使用des算法对数据进行加密解密
 */
public class DesUtil {

    /**
     * Returns null for null input; otherwise the UTF-8 bytes are enciphered and encoded as Base64
     * without line breaks.
     */
    public static String encrypt(String key) {
        if (key == null) {
            return null;
        } else {
            byte[] encryptKey = null;
            try {
                encryptKey = encryptBytes(key.getBytes("utf-8"), "DES_KEY_PLACEHOLDER".getBytes("utf-8"));
            } catch (Exception e) {
            }
            return Base64.encodeToString(encryptKey, Base64.NO_WRAP);
        }
    }

    public static String decrypt(String encryptKey) {
        if (encryptKey == null)
            return null;
        else {

            byte[] decode = null;
            try {
                // Failures in Base64 decoding and in decryption are both caught and leave decode
                // null, which the next check turns into an empty string rather than an error.
                decode = decryptBytes(Base64.decode(encryptKey.getBytes("utf-8"),Base64.NO_WRAP),"DES_KEY_PLACEHOLDER".getBytes());
            } catch (Exception e) {
            }
            if (decode == null){
                return "";
            }
            try {
                return new String(decode,"utf-8");
            } catch (UnsupportedEncodingException e) {
                //never execute here
                return null;
            }
        }
    }


    /**
     * 加密
     *
     * @param datasource byte[]
     * @param key        加密的key
     * @return byte[]
     */
    private static byte[] encryptBytes(byte[] datasource, byte[] key) throws Exception {
        //生成一个DESKeySpec对象 从原始密钥数据创建DESKeySpec对象
        DESKeySpec des = new DESKeySpec(key);
        //创建密匙工厂，将DESKeySpec对象转换成SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        //将DESKeySpec对象转换成SecretKey对象
        SecretKey securekey = keyFactory.generateSecret(des);
        //Cipher对象实际完成加密操作
        Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        // The provider must be registered before this lookup, because asking for the BC provider
        // by name fails otherwise; adding it again on later calls keeps the provider already
        // installed.
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS7Padding", "BC");
        //用密匙初始化Cipher对象
        IvParameterSpec iv = new IvParameterSpec(new byte[]{1,2,3,4,5,6,7,8});
        // The IV is a fixed 8-byte value that matches the DES block size, and decryptBytes uses
        // the same one, so equal input with the same key always gives equal output.
        cipher.init(Cipher.ENCRYPT_MODE, securekey, iv);
        //现在，获取数据并加密
        //正式执行加密操作
        return cipher.doFinal(datasource);
    }

    /**
     * Mirrors encryptBytes: the key, mode, padding and IV must stay identical to it, or doFinal
     * may fail on padding or return garbled bytes.
     */
    private static byte[] decryptBytes(byte[] src, byte[] key) throws Exception {
        // 创建一个DESKeySpec对象
        DESKeySpec desKey = new DESKeySpec(key);
        // 创建一个密匙工厂
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        // 将DESKeySpec对象转换成SecretKey对象
        SecretKey securekey = keyFactory.generateSecret(desKey);
        // Cipher对象实际完成解密操作
        Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS7Padding", "BC");
        // 用密匙初始化Cipher对象
        IvParameterSpec iv = new IvParameterSpec(new byte[]{1,2,3,4,5,6,7,8});
        cipher.init(Cipher.DECRYPT_MODE, securekey, iv);
        // 真正开始解密操作
        return cipher.doFinal(src);
    }
}

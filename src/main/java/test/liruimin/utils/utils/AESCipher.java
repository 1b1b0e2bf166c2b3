package test.liruimin.utils.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.blankj.utilcode.util.EncodeUtils;

public class AESCipher {
    private static final String charset = "UTF-8";
    private static final String IV_STRING = "A-16-Byte-String";

    /**
     * 解密数据
     *
     * @param content  需要解密的数据
     * @param password 秘钥
     * @return 解密后的数据
     */
    public static String aesDecrypt(String content, String password) {
        try {
            return aesDecryptString(content, password);
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * 解密内容
     *
     * @param content  要解密的内容
     * @param password 解密密码
     * @return 解密后的内容字节数组
     * @throws NoSuchPaddingException             ignore
     * @throws NoSuchAlgorithmException           ignore
     * @throws InvalidAlgorithmParameterException ignore
     * @throws InvalidKeyException                ignore
     * @throws BadPaddingException                ignore
     * @throws IllegalBlockSizeException          ignore
     */
    public static byte[] aesDecryptBytes(byte[] content, byte[] password) throws NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidKeyException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException,
            BadPaddingException,
            UnsupportedEncodingException {

        return cipherOperation(content, password, Cipher.DECRYPT_MODE);
    }

    /**
     * 解密内容
     *
     * @param content  base64编码的密文
     * @param password 解密密码
     * @return 解密后的字符串
     * @throws NoSuchPaddingException             ignore
     * @throws NoSuchAlgorithmException           ignore
     * @throws InvalidAlgorithmParameterException ignore
     * @throws InvalidKeyException                ignore
     * @throws BadPaddingException                ignore
     * @throws IllegalBlockSizeException          ignore
     */
    public static String aesDecryptString(String content, String password) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        byte[] vipData = EncodeUtils.base64Decode(content);
        byte[] bytes = aesDecryptBytes(vipData, password.getBytes(charset));
        return new String(bytes, charset);
    }

    /**
     * 数据加密
     *
     * @param content  要加密的数据
     * @param password 加密秘钥
     * @return 加密后的数据
     */
    public static String aesEncrypt(String content, String password) {
        try {
            return aesEncryptString(content, password);
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {

            return "";
        }
    }

    /**
     * 加密内容
     *
     * @param content  要加密的内容
     * @param password 加密密码
     * @return 加密后的内容字节数组
     * @throws NoSuchPaddingException             ignore
     * @throws NoSuchAlgorithmException           ignore
     * @throws InvalidAlgorithmParameterException ignore
     * @throws InvalidKeyException                ignore
     * @throws BadPaddingException                ignore
     * @throws IllegalBlockSizeException          ignore
     */
    public static byte[] aesEncryptBytes(byte[] content, byte[] password) throws NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidKeyException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException,
            BadPaddingException,
            UnsupportedEncodingException {

        return cipherOperation(content, password, Cipher.ENCRYPT_MODE);
    }

    /**
     * 加密内容
     *
     * @param content  要加密的内容
     * @param password 加密密码
     * @return base64后的加密字符串
     * @throws NoSuchPaddingException             ignore
     * @throws NoSuchAlgorithmException           ignore
     * @throws InvalidAlgorithmParameterException ignore
     * @throws InvalidKeyException                ignore
     * @throws BadPaddingException                ignore
     * @throws IllegalBlockSizeException          ignore
     */
    public static String aesEncryptString(String content, String password) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        byte[] encryptString = aesEncryptBytes(content.getBytes(charset), password.getBytes(charset));
        return EncodeUtils.base64Encode2String(encryptString);
    }

    private static byte[] cipherOperation(byte[] content, byte[] password, int mode) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec secretKey = new SecretKeySpec(password, "AES");
        byte[] initializationVector = IV_STRING.getBytes(charset);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(initializationVector);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, secretKey, ivParameterSpec);

        return cipher.doFinal(content);
    }

}

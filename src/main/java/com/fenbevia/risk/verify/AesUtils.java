/*
 * Encrypts and decrypts strings with AES in CBC mode without cipher padding, and carries the
 * ciphertext as unwrapped Base64. A Builder collects the IV, the key and a padding name. The
 * cipher only accepts whole 16-byte blocks, so both directions size the key and the plaintext up
 * to multiples of 16 bytes themselves. encrypt pads the text with zero bytes and decrypt strips
 * trailing zero bytes after decrypting.
 */
package com.fenbevia.risk.verify;

import android.util.Base64;

import cn.cynevel.stee.STEE;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    private AesUtils(Builder builder) {
        this.iv = builder.iv;
        this.key = builder.key;
        this.padding = builder.padding;
    }

    /**
     * Each setter stores its value and returns this builder for chaining. build() supplies a
     * 16-byte default IV and a default transformation name when they are unset, but leaves the key
     * as given; a null key makes encrypt and decrypt throw NullPointerException.
     */
    public static class Builder {
        private byte[] iv;
        private String key;
        private String padding;
        private byte paddingChar;

        @STEE
        public Builder setCustomIvTable(byte[] iv) {
            this.iv = iv;
            return this;
        }
        @STEE
        public Builder setCustomKey(String key) {
            this.key = key;
            return this;
        }
        @STEE
        public Builder setCustomPadding(String padding) {
            this.padding = padding;
            return this;
        }
        @STEE
        public AesUtils build(){
            // The IV must be exactly 16 bytes for AES-CBC, otherwise Cipher.init throws
            // InvalidAlgorithmParameterException.
            if (this.iv == null) {
                this.iv = "thisisdefaultaes".getBytes();
            }
            if (this.padding == null) {
                this.padding = "AES/CBC/NoPadding";
            }
            return new AesUtils(this);
        }
    }

    private static final int BLOCK_SIZE = 16;
    private static final byte PADDING_DATA = 0x41;

    private byte[] iv;
    private String key;
    private String padding;

    @STEE
    private byte[] getKeyBuff(String key){
        byte[] keybuff = key.getBytes();
        // Rounds the length up to the next multiple of 16, and the extra bytes get PADDING_DATA: a
        // 5-byte key becomes 16 bytes, 16 stays 16, and 20 becomes 32.
        int size = keybuff.length % BLOCK_SIZE == 0 ? keybuff.length : keybuff.length + (BLOCK_SIZE - keybuff.length % BLOCK_SIZE);
        byte[] key2 = new byte[size];

        for(int i=0;i<key2.length;i++){
            if(i<keybuff.length){
                key2[i] = keybuff[i];
            }else{
                key2[i] = PADDING_DATA;
            }
        }
        return key2;
    }

    @STEE
    private byte[] getPlainBuff(String plain){
        byte[] plainbuff = plain.getBytes();
        // Uses the same rounding as the key, but fills with zero bytes: "hello" (5 bytes) becomes
        // 5 text bytes plus 11 zeros, and an empty string stays empty.
        int size = plainbuff.length % BLOCK_SIZE == 0 ? plainbuff.length : plainbuff.length + (BLOCK_SIZE - plainbuff.length % BLOCK_SIZE);
        byte[] plainbuff2 = new byte[size];

        for (int i = 0; i < plainbuff2.length; i++) {
            if (i < plainbuff.length) {
                plainbuff2[i] = plainbuff[i];
            } else {
                plainbuff2[i] = 0x0;
            }
        }
        return plainbuff2;
    }


    /**
     * @功能:AES的128位加密
     */
    @STEE
    public String encrypt(String plain)
            throws InvalidAlgorithmParameterException,
                InvalidKeyException, NoSuchAlgorithmException,
                BadPaddingException, IllegalBlockSizeException,
                NoSuchPaddingException {
        byte[] key2 = getKeyBuff(key);

        byte[] plainbuff2 = getPlainBuff(plain);

        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding"); // 创建密码器
        // Only the first 16 bytes of the sized key are used, which gives AES-128; key bytes past
        // the 16th have no effect.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key2, 0, BLOCK_SIZE, "AES"), new IvParameterSpec(iv));// 初始化
        byte[] body2 = cipher.doFinal(plainbuff2); // 加密
        return Base64.encodeToString(body2, Base64.NO_WRAP); // 此处使用BAES64做转码。
    }


    /**
     * The inverse of encrypt: the base64 text back to the plain text, less the zero fill.
     */
    @STEE
    public String decrypt(String base64Body)
            throws InvalidAlgorithmParameterException,
                InvalidKeyException, NoSuchAlgorithmException,
                BadPaddingException, IllegalBlockSizeException,
                NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getKeyBuff(key), 0, BLOCK_SIZE, "AES"), new IvParameterSpec(iv));
        // Input whose decoded length is not a multiple of 16 makes doFinal throw
        // IllegalBlockSizeException.
        byte[] plainbuff = cipher.doFinal(Base64.decode(base64Body, Base64.NO_WRAP));
        int size = plainbuff.length;
        // Strips the zero fill added by getPlainBuff; a plaintext that itself ends in zero bytes
        // loses those bytes too.
        while (size > 0 && plainbuff[size - 1] == 0x0) {
            size--;
        }
        return new String(plainbuff, 0, size);
    }
}

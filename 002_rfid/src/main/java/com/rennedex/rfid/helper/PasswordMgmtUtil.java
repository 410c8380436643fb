/*
 * Encrypts and decrypts strings with jasypt, building a new StandardPBEStringEncryptor on each
 * call from the static key and the PBEWithMD5AndTripleDES algorithm. The key is copied from
 * password.key when Spring creates the component, so calls must come after that. On any exception
 * both methods return their input unchanged, so the returned text may be the argument itself.
 */
package com.rennedex.rfid.helper;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PasswordMgmtUtil {
	// The key comes from the setting password.key
	private static String secretKey;
    private static String algorithm = "PBEWithMD5AndTripleDES";

	@Value("${password.key}")
	void setSecretKey(String key) {
		secretKey = key;
	}

	public static String encrypt(String pwd) {
		
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
        encryptor.setPassword(secretKey);
        encryptor.setAlgorithm(algorithm);
        String encryptedText = pwd;
        try{
        	 encryptedText = encryptor.encrypt(pwd);
        	
        }catch(Exception e){
        	
        }
		return encryptedText;
		
	}
	
	public static String decrypt(String pwd) {
		
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
        encryptor.setPassword(secretKey);
        encryptor.setAlgorithm(algorithm);
        String plainText = pwd;
        try{
        	 
        	plainText = encryptor.decrypt(pwd);
        	
        }catch(Exception e ){
        	
        }
		return plainText;
		
	}

}

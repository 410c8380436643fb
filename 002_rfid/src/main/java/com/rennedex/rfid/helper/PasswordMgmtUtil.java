package com.rennedex.rfid.helper;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

public class PasswordMgmtUtil {
	private static String secretKey = "ENCRYPTION_PASSWORD";
    private static String algorithm = "PBEWithMD5AndTripleDES";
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

/*
 * Saves any serializable object to a file through DES encryption and reads it back, with each side
 * building the same key from the static key string. Failures come back as false or null instead of
 * exceptions.
 */
package com.a4a.lib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 对对象进行加密
 *
 */
public class ObjectToFile {

     // 定义加密算法
        private static final String DES = "DES";
        /**
         * Both methods read this at call time, so changing it leaves earlier files unreadable.
         */
        public static String key="%`5b.顶*";
        /**
         * 加密并保存对象
         * 
         * @param filename
         *            文件名
         * @param o
         *            要保存的对象
         * @return 是否保存成功
         */
        public static boolean  serialize(String filename,Object o) {
            try {
               
                // DESKeySpec takes the first 8 bytes of the key in the platform charset. Fewer
                // bytes make it fail, and the method returns false.
                DESKeySpec dks = new DESKeySpec(key.getBytes());
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
                SecretKey securekey = keyFactory.generateSecret(dks);
                Cipher cipher = Cipher.getInstance(DES);
                cipher.init(Cipher.ENCRYPT_MODE, securekey);// 用密钥初始化Cipher对象
                // Object bytes pass through the cipher, then the buffer, into the file.
                ObjectOutputStream of=new ObjectOutputStream(new CipherOutputStream(new BufferedOutputStream(new FileOutputStream(filename)),cipher));
                try {
                	of.writeObject(o); 
                } finally {
                	// Closing writes the cipher's final padded block; without it the file would be
                	// cut short and unreadable.
                	of.close();
                }
                return true;
            } catch (Exception e) {
            	return false;
            }

          
        }
        public static Object deserialize(String filename) {
        	Object o=null;
            try {
               
                DESKeySpec dks = new DESKeySpec(key.getBytes());
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
                SecretKey securekey = keyFactory.generateSecret(dks);
                Cipher cipher = Cipher.getInstance(DES);
                cipher.init(Cipher.DECRYPT_MODE, securekey);// 用密钥初始化Cipher对象
            	FileInputStream fis=new FileInputStream(filename);
            	try {
            		ObjectInputStream ifs=new ObjectInputStream(
            				new CipherInputStream(new BufferedInputStream(fis),cipher));
            		o=ifs.readObject();
            	} finally {
            		fis.close();
            	}
            } catch (Exception e) {
            	// A missing file, wrong key, corrupt data or an unknown class all end here, so
            	// this null cannot be told from a stored null.
            	o=null;
            }

            return o;
          
        }
       
        public static void main(String[] args)  {
        	String s=(String) ObjectToFile.deserialize("D://bb.dat");
        	System.out.print(s);
			
        }
}

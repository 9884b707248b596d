/*
 * Reads assets, raw resources or files fully into memory and, when the encrypt flag is set, passes
 * the bytes through the native decryptPictureData before turning them into a UTF-8 string or a
 * Bitmap. The single eagerly created instance must get a context through init before any load;
 * each public method uses the flag stored by init. Loading the class first loads the native
 * library.
 */
package com.prilaren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EncryptShaderUtil {
	public static EncryptShaderUtil instance = new EncryptShaderUtil();

	static {
		// If the library cannot be loaded, class initialization fails and the class cannot be
		// used.
		System.loadLibrary("ArmArchNewEncrypt");
	}

	private EncryptShaderUtil() { }
	
	private Context context = null;
	private boolean isEncrypt;
	
	/**
	 * The one-argument form always turns decryption on.
	 */
	public void init(Context c){
		this.context = c;
		this.isEncrypt = true;
	}
	
	public void init(Context c, boolean isEncrypt){
		this.context = c;
		this.isEncrypt = isEncrypt;
	}
	
	public String getShaderStringFromAsset(String path) {
		return getShaderStringFromAsset(path, isEncrypt);
	}
	
	private String getShaderStringFromAsset(String path, boolean isEncrypt) {
		try {
			byte[] picArray = getBinFromAsset(path, isEncrypt);
			// A null or empty result from getBinFromAsset yields an empty string instead of an
			// error.
			if(picArray == null || picArray.length == 0){
				return "";
			}
			return new String(picArray, "utf-8");
		} catch (Exception e) {
		}
		
		return "";
	}
	
	public String getShaderStringFromRaw(int resourceResId)
	{
		return getShaderStringFromRaw(resourceResId, isEncrypt);
	}
	
	private String getShaderStringFromRaw(int resourceResId, boolean isEncrypt) {
		StringBuilder body = new StringBuilder();
		try {
			// Unlike the asset and file variants, only IOException is caught here, so other
			// exceptions reach the caller.
			InputStream inputStream = context.getResources().openRawResource(resourceResId);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int len = -1;
			// Copies the stream in 1000-byte chunks until read returns -1; a 2500-byte resource
			// arrives as 1000, 1000 and 500 bytes.
			while ((len = inputStream.read(b)) != -1) {
				baos.write(b, 0, len);
			}
			
			inputStream.close();
			baos.close();
			
			byte[] rs = baos.toByteArray();
			if(isEncrypt){
				rs = decryptPictureData(rs);
			}
			
			return new String(rs, "utf-8");
		} catch (IOException e) {
			return "";
		}
	}
	
	public byte[] getBinFromAsset(String path){
		return getBinFromAsset(path, isEncrypt);
	}
	
	/**
	 * Returns null on any failure, including a missing asset or a failed decryption.
	 */
	private byte[] getBinFromAsset(String path, boolean isEncrypt){
		try
		{
			InputStream inputStream = context.getAssets().open(path);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int len = -1;
			while ((len = inputStream.read(b)) != -1) {
				baos.write(b, 0, len);
			}
			
			inputStream.close();
			baos.close();
			
			byte[] picArray = baos.toByteArray();
			return isEncrypt ? decryptPictureData(picArray) : picArray;
		} catch (Exception e) {
		}
		
		return null;
	}
	
	public byte[] getBinFromFullPath(String path){
        return getBinFromFullPath(path, isEncrypt);
    }

	private byte[] getBinFromFullPath(String path, boolean isEncrypt){
		try
		{
			FileInputStream inputStream = new FileInputStream(path);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int len = -1;
			while ((len = inputStream.read(b)) != -1) {
				baos.write(b, 0, len);
			}
			
			inputStream.close();
			baos.close();
			
			byte[] picArray = baos.toByteArray();
            return isEncrypt ? decryptPictureData(picArray) : picArray;
		} catch (Exception e) {
		}
		
		return null;
	}
	
	public Bitmap getImageFromAsset(String path) {
		return getImageFromAsset(path, isEncrypt);
	}
	
	private Bitmap getImageFromAsset(String path, boolean isEncrypt) {
		try {
			InputStream inputStream = context.getAssets().open(path);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int len = -1;
			while ((len = inputStream.read(b)) != -1) {
				baos.write(b, 0, len);
			}
			
			inputStream.close();
			baos.close();
			
			byte[] picArray = baos.toByteArray();
			
			if(isEncrypt){
				picArray = decryptPictureData(picArray);
			}
			// decodeByteArray returns null when the bytes are not a decodable image, so callers
			// get null in that case too.
			Bitmap bitmap = BitmapFactory.decodeByteArray(picArray, 0, picArray.length);
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	public Bitmap getImageFromFullPath(String path) {
		return getImageFromFullPath(path, isEncrypt);
	}
	
	private Bitmap getImageFromFullPath(String path, boolean isEncrypt) {

		try {
			FileInputStream inputStream = new FileInputStream(path);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int len = -1;
			while ((len = inputStream.read(b)) != -1) {
				baos.write(b, 0, len);
			}
			
			inputStream.close();
			baos.close();
			
			byte[] picArray = baos.toByteArray();
			
			if(isEncrypt){
				picArray = decryptPictureData(picArray);
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(picArray, 0, picArray.length);
			return bitmap;
		} catch (Exception e) {

            Log.e("TAG", "getImageFromFullPath: " + e);
			return null;
		}
	}

	/**
	 * Declared static synchronized, so concurrent calls are serialized on the class lock.
	 */
	private synchronized static native byte[] decryptPictureData(byte[] data);
}

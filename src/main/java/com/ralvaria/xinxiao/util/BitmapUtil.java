/*
 * Converts images between Bitmap and Base64 text: encoding compresses to JPEG at quality 100 and
 * Base64-encodes the bytes, and decoding reverses the Base64 and lets BitmapFactory parse the
 * image.
 */
package com.ralvaria.xinxiao.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 *图片格式转换工具
 *
 */
public class BitmapUtil {
	/** 
     * 将Bitmap转换成Base64字符串 
     */  
    public static String bitmapToBase64(Bitmap bit) {
    	
    	if (bit == null) return null;
    	
        ByteArrayOutputStream bos = null;  
        try {
            bos = new ByteArrayOutputStream();  
            // JPEG has no alpha channel, so any transparency is lost in the string.
            bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);//参数100表示最高质量  
            bos.flush();  
            bos.close();
            byte[] bt = bos.toByteArray();  
            // Base64.DEFAULT wraps lines, so the result contains newline characters.
            return Base64.encodeToString(bt, Base64.DEFAULT);  
        } catch (IOException e) {
        	e.printStackTrace();
        } finally{
        	if (bos != null){
        		try {
        			bos.flush();
        			bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        return null; 
    }
    
    /** 
     * 将Base64字符串转换成Bitmap 
     */  
    public static Bitmap base64ToBitmap(String string) {
        byte[] bt = Base64.decode(string, Base64.DEFAULT);  
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bt, 0, bt.length);
    }
}

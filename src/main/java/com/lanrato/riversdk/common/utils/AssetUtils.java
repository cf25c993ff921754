/*
 * Reports whether an asset can be opened by opening it and closing it at once, turning any
 * exception into false.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.io.InputStream;

public class AssetUtils {
	/**
     * 判断assets是否有某个FILE
     * @param context Context
     * @param name 文件名，可以带路径
     */
    public static boolean isAssetAvailable(Context context, String name) {
    	boolean availabled = true;
    	
    	try {
			InputStream inputStream = context.getAssets().open(name);
			inputStream.close();
		} catch (Exception e) {
			availabled = false;
			e.printStackTrace();
		}
    	
    	return availabled;
    }
}

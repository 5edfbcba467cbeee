/*
 * Creates the app's cache folders under the internal files directory: the base folder, html5cache
 * inside it, and pic inside that. The two-argument overload also creates a named folder under pic.
 * A null context does nothing.
 */
package com.zalmevik.ms.hiscontrol.utils;

import android.content.Context;

import java.io.File;

public class UtilsFile {
	public static String SAVE_CACHE_DIR = "/hisense_control3.0";
	/**
	 * Each path starts with "/" because it is appended straight onto getFilesDir's absolute path.
	 */
	public static String SAVE_HTML5_CACHE_PATH = SAVE_CACHE_DIR+"/html5cache";
	public static String SAVE_HTML5_CACHE_PATH_PIC = SAVE_CACHE_DIR+"/html5cache/pic";
	public static void createInRom(Context mContext) {
		if(mContext!=null){
			String rootFilePath = mContext.getFilesDir().getAbsolutePath();
			File cacheDir = new File(rootFilePath+SAVE_CACHE_DIR);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			File html5Cache = new File(rootFilePath+SAVE_HTML5_CACHE_PATH);
			if (!html5Cache.exists()) {
				html5Cache.mkdirs();
			}
			File html5Cachepic = new File(rootFilePath+SAVE_HTML5_CACHE_PATH_PIC);
			if (!html5Cachepic.exists()) {
				html5Cachepic.mkdirs();
			}
		}
	}
	public static void createInRom(Context mContext, String folder) {
		if(mContext!=null){
			String rootFilePath = mContext.getFilesDir().getAbsolutePath();
			File cacheDir = new File(rootFilePath+SAVE_CACHE_DIR);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			File html5Cache = new File(rootFilePath+SAVE_HTML5_CACHE_PATH);
			if (!html5Cache.exists()) {
				html5Cache.mkdirs();
			}
			File html5Cachepic = new File(rootFilePath+SAVE_HTML5_CACHE_PATH_PIC);
			if (!html5Cachepic.exists()) {
				html5Cachepic.mkdirs();
			}
			
			// For folder "a" the path is <filesDir>/hisense_control3.0/html5cache/pic/a.
			File html5Cachepic2 = new File(rootFilePath+SAVE_HTML5_CACHE_PATH_PIC+"/"+folder);
			if (!html5Cachepic2.exists()) {
				html5Cachepic2.mkdirs();
			}else{
				// File.delete removes only an empty directory, so a folder that still holds files
				// survives. The following mkdirs then returns false and leaves it as it was.
				html5Cachepic2.delete();
				html5Cachepic2.mkdirs();
			}
		}
	}
}

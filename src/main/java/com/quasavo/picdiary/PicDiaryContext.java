/*
 * Keeps a process-wide, static cache of small thumbnails for the pictures under a PicDiary folder
 * on external storage, keyed by the path relative to that folder, such as "trip/140307_1.png".
 * buildThum fills the cache by scanning the folder and one level of subfolders, and savePic and
 * delPic update it for single files. The query methods only read that cache, filtered by the
 * subfolder held in subDirectory, and they match days by the yymmdd prefix of each file name. They
 * return nothing until buildThum or savePic has run, and a change made through setDirectory
 * affects every later query.
 */
package com.quasavo.picdiary;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PicDiaryContext extends Application {

	/**
	 * Set once at class load to the PicDiary folder on external storage; every key and file path
	 * is resolved against it.
	 */
	private static File homeDirectory;
	/**
	 * Empty means the whole folder; otherwise it is a subfolder name that the query methods
	 * require as a key prefix followed by "/".
	 */
	private static String subDirectory;
	/**
	 * A TreeMap, so keys iterate in string order, which keeps names with the same yymmdd prefix
	 * together and puts days in ascending order within a folder.
	 */
	private static Map<String, Bitmap> fileBitmapMap;
	
	static {
		homeDirectory = new File(Environment.getExternalStorageDirectory()
				.getPath() + File.separator + "PicDiary"); 
		subDirectory = "";
		fileBitmapMap = new TreeMap<String, Bitmap>();
	}
	
	public static File getHomeDirectory() {
		return homeDirectory;
	}
	
	public static String getSubDirectory() {
		return subDirectory;
	}
	
	public static void setDirectory(String subDirectory) {
		// Both the empty string and the "全部" entry that getSubDirectories lists first reset the
		// filter to the whole folder.
		if(subDirectory.equals("") || subDirectory.equals("全部")) {
			PicDiaryContext.subDirectory = "";
			return;
		}
		PicDiaryContext.subDirectory = subDirectory;
	}
	
	public static ArrayList<String> getSubDirectories() {
		ArrayList<String> subDirectories = new ArrayList<String>();
		subDirectories.add("全部");
		if(null == homeDirectory || !homeDirectory.exists() || !homeDirectory.isDirectory()) {
			return subDirectories;
		}
		for(File file : homeDirectory.listFiles()) {
			if(file.isDirectory()) { 
				// Cuts everything up to and including "PicDiary/", so ".../PicDiary/trip" yields
				// "trip".
				subDirectories.add(file.getAbsolutePath().substring(file.getAbsolutePath().indexOf("PicDiary/")
						+ "PicDiary/".length()));
			} 
		}
		return subDirectories;
	}
	
	public static void buildThum() {
		// Clearing first means a missing home folder leaves an empty cache rather than stale
		// thumbnails.
		fileBitmapMap.clear();
		if(null == homeDirectory || !homeDirectory.exists() || !homeDirectory.isDirectory()) {
			return;
		}
		File[] files = homeDirectory.listFiles();
		ArrayList<String> filePathList = new ArrayList<String>();
		for(File file : files) {
			if(file.isFile()) {
				filePathList.add(file.getAbsolutePath());
			} else if(file.isDirectory()) { //遍历一级子目录中的文件
				// Only one level is scanned, so files in deeper subfolders get no thumbnail.
				for(File subFile : file.listFiles()) {
					if(subFile.isFile()) {
						filePathList.add(subFile.getAbsolutePath());
					}
				}
			}
		}
		if(!filePathList.isEmpty()) { //排序
			Collections.sort(filePathList);
			for(int i = 0; i < filePathList.size(); i++) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePathList.get(i), options);
				options.inJustDecodeBounds = false;
				// Samples down to roughly 100 pixels tall: a 450-pixel-high picture gives 450 /
				// 100 = 4, while an 80-pixel one gives 0, which is raised to 1 so it is decoded at
				// full size.
				int height = options.outHeight / 100;
				height = height <= 0 ? 1 : height;
				options.inSampleSize = height;
				Bitmap bitmap = BitmapFactory.decodeFile(filePathList.get(i), options);
				// The key is the path after "PicDiary/", the same form that savePic, delPic and
				// loadPic join back onto homeDirectory.
				fileBitmapMap.put(filePathList.get(i).substring(filePathList.get(i).indexOf("PicDiary/")
						+ "PicDiary/".length()), bitmap);
			}
		}
	} //生成所有图片的缩略图
	
	public static void clear() {
		fileBitmapMap.clear();
	}
	
	public static Map<String, Bitmap> getFileBitmapMap() {
		return fileBitmapMap;
	}
	
	// A key belongs to the day when its file name, after the last "/", starts with its yymmdd.
	private static boolean isOnDay(String key, String yymmdd) {
		return key.substring(key.lastIndexOf("/") + 1).startsWith(yymmdd);
	}

	public static ArrayList<String> getPicNameList(long picYear, long picMonth, long picDay) {
		ArrayList<String> picNameList = new ArrayList<String>();
		// Dates are encoded as yymmdd, so 2014-03-07 becomes 140307.
		long picDate = (picYear % 100) * 10000 + picMonth * 100 + picDay;
		// Adding 1000000 and then dropping the first digit keeps leading zeros: 2005-01-02 gives
		// 50102, then "1050102", then "050102".
		String yymmdd = String.valueOf(1000000 + picDate).substring(1);
		Iterator<String> itr = fileBitmapMap.keySet().iterator();
		// Without a subfolder filter every key is checked, including keys inside subfolders.
		if(subDirectory.equals("")) {
			while(itr.hasNext()) {
				String picName = itr.next();
				if(isOnDay(picName, yymmdd)) {
					picNameList.add(picName);
				}
			}
			return picNameList;
		}
		while(itr.hasNext()) {
			String picName = itr.next();
			if(picName.startsWith(subDirectory + "/") && isOnDay(picName, yymmdd)) { //在子目录下
				picNameList.add(picName);
			}
		}
		return picNameList;
	} //按照年月日获取当天图片list
	
	/**
	 * With isAll, picName is a folder name or "全部" and the result is that folder's keys or all
	 * keys; otherwise picName is a key, and the result is the filtered list rotated to start at
	 * it.
	 */
	public static ArrayList<String> getPicNameList(String picName, Boolean isAll, Boolean isCurrentDay) {//参数:完整图片名称
		ArrayList<String> picNameList;
		if(isAll) {
			picNameList = new ArrayList<String>();
			Iterator<String> itr = fileBitmapMap.keySet().iterator();
			if(picName.equals("全部")) {
				while(itr.hasNext()) {
					String name  = itr.next();
					picNameList.add(name);
				}
				return picNameList;
			}
			while(itr.hasNext()) {
				String name = itr.next();
				if(name.startsWith(picName + "/")) {
					picNameList.add(name);
				}
			}
			return picNameList;
		} //此时picName为目录名,返回该目录下的所有图片
		// Drops a leading folder so that picName is the bare file name, whose first six characters
		// are its yymmdd day.
		if(picName.contains("/")) { 
			picName = picName.substring(picName.indexOf("/") + "/".length());
		}
		ArrayList<String> originPicNameList = new ArrayList<String>();
		int initPosition = 0; //匹配图片在列表中的位置,结果列表从此处开始
		Iterator<String> itr = fileBitmapMap.keySet().iterator();
		if(subDirectory.equals("")) { 
			while(itr.hasNext()) {
				String name = itr.next();
				if(isCurrentDay && !isOnDay(name, picName.substring(0, 6))) { //不是相同日期
					continue;
				}
				originPicNameList.add(name);
				// If several names contain picName the last one wins; if none does, initPosition
				// stays 0 and the list keeps its sorted order.
				if(name.contains(picName)) {
					initPosition = originPicNameList.size() - 1;
				}
			}
		} else { //在子目录下
			while(itr.hasNext()) {
				String name = itr.next();
				if(name.startsWith(subDirectory + "/") && (!isCurrentDay || isOnDay(name, picName.substring(0, 6)))) {
					originPicNameList.add(name);
					if(name.contains(picName)) {
						initPosition = originPicNameList.size() - 1;
					}
				}
			}
		}
		picNameList = new ArrayList<String>();
		// Rotates the list so the chosen picture comes first: [a, b, c, d] with c at index 2
		// becomes [c, d, a, b].
		for(int i = initPosition; i < originPicNameList.size(); i++) {
			picNameList.add(originPicNameList.get(i));
		}
		for(int i = 0; i < initPosition; i++) {
			picNameList.add(originPicNameList.get(i));
		}
		return picNameList;
	} //按照图片名称获取以该图片开头的图片list
	
	/**
	 * Finds the smallest yymmdd above the given day among the visible keys and returns that day's
	 * pictures, or an empty list if there is none.
	 */
	public static ArrayList<String> getNextPicNameList(long picYear, long picMonth, long picDay) {
		long picDate = (picYear % 100) * 10000 + picMonth * 100 + picDay;
		long nextDate = Long.MAX_VALUE;
		Iterator<String> itr = fileBitmapMap.keySet().iterator();
		if(subDirectory.equals("")) { 
			while(itr.hasNext()) {
				String name = itr.next();
				if(name.contains("/")) {
					name = name.substring(name.indexOf("/") + "/".length());
				}
				try {
					// Names shorter than six characters, or whose first six characters are not
					// digits, throw here and are skipped by the empty catch.
					if(Long.valueOf(name.substring(0, 6)) > picDate 
							&& Long.valueOf(name.substring(0, 6)) < nextDate)
					nextDate = Long.valueOf(name.substring(0, 6));
				} catch(Exception e) {
					
				}
			}
		} else { //在子目录下
			while(itr.hasNext()) {
				String name = itr.next();
				if(name.startsWith(subDirectory + "/")) {
					name = name.substring(name.indexOf("/") + "/".length());
					try {
						if(Long.valueOf(name.substring(0, 6)) > picDate 
								&& Long.valueOf(name.substring(0, 6)) < nextDate) {
							nextDate = Long.valueOf(name.substring(0, 6));
						}
					} catch(Exception e) {
						
					}
				}
			}
		}
		// Decodes yymmdd back into its parts, for example 140307 gives year 2014, month 307 / 100
		// = 3 and day 7, and getPicNameList re-encodes it under the same subfolder filter.
		return nextDate == Long.MAX_VALUE ? new ArrayList<String>() : 
			getPicNameList(2000 + nextDate / 10000, nextDate % 10000 / 100, nextDate % 100); 
	}
	
	public static ArrayList<String> getPreviousPicNameList(long picYear, long picMonth, long picDay) {
		long picDate = (picYear % 100) * 10000 + picMonth * 100 + picDay;
		// Zero means that no earlier day was found; the loop keeps the largest yymmdd below
		// picDate.
		long nextDate = 0;
		Iterator<String> itr = fileBitmapMap.keySet().iterator();
		if(subDirectory.equals("")) { 
			while(itr.hasNext()) {
				String name = itr.next();
				if(name.contains("/")) {
					name = name.substring(name.indexOf("/") + "/".length());
				}
				try {
					if(Long.valueOf(name.substring(0, 6)) < picDate 
							&& Long.valueOf(name.substring(0, 6)) > nextDate)
					nextDate = Long.valueOf(name.substring(0, 6));
				} catch(Exception e) {
										
				}
			}
		} else { 
			while(itr.hasNext()) {
				String name = itr.next();
				if(name.startsWith(subDirectory + "/")) {
					name = name.substring(name.indexOf("/") + "/".length());
					try {
						if(Long.valueOf(name.substring(0, 6)) < picDate 
								&& Long.valueOf(name.substring(0, 6)) > nextDate) {
							nextDate = Long.valueOf(name.substring(0, 6));
						}
					} catch(Exception e) {
										
					}
				}
			}
		}
		return nextDate == 0 ? new ArrayList<String>() : 
			getPicNameList(2000 + nextDate / 10000, nextDate % 10000 / 100, nextDate % 100); 
	}
	
	/**
	 * Returns all visible keys in the map's sorted order, limited to the current subfolder when
	 * one is set.
	 */
	public static ArrayList<String> getPicNameList() {
		ArrayList<String> picNameList = new ArrayList<String>();
		Iterator<String> itr = fileBitmapMap.keySet().iterator();
		if(subDirectory.equals("")) { 
			while(itr.hasNext()) {
				String name = itr.next();
				picNameList.add(name);
			}
			return picNameList;
		}
		while(itr.hasNext()) {
			String name = itr.next();
			if(name.startsWith(subDirectory + "/")) { //在子目录下
				picNameList.add(name);
			}
		}
		return picNameList;
	}
	
	public static void delPic(String name) {
		// The cache entry is removed first, so it goes even when the file is missing or cannot be
		// deleted.
		fileBitmapMap.remove(name);
		File file = new File(homeDirectory + File.separator + name);
		try {
			if(file.exists()) {
				file.delete(); //删除对应文件和bitmap
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns whether the picture was written, so a caller can tell a failed save, such as into a
	 * folder that does not exist, from a saved one.
	 */
	public static boolean savePic(Bitmap bitmap, String picName) {
		// picName is a key-style relative path, and any subfolder in it must already exist, since
		// nothing here creates folders.
		File picFile = new File(homeDirectory + File.separator + picName);
		FileOutputStream outStream = null;
		boolean saved = false;
		try {
			outStream = new FileOutputStream(picFile.getPath());
			// saved takes the result of compress, so a failed encode also reports false.
			saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// If the stream never opened, outStream is null and the flush throws; that is caught
			// here and keeps saved false.
			try {
				outStream.flush();
				outStream.close();
			} catch (Exception e) {
				saved = false;
				e.printStackTrace();
			}
		}
		// The thumbnail is decoded from the file on disk with the same 100-pixel sampling as
		// buildThum, and it is cached whenever a file exists, even if saved is false.
		if(picFile.exists()) {
 			BitmapFactory.Options options = new BitmapFactory.Options();  
            options.inJustDecodeBounds = true;  
            BitmapFactory.decodeFile(picFile.getAbsolutePath(), options);  
			options.inJustDecodeBounds = false;
			int height = options.outHeight / 100;
			height = height <= 0 ? 1 : height;
			options.inSampleSize = height;
			Bitmap bm = BitmapFactory.decodeFile(picFile.getAbsolutePath(), options);
			fileBitmapMap.put(picName, bm);
		} //生成缓存
		return saved;
	}
	
	public static Bitmap loadPic(String picName, int targetWidth, int targetHeight) {
		File picFile = new File(homeDirectory + File.separator + picName);
		BitmapFactory.Options options = new BitmapFactory.Options();  
        options.inJustDecodeBounds = true;  
        BitmapFactory.decodeFile(picFile.getAbsolutePath(), options);  
        // Both ratios round up and the larger one is used: 4000 x 3000 into 1000 x 1000 gives 4
        // and 3, so inSampleSize is 4.
        int wRatio = (int) Math.ceil(options.outWidth / (float) targetWidth); 
        int hRatio = (int) Math.ceil(options.outHeight / (float) targetHeight); 
        // When the picture already fits, inSampleSize stays at its default and the full image is
        // decoded.
        if (wRatio > 1 || hRatio > 1) {  
            if (wRatio > hRatio) {  
                options.inSampleSize = wRatio;  
            } else {  
                options.inSampleSize = hRatio;  
            }  
        }  
        options.inJustDecodeBounds = false;  
        return BitmapFactory.decodeFile(picFile.getAbsolutePath(), options);
	}
}

/*
 * Fixes the app's folders under external storage and manages the files in them. initDir removes
 * old recordings and makes sure the root, cache, image and recorder folders exist. The video
 * folder is created only when createVideoPath is called. clear deletes everything under the root
 * and then rebuilds the layout through initDir.
 */
package tv.galsalia.saonian.utils;

import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.imageloader.core.assist.DiscCacheUtil;
import com.galsalia.SDK.imageloader.core.assist.MemoryCacheUtil;
import com.galsalia.SDK.utils.FileUtil;
import com.galsalia.SDK.utils.ImageLoaderUtil;

import java.io.File;
import java.util.UUID;

public class CacheUtils {

	/**
	 * Evaluated once when the class loads, so all derived paths share that external storage root.
	 */
	public static final String DIR_ROOT = Environment.getExternalStorageDirectory()+"/SAONIAN/";
	
	public static final String DIR_CACHE = DIR_ROOT+"cache/";
	public static final String DIR_CACHE_IMAGE = DIR_ROOT+"cache/image/";
	public static final String DIR_CACHE_VIDEO = DIR_ROOT+"cache/video/";
	public static final String DIR_CACHE_RECORDER = DIR_ROOT+"cache/recorder/";
	
	
	public static void initDir(){
		// Runs before the folders are checked, so recordings never survive an initDir call;
		// checkDir then recreates the recorder folder.
		clearRecorder();
		
		checkDir(DIR_ROOT);
		
		checkDir(DIR_CACHE);
		
		checkDir(DIR_CACHE_IMAGE);
		
		checkDir(DIR_CACHE_RECORDER);
	}
	
	
	private static void checkDir(String dir){
		File f = new File(dir);
		if(!f.exists()){
			f.mkdirs();
		}
	}
	
	
	public static String createVideoPath(){
		// Always returns the same file name, so each recording overwrites the previous one.
		String videoPath = DIR_CACHE_VIDEO+File.separator+"bao_video.mp4";
		File f = new File(DIR_CACHE_VIDEO);
		if(!f.exists()){
			f.mkdirs();
		}
		
		return videoPath;
	}
	
	public static void clearVideo(){
		FileUtil.delFile(DIR_CACHE_VIDEO);
	}
	
	public static void clearRecorder(){
		FileUtil.delFile(DIR_CACHE_RECORDER);
	}
	
	public static String createImgPath(){
		// A random UUID gives each call a distinct file name in the image folder.
		String imgPath = DIR_CACHE_IMAGE+File.separator+UUID.randomUUID().toString()+".jpg";
		File f = new File(DIR_CACHE_IMAGE);
		if(!f.exists()){
			f.mkdirs();
		}
		
		return imgPath;
	}
	
	
	/**
	 * Evicts the URI from both the memory cache and the disc cache of the given loader.
	 */
	public static void removeImageloaderCache(String imgUri,ImageLoader imageLoader){
		MemoryCacheUtil.removeFromCache(imgUri, imageLoader.getMemoryCache());
		DiscCacheUtil.removeFromCache(imgUri, imageLoader.getDiscCache());
	}
	
	
	
	public static void clear(){
		FileUtil.delFile(DIR_ROOT);
		initDir();
	}
	
	
	/**
	 * Deletes the local head image and also evicts its file URI from the shared ImageLoader, so
	 * the stale picture is not served from cache.
	 */
	public static void clearHeadCache(){
		String headPath = DIR_CACHE_IMAGE+"head_local.png";
		FileUtil.delFile(headPath);
		ImageLoaderUtil.clearCacheWithKey(ImageLoader.getInstance(), ImageLoaderUtil.convertFilePath2URI(headPath));
	}
}

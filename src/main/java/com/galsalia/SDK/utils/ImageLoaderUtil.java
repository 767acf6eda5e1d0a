package com.galsalia.SDK.utils;

import android.graphics.Bitmap;

import com.galsalia.SDK.imageloader.core.assist.DiscCacheUtil;
import com.galsalia.SDK.imageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * ImageLoader 的地址转换和显示参数。
 */
public class ImageLoaderUtil {

	/** 资源图片地址，如 drawable://2130837504 */
	public static String convertDrawablePath2URI(int resId) {
		return "drawable://" + resId;
	}

	/** 本地文件地址，如 file:///sdcard/a.jpg */
	public static String convertFilePath2URI(String path) {
		return "file://" + path;
	}

	public static DisplayImageOptions getDisplayImageOptions(boolean cache) {
		return new DisplayImageOptions.Builder().cacheInMemory(cache)
				.cacheOnDisc(cache)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

	/** defImgRes 用作加载中、空地址和加载失败时的图片 */
	public static DisplayImageOptions getDisplayImageOptions(boolean cache, int defImgRes) {
		return new DisplayImageOptions.Builder().cacheInMemory(cache)
				.showStubImage(defImgRes)
				.showImageForEmptyUri(defImgRes)
				.showImageOnFail(defImgRes)
				.cacheOnDisc(cache)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

	/** 从内存和磁盘缓存中删除 uri 对应的图片，下次显示时重新加载 */
	public static void clearCacheWithKey(ImageLoader imageLoader, String uri) {
		MemoryCacheUtil.removeFromCache(uri, imageLoader.getMemoryCache());
		DiscCacheUtil.removeFromCache(uri, imageLoader.getDiscCache());
	}
}

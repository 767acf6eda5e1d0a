package com.galsalia.SDK.imageloader.core.assist;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

/**
 * 从磁盘缓存中删除某个地址的图片文件。
 */
public class DiscCacheUtil {

	public static void removeFromCache(String imageUri, DiskCache discCache) {
		DiskCacheUtils.removeFromCache(imageUri, discCache);
	}
}

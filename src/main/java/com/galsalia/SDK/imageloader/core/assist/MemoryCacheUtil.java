package com.galsalia.SDK.imageloader.core.assist;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * 从内存缓存中删除某个地址的各尺寸图片。
 */
public class MemoryCacheUtil {

	public static void removeFromCache(String imageUri, MemoryCache memoryCache) {
		MemoryCacheUtils.removeFromCache(imageUri, memoryCache);
	}
}

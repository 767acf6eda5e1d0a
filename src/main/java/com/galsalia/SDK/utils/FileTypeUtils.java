package com.galsalia.SDK.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按文件头判断文件类型。
 */
public class FileTypeUtils {

	/** JPEG、PNG、GIF、BMP、WEBP 为 true；文件不存在或读不到时为 false */
	public static boolean isImage(String path) {
		if (StringUtil.isEmpty(path)) {
			return false;
		}
		byte[] h = new byte[12];
		int n = 0;
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			int r;
			while (n < h.length && (r = in.read(h, n, h.length - n)) > 0) {
				n += r;
			}
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		if (n >= 3 && (h[0] & 0xff) == 0xFF && (h[1] & 0xff) == 0xD8 && (h[2] & 0xff) == 0xFF) {
			return true; // JPEG
		}
		if (n >= 8 && (h[0] & 0xff) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G') {
			return true; // PNG
		}
		if (n >= 6 && h[0] == 'G' && h[1] == 'I' && h[2] == 'F' && h[3] == '8') {
			return true; // GIF
		}
		if (n >= 2 && h[0] == 'B' && h[1] == 'M') {
			return true; // BMP
		}
		return n >= 12 && h[0] == 'R' && h[1] == 'I' && h[2] == 'F' && h[3] == 'F'
				&& h[8] == 'W' && h[9] == 'E' && h[10] == 'B' && h[11] == 'P'; // WEBP
	}
}

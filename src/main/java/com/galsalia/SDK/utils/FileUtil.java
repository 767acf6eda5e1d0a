/*
 * Static helpers for local files: creating directories, checking existence, deleting trees,
 * reading a file as bytes or text, copying or moving, and building timestamped file names. Each
 * helper catches its own I/O errors, prints or logs them, and returns a fallback such as false,
 * null or a partial string instead of throwing. The path-based methods first pass the path through
 * StringUtil.isEmpty, and on an empty path they do nothing.
 */
package com.galsalia.SDK.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {
	/*
	 * 描述 ： 创建文件夹
	 */
	public static boolean mkdirs(String path) {
		if (!StringUtil.isEmpty(path)) {
			File f = new File(path);
			if (!f.exists()) {
				// The result of mkdirs is not checked, so a true return only means the path was
				// non-empty.
				f.mkdirs();
			}
			return true;
		}
		return false;
	}
	
	public static boolean exist(String path) {
		if (!StringUtil.isEmpty(path)) {
			File f = new File(path);
			return f.exists();
		}
		return false;
	}

	// 检查父目录
	public static boolean mkdirsForParent(String path) {
		if (!StringUtil.isEmpty(path)) {
			File f = new File(path);
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			return true;
		}
		return false;
	}

	/**
	 * 物理移除文件
	 */
	public static void delFile(File file) {

		if (file != null)
			del(file);
		return;

	}

	/**
	 * 物理移除文件
	 */
	public static void delFile(String path) {

		if (!StringUtil.isEmpty(path)) {
			File file = new File(path);
			if (file.exists())
				del(file);
		}

		return;

	}

	/**
	 * Deletes children before the directory itself because File.delete removes only empty
	 * directories; if listFiles returns null, the directory is left in place.
	 */
	private static void del(File f) {
		if (f != null) {
			if (f.isDirectory()) {
				File[] fs = f.listFiles();
				if (fs == null)
					return;
				else {
					for (File f2 : fs) {
						del(f2);
					}
				}
				f.delete();
			} else {
				f.delete();
			}
		}
	}

	/**
	 * 从指定文件里读取数据
	 */
	public static byte[] readFile(String fileName) {
		File file = new File(fileName);
		if (fileName == null || fileName.equals("")) {
			Log.e("", " filename is null ");
		}
		// The buffer is sized from file.length(), which is 0 for a missing file; opening the
		// stream then throws, so a missing file gives null rather than an empty array.
		long len = file.length();
		byte[] bytes = new byte[(int) len];

		BufferedInputStream bufferedInputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(new FileInputStream(
					file));
			// A single read call fills the buffer; its return count is not checked.
			bufferedInputStream.read(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (bufferedInputStream != null) {
				try {
					bufferedInputStream.close();
				} catch (IOException e) {
				}
			}
		}

		return bytes;
	}

	public static void copyFile(String src, String dst) {
		copyOrMoveFile(src, dst, false);
	}

	public static void moveFile(String src, String dst) {
		copyOrMoveFile(src, dst, true);
	}

	/**
	 * 复制文件
	 * 
	 * @param srcPath
	 *            源文件
	 * @param dstPath
	 *            目标文件
	 * @param ismove
	 *            是否为移动，true：是，false：否
	 */
	private static void copyOrMoveFile(String srcPath, String dstPath,
			boolean ismove) {
		File srcFile = new File(srcPath);
		File dstFile = new File(dstPath);
		// A missing or unreadable source makes this a silent no-op, so the destination is left
		// untouched.
		if (!srcFile.exists() || !srcFile.canRead()) {
			return;
		}
		if (dstFile.exists()) {
			dstFile.delete();
		}
		// Parent directories are created so that createNewFile and the output stream can open the
		// destination.
		dstFile.getParentFile().mkdirs();
		FileInputStream fosfrom = null;
		FileOutputStream fosto = null;
		boolean isSuccess = false;
		try {
			byte bt[] = new byte[2048];
			dstFile.createNewFile();
			fosfrom = new FileInputStream(srcFile);
			fosto = new FileOutputStream(dstFile);
			int c;
			// read returns -1 at end of stream, which ends the loop; data moves in chunks of up to
			// 2048 bytes.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			fosto.flush();
			isSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fosfrom != null) {
				try {
					fosfrom.close();
				} catch (IOException e) {
				}
			}
			if (fosto != null) {
				try {
					fosto.close();
				} catch (IOException e) {
				}
			}
			// In move mode the source is deleted only after the copy finished without an
			// IOException and both streams were closed.
			if (ismove && isSuccess && srcFile != null)
				srcFile.delete();
		}
	}

	public static String File2String(File f) {
		StringBuffer result = new StringBuffer();
		BufferedReader in = null;
		try {
			InputStream is = new FileInputStream(f);
			in = new BufferedReader(new InputStreamReader(is));
			String readLine = null;
			// readLine strips line terminators and nothing is appended in their place, so a file
			// with lines "a" and "b" yields "ab".
			while ((readLine = in.readLine()) != null) {
				result.append(readLine);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// On an error, the text read so far is returned, possibly an empty string.
		return result.toString();
	}

	/**
	 * 根据时间生成文件名
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getFileNameForTime(String suffix_name) {

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		// The suffix is appended exactly as given, so any dot before an extension must be part of
		// suffix_name.
		return df.format(new Date(System.currentTimeMillis())) + suffix_name;

	}

}

/*
 * Stores and resolves chat background images per user and chat under the image cache folder.
 * Saving either streams a raw resource or copies an existing file to the path built by
 * getChatBgPath. getChatBg returns that path as a URI, or the default background's path when no
 * file exists for the chat. The fixed "suiyuan" id is used for a dedicated group background.
 */
package tv.galsalia.saonian.utils;

import android.content.Context;

import com.galsalia.SDK.utils.FileUtil;
import com.galsalia.SDK.utils.ImageLoaderUtil;
import com.galsalia.SDK.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import tv.galsalia.saonian.sharedata.UserDataUtils;

public class ChatBgUtils {

	/* 随缘群背景 */
	private static final String SUIYUAN_CHAT_BG_ID = "suiyuan";

	/* 默认背景 */
	private static final String DEF_CHAT_BG = "chat_bg.jpg";
	
	
	/**
	 * An empty chat_id saves the default background instead. The target folder is created first,
	 * and the resource is copied in 8192-byte chunks.
	 */
	public static void saveChatBg(Context context,String chat_id,int res_bg){
		InputStream is = context.getResources().openRawResource(res_bg);
		try {
			String path = getChatBgPath(context, chat_id);
			
			if (StringUtil.isEmpty(chat_id))
				path = getChatBgPath(context, DEF_CHAT_BG);
			
			// Takes everything before the last '/' as the parent folder to create.
			File file = new File(path.substring(0,path.lastIndexOf('/')));
			if (!file.exists()) {
				file.mkdirs();
			}
			
			OutputStream os = new FileOutputStream(new File(path));
			int bytesRead = 0;
			byte[] buffer = new byte[8192];
			while ((bytesRead = is.read(buffer, 0, 8192)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			os.close();
			is.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes any existing file first so the copy starts from an empty target.
	 */
	public static void saveChatBg(Context context,String chat_id,String path_bg){
		String path = getChatBgPath(context, chat_id);
		
		if (StringUtil.isEmpty(chat_id))
			path = getChatBgPath(context, DEF_CHAT_BG);
		
		File file = new File(path.substring(0,path.lastIndexOf('/')));
		if (!file.exists()) {
			file.mkdirs();
		}
		
		File file2 = new File(path);
		if (file2.exists())
			file2.delete();
		
		FileUtil.copyFile(path_bg, path);
	}
	
	public static void saveSuiyuanChatBg(Context context,String path_bg){
		saveChatBg(context, SUIYUAN_CHAT_BG_ID, path_bg);
	}
	
	public static void saveSuiyuanChatBg(Context context,int res_id){
		saveChatBg(context, SUIYUAN_CHAT_BG_ID, res_id);
	}
	
	/**
	 * For example, uid 42 and chat_id "suiyuan" give DIR_CACHE_IMAGE + "chat_bg/42/suiyuan.jpg".
	 * The default name gets ".jpg" appended too, giving "chat_bg/42/chat_bg.jpg.jpg".
	 */
	private static String getChatBgPath(Context context,String chat_id){
		UserDataUtils ud = new UserDataUtils(context);
		StringBuilder sb = new StringBuilder();
		sb.append(CacheUtils.DIR_CACHE_IMAGE).append("chat_bg/")
		.append(ud.getUid()).append("/").append(chat_id).append(".jpg");
		
		return sb.toString();
	}
	
	public static String getChatBg(Context context,String chat_id){
		
		String path = getChatBgPath(context, chat_id);
		// Only checks that the file exists; the default path is returned as a URI even if the
		// default file is absent.
		if (!new File(path).exists())
			path = getChatBgPath(context, DEF_CHAT_BG);
		
		return ImageLoaderUtil.convertFilePath2URI(path);
	}
	
	public static String getSuiYuanChatBg(Context context){
		return getChatBg(context, SUIYUAN_CHAT_BG_ID);
	}
}

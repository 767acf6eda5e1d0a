/*
 * Static helpers shared across the app: device and version info, input checks, image options,
 * URI-to-path conversion, chat time formatting and badge display. Most are independent. getTimeMsg
 * builds its text with getTime, and checkAuth reads the stored certification flag, then shows a
 * dialog through the supplied FragmentManager. No state is kept beyond the two compiled patterns.
 */
package tv.galsalia.saonian.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galsalia.SDK.utils.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import tv.galsalia.saonian.module.chat.bean.ChatMessage;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.module.user.ui.authenticate.AuthenticateFragment;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.view.TVBaseDialogFragment;

/**
 * 应用常用工具
 */
public class Utils {

    /**
     * Eleven digits, starting with 1 and then 3 to 9: "13812345678" passes, while "12812345678"
     * and "1381234567" fail. Input is trimmed before matching.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");

    /**
     * 设备ID：ANDROID_ID，取不到时用随机UUID（调用方只保存一次）
     */
    public static String getDevicesID(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Covers both a thrown lookup and a null or empty result. The fallback is a 32-character
        // hex string that is new on every call, so repeated calls differ.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        return id;
    }

    /**
     * 本地版本名
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (name != null) {
                return name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns an empty string, never null, when the package lookup fails or versionName is
        // null.
        return "";
    }

    /**
     * 打开文件（下载完成的安装包）
     */
    public static void openFile(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The context may not be an Activity, and starting an activity from a non-Activity context
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uri.fromFile gives a file URI, and this MIME type asks the system to open the file as an
        // installable package.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 是否已实名认证，未认证时弹出提示，引导去认证
     */
    public static boolean checkAuth(final Context context, FragmentManager fragmentManager) {
        // Only the stored value "1" counts as certified. Anything else shows the dialog and
        // returns false at once, without waiting for the user's choice.
        if ("1".equals(new UserDataUtils(context).getCertificationEd())) {
            return true;
        }
        final TVBaseDialogFragment dialog = new TVBaseDialogFragment();
        dialog.show(fragmentManager, "提示", new SpannableString("骚年，实名认证后才能使用该功能，现在去认证吧~"), "", "取消",
                "去认证", "dialog_auth", true, true, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing with state loss allowed lets the click work even after the
                        // host has saved its state; the user then goes to the authentication
                        // screen on the tags_auth_friends tab.
                        dialog.dismissAllowingStateLoss();
                        AuthenticateFragment.startActivity(context, false, AuthenticateFragment.TagsTab.tags_auth_friends);
                    }
                }, null);
        return false;
    }

    public static boolean isPhoneNumber(String str) {
        return str != null && PHONE.matcher(str.trim()).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str.trim()).matches();
    }

    /**
     * 分享用的图片：应用图标，第一次使用时写入缓存
     */
    public static File getSharePicFile(Context context) {
        File dir = new File(CacheUtils.DIR_CACHE_IMAGE);
        // Falls back to the app cache directory only when the cache image directory neither exists
        // nor can be created.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = context.getCacheDir();
        }
        File file = new File(dir, "share_pic.png");
        // A nonempty file is reused as is, while an empty one left by a failed write is rebuilt.
        if (file.exists() && file.length() > 0) {
            return file;
        }
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        // Drawables without an intrinsic size report -1, and clamping to 1 keeps createBitmap from
        // throwing.
        int w = Math.max(icon.getIntrinsicWidth(), 1), h = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value has no effect. Write errors are only logged,
            // so the returned file may be empty or missing, and the next call tries again.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 未认证用户的头像：黑白显示
     */
    public static DisplayImageOptions getBlackDisplayOptions(int defImg) {
        // Starts from the standard options for defImg and only adds a post-processor, so the
        // placeholder and other settings match the colored version.
        return new DisplayImageOptions.Builder()
                .cloneFrom(ImageLoaderUtil.getDisplayImageOptions(true, defImg))
                .postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap src) {
                        Bitmap grey = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
                        ColorMatrix matrix = new ColorMatrix();
                        // Saturation 0 turns every pixel grey and keeps alpha; the result is a new
                        // bitmap of the same size, and src is not modified.
                        matrix.setSaturation(0);
                        Paint paint = new Paint();
                        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                        new Canvas(grey).drawBitmap(src, 0, 0, paint);
                        return grey;
                    }
                })
                .build();
    }

    /**
     * Uri转路径：file为本地路径，content查出本地路径，其他（http等）原样返回；null返回""
     */
    public static String getPathByUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) && context != null) {
            Cursor cursor = null;
            try {
                // Asks the provider for its DATA column; a provider without it, or without a local
                // file, throws or returns an empty value, and both cases fall through to the plain
                // URI string.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (!TextUtils.isEmpty(path)) {
                        return path;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs in finally, so the cursor is closed even when the path is returned early.
                if (cursor != null) cursor.close();
            }
        }
        // Reached for other schemes, a null context or a failed content lookup; an http URI, for
        // example, comes back unchanged.
        return uri.toString();
    }

    /**
     * 聊天列表中的时间行
     */
    public static ChatMessage getTimeMsg(long time) {
        // Builds a synthetic information-type message whose content is the formatted time. It has
        // a random id, a sender id of "-1" and all flags set to 0, so the chat list can draw it as
        // a time row among real messages.
        ChatMessage msg = new ChatMessage();
        msg.setMsg_id(UUID.randomUUID().toString());
        msg.setMsg_time(time + "");
        msg.setMsg_type(MessageUtil.getMsgType(MessageUtil.MSG_TYPE.INFORMATION));
        msg.setMsg_content(getTime(time));
        msg.setMsg_voice_length(0);
        msg.setIs_me(0);
        msg.setIs_send(0);
        msg.setFrom_user_id("-1");
        return msg;
    }

    /**
     * 友好时间：今天 HH:mm，昨天 HH:mm，今年 M月d日 HH:mm，更早 yyyy年M月d日 HH:mm
     */
    public static String getTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        String pattern;
        // The year is checked first, so with today on January 1 a time from December 31 differs in
        // year and gets the full "yyyy年M月d日 HH:mm" pattern.
        if (c.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy年M月d日 HH:mm";
        } else if (c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) - 1) {
            pattern = "昨天 HH:mm";
        } else {
            pattern = "M月d日 HH:mm";
        }
        // Locale.CHINA fixes how the pattern is formatted whatever the device locale; a new
        // formatter per call avoids shared SimpleDateFormat state, which is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 未读数角标：大于0显示数字（超过100显示•••），否则隐藏
     */
    public static void setMsgCount(int count, TextView tv) {
        if (count > 0) {
            tv.setVisibility(View.VISIBLE);
            // Exactly 100 still shows "100", and 101 or more shows the dots.
            tv.setText(count > 100 ? "•••" : "" + count);
        } else {
            tv.setVisibility(View.GONE);
        }
    }
}

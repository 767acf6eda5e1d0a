/*
 * Checks the server for a newer app version and downloads the package with a progress
 * notification. checkAppVersion posts an OnAppUpdateEvent on the EventBus and does not download
 * anything itself. downloadApp must run initNotifiction first, because the DownloadTask callbacks
 * write into mNotification and mNotificationManager. All updates reuse notification id 0, so each
 * call replaces the previous display instead of stacking.
 */
package tv.galsalia.saonian.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import de.greenrobot.event.EventBus;
import com.galsalia.SDK.http.DownloadTask;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.eventbus.OnAppUpdateEvent;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;

/**
 * 
 * APP更新工具类
 *
 */
public class AppUpdateUtil {
    /**
     * Built by initNotifiction and then mutated in place by updateProgress and downloadFinal
     * before each notify.
     */
    private Notification mNotification = null;
    private NotificationManager mNotificationManager = null;
    private Context context = null;

    /**
     * Prefers the application context so this helper does not hold an Activity alive while
     * requests and downloads run.
     */
    public AppUpdateUtil(Context context) {
        if (context.getApplicationContext() != null)
            this.context = context.getApplicationContext();
        else
            this.context = context;
    }

    /**
     * 检查应用版本更新
     */
    public void checkAppVersion() {
        // Responses are handled only through the decrypt callbacks; a failure is ignored, so no
        // event is posted.
        UserApi.getInstance(context).checkAppVersion(null, new TVHttpResponseHandler() {
            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // Reads data.ver, data.durl and data.msg. ver and durl fall back through
                    // optString, but a missing msg makes getString throw, which is caught below
                    // and suppresses the event.
                    JSONObject obj = object.getJSONObject("data");
                    String netVersionName = obj.optString("ver");
                    String down_url = obj.optString("durl");
                    String msg = obj.getString("msg");
                    String localVersionName = Utils.getAppVersionName(AppUpdateUtil.this.context);
                    // Any difference counts as an update, not only a higher version. For example,
                    // a local "1.2" against a server "1.1" still posts the event.
                    if (!localVersionName.equals(netVersionName))
                        EventBus.getDefault().post(new OnAppUpdateEvent(msg, down_url));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * 下载App
     */
    public void downloadApp(final String url, String path) {
        // Must come before the task starts, since the first progress callback dereferences the
        // notification objects.
        initNotifiction(context);
        DownloadTask task = new DownloadTask(new DownloadTask.DownloadCallback() {
            @Override
            public void onProgressUpdate(int progress) {
                updateProgress(progress);
            }

            @Override
            public void onFinal() {
                // Switches the same notification to the failure text with an empty bar.
                downloadFinal();
            }

            @Override
            public void onDownloadFinish(File f) {
                // Forces the bar to 100% before handing the downloaded file to Utils.openFile.
                updateProgress(100);
                Utils.openFile(f, AppUpdateUtil.this.context);
            }
        });
        task.execute(url, path);
    }

    private void downloadFinal() {
        mNotification.tickerText = "下载失败！";
        mNotification.when = System.currentTimeMillis();
        mNotification.contentView.setProgressBar(R.id.notification_down_app_progress_bar, 100, 0, false);
        mNotification.contentView.setTextViewText(R.id.notification_down_app_progress, "下载失败!");
        mNotificationManager.notify(0, mNotification);
    }

    /**
     * Progress is on a 0–100 scale to match the bar maximum of 100. For example, 42 shows the bar
     * at 42 and the text "42%".
     */
    private void updateProgress(int progress) {
        mNotification.contentView.setProgressBar(R.id.notification_down_app_progress_bar, 100, progress, false);
        mNotification.contentView.setTextViewText(R.id.notification_down_app_progress, progress + "%");
        mNotificationManager.notify(0, mNotification);
    }

    /**
     * Nothing is posted here; the notification first appears on the first updateProgress or
     * downloadFinal call.
     */
    private void initNotifiction(Context context) {

        Context appContext = context.getApplicationContext();
        Intent notifictionIntent = new Intent(appContext, appContext.getClass());
        notifictionIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, notifictionIntent, 0);
        // Fills the format placeholder of notification_down_app_downing with the app name; the
        // result is both the ticker and the title.
        String text = String.format(appContext.getResources().getString(R.string.notification_app_downing), appContext.getResources().getString(R.string.app_name));
        mNotification = new Notification(R.drawable.notify_icon, text, System.currentTimeMillis());
        // Lets a tap on the notification dismiss it.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        RemoteViews contentView = new RemoteViews(appContext.getPackageName(), R.layout.notification_down_app);
        // Uses the color that Config.init computed, so Config.init must have run before a download
        // starts.
        contentView.setTextColor(R.id.notification_down_app_title, Config.NOTIFICATION_TITLE_COLOR);
        contentView.setTextColor(R.id.notification_down_app_progress, Config.NOTIFICATION_TITLE_COLOR);
        contentView.setProgressBar(R.id.notification_down_app_progress_bar, 100, 0, false);
        contentView.setTextViewText(R.id.notification_down_app_title, text);
        contentView.setTextViewText(R.id.notification_down_app_progress, "0%");
        mNotification.contentView = contentView;
        mNotification.contentIntent = contentIntent;
        mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

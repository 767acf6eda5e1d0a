/*
 * Handles broadcasts tied to message notifications. A click broadcast carrying the expected tag
 * clears the notifications and brings the app forward. Any other action routed here starts the
 * message service. To bring the app forward, it moves an existing task of this package to the
 * front, or launches the start page when no such task is found.
 */
package tv.galsalia.saonian.module.msgserver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galsalia.SDK.utils.SDLog;

import java.util.List;

import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.module.startpage.StartPageActivity;

public class MsgNotifyClickBroadcastReceiver extends BroadcastReceiver {
    public static final String INTENT_NOTIFY_CLICK_ACTION = "tv.galsalia.saonian.NOTIFY_CLICK";
    public static final String INTENT_NOTIFY_CLICK_TAG = "INTENT_NOTIFY_CLICK_TAG";
    public static final int INTENT_NOTIFY_CLICK = 100;


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SDLog.i("action  " + action);
        // Any other action, including a broadcast with no action, falls to the else branch;
        // MsgService.startService then starts the service only if a user is logged in.
        if (INTENT_NOTIFY_CLICK_ACTION.equals(action)) {
            int type = intent.getExtras().getInt(INTENT_NOTIFY_CLICK_TAG);
            switch (type) {
                case INTENT_NOTIFY_CLICK:
                    //清除通知
                    MessageUtil.clearNotifyMsg();
                    startSaoNian(context);
                    break;
                default:
                    break;
            }
        } else {
            MsgService.startService(context);
        }


    }

    public void startSaoNian(Context context) {
        if (Build.VERSION.SDK_INT >= 11) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for as many running tasks as possible and brings forward the first whose base
            // activity's short name contains the package name; if none matches, a fresh start page
            // is launched.
            List<ActivityManager.RunningTaskInfo> rt = am.getRunningTasks(0x7FFFFFFF);
            for (int i = 0; i < rt.size(); i++) {
                if (rt.get(i).baseActivity.toShortString().contains(context.getPackageName())) {
                    am.moveTaskToFront(rt.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
                    return;
                }
            }
            startNewSaoNian(context);
        } else {
            startNewSaoNian(context);
        }
    }

    private void startNewSaoNian(Context context) {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context has no activity task to
        // start into.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMain.setClassName(context, StartPageActivity.class.getName());
        context.startActivity(startMain);
    }
}

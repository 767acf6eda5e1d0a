/*
 * Immutable holder for an update message and a download address, both returned exactly as given,
 * null included.
 */
package tv.galsalia.saonian.eventbus;

/**
 * 应用更新事件：服务器版本与本地不同时发出，BaseActivity 弹出更新对话框
 */
public class OnAppUpdateEvent {
    private String msg;
    private String down_url;

    public OnAppUpdateEvent(String msg, String down_url) {
        this.msg = msg;
        this.down_url = down_url;
    }

    public String getMsg() {
        return msg;
    }

    public String getDown_url() {
        return down_url;
    }
}

/*
 * Immutable holder for an error title and message. The title is returned as given and may be null,
 * while a null message reads back as an empty string.
 */
package tv.galsalia.saonian.eventbus;

/**
 * 错误提示事件：BaseActivity 以对话框显示标题和内容
 */
public class OnErrEvent {
    private String title;
    private String msg;

    public OnErrEvent(String title, String msg) {
        this.title = title;
        this.msg = msg;
    }

    public String getTitle() {
        return title;
    }

    /** 不返回 null，显示时要用它构造 SpannableString */
    public String getMsg() {
        return msg == null ? "" : msg;
    }
}

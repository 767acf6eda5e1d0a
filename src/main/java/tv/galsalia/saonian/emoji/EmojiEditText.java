/*
 * Text input that turns emoji codes into inline images as the user types, and offers insert and
 * delete helpers for an emoji keyboard. Every text change, including those made by input and
 * backspace, passes through onTextChanged, which hands the whole buffer to EmojiHandler.addEmojis.
 */
package tv.galsalia.saonian.emoji;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import tv.galsalia.saonian.emoji.emoji.Emoji;

/**
 * 可输入表情的输入框，表情码显示为表情图片
 */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (text instanceof Spannable) {
            // The image side is 1.2 times the text size, truncated to an int: a 20px text size
            // gives 24px emojis.
            EmojiHandler.addEmojis(getContext(), (Spannable) text, (int) (getTextSize() * 1.2f));
        }
    }

    /**
     * 在光标处插入表情（替换选中的文字）
     */
    public void input(Emoji emoji) {
        // getSelectionStart and getSelectionEnd return -1 when there is no selection, so clamping
        // to 0 inserts at the beginning instead of failing.
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        // Ordering the two ends handles a selection dragged backwards, where start is greater than
        // end.
        getText().replace(Math.min(start, end), Math.max(start, end), emoji.getEmoji());
    }

    /**
     * 删除光标前一个字符（表情整个删除）
     */
    public void backspace() {
        // A down and an up DEL event go through the normal key path, so the view's own key
        // handling performs the deletion exactly as a physical backspace would.
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }
}

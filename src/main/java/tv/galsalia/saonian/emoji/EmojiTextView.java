/*
 * TextView that runs every setText through EmojiHandler.addEmojis, sizing emoji images at 1.2
 * times the text size.
 */
package tv.galsalia.saonian.emoji;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示文字时把表情码替换成表情图片
 */
public class EmojiTextView extends TextView {

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // A null text becomes empty so that the SpannableString can still be built; the view then
        // shows nothing.
        if (text == null) {
            text = "";
        }
        SpannableString s = new SpannableString(text);
        EmojiHandler.addEmojis(getContext(), s, (int) (getTextSize() * 1.2f));
        // The requested buffer type is ignored and SPANNABLE is always passed, so the added spans
        // are kept.
        super.setText(s, BufferType.SPANNABLE);
    }
}

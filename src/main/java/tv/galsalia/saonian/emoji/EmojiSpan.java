/*
 * Inline image span that loads one drawable resource and draws it as a size by size square. The
 * drawable is created on the first getDrawable call and reused after that.
 */
package tv.galsalia.saonian.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * 表情图片span，按 size x size 绘制
 */
public class EmojiSpan extends DynamicDrawableSpan {
    private final Context context;
    private final int resourceId;
    private final int size;
    private Drawable drawable;

    public EmojiSpan(Context context, int resourceId, int size) {
        super();
        this.context = context;
        this.resourceId = resourceId;
        this.size = size;
    }

    @Override
    public Drawable getDrawable() {
        // Bounds are set once, when the drawable is loaded. For example, size 24 gives a 24 by 24
        // box whatever the resource's own dimensions are.
        if (drawable == null) {
            drawable = context.getResources().getDrawable(resourceId);
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }
}

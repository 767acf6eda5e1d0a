/*
 * Keeps one static, ordered list of supported emoji, each entry pairing a code point with a
 * drawable. It also turns matching code points in a Spannable into EmojiSpan images. The list
 * order is the order in which EmojiGridView pages through the entries, so this one list drives
 * both the picker and rendering. addEmoji appends entries at runtime. Lookups return the first
 * entry matching a code point, so a later duplicate appears in the picker but never changes
 * rendered text.
 */
package tv.galsalia.saonian.emoji;

import android.content.Context;
import android.text.Spannable;

import java.util.ArrayList;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.emoji.emoji.EmojiMap;

/**
 * 自定义表情显示
 *
 */
public final class EmojiHandler {

    /**
     * Filled once at class load and shared by every user of the class. An entry's index fixes its
     * picker position: with the default 3 × 7 grid, index i appears on page i / 20 in cell i % 20.
     */
    public static final ArrayList<EmojiMap> EMOJIS_MAP = new ArrayList<>();

    static {
        // The 128 entries loaded here define the default picker contents. Reordering these lines
        // reorders the picker.
        EMOJIS_MAP.add(new EmojiMap(0x1F60A, R.drawable.u1f60a));
        EMOJIS_MAP.add(new EmojiMap(0x1F628, R.drawable.u1f628));
        EMOJIS_MAP.add(new EmojiMap(0x1F60D, R.drawable.u1f60d));
        EMOJIS_MAP.add(new EmojiMap(0x1F633, R.drawable.u1f633));
        EMOJIS_MAP.add(new EmojiMap(0x1F60E, R.drawable.u1f60e));
        EMOJIS_MAP.add(new EmojiMap(0x1F62D, R.drawable.u1f62d));
        EMOJIS_MAP.add(new EmojiMap(0x1F60C, R.drawable.u1f60c));
        EMOJIS_MAP.add(new EmojiMap(0x1F635, R.drawable.u1f635));
        EMOJIS_MAP.add(new EmojiMap(0x1F634, R.drawable.u1f634));
        EMOJIS_MAP.add(new EmojiMap(0x1F622, R.drawable.u1f622));
        EMOJIS_MAP.add(new EmojiMap(0x1F605, R.drawable.u1f605));
        EMOJIS_MAP.add(new EmojiMap(0x1F621, R.drawable.u1f621));
        EMOJIS_MAP.add(new EmojiMap(0x1F61C, R.drawable.u1f61c));
        EMOJIS_MAP.add(new EmojiMap(0x1F600, R.drawable.u1f600));
        EMOJIS_MAP.add(new EmojiMap(0x1F632, R.drawable.u1f632));
        EMOJIS_MAP.add(new EmojiMap(0x1F61F, R.drawable.u1f61f));
        EMOJIS_MAP.add(new EmojiMap(0x1F624, R.drawable.u1f624));
        EMOJIS_MAP.add(new EmojiMap(0x1F61E, R.drawable.u1f61e));
        EMOJIS_MAP.add(new EmojiMap(0x1F62B, R.drawable.u1f62b));
        EMOJIS_MAP.add(new EmojiMap(0x1F623, R.drawable.u1f623));
        EMOJIS_MAP.add(new EmojiMap(0x1F608, R.drawable.u1f608));
        EMOJIS_MAP.add(new EmojiMap(0x1F609, R.drawable.u1f609));
        EMOJIS_MAP.add(new EmojiMap(0x1F62F, R.drawable.u1f62f));
        EMOJIS_MAP.add(new EmojiMap(0x1F615, R.drawable.u1f615));
        EMOJIS_MAP.add(new EmojiMap(0x1F630, R.drawable.u1f630));
        EMOJIS_MAP.add(new EmojiMap(0x1F60B, R.drawable.u1f60b));
        EMOJIS_MAP.add(new EmojiMap(0x1F61D, R.drawable.u1f61d));
        EMOJIS_MAP.add(new EmojiMap(0x1F613, R.drawable.u1f613));
        EMOJIS_MAP.add(new EmojiMap(0x1F603, R.drawable.u1f603));
        EMOJIS_MAP.add(new EmojiMap(0x1F602, R.drawable.u1f602));
        EMOJIS_MAP.add(new EmojiMap(0x1F618, R.drawable.u1f618));
        EMOJIS_MAP.add(new EmojiMap(0x1F612, R.drawable.u1f612));
        EMOJIS_MAP.add(new EmojiMap(0x1F60F, R.drawable.u1f60f));
        EMOJIS_MAP.add(new EmojiMap(0x1F636, R.drawable.u1f636));
        EMOJIS_MAP.add(new EmojiMap(0x1F631, R.drawable.u1f631));
        EMOJIS_MAP.add(new EmojiMap(0x1F616, R.drawable.u1f616));
        EMOJIS_MAP.add(new EmojiMap(0x1F629, R.drawable.u1f629));
        EMOJIS_MAP.add(new EmojiMap(0x1F614, R.drawable.u1f614));
        EMOJIS_MAP.add(new EmojiMap(0x1F611, R.drawable.u1f611));
        EMOJIS_MAP.add(new EmojiMap(0x1F61A, R.drawable.u1f61a));
        EMOJIS_MAP.add(new EmojiMap(0x1F62A, R.drawable.u1f62a));
        EMOJIS_MAP.add(new EmojiMap(0x1F607, R.drawable.u1f607));
        EMOJIS_MAP.add(new EmojiMap(0x1F64A, R.drawable.u1f64a));
        EMOJIS_MAP.add(new EmojiMap(0x1F44A, R.drawable.u1f44a));
        EMOJIS_MAP.add(new EmojiMap(0x1F44E, R.drawable.u1f44e));
        EMOJIS_MAP.add(new EmojiMap(0x261D, R.drawable.u261d));
        EMOJIS_MAP.add(new EmojiMap(0x270C, R.drawable.u270c));
        EMOJIS_MAP.add(new EmojiMap(0x1F62C, R.drawable.u1f62c));
        EMOJIS_MAP.add(new EmojiMap(0x1F637, R.drawable.u1f637));
        EMOJIS_MAP.add(new EmojiMap(0x1F648, R.drawable.u1f648));
        EMOJIS_MAP.add(new EmojiMap(0x1F44C, R.drawable.u1f44c));
        EMOJIS_MAP.add(new EmojiMap(0x1F44F, R.drawable.u1f44f));
        EMOJIS_MAP.add(new EmojiMap(0x270A, R.drawable.u270a));
        EMOJIS_MAP.add(new EmojiMap(0x1F4AA, R.drawable.u1f4aa));
        EMOJIS_MAP.add(new EmojiMap(0x1F606, R.drawable.u1f606));
        EMOJIS_MAP.add(new EmojiMap(0x263A, R.drawable.u263a));
        EMOJIS_MAP.add(new EmojiMap(0x1F649, R.drawable.u1f649));
        EMOJIS_MAP.add(new EmojiMap(0x1F44D, R.drawable.u1f44d));
        EMOJIS_MAP.add(new EmojiMap(0x1F64F, R.drawable.u1f64f));
        EMOJIS_MAP.add(new EmojiMap(0x270B, R.drawable.u270b));

        // This entry is index 60, so with the default grid it opens the fourth page (page index
        // 3).
        EMOJIS_MAP.add(new EmojiMap(0x2600, R.drawable.u2600));
        EMOJIS_MAP.add(new EmojiMap(0x2615, R.drawable.u2615));
        EMOJIS_MAP.add(new EmojiMap(0x26C4, R.drawable.u26c4));
        EMOJIS_MAP.add(new EmojiMap(0x1F4DA, R.drawable.u1f4da));
        EMOJIS_MAP.add(new EmojiMap(0x1F381, R.drawable.u1f381));
        EMOJIS_MAP.add(new EmojiMap(0x1F389, R.drawable.u1f389));
        EMOJIS_MAP.add(new EmojiMap(0x1F366, R.drawable.u1f366));
        EMOJIS_MAP.add(new EmojiMap(0x2601, R.drawable.u2601));
        EMOJIS_MAP.add(new EmojiMap(0x2744, R.drawable.u2744));
        EMOJIS_MAP.add(new EmojiMap(0x26A1, R.drawable.u26a1));
        EMOJIS_MAP.add(new EmojiMap(0x1F4B0, R.drawable.u1f4b0));
        EMOJIS_MAP.add(new EmojiMap(0x1F382, R.drawable.u1f382));
        EMOJIS_MAP.add(new EmojiMap(0x1F393, R.drawable.u1f393));
        EMOJIS_MAP.add(new EmojiMap(0x1F356, R.drawable.u1f356));
        EMOJIS_MAP.add(new EmojiMap(0x2614, R.drawable.u2614));
        EMOJIS_MAP.add(new EmojiMap(0x26C5, R.drawable.u26c5));
        EMOJIS_MAP.add(new EmojiMap(0x270F, R.drawable.u270f));
        EMOJIS_MAP.add(new EmojiMap(0x1F4A9, R.drawable.u1f4a9));
        EMOJIS_MAP.add(new EmojiMap(0x1F384, R.drawable.u1f384));
        EMOJIS_MAP.add(new EmojiMap(0x1F377, R.drawable.u1f377));
        EMOJIS_MAP.add(new EmojiMap(0x1F3A4, R.drawable.u1f3a4));
        EMOJIS_MAP.add(new EmojiMap(0x1F3C0, R.drawable.u1f3c0));
        EMOJIS_MAP.add(new EmojiMap(0x1F004, R.drawable.u1f004));
        EMOJIS_MAP.add(new EmojiMap(0x1F4A3, R.drawable.u1f4a3));
        EMOJIS_MAP.add(new EmojiMap(0x1F4E2, R.drawable.u1f4e2));
        EMOJIS_MAP.add(new EmojiMap(0x1F30F, R.drawable.u1f30f));
        EMOJIS_MAP.add(new EmojiMap(0x1F36B, R.drawable.u1f36b));
        EMOJIS_MAP.add(new EmojiMap(0x1F3B2, R.drawable.u1f3b2));
        EMOJIS_MAP.add(new EmojiMap(0x1F3C2, R.drawable.u1f3c2));
        EMOJIS_MAP.add(new EmojiMap(0x1F4A1, R.drawable.u1f4a1));
        EMOJIS_MAP.add(new EmojiMap(0x1F4A4, R.drawable.u1f4a4));
        EMOJIS_MAP.add(new EmojiMap(0x1F6AB, R.drawable.u1f6ab));
        EMOJIS_MAP.add(new EmojiMap(0x1F33B, R.drawable.u1f33b));
        EMOJIS_MAP.add(new EmojiMap(0x1F37B, R.drawable.u1f37b));
        EMOJIS_MAP.add(new EmojiMap(0x1F3B5, R.drawable.u1f3b5));
        EMOJIS_MAP.add(new EmojiMap(0x1F3E1, R.drawable.u1f3e1));
        EMOJIS_MAP.add(new EmojiMap(0x1F4A2, R.drawable.u1f4a2));
        EMOJIS_MAP.add(new EmojiMap(0x1F4DE, R.drawable.u1f4de));
        EMOJIS_MAP.add(new EmojiMap(0x1F6BF, R.drawable.u1f6bf));
        EMOJIS_MAP.add(new EmojiMap(0x1F35A, R.drawable.u1f35a));
        EMOJIS_MAP.add(new EmojiMap(0x1F46A, R.drawable.u1f46a));
        EMOJIS_MAP.add(new EmojiMap(0x1F47C, R.drawable.u1f47c));
        EMOJIS_MAP.add(new EmojiMap(0x1F48A, R.drawable.u1f48a));
        EMOJIS_MAP.add(new EmojiMap(0x1F52B, R.drawable.u1f52b));
        EMOJIS_MAP.add(new EmojiMap(0x1F339, R.drawable.u1f339));
        EMOJIS_MAP.add(new EmojiMap(0x1F436, R.drawable.u1f436));
        EMOJIS_MAP.add(new EmojiMap(0x1F484, R.drawable.u1f484));
        EMOJIS_MAP.add(new EmojiMap(0x1F46B, R.drawable.u1f46b));
        EMOJIS_MAP.add(new EmojiMap(0x1F47D, R.drawable.u1f47d));
        EMOJIS_MAP.add(new EmojiMap(0x1F48B, R.drawable.u1f48b));
        EMOJIS_MAP.add(new EmojiMap(0x1F319, R.drawable.u1f319));
        EMOJIS_MAP.add(new EmojiMap(0x1F349, R.drawable.u1f349));
        EMOJIS_MAP.add(new EmojiMap(0x1F437, R.drawable.u1f437));
        EMOJIS_MAP.add(new EmojiMap(0x1F494, R.drawable.u1f494));
        EMOJIS_MAP.add(new EmojiMap(0x1F47B, R.drawable.u1f47b));
        EMOJIS_MAP.add(new EmojiMap(0x1F47F, R.drawable.u1f47f));
        EMOJIS_MAP.add(new EmojiMap(0x1F48D, R.drawable.u1f48d));
        EMOJIS_MAP.add(new EmojiMap(0x1F332, R.drawable.u1f332));
        EMOJIS_MAP.add(new EmojiMap(0x1F434, R.drawable.u1f434));
        EMOJIS_MAP.add(new EmojiMap(0x1F451, R.drawable.u1f451));
        EMOJIS_MAP.add(new EmojiMap(0x1F525, R.drawable.u1f525));
        EMOJIS_MAP.add(new EmojiMap(0x2B50, R.drawable.u2b50));
        EMOJIS_MAP.add(new EmojiMap(0x26BD, R.drawable.u26bd));
        EMOJIS_MAP.add(new EmojiMap(0x1F556, R.drawable.u1f556));
        EMOJIS_MAP.add(new EmojiMap(0x23F0, R.drawable.u23f0));
        EMOJIS_MAP.add(new EmojiMap(0x1F601, R.drawable.u1f601));
        EMOJIS_MAP.add(new EmojiMap(0x1F680, R.drawable.u1f680));
        // This is index 127, the eighth cell of the seventh page. The other 12 cells on that page
        // are padding.
        EMOJIS_MAP.add(new EmojiMap(0x23F3, R.drawable.u23f3));

    }

    /**
     * The entry is appended without a duplicate check, so it shows at the end of the picker. For
     * rendering, getEmojiResource still prefers any earlier entry with the same code.
     */
    public static void addEmoji(int emoji_code, int emoji_res) {
        EMOJIS_MAP.add(new EmojiMap(emoji_code, emoji_res));
    }

    /**
     * Throwing here means even a reflective call cannot create an instance.
     */
    private EmojiHandler() {
        throw new AssertionError("No instances.");
    }

    /**
     * The lookup is a linear scan that returns the first match. A result of 0 means "no drawable",
     * and addEmojis treats that as no match through its icon > 0 test.
     */
    private static int getEmojiResource(int codePoint) {
        for (int i = 0; i < EMOJIS_MAP.size(); i++)
            if (EMOJIS_MAP.get(i).getEmoji_code() == codePoint)
                return EMOJIS_MAP.get(i).getEmoji_res();
        return 0;
    }

    /**
     * Walks the text one code point at a time and attaches an EmojiSpan sized by emojiSize over
     * each code point found in EMOJIS_MAP. The text content and length are left unchanged.
     */
    public static void addEmojis(Context context, final Spannable text, int emojiSize) {
        int textLength = text.length();
        // Existing EmojiSpans are cleared first, so repeated calls on the same text do not stack
        // images. Spans of other types are left alone.
        EmojiSpan[] oldSpans = text.getSpans(0, textLength, EmojiSpan.class);
        for (int i = 0; i < oldSpans.length; i++) {
            text.removeSpan(oldSpans[i]);
        }
        // skip is the char count of the current code point. For example, 0x1F60A lies above 0xFFFF
        // and uses a surrogate pair (skip 2), while 0x2600 takes one char (skip 1).
        int skip;
        for (int i = 0; i < textLength; i += skip) {
            // A lone surrogate comes back as itself with a char count of 1, so the loop still
            // advances.
            int unicode = Character.codePointAt(text, i);
            skip = Character.charCount(unicode);
            int icon = 0;
            // Code points at or below 0xFF skip the lookup, so plain Latin text avoids the linear
            // search entirely.
            if (unicode > 0xff)
                icon = getEmojiResource(unicode);
            // The span covers exactly the chars of this code point. EXCLUSIVE_EXCLUSIVE keeps text
            // typed at either edge out of the span.
            if (icon > 0)
                text.setSpan(new EmojiSpan(context, icon, emojiSize), i, i + skip, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

}

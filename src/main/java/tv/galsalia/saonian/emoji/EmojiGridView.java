/*
 * Shows a paged emoji picker built from EmojiHandler.EMOJIS_MAP: a ViewPager of GridView pages,
 * with a CirclePageIndicator placed below it. Each page has rows × columns cells, and the last
 * cell is a delete key, so a page shows rows × columns − 1 emoji; unfilled cells on the final page
 * are padded with empty entries. A tap goes to the onEmojiListener when one is set, and otherwise
 * to the EmojiEditText. The row count is read from the layout attribute before the pager height is
 * computed from it.
 */
package tv.galsalia.saonian.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsalia.SDK.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.emoji.emoji.Emoji;
import tv.galsalia.saonian.emoji.emoji.EmojiMap;

public class EmojiGridView extends RelativeLayout {

    /**
     * Default row count, replaced in the constructor by the first attribute of the emojiGrid
     * styleable when that attribute is present.
     */
    private int emoji_row = 3;
    private int emoji_colom = 7;
    /**
     * Pixel height of one grid row, computed from 55 dp in the constructor; it sizes both the
     * pager and every cell.
     */
    private int emoji_row_height = 0;

    private EmojiPagerAdapter emojiPagerAdapter;
    private CirclePageIndicator pageIndicator;
    private ViewPager viewPager;

    private EmojiEditText emojiEditText;

    public EmojiGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.emojiGrid);
        // This must run before setViewPagerLayoutParams, because the pager height is emoji_row ×
        // emoji_row_height.
        emoji_row = ta.getInt(0, 3);
        ta.recycle();
        emoji_row_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());

        viewPager = new ViewPager(context, null);
        setViewPagerLayoutParams(viewPager);
        viewPager.setId(R.id.viewpager);
        addView(viewPager);

        pageIndicator = new CirclePageIndicator(context);
        RelativeLayout.LayoutParams lp_indicator = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        lp_indicator.addRule(RelativeLayout.BELOW, R.id.viewpager);
        pageIndicator.setLayoutParams(lp_indicator);
        addView(pageIndicator);
        pageIndicator.setFillColor(0xff8a8a8a);
        pageIndicator.setPageColor(0xffbababa);
        pageIndicator.setStrokeColor(0x00000000);
        pageIndicator.setStrokeWidth(1);
        pageIndicator.setSpacing(3);
        // indicator dot radius is 3 dp
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
        pageIndicator.setRadius(radius);

        emojiPagerAdapter = new EmojiPagerAdapter();
        viewPager.setAdapter(emojiPagerAdapter);
        pageIndicator.setViewPager(viewPager);
    }

    public EmojiGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * When non-null, this listener receives every tap and emojiEditText is ignored.
     */
    private onEmojiListener emojiListener;

    public void setEmojiListener(onEmojiListener emojiListener) {
        this.emojiListener = emojiListener;
    }

    /**
     * This is only used as the tap target when no listener is set.
     */
    public void setEmojiEditText(EmojiEditText emojiEditText) {
        this.emojiEditText = emojiEditText;
    }

    /**
     * set emotion viewpager layout params, height is rows * row height
     */
    private void setViewPagerLayoutParams(ViewPager vp) {
        // With the default 3 rows, the height is 3 × 55 dp = 165 dp.
        LayoutParams lp_vp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, emoji_row * emoji_row_height);
        vp.setLayoutParams(lp_vp);
    }

    /**
     * Each page builds its own grid and adapter over its slice of data.
     */
    private GridView initGridView(ArrayList<EmojiMap> data) {
        GridView gridView = new GridView(getContext());
        gridView.setNumColumns(emoji_colom);
        EmojiGridAdapter adapter = new EmojiGridAdapter(data);
        gridView.setAdapter(adapter);
        return gridView;
    }

    public interface onEmojiListener {
        /**
         * handle system emoji
         */
        public void onEmoji(Emoji emoji);

        /**
         * handle delete action
         */
        public void onDelete();
    }

    class EmojiPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int lenght = EmojiHandler.EMOJIS_MAP.size();
            // The page count is the ceiling of entries / (cells − 1). With 3 × 7 cells, a page
            // holds 20 emoji, so the 128 entries loaded at startup give 6 full pages plus 8
            // entries, for 7 pages. An empty list gives 0 pages.
            int count = lenght / ((emoji_colom * emoji_row) - 1);
            if (lenght % ((emoji_colom * emoji_row) - 1) > 0)
                count++;
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the GridView itself as the page key, so identity comparison
            // suffices.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ArrayList<EmojiMap> data = new ArrayList<>();
            int size = (emoji_colom * emoji_row) - 1;
            for (int i = 0; i < size; i++) {
                // For page p, the slice starts at p × size. With size 20, page 6 covers indices
                // 120–139: it holds 8 real entries and 12 padding cells.
                int index = i + size * position;
                if (index < EmojiHandler.EMOJIS_MAP.size())
                    data.add(EmojiHandler.EMOJIS_MAP.get(index));
                else
                    data.add(new EmojiMap(0, 0));
            }
            // The delete key always lands at index size, the last cell, which is the position the
            // click handler treats as delete.
            data.add(new EmojiMap(0, R.drawable.rc_ic_delete));
            GridView gv = initGridView(data);
            container.addView(gv);
            return gv;
        }

    }

    class EmojiGridAdapter extends BaseAdapter {

        private ArrayList<EmojiMap> data = null;

        public EmojiGridAdapter(ArrayList<EmojiMap> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as an ImageView. Only ImageViews created below ever pass
            // through this grid.
            ImageView iv = (ImageView) convertView;
            if (iv == null) {
                iv = new ImageView(getContext());
                // Every cell is one row tall, so the rows fill the pager height exactly.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, emoji_row_height);
                iv.setLayoutParams(lp);
                iv.setScaleType(ImageView.ScaleType.CENTER);
            }
            iv.setImageResource(data.get(position).getEmoji_res());
            // The listener is replaced on each bind, because position is captured and a recycled
            // view may now show a different cell.
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (emojiListener != null) {
                        // Positions below cells − 1 are emoji cells; the remaining position is the
                        // delete key.
                        if (position < (emoji_row * emoji_colom) - 1) {
                            int emoji_code = data.get(position).getEmoji_code();
                            if (emoji_code != 0)
                                emojiListener.onEmoji(Emoji.fromCodePoint(emoji_code));
                        } else {
                            emojiListener.onDelete();
                        }
                    } else if (emojiEditText != null) {
                        if (position < (emoji_row * emoji_colom) - 1) {
                            int emoji_code = data.get(position).getEmoji_code();
                            if (emoji_code != 0)
                                emojiEditText.input(Emoji.fromCodePoint(emoji_code));
                        } else {
                            emojiEditText.backspace();
                        }
                    }
                }
            });
            return iv;
        }
    }
}

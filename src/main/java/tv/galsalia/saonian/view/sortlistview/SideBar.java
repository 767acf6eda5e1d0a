/*
 * Draws a vertical strip of index letters and turns touches on it into letter choices. The touch
 * handler maps the finger's y position to an index in barStr and stores it in choose. It also
 * shows the letter in an optional popup TextView and reports it once to the listener, while onDraw
 * reads choose and isTouch to color the letters. The background switches between a normal and a
 * touch look, each a color unless a resource id is set. Releasing the finger clears the selection,
 * hides the popup and restores the normal background.
 */
package tv.galsalia.saonian.view.sortlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import tv.galsalia.saonian.R;

/**
 * 字母索引栏，与listview联动
 * "↑" 靠前， "#"靠后
 *
 */
public class SideBar extends TextView {
    /**
     * Default letters are "↑" first, A to Z, then "#" last, the same order PinyinComparator gives
     * sections; setBarText can replace them.
     */
    private String[] barStr = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Last letter sent to the listener, so a change of index that lands on the same string does
     * not repeat the callback; it is cleared on release so the next gesture reports again.
     */
    private String lastBarStr = "";
    private boolean isTouch;
    /**
     * Index of the highlighted letter, -1 when nothing is touched.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private int textColorNomal = 0xff646464;
    private int textColorSelected = 0xff149eff;
    private int textColorTouch = 0xffffffff;

    private int backgroudColorNomal = 0x00000000;
    private int backgroudColorTouch = 0x75000000;
    /**
     * A resource id of 0 means the matching color is used instead.
     */
    private int backgroudResNomal = 0;
    private int backgroudResTouch = 0;

    private TextView mTextDialog;

    /**
     * Keeps the default colors and does not apply the normal background.
     */
    public SideBar(Context context) {
        super(context);
    }


    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read by index within R.styleable.SideBar: 0 normal text, 1 touch text, 2
        // selected text, 3 and 4 background colors, 5 and 6 background resources.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SideBar);
        textColorNomal = ta.getColor(0, textColorNomal);
        textColorSelected = ta.getColor(2, textColorSelected);
        textColorTouch = ta.getColor(1, textColorTouch);

        backgroudColorNomal = ta.getColor(3, backgroudColorNomal);
        backgroudColorTouch = ta.getColor(4, backgroudColorTouch);
        backgroudResNomal = ta.getResourceId(5, backgroudResNomal);
        backgroudResTouch = ta.getResourceId(6, backgroudResTouch);

        if (backgroudResNomal == 0)
            setBackgroundColor(backgroudColorNomal);
        else
            setBackgroundResource(backgroudResNomal);
    }


    /**
     * The popup that shows the touched letter; when it is null only the strip reacts.
     */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 自定义 导航字母
     *
     * @param bar
     */
    public void setBarText(String[] bar) {
        // Letters passed here are what the listener receives, and SortListView looks sections up
        // by their first character.
        this.barStr = bar;
        invalidate();
    }

    public int getTextColorNomal() {
        return textColorNomal;
    }

    public void setTextColorNomal(int textColorNomal) {
        this.textColorNomal = textColorNomal;
        invalidate();
    }

    public int getTextColorSelected() {
        return textColorSelected;
    }

    /**
     * No invalidate here, so the new color shows on the next redraw.
     */
    public void setTextColorSelected(int textColorSelected) {
        this.textColorSelected = textColorSelected;
    }

    public int getTextColorTouch() {
        return textColorTouch;
    }

    public void setTextColorTouch(int textColorTouch) {
        this.textColorTouch = textColorTouch;
    }


    public int getBackgroudColorNomal() {
        return backgroudColorNomal;
    }

    public void setBackgroudColorNomal(int backgroudColorNomal) {
        this.backgroudColorNomal = backgroudColorNomal;
        // Clearing the resource makes later releases restore this color rather than a resource.
        this.backgroudResNomal = 0;
        setBackgroundColor(backgroudColorNomal);
    }

    public int getBackgroudColorTouch() {
        return backgroudColorTouch;
    }

    public void setBackgroudColorTouch(int backgroudColorTouch) {
        this.backgroudColorTouch = backgroudColorTouch;
        this.backgroudResTouch = 0;
    }

    public int getBackgroudResNomal() {
        return backgroudResNomal;
    }

    public void setBackgroudResNomal(int backgroudResNomal) {
        this.backgroudResNomal = backgroudResNomal;
        setBackgroundResource(backgroudResNomal);
    }

    public int getBackgroudResTouch() {
        return backgroudResTouch;
    }

    public void setBackgroudResTouch(int backgroudResTouch) {
        this.backgroudResTouch = backgroudResTouch;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = this.getHeight() - getPaddingTop() - getPaddingBottom();// 获取对应高度
        int width = this.getWidth(); // 获取对应宽度

        // Integer division: 560 px of content and 28 letters give 20 px cells, and any remainder
        // is left empty at the bottom.
        int singleHeight = height / barStr.length;// 获取每一个字母的高度

        int paddingY = getPaddingTop();

        for (int index = 0; index < barStr.length; ++index) {

            // Color, size and antialiasing are set for every letter because reset() at the end of
            // the loop clears them, which also stops the bold highlight from carrying over to the
            // next letter.
            if (isTouch)
                paint.setColor(textColorTouch);
            else
                paint.setColor(textColorNomal);
            paint.setAntiAlias(true);
            paint.setTextSize(this.getTextSize());

            if (index == choose) {
                paint.setColor(this.textColorSelected);
                paint.setFakeBoldText(true);
            }

            float xPos = width / 2 - paint.measureText(barStr[index]) / 2; // 获取绘制文字的x,y坐标
            // The baseline sits at the bottom of each cell, so with 20 px cells letter 0 is drawn
            // at paddingTop + 20.
            float yPos = singleHeight * index + paddingY + singleHeight;
            canvas.drawText(barStr[index], xPos, yPos, paint); //绘制文字
            paint.reset();//重置画笔
        }
    }

    /**
     * Handling touches at dispatch and always returning true keeps the whole gesture on this view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) { // 触摸事件处理
        isTouch = true;
        int action = event.getAction();
        final float y = event.getY() - getPaddingTop();
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // Fraction of the content height times the letter count, truncated: y = 100 in 560 px with
        // 28 letters gives 5, "E"; y = -10 gives -0.5, which truncates to 0, so a touch just above
        // the strip still picks "↑".
        final int c = (int) (y / (this.getHeight() - getPaddingTop() - getPaddingBottom()) * barStr.length);// 触摸位置对应的字母下标
        switch (action) {
            // Release returns before the selection code, so it never picks a letter.
            case MotionEvent.ACTION_UP:
                lastBarStr = "";
                isTouch = false;
                if (backgroudResNomal == 0)
                    setBackgroundColor(backgroudColorNomal);
                else
                    setBackgroundResource(backgroudResNomal);
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(INVISIBLE);
                }
                return true;

            // No break: a touch-down falls through so it also selects the letter under the finger.
            case MotionEvent.ACTION_DOWN:
                if (backgroudResTouch == 0)
                    setBackgroundColor(backgroudColorTouch);
                else
                    setBackgroundResource(backgroudResTouch);
            default:
                break;
        }


        if (oldChoose != c) {
            // Indexes outside 0 to length - 1, such as touches below the strip, are ignored.
            if (c >= 0 && c < barStr.length) {
                if (listener != null && !lastBarStr.equals(barStr[c])) {
                    lastBarStr = barStr[c];
                    listener.onTouchingLetterChanged(barStr[c]);
                }
                if (mTextDialog != null) {
                    mTextDialog.setText(barStr[c]);
                    mTextDialog.setVisibility(VISIBLE);
                }
                choose = c;
                invalidate();
            }
        }
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

}

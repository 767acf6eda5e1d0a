/*
 * Stand-in for the aigestudio DatePicker library (not served): a small month-grid date picker. A title
 * bar shows the year and month between previous/next arrows; below are the week-day names and the
 * days of the month. Tapping a day reports it as "yyyy-M-d". Colours come from DPTManager's theme.
 */
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.bizs.themes.DPTheme;

import java.util.Calendar;

public class DatePicker extends LinearLayout {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final DPTheme theme = DPTManager.getInstance().getTheme();
    private final TextView title;
    private final TextView[] cells = new TextView[42];
    private int year;
    private int month;
    private OnDatePickedListener listener;

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    public DatePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(theme.colorBG());

        LinearLayout bar = row();
        bar.setBackgroundColor(theme.colorTitleBG());
        TextView prev = cell(bar, "‹", theme.colorTitle());
        title = cell(bar, "", theme.colorTitle());
        ((LayoutParams) title.getLayoutParams()).weight = 5;
        TextView next = cell(bar, "›", theme.colorTitle());
        prev.setOnClickListener(v -> setDate(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1));
        next.setOnClickListener(v -> setDate(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1));

        LinearLayout week = row();
        for (int i = 0; i < 7; i++) {
            cell(week, WEEK[i], i == 0 || i == 6 ? theme.colorWeekend() : theme.colorDay());
        }
        OnClickListener pick = v -> {
            if (v.getTag() != null && listener != null) {
                listener.onDatePicked(year + "-" + month + "-" + v.getTag());
            }
        };
        LinearLayout days = null;
        for (int i = 0; i < cells.length; i++) {
            if (i % 7 == 0) {
                days = row();
            }
            cells[i] = cell(days, "", theme.colorDay());
            cells[i].setOnClickListener(pick);
        }
        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    /**
     * Shows the given month (1 to 12) of the given year.
     */
    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        title.setText(year + "年" + month + "月");
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int first = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int count = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar now = Calendar.getInstance();
        boolean thisMonth = now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) == month - 1;
        for (int i = 0; i < cells.length; i++) {
            int day = i - first + 1;
            boolean in = day >= 1 && day <= count;
            cells[i].setText(in ? String.valueOf(day) : "");
            cells[i].setTag(in ? day : null);
            cells[i].setClickable(in);
            int color = i % 7 == 0 || i % 7 == 6 ? theme.colorWeekend() : theme.colorDay();
            cells[i].setTextColor(in && thisMonth && day == now.get(Calendar.DAY_OF_MONTH) ? theme.colorToday() : color);
        }
        ((View) cells[35].getParent()).setVisibility(first + count > 35 ? VISIBLE : GONE);
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
        return row;
    }

    private TextView cell(LinearLayout row, String text, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        row.addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return tv;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

/*
 * Stand-in for the aigestudio DatePicker library (not served): the colours the date picker draws with.
 */
package cn.aigestudio.datepicker.bizs.themes;

public abstract class DPTheme {

    /** Background of the month grid. */
    public abstract int colorBG();

    /** Background of the title bar (year-month with the previous/next arrows). */
    public abstract int colorTitleBG();

    /** Text of the title bar. */
    public abstract int colorTitle();

    /** Day numbers and week-day names. */
    public abstract int colorDay();

    /** Saturdays and Sundays. */
    public abstract int colorWeekend();

    /** Today's number. */
    public abstract int colorToday();
}

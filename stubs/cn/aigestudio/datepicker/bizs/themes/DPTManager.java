/*
 * Stand-in for the aigestudio DatePicker library (not served): holds the theme that date pickers
 * read their colours from (DPCNTheme until initCalendar sets one).
 */
package cn.aigestudio.datepicker.bizs.themes;

public class DPTManager {
    private static final DPTManager INSTANCE = new DPTManager();
    private DPTheme theme = new DPCNTheme();

    public static DPTManager getInstance() {
        return INSTANCE;
    }

    public void initCalendar(DPTheme theme) {
        this.theme = theme;
    }

    public DPTheme getTheme() {
        return theme;
    }
}

/*
 * Stand-in for the aigestudio DatePicker library (not served): the default (Chinese calendar) theme;
 * the app subclasses it and overrides colorTitleBG().
 */
package cn.aigestudio.datepicker.bizs.themes;

public class DPCNTheme extends DPTheme {

    @Override
    public int colorBG() {
        return 0xFFFFFFFF;
    }

    @Override
    public int colorTitleBG() {
        return 0xFFEC5350;
    }

    @Override
    public int colorTitle() {
        return 0xFFFFFFFF;
    }

    @Override
    public int colorDay() {
        return 0xFF333333;
    }

    @Override
    public int colorWeekend() {
        return 0xFFEC5350;
    }

    @Override
    public int colorToday() {
        return 0xFF2196F3;
    }
}

/*
 * Chinese date-picker theme whose title background uses the app's head_view_bg color; Config.init
 * installs it.
 */
package tv.galsalia.saonian.utils;

import android.content.Context;

import cn.aigestudio.datepicker.bizs.themes.DPCNTheme;

import tv.galsalia.saonian.R;

public class SNDateTheme extends DPCNTheme {
	private Context context = null;
	
	public SNDateTheme(Context context){
		this.context = context;
	}

	@Override
	public int colorTitleBG() {
		return context.getResources().getColor(R.color.head_view_bg);
	}
}

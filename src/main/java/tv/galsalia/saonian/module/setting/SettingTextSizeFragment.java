/*
 * Lets the user pick a chat text size on a seek bar with five levels, 0 to 4, stored through
 * ShareData. The same screen previews the size on three sample texts beside the user's avatar.
 * getLeave turns a bar position into a level and getTextProgress turns a level back into a
 * position. When a drag ends, the bar snaps to the stored level's exact position.
 */
package tv.galsalia.saonian.module.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.sharedata.ShareData;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class SettingTextSizeFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener{

	@Override
	public String getTitle() {
		return "字体大小";
	}
	
	private ImageView iv_head;
	private TextView tv_text1, tv_text2, tv_text3;
	private SeekBar seek_bar_text_size;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_text_size, null);
		iv_head = (ImageView) view.findViewById(R.id.iv_head_1);
		tv_text1 = (TextView) view.findViewById(R.id.tv_text_1);
		tv_text2 = (TextView) view.findViewById(R.id.tv_text_2);
		tv_text3 = (TextView) view.findViewById(R.id.tv_text_3);
		seek_bar_text_size = (SeekBar) view.findViewById(R.id.seek_bar_text_size);
		seek_bar_text_size.setOnSeekBarChangeListener(this);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		
		updateUI();
	}
	
	private ShareData shareData;
	
	private void init() {
		shareData = new ShareData(getContext());
		// init runs before updateUI in onActivityCreated because updateUI reads through the
		// shareData created here.
		seek_bar_text_size.setProgress(getTextProgress());
		UserDataUtils userDataUtils = new UserDataUtils(getContext());
		ImageLoader.getInstance().displayImage(
				userDataUtils.getHeadImage(),
				iv_head,
				getDisplayImageOptions(true, R.drawable.def_head_img)
				);
	}
	
	/**
	 * Each level sits 25 steps apart (level 3 gives 75); any stored value outside 0 to 4 falls
	 * back to 25, the position of level 1.
	 */
	private int getTextProgress() {
		int result = 25;
		switch (shareData.getChatTextSizeLevel()) {
			case 0:
				result = 0;
				break;
			case 1:
				result = 25;
				break;
			case 2:
				result = 50;
				break;
			case 3:
				result = 75;
				break;
			case 4:
				result = 100;
				break;
		}
		return result;
	}
	
	private void updateUI() {
		// The int goes to setTextSize(float), which takes scaled pixels, so all three samples show
		// the stored size.
		int text_size = shareData.getChatTextSize();
		tv_text1.setTextSize(text_size);
		tv_text2.setTextSize(text_size);
		tv_text3.setTextSize(text_size);
	}
	
	// Levels sit every 25 steps; the boundaries are the midpoints between them
	private int getLeave(int progress) {
		int result = 1;
		// The cut points are 13, 38, 63 and 88; for example 13 gives level 0, 14 gives 1, and 40
		// (above 38, at most 63) gives 2.
		if (progress <= 13) {
			result = 0;
		}else if (progress > 13 && progress <= 25 + 13) {
			result = 1;
		}else if (progress > 25 + 13 && progress <= 25*2 + 13) {
			result = 2;
		}else if (progress > 25*2 + 13 && progress <= 25*3 + 13) {
			result = 3;
		}else if (progress > 25*3 + 13) {
			result = 4;
		}
		return result;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user save a level; the setProgress calls in init and
		// onStopTrackingTouch arrive with fromUser false and store nothing.
		if (fromUser) {
			shareData.saveChatTextSize(getLeave(progress));
			updateUI();
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Snaps the thumb to the saved level, e.g. released at 40, saved as level 2, the bar moves
		// to 50.
		seekBar.setProgress(getTextProgress());
	}
}

/*
 * Feedback channel screen whose requests use type "2", with a fixed title string.
 */
package tv.galsalia.saonian.module.about;

public class AboutChanpinFragment extends AboutBaseFragment {

	@Override
	public String getTitle() {
		return "\u9a9a\u5e74\u4ea7\u54c1\u7ecf\u7406";
	}

	@Override
	protected String getType() {
		return "2";
	}

}

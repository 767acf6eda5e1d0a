/*
 * Feedback channel screen whose requests use type "1", with a fixed title string.
 */
package tv.galsalia.saonian.module.about;

public class AboutShichangFragment extends AboutBaseFragment {

	@Override
	public String getTitle() {
		return "\u9a9a\u5e74\u5e02\u573a\u5408\u4f5c";
	}

	@Override
	protected String getType() {
		return "1";
	}

}

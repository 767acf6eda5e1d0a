/*
 * Feedback channel screen whose requests use type "3", with a fixed title.
 */
package tv.galsalia.saonian.module.about;

public class AboutJianyiFragment extends AboutBaseFragment {

	@Override
	public String getTitle() {
		return "\u5efa\u8bae\u4e0e\u610f\u89c1";
	}

	@Override
	protected String getType() {
		return "3";
	}

}

/*
 * Checks where the app goes on launch. On a first run it shows the four-page guide, which, once
 * finished from its last page, clears the first-start flag and leads to the start page with its
 * login layout and a filled area table. For a signed-in user, the stored registration stage
 * chooses the screen: stage "2" opens the birthplace step, and stage "4" finishes the launch
 * activity and opens MainActivity.
 */
package tv.galsalia.saonian.module.startpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.dbtools.DBAreaTools;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.user.ui.register.RegisterBirthPlaceFragment;
import tv.galsalia.saonian.sharedata.ShareData;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class StartJobTest extends AppTestCase {

	@Test
	public void firstRunShowsTheGuideThenTheStartPage() {
		launch();
		Activity guide = startNext();
		assertTrue(guide instanceof SDActivity);
		ViewPager pages = guide.findViewById(R.id.vp_guide_pages);
		assertEquals(4, pages.getAdapter().getCount());
		// Jumps to the last page without animation; idle lays it out so its children can be
		// clicked.
		pages.setCurrentItem(3, false);
		idle();
		// Clicks each laid-out page that has a click listener, which is how the guide is finished
		// here.
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).hasOnClickListeners()) {
				pages.getChildAt(i).performClick();
			}
		}
		assertFalse(new ShareData(guide).getFirstStart());

		Activity again = startNext();
		assertTrue(again instanceof StartPageActivity);
		assertEquals(View.VISIBLE, again.findViewById(R.id.l_login).getVisibility());
		assertTrue(texts(again).contains("登录"));
		DBAreaTools areas = DBAreaTools.getInstance(again);
		// The area table fills asynchronously, so this waits until at least one province exists.
		waitUntil("the area table", () -> areas.getProvinceList().size() > 0);
		String beijing = areas.getProvinceList().get(0).getCode();
		// The first province must also have cities, so both levels of the table are filled.
		assertFalse(areas.getCityList(beijing).isEmpty());
	}

	@Test
	public void aLoggedInUserIsRoutedByTheRegistrationStage() {
		signIn("13800000001", "张三", false);
		UserDataUtils ud = new UserDataUtils(RuntimeEnvironment.getApplication());
		// Stage "2" must open a screen holding RegisterBirthPlaceFragment.
		ud.savePersonalDataStage("2");
		launch();
		Activity step = startNext();
		assertTrue(fragment(step, RegisterBirthPlaceFragment.class) != null);

		ud.savePersonalDataStage("4");
		Activity main = launch();
		// With stage "4" the launch activity finishes at once and MainActivity is the next one
		// started.
		assertTrue(main.isFinishing());
		assertTrue(startNext() instanceof MainActivity);
	}
}

/*
 * Entry screen that branches on the stored first-start flag. On a first start it opens the guide
 * fragment and backs out. Otherwise it shows the main layout, hosts StartPageFragment with the
 * launching intent's extras, and initializes area data.
 */
package tv.galsalia.saonian.module.startpage;

import android.os.Build;
import android.os.Bundle;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseActivity;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.dbtools.DBAreaTools;
import tv.galsalia.saonian.sharedata.ShareData;

public class StartPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ShareData data = new ShareData(this);
        if (data.getFirstStart()) {
            SDActivity.startActivity(this, null, GuidePagesFragment.class.getName(), false);
            // Backs out of this activity so the guide replaces it; the guide later reopens this
            // activity once the flag is false.
            onBackPressed();
        } else {
            setContentView(R.layout.main_layout);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                (findViewById(R.id.main_layout_root)).setFitsSystemWindows(false);
            }
            setStatusBarColor("#00ffffff");
            StartPageFragment fragment = new StartPageFragment();
            fragment.setArguments(getIntent().getExtras());
            // State loss is allowed so the fragment is still added if the activity has already
            // saved its state.
            getSupportFragmentManager().beginTransaction().add(R.id.main_layout_root, fragment).commitAllowingStateLoss();
            DBAreaTools.getInstance(this).initData();
        }
    }
}

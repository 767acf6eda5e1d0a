/*
 * Shows four full-screen guide images in a swipeable pager, and tapping the last image ends the
 * guide. onCreateView finds the pager, and onActivityCreated sets the status bar color and then
 * calls init. init fills list_img before attaching the adapter, because the adapter reads its page
 * count and images from that list. The tap on the last page clears the stored first-start flag,
 * opens StartPageActivity and leaves this screen.
 */
package tv.galsalia.saonian.module.startpage;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsalia.SDK.utils.JumpActivityHelper;

import java.util.ArrayList;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.sharedata.ShareData;

/**
 * 引导页
 */
public class GuidePagesFragment extends BaseFragment {
    private ViewPager vp_guide_pages;
    /**
     * Drawable resource ids, one per page, in display order.
     */
    private ArrayList<Integer> list_img = new ArrayList<>();

    @Override
    public String getTitle() {
        return "引导页";//NON-NLS
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_pages, null);
        vp_guide_pages = (ViewPager) view.findViewById(R.id.vp_guide_pages);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setStatusBarColor(0xffffff);//NON-NLS
        init();
    }

    private void init() {
        list_img.add(R.drawable.guide_pages1);
        list_img.add(R.drawable.guide_pages2);
        list_img.add(R.drawable.guide_pages3);
        list_img.add(R.drawable.guide_pages4);
        // The adapter is attached only after the list is filled, so getCount already returns 4 on
        // the pager's first layout.
        vp_guide_pages.setAdapter(new PagesAdapter());
    }

    class PagesAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so comparing by
            // identity is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return list_img.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem added to the container.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(iv);
            iv.setImageResource(list_img.get(position));
            // Only the final page gets a click handler; with four images that is position 3.
            if (position == getCount() - 1) {
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving false makes StartPageActivity skip the guide on later starts. It
                        // then opens the normal start screen and backs out of this one.
                        new ShareData(getContext()).saveFirstStart(false);
                        JumpActivityHelper.jump(getActivity(), StartPageActivity.class);
                        onBackPressed();
                    }
                });
            }
            return iv;
        }
    }
}

/*
 * Shows one image from a URL in a full-screen, zoomable photo view and closes on any tap, whether
 * the tap lands on the photo or outside it. The URL travels in the fragment's arguments under
 * "url". show sets it there, and onActivityCreated reads it back before the image loader starts
 * loading into the view.
 */
package tv.galsalia.saonian.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.ImageLoaderUtil;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseDialogFragment;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageShowDialog extends BaseDialogFragment implements PhotoViewAttacher.OnPhotoTapListener {
    private PhotoView imageView;
    private String url_img;

    @Override
    public void onStart() {
        super.onStart();
        // MATCH_PARENT on both axes is applied in onStart, when the dialog window exists, so the
        // photo view can fill the screen.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setDialogNoTitle();
        View view = inflater.inflate(R.layout.dialog_image_show, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Reading the URL from the arguments rather than from a field keeps it available if the
        // fragment is recreated.
        url_img = getArguments().getString("url");
        imageView = (PhotoView) getView().findViewById(R.id.dialog_image_show_iv);
        imageView.setOnPhotoTapListener(this);
        imageView.setOnViewTapListener((v, x, y) -> onOutsidePhotoTap()); // 1.2.4 reports taps outside the photo here
        ImageLoader.getInstance().displayImage(url_img, imageView, ImageLoaderUtil.getDisplayImageOptions(true));
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        dismissAllowingStateLoss();
    }

    /**
     * Public so the view-tap lambda can forward to it; it closes the dialog exactly as a tap on
     * the photo does.
     */
    public void onOutsidePhotoTap() {
        dismissAllowingStateLoss();
    }

    public static ImageShowDialog show(FragmentManager fm, String url, String tag) {
        ImageShowDialog dialog = new ImageShowDialog();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        dialog.setArguments(bundle);
        dialog.show(fm, tag);
        return dialog;
    }
}

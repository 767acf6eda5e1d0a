/*
 * Shows the two direct-verification choices and turns each tap into an OnAuthChangeEvent posted on
 * the default EventBus, which the host AuthenticateFragment handles by swapping its child pages.
 * The email choice posts at once. The photo choice first asks the server for the user's
 * photo-verification state, using the UUID read in onActivityCreated. It then posts either the
 * photo-finished page, carrying the stored image path, or the photo upload page. Every event names
 * this fragment as the one to remove, so the host drops it in the same transaction that shows the
 * next page.
 */
package tv.galsalia.saonian.module.user.ui.authenticate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.eventbus.OnAuthChangeEvent;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;

/**
 * <p>Description : 其他认证类型 显示（邮箱和照片）</p>
 */
public class AuthOtherFragment extends BaseFragment implements View.OnClickListener {
    private View v_email;
    private View v_photo;

    /**
     * Read from UserDataUtils in onActivityCreated and sent unchanged with each photo-state
     * request, so it reflects the user stored when the page was created.
     */
    private String uuid;

    @Override
    public String getTitle() {
        return "直接认证";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.authenticate_other, null);
        v_email = view.findViewById(R.id.tv_email);
        v_photo = view.findViewById(R.id.tv_photo);
        v_email.setOnClickListener(this);
        v_photo.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        uuid = new UserDataUtils(getContext()).getUUID();
    }


    /**
     * Only the photo choice needs a round trip, because the server's state decides which photo
     * page comes next.
     */
    private void getAuthPhoto() {
        UserApi.getInstance(getContext()).getPhotoAuth(this, uuid, new TVHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadding(R.string.getdata_loadding, false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                // When isSuccess rejects the response, neither an event nor a toast is produced,
                // so the user stays on this page.
                if (isSuccess(responseString)) {
                    try {
                        JSONObject object = new JSONObject(responseString).getJSONObject("data");
                        String photo = object.optString("photo1");
                        String state_code = object.optString("state_code");
                        // Both "0" and "1" count as a photo already on file. For example,
                        // state_code "1" with photo1 set to an image path opens the finished page
                        // with that path. Any other value, including "" when the key is absent
                        // (optString), opens the upload page with no arguments.
                        if (state_code.equals("0") || state_code.equals("1")) {
                            // success
                            Bundle args = new Bundle();
                            args.putString("path_img", photo);
                            EventBus.getDefault().post(new OnAuthChangeEvent(AuthenticateFragment.TagsTab.tags_auth_photo_finish, args, AuthOtherFragment.this));
                        } else {
                            // failure
                            EventBus.getDefault().post(new OnAuthChangeEvent(AuthenticateFragment.TagsTab.tags_auth_photo, null, AuthOtherFragment.this));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors go through the failure callback so the user still gets the
                        // fallback toast.
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    }
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, "获取照片认证信息失败"));
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Reference comparison is enough because this listener is attached only to these two views
        // in onCreateView.
        if (view == v_email) {
            EventBus.getDefault().post(new OnAuthChangeEvent(AuthenticateFragment.TagsTab.tags_auth_email, null, this));
        } else if (view == v_photo) {
            getAuthPhoto();
        }
    }
}

/*
 * Shows the recommendation screen: two child list pages that share one container and are switched
 * by a radio group, plus an image overlay toggled from the header's right button. On activity
 * creation, init attaches or reuses the two list fragments and loads the image, headView wires the
 * header button, and getData fetches the list from the server. The response's "yes" array goes to
 * the first tab and its "no" array to the second, so init must run before getData, because the
 * response handler writes into both fragment fields.
 */
package tv.galsalia.saonian.module.recommend;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.ShareData;

/**
 * The fragment listens both for tab changes on rg_tab and for clicks on the header button and on
 * the v_code overlay.
 */
public class RecommendFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {

    private RadioGroup rg_tab;

    /**
     * The fragment for the first tab, which receives the "yes" array; fragment_tab2 receives the
     * "no" array. Both are set in init.
     */
    private RecommendListFragment fragment_tab1;
    private RecommendListFragment fragment_tab2;

    /**
     * iv_code holds the image loaded from the ShareData value, and v_code is the overlay whose
     * visibility onClick toggles.
     */
    private ImageView iv_code;
    private View v_code;

    @Override
    public String getTitle() {
        return "我的推荐";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout with a null parent, so the root's layout params from XML are not
        // applied against a container.
        View view = inflater.inflate(R.layout.recommend, null);

        iv_code = (ImageView)view.findViewById(R.id.iv_code);
        v_code = view.findViewById(R.id.v_code);
        v_code.setOnClickListener(this);
        rg_tab = (RadioGroup)view.findViewById(R.id.rg_recommend);
        rg_tab.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        headView();

        getData();
    }

    /**
     * Looks up existing child fragments by tag first, so a recreated screen reuses the fragments
     * the manager kept instead of stacking new copies. If either one is missing, both are created
     * and added to the same frame, with tab 2 hidden and tab 1 shown to match the default tab.
     */
    private void init(){
        fragment_tab1 = (RecommendListFragment) getFragmentManager().findFragmentByTag("recommend_tab1");
        fragment_tab2 = (RecommendListFragment) getFragmentManager().findFragmentByTag("recommend_tab2");
        if(fragment_tab1 == null || fragment_tab2 == null){
            fragment_tab1 = new RecommendListFragment();
            fragment_tab2 = new RecommendListFragment();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.frame_recommend, fragment_tab1, "recommend_tab1")
                    .add(R.id.frame_recommend, fragment_tab2, "recommend_tab2")
                    .hide(fragment_tab2)
                    .show(fragment_tab1)

                    .commitAllowingStateLoss();
        }

        // Displays the image at the URL stored in ShareData, using def_img as the placeholder.
        ShareData shareData = new ShareData(getContext());

        ImageLoader.getInstance()
                .displayImage(shareData.getWxPublicCode(), iv_code, getDisplayImageOptions(true, R.drawable.def_img));
    }

    /**
     * Turns the header's right button into the icon that opens and closes the image overlay.
     */
    private void headView(){
        getHeadView().getButtonRight().setVisibility(View.VISIBLE);
        getHeadView().getButtonRight().setCompoundDrawablesWithIntrinsicBounds(R.drawable.recommend_icon_head_right, 0, 0, 0);
        getHeadView().getButtonRight().setOnClickListener(this);
    }

    /**
     * onStart shows a loading indicator and onFinish removes it after a 200 delay. A response is
     * parsed only when isSuccess accepts it; otherwise it goes to onFailureDecrypt, which shows a
     * toast with the server's message or a default text.
     */
    private void getData(){
        UserApi.getInstance(getActivity()).getRecommendList(this, new TVHttpResponseHandler(){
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
                if(isSuccess(responseString)){
                    try {
                        // Expects the shape {"data":{"recommend_list":{"yes":[...],"no":[...]}}}.
                        // A missing key throws JSONException, which is routed to the failure
                        // toast.
                        JSONObject obj = new JSONObject(responseString).getJSONObject("data")
                                .getJSONObject("recommend_list");

                        fragment_tab1.updateList(parseList(obj.getJSONArray("yes")));

                        fragment_tab2.updateList(parseList(obj.getJSONArray("no")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    }
                }else {
                    onFailureDecrypt(statusCode, headers, responseString, null);
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, "获取数据失败"));
            }
        });
    }

    /**
     * Copies each element into a map with the keys id, uuid, name, avatar and is_winning.
     * optString yields "" for a key the item lacks, so every map has all five keys; for example, a
     * two-element array gives two such maps. An empty array gives an empty list.
     */
    private ArrayList<HashMap<String, String>> parseList(JSONArray array) throws JSONException {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for(int i=0;i<array.length();i++){
            JSONObject item = array.getJSONObject(i);
            HashMap<String, String> map = new HashMap<>();
            map.put("id", item.optString("id"));
            map.put("uuid", item.optString("uuid"));
            map.put("name", item.optString("name"));
            map.put("avatar", item.optString("avatar"));
            map.put("is_winning", item.optString("is_winning"));

            list.add(map);
        }

        return list;
    }

    @Override
    public void onClick(View v) {
        // The header button toggles the overlay, while a tap on the overlay itself only closes it.
        if(v == getHeadView().getButtonRight()){
            if(v_code.getVisibility()==View.VISIBLE){
                v_code.setVisibility(View.GONE);
            }else {
                v_code.setVisibility(View.VISIBLE);
            }
        }else if(v == v_code){
            v_code.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checking rb_tab1 shows the first list and hides the second, and rb_tab2 does the
        // reverse. Any other id commits an empty transaction.
        if(group==rg_tab){
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            switch (checkedId){
                case R.id.rb_tab1:
                    ft.show(fragment_tab1)
                            .hide(fragment_tab2);
                    break;
                case R.id.rb_tab2:
                    ft.show(fragment_tab2)
                            .hide(fragment_tab1);
                    break;
            }
            ft.commitAllowingStateLoss();
        }
    }
}

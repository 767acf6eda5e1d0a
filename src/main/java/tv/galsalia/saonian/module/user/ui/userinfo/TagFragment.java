/*
 * Shows the user's tags as coloured chips in a flow layout and lets the user add a custom one.
 * Once the activity is created, the adapter and colour palette are set up and the tag list is
 * fetched. The response's data.tags_list is flattened into list, and each tag gets a random colour
 * in list_color, which the adapter reads by the same position. The add button opens
 * EditSpinnerDialog with hot-tag suggestions, fetched once and then cached. The text the dialog
 * returns through onTextCallback is posted by addTags and appended locally on success.
 */
package tv.galsalia.saonian.module.user.ui.userinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.exception.SDException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.module.bean.TagList;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.view.EditSpinnerDialog;
import tv.galsalia.saonian.view.tagview.FlowTagLayout;

/**
 * 我的标签
 *
 */
public class TagFragment extends BaseFragment implements View.OnClickListener, EditSpinnerDialog.onEditCallbackListener {
    @Override
    public String getTitle() {
        return "我的标签";
    }

    private FlowTagLayout tagLayout;
    private ImageButton ibtn_add;
    private TagAdapter adapter;
    /**
     * Tag texts read by the adapter; cleared and rebuilt on each fetch, appended to on a
     * successful add.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Background colour per position; getView calls list_color.get(position), so this must hold at
     * least as many entries as list, or rendering throws IndexOutOfBoundsException.
     */
    private ArrayList<Integer> list_color = new ArrayList<>();
    /**
     * Palette filled in init from R.array.tags_color; every random colour is drawn from it.
     */
    private int[] tag_bg_colors;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_tag, null);

        tagLayout = (FlowTagLayout) view.findViewById(R.id.tag);
        ibtn_add = (ImageButton) view.findViewById(R.id.ibtn_add);
        ibtn_add.setOnClickListener(this);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init runs first so the adapter and palette already exist when the tag response handler
        // uses them.
        init();
        getTags();
    }

    private void init() {
        adapter = new TagAdapter();
        tagLayout.setAdapter(adapter);

        // The palette must be non-empty, because Random.nextInt(0) throws
        // IllegalArgumentException.
        tag_bg_colors = getResources().getIntArray(R.array.tags_color);
    }

    class TagAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; a new row is inflated only when none is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_tag_item, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
            tv.setText((String) getItem(position));
            // Colour is looked up by the same position as the text, which relies on the two lists
            // staying aligned.
            tv.setBackgroundColor(list_color.get(position));

            return convertView;
        }

    }

    private void getTags() {
        UserApi.getInstance(getContext()).getTags(this, new TVHttpResponseHandler() {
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
                if (isSuccess(responseString)) {
                    try {
                        // Expects a body shaped like {"data":{"tags_list":[...]}}; a missing key
                        // throws JSONException, which goes to the catch below.
                        JSONArray array = new JSONObject(responseString).getJSONObject("data").getJSONArray("tags_list");
                        ArrayList<TagList> list_tags = (ArrayList<TagList>) GsonUtil.fromJson(array.toString(), new TypeToken<ArrayList<TagList>>() {
                        }.getType());

                        // Flattens the groups into one list: for example, groups with ["a","b"],
                        // null and ["c"] give [a, b, c], and null or empty arrays are skipped.
                        list.clear();
                        for (TagList tagList : list_tags) {
                            String[] tag_list = tagList.getTag_list();
                            if (tag_list != null && tag_list.length > 0) {
                                list.addAll(Arrays.asList(tag_list));
                            }
                        }

                        // 随机给标签配置一个颜色
                        Random random = new Random();
                        for (int i = 0; i < list.size(); i++) {
                            // Each draw is independent, so neighbouring tags may share a colour;
                            // with a four-colour palette, nextInt(4) picks an index from 0 to 3.
                            list_color.add(tag_bg_colors[random.nextInt(tag_bg_colors.length)]);
                        }

                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures take the same toast path as transport failures.
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    } catch (SDException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    }
                } else {
                    showToast(getErrorMsg(responseString, "获取标签失败"));
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, "获取标签失败"));
            }
        });
    }

    private void getHotTags() {
        // tags_hot is set only after a successful fetch, so later clicks open the dialog at once
        // without another request.
        if (tags_hot != null) {// 直接用
            spinnerDialog = EditSpinnerDialog.show(getFragmentManager(), "新标签", "我的新标签", tags_hot, this);
        } else {// 还没有获取过，获取一次
            UserApi.getInstance(getContext()).getHotTags(this, new TVHttpResponseHandler() {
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
                    if (isSuccess(responseString)) {
                        try {
                            JSONArray array = new JSONObject(responseString).getJSONObject("data").getJSONArray("hot_tag_list");
                            tags_hot = new String[array.length()];
                            for (int i = 0; i < array.length(); i++) {
                                // optString converts each element to a string instead of throwing
                                // on a non-string value.
                                tags_hot[i] = array.optString(i);
                            }

                            spinnerDialog = EditSpinnerDialog.show(getFragmentManager(), "新标签", "我的新标签", tags_hot, TagFragment.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailureDecrypt(statusCode, headers, responseString, e);
                        }

                    } else {
                        // A non-success reply is handled like a failure, so the dialog still
                        // opens.
                        onFailureDecrypt(statusCode, headers, responseString, null);
                    }
                }

                @Override
                public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    showToast(getErrorMsg(responseString, "获取热门标签失败"));
                    // The dialog opens with no suggestions so a tag can still be typed; tags_hot
                    // stays null, so the next click tries the fetch again.
                    spinnerDialog = EditSpinnerDialog.show(getFragmentManager(), "新标签", "我的新标签", new String[]{}, TagFragment.this);
                }
            });
        }
    }

    private void addTags(final String tags) {
        // Empty input is rejected locally before any request is made.
        if (StringUtil.isEmpty(tags)) {
            showToast("标签不能为空");
            return;
        }

        UserApi.getInstance(getContext()).addTags(this, tags, new TVHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadding(R.string.upload_data_loadding, false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    showToast("添加自定义标签成功");
                    // The new tag is appended locally rather than refetching, and a colour is
                    // added in the same step to keep both lists the same length.
                    list.add(tags);

                    Random random = new Random();
                    list_color.add(tag_bg_colors[random.nextInt(tag_bg_colors.length)]);
                    adapter.notifyDataSetChanged();
                    // spinnerDialog was assigned in getHotTags before the dialog could return
                    // text; it is dismissed only on success, so a failed add leaves it open for a
                    // retry.
                    spinnerDialog.dismissAllowingStateLoss();
                } else {
                    showToast("添加自定义标签失败");
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("添加自定义标签失败");
            }
        });
    }

    private EditSpinnerDialog spinnerDialog;
    /**
     * Hot-tag suggestions cached across clicks; null means not fetched yet or the last fetch
     * failed.
     */
    private String[] tags_hot;

    @Override
    public void onClick(View v) {
        if (v == ibtn_add) {
            getHotTags();
        }
    }

    @Override
    public void onTextCallback(String text) {
        // Text entered in the dialog goes straight to addTags, which checks it for emptiness.
        addTags(text);
    }
}

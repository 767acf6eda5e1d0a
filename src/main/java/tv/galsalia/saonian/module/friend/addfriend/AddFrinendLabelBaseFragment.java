/*
 * Builds a tag-based friend search screen in which eight groups of selectable labels are loaded
 * from the server, checked labels are sent as a search query, and matching users fill a list
 * below. onCreateView binds the views, onActivityCreated builds the adapters and then requests the
 * tag groups, and the response replaces each group's label list and refreshes its adapter. The
 * label lists, `tags` and `list_user` are fields that a subclass reads, so each request callback
 * swaps in new lists rather than editing the shared ones in place. A custom-tag entry opens a
 * dialog seeded with cached hot tags, and the entered text comes back through onTextCallback.
 */
package tv.galsalia.saonian.module.friend.addfriend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.galsalia.SDK.pulltorefresh.PullToRefreshBase;
import com.galsalia.SDK.pulltorefresh.PullToRefreshListView;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.exception.SDException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.module.bean.TagList;
import tv.galsalia.saonian.module.bean.UserList;
import tv.galsalia.saonian.module.friend.adapter.LabelAdapter;
import tv.galsalia.saonian.module.friend.adapter.SearchFriendAdapter;
import tv.galsalia.saonian.module.friend.bean.Label;
import tv.galsalia.saonian.net.FriendApi;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.view.EditSpinnerDialog;
import tv.galsalia.saonian.view.tagview.FlowTagLayout;

/**
 * Abstract base for label-driven friend search; subclasses add their own actions by reading `tags`
 * and `list_user` and by handling clicks on the protected buttons after calling super.onClick.
 */
public abstract class AddFrinendLabelBaseFragment extends BaseFragment implements View.OnClickListener, EditSpinnerDialog.onEditCallbackListener {

    /**
     * Protected so a subclass can compare them against the clicked view in its own onClick; the
     * base class only registers this fragment as their listener.
     */
    protected Button btn_add_friend, btn_group_chat, btn_enter_friend;

    private FlowTagLayout tag_school, tag_birth_place, tag_name, tag_birth_day, tag_xinzuo, tag_shuxiang,
            tag_sex, tag_zidingyi;
    private Button btn_hide_switch, btn_search;

    /**
     * Container of the add-friend and group-chat action buttons; the base never changes its
     * visibility, leaving that to the subclass.
     */
    protected View v_add_friend;

    private LabelAdapter adapter_school, adapter_birth_place, adapter_name, adapter_birth_day, adapter_xinzuo,
            adapter_shuxiang, adapter_sex, adapter_zidingyi;

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private SearchFriendAdapter adapter;

    /**
     * Panel holding the tag groups; the hide button toggles it, and a successful search hides it
     * so the result list is visible.
     */
    private View v_switch;

    private EditSpinnerDialog spinnerDialog;

    /**
     * Label lists for the eight groups; getTags replaces each field with a new list, so code that
     * reads them must go through the field rather than keep an old reference.
     */
    private ArrayList<Label> list_school = new ArrayList<Label>();
    private ArrayList<Label> list_birth_place = new ArrayList<Label>();
    private ArrayList<Label> list_name = new ArrayList<Label>();
    private ArrayList<Label> list_birth_day = new ArrayList<Label>();
    private ArrayList<Label> list_xinzuo = new ArrayList<Label>();
    private ArrayList<Label> list_shuxiang = new ArrayList<Label>();
    private ArrayList<Label> list_sex = new ArrayList<Label>();
    private ArrayList<Label> list_zidingyi = new ArrayList<Label>();

    /**
     * Tag names of the last search attempt, rebuilt on every search tap even when none are checked
     * or the request later fails.
     */
    protected List<String> tags;
    /**
     * Current search results; a successful search assigns a new list here, and subclasses scan it
     * for users whose checked flag is set.
     */
    protected ArrayList<UserList> list_user = new ArrayList<UserList>();

    /**
     * Hot-tag suggestions cached after the first successful fetch; null means not fetched yet or
     * every fetch so far has failed.
     */
    private String[] tags_hot;

    @Override
    public String getTitle() {
        return "标签加好友";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the fragment's container contributes no layout
        // parameters to the root view.
        View view = inflater.inflate(R.layout.add_friend_label, null);

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_listview);
        listView = refreshListView.getRefreshableView();

        tag_school = (FlowTagLayout) view.findViewById(R.id.tag_school);
        tag_birth_place = (FlowTagLayout) view.findViewById(R.id.tag_birth_place);
        tag_name = (FlowTagLayout) view.findViewById(R.id.tag_name);
        tag_birth_day = (FlowTagLayout) view.findViewById(R.id.tag_birth_day);
        tag_xinzuo = (FlowTagLayout) view.findViewById(R.id.tag_xinzuo);
        tag_shuxiang = (FlowTagLayout) view.findViewById(R.id.tag_shuxiang);
        tag_sex = (FlowTagLayout) view.findViewById(R.id.tag_xinbie);
        tag_zidingyi = (FlowTagLayout) view.findViewById(R.id.tag_zidingyi);
        btn_hide_switch = (Button) view.findViewById(R.id.btn_switch);
        btn_search = (Button) view.findViewById(R.id.btn_search);

        v_switch = view.findViewById(R.id.l_add_friend_label);
        btn_add_friend = (Button) view.findViewById(R.id.btn_add_friend);
        btn_group_chat = (Button) view.findViewById(R.id.btn_group_chat);
        btn_enter_friend = (Button) view.findViewById(R.id.btn_enter_friend);
        v_add_friend = view.findViewById(R.id.l_add_friend);

        btn_hide_switch.setOnClickListener(this);
        btn_search.setOnClickListener(this);

        btn_add_friend.setOnClickListener(this);
        btn_group_chat.setOnClickListener(this);
        btn_group_chat.setOnClickListener(this);
        btn_enter_friend.setOnClickListener(this);

        return view;
    }

    /**
     * init must run before getTags, because the tag response calls notifyDataSetChanged on the
     * adapters that init creates.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();
        getTags();
    }

    /**
     * Wires one LabelAdapter to each FlowTagLayout using the current field lists, and sets up the
     * result list; these are the lists that getTags later replaces.
     */
    private void init() {
        adapter_school = new LabelAdapter(getContext(), list_school);
        adapter_birth_place = new LabelAdapter(getContext(), list_birth_place);
        adapter_name = new LabelAdapter(getContext(), list_name);
        adapter_birth_day = new LabelAdapter(getContext(), list_birth_day);
        adapter_xinzuo = new LabelAdapter(getContext(), list_xinzuo);
        adapter_shuxiang = new LabelAdapter(getContext(), list_shuxiang);
        adapter_sex = new LabelAdapter(getContext(), list_sex);
        adapter_zidingyi = new LabelAdapter(getContext(), list_zidingyi);

        tag_school.setAdapter(adapter_school);
        tag_birth_place.setAdapter(adapter_birth_place);
        tag_name.setAdapter(adapter_name);
        tag_birth_day.setAdapter(adapter_birth_day);
        tag_xinzuo.setAdapter(adapter_xinzuo);
        tag_shuxiang.setAdapter(adapter_shuxiang);
        tag_sex.setAdapter(adapter_sex);
        tag_zidingyi.setAdapter(adapter_zidingyi);

        // The custom-tag adapter reports taps on its add entry here, which opens the new-tag
        // dialog through getHotTags.
        adapter_zidingyi.setAddLableListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHotTags();
            }
        });

        adapter = new SearchFriendAdapter(getContext(), list_user);

        // Pull-to-refresh is switched off, so the widget behaves as a plain list for the search
        // results.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setAdapter(adapter);
    }

    /**
     * Gathers checked label names from all eight groups in a fixed order, from school through
     * custom. For example, one checked school label and two checked custom labels give a
     * three-element `tags`. An empty selection only shows a toast and sends no request.
     */
    private void searchFriendWithTags() {
        tags = new ArrayList<String>();
        checkTags(tags, list_school);
        checkTags(tags, list_birth_place);
        checkTags(tags, list_name);
        checkTags(tags, list_birth_day);
        checkTags(tags, list_xinzuo);
        checkTags(tags, list_shuxiang);
        checkTags(tags, list_sex);
        checkTags(tags, list_zidingyi);

        if (tags.size() == 0) {
            showToast("请选择搜索标签");
        } else {
            FriendApi.getInstance(getContext()).searchFriendWithTags(this, tags, new TVHttpResponseHandler() {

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
                    // isSuccess is checked first; a non-success body and any parse error both end
                    // in onFailureDecrypt, which shows the server message or the fallback text.
                    if (isSuccess(responseString)) {
                        try {
                            JSONObject obj = new JSONObject(responseString);
                            JSONObject data = obj.getJSONObject("data");

                            JSONArray array_user = data.getJSONArray("user_list");

                            // Assigns a new list instead of filling the old one, so `list_user`
                            // and the adapter's data are kept in step by the notifyDataSetChanged
                            // call that follows.
                            list_user = (ArrayList<UserList>) GsonUtil.fromJson(array_user.toString(), new TypeToken<ArrayList<UserList>>() {
                            }.getType());

                            adapter.notifyDataSetChanged(list_user);
                            // Scrolls back to the first result so a new search does not keep the
                            // position of the previous results.
                            listView.setSelection(0);

                            v_switch.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailureDecrypt(statusCode, headers, responseString, e);
                        } catch (SDException e) {
                            e.printStackTrace();
                            onFailureDecrypt(statusCode, headers, responseString, e);
                        }
                    } else {
                        onFailureDecrypt(statusCode, headers, responseString, null);
                    }
                }

                @Override
                public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    showToast(getErrorMsg(responseString, "查找用户失败"));
                }
            });
        }
    }

    /**
     * Appends to the caller's list in place; header and add entries are treated like any other
     * label, so only their check flag decides whether they are included.
     */
    private void checkTags(List<String> tags, ArrayList<Label> list) {
        for (Label label : list) {
            if (label.isCheck()) {
                tags.add(label.getName());
            }
        }
    }

    /**
     * Opens the new-tag dialog with hot tags as suggestions and fetches those tags only while the
     * cache is empty. On a failed fetch the dialog still opens, with no suggestions, and the cache
     * stays null, so the next tap tries again.
     */
    private void getHotTags() {
        if (tags_hot == null) {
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
                            JSONObject obj = new JSONObject(responseString);
                            JSONObject data = obj.getJSONObject("data");

                            JSONArray array_tags = data.getJSONArray("hot_tag_list");
                            // Array is sized from the response, and optString gives an empty
                            // string for an element that is not a string, so every slot is filled.
                            tags_hot = new String[array_tags.length()];
                            for (int i = 0; i < array_tags.length(); i++) {
                                tags_hot[i] = array_tags.optString(i);
                            }

                            // The fragment itself is passed as the callback, so the entered text
                            // returns through onTextCallback; the dialog is kept in a field so
                            // that method can dismiss it.
                            spinnerDialog = EditSpinnerDialog.show(getFragmentManager(), "新标签", "我的新标签", tags_hot, AddFrinendLabelBaseFragment.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailureDecrypt(statusCode, headers, responseString, e);
                        }
                    } else {
                        onFailureDecrypt(statusCode, headers, responseString, null);
                    }
                }

                @Override
                public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    showToast(getErrorMsg(responseString, "获取热门标签失败"));
                    spinnerDialog = EditSpinnerDialog.show(getFragmentManager(), "新标签", "我的新标签", new String[]{}, AddFrinendLabelBaseFragment.this);
                }
            });
        } else {
            spinnerDialog = EditSpinnerDialog.show(getFragmentManager(), "新标签", "我的新标签", tags_hot, AddFrinendLabelBaseFragment.this);
        }
    }

    /**
     * Loads the tag groups once per activity creation; the groups are matched by position in
     * `tags_list`, not by name, so server order decides which group fills which layout.
     */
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
                        JSONObject obj = new JSONObject(responseString);
                        JSONObject data = obj.getJSONObject("data");
                        JSONArray array = data.getJSONArray("tags_list");
                        ArrayList<TagList> list_tags = (ArrayList<TagList>) GsonUtil.fromJson(array.toString(), new TypeToken<ArrayList<TagList>>() {
                        }.getType());

                        // Index 0 to 7 maps to school, birthplace, name, birthday, constellation,
                        // zodiac animal, sex and custom; a short server list leaves later groups
                        // with only a fallback header.
                        list_school = passLabel(list_tags, 0, "学籍:");
                        list_birth_place = passLabel(list_tags, 1, "籍贯:");
                        list_name = passLabel(list_tags, 2, "姓名:");
                        list_birth_day = passLabel(list_tags, 3, "生日:");
                        list_xinzuo = passLabel(list_tags, 4, "星座:");
                        list_shuxiang = passLabel(list_tags, 5, "属相:");
                        list_sex = passLabel(list_tags, 6, "性别:");
                        list_zidingyi = passLabel(list_tags, 7, "自定义:");

                        // trailing "add label" entry of the custom tag group
                        list_zidingyi.add(new Label(3, "", false));

                        // Each adapter is handed the new list, because the fields now point to
                        // lists different from those the adapters were built with.
                        adapter_school.notifyDataSetChanged(list_school);
                        adapter_birth_place.notifyDataSetChanged(list_birth_place);
                        adapter_name.notifyDataSetChanged(list_name);
                        adapter_birth_day.notifyDataSetChanged(list_birth_day);
                        adapter_xinzuo.notifyDataSetChanged(list_xinzuo);
                        adapter_shuxiang.notifyDataSetChanged(list_shuxiang);
                        adapter_sex.notifyDataSetChanged(list_sex);
                        adapter_zidingyi.notifyDataSetChanged(list_zidingyi);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    } catch (SDException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    }
                } else {
                    // Unlike the parse-error path, a non-success body shows the toast directly
                    // here rather than going through onFailureDecrypt; the message is the same.
                    showToast(getErrorMsg(responseString, "获取标签失败"));
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, "获取标签失败"));
            }
        });
    }

    /**
     * Turns one server tag group into display labels: a type-1 header from the group's type name
     * plus a colon, then type-2 entries, first from `tag_list` and then from `pairing_list`, all
     * unchecked. For example, a group with two tags and one pairing yields four labels. If the
     * server list has no entry at `index`, only a header with the given fallback title is
     * returned.
     */
    private ArrayList<Label> passLabel(ArrayList<TagList> list_tags, int index, String title) {
        ArrayList<Label> list = new ArrayList<Label>();

        if (list_tags.size() > index) {
            TagList tag = list_tags.get(index);
            Label label = new Label(1, tag.getType_name() + ":", false);
            list.add(label);

            String[] tags = tag.getTag_list();
            for (String tmp : tags) {
                list.add(new Label(2, tmp, false));
            }

            tags = tag.getPairing_list();
            for (String tmp : tags) {
                list.add(new Label(2, tmp, false));
            }
        } else {
            list.add(new Label(1, title, false));
        }

        return list;
    }

    /**
     * Handles only the panel toggle and the search button; subclasses call this first and then
     * check their own buttons.
     */
    @Override
    public void onClick(View v) {
        if (v == btn_hide_switch) {
            if (v_switch.getVisibility() == View.VISIBLE) {
                v_switch.setVisibility(View.GONE);
            } else {
                v_switch.setVisibility(View.VISIBLE);
            }
        } else if (v == btn_search) {
            searchFriendWithTags();
        }
    }

    /**
     * Blank input keeps the dialog open and shows a toast. Otherwise the new label is added as
     * already checked, so the next search includes it.
     */
    @Override
    public void onTextCallback(String text) {
        if (StringUtil.isNotEmpty(text)) {
            spinnerDialog.dismissAllowingStateLoss();

            // Inserts just before the last element, which is expected to be the add entry that
            // getTags appends. For example, with [header, "a", add] of size 3, the label goes in
            // at index 2, giving [header, "a", new, add].
            list_zidingyi.add(list_zidingyi.size() - 1, new Label(2, text, true));
            adapter_zidingyi.notifyDataSetChanged(list_zidingyi);
        } else {
            showToast("标签不能为空");
        }
    }
}

/*
 * Displays a list of recommendation entries in a grid. The parent fragment pushes data in through
 * updateList, which may arrive before or after the grid's adapter exists.
 */
package tv.galsalia.saonian.module.recommend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;

public class RecommendListFragment extends BaseFragment{

    private GridView gv;

    /**
     * Starts as an empty list so that init can build the adapter even if no data has come in yet.
     */
    private ArrayList<HashMap<String, String>> list_friend = new ArrayList<>();
    private RecommendAdapter adapter;

    @Override
    public String getTitle() {
        return "我的推荐-认证";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recommend_list, null);

        gv = (GridView)view.findViewById(R.id.gv);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * If the adapter is not set yet, the new list is only stored, and init later builds the
     * adapter from it. Otherwise the new list is handed to the existing adapter.
     */
    public void updateList(ArrayList<HashMap<String, String>> list){
        list_friend = list;

        if(gv.getAdapter()!=null){
            adapter.notifyDataSetChanged(list_friend);
        }
    }

    private void init(){
        adapter = new RecommendAdapter(getContext(), list_friend);
        gv.setAdapter(adapter);
    }
}

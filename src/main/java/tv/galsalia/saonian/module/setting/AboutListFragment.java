/*
 * Shows the "about" menu. Each of four rows opens a screen: three open fragment pages hosted by
 * SDActivity by class name, and the fourth opens a web page whose URL is read from ShareData.
 */
package tv.galsalia.saonian.module.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.module.about.AboutChanpinFragment;
import tv.galsalia.saonian.module.about.AboutJianyiFragment;
import tv.galsalia.saonian.module.about.AboutShichangFragment;
import tv.galsalia.saonian.module.web.WebDefActivity;
import tv.galsalia.saonian.sharedata.ShareData;

public class AboutListFragment extends BaseFragment implements View.OnClickListener{

    private View v_shichang;
    private View v_chanping;
    private View v_jianyi;
    private View v_pinfen;

    @Override
    public String getTitle() {
        return "骚年相关";
    }

    /**
     * Inflates the menu, binds each row to this fragment's click handler, and keeps the row views
     * so onClick can tell them apart by identity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_list, null);

        v_shichang = view.findViewById(R.id.btn_about_shichang);
        v_chanping = view.findViewById(R.id.btn_about_chanping);
        v_jianyi = view.findViewById(R.id.btn_about_jianyi);
        v_pinfen = view.findViewById(R.id.btn_about_pinfen);

        v_shichang.setOnClickListener(this);
        v_chanping.setOnClickListener(this);
        v_jianyi.setOnClickListener(this);
        v_pinfen.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init(){

    }

    /**
     * Rows are matched by view identity. The rating row builds a ShareData at click time, so it
     * loads the score URL saved at that moment and passes it with the title 评分 to the web screen.
     */
    @Override
    public void onClick(View v) {
        if(v_shichang == v){
            SDActivity.startActivity(getContext(), null, AboutShichangFragment.class.getName());
        }else if(v_chanping == v){
            SDActivity.startActivity(getContext(), null, AboutChanpinFragment.class.getName());
        }else if(v_jianyi == v){
            SDActivity.startActivity(getContext(), null, AboutJianyiFragment.class.getName());
        }else if(v_pinfen==v){
            ShareData shareData = new ShareData(getContext());
            WebDefActivity.startWebAcitivity(getContext(), "评分", shareData.getAppScoreUrl(), true);
        }
    }
}

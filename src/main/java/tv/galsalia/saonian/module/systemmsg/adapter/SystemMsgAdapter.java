/*
 * List adapter where each SystemMsg names the IViewProvider class that draws its row. getView
 * creates one instance per provider class on first use, caches it by class name, and hands it the
 * adapter, the recycled view, the inflater and the position. getItemViewType maps a message's
 * provider class to its index in providers, so ListView only passes a provider views that the same
 * provider built.
 */
package tv.galsalia.saonian.module.systemmsg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galsalia.SDK.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.systemmsg.bean.SystemMsg;
import tv.galsalia.saonian.view.ListViewProvider.IViewProvider;

/**
 * 系统消息列表。每行由该条消息指定的 IViewProvider 生成；provider 在 providers 中的位置就是行类型。
 */
public class SystemMsgAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SystemMsg> list;
    private LayoutInflater inflater;
    /**
     * Order matters: the index of a class in this list is the row type the ListView sees.
     */
    private List<Class<? extends IViewProvider>> providers;
    /**
     * 每个 provider 类一个共用实例，按类名缓存
     */
    private HashMap<String, IViewProvider> mProvidersMap = new HashMap<String, IViewProvider>();
    /**
     * Exposed through getDisplayImageOptions so providers, which receive this adapter, can load
     * images with the same def_img placeholder.
     */
    private DisplayImageOptions displayImageOptions = ImageLoaderUtil.getDisplayImageOptions(true, R.drawable.def_img);

    public SystemMsgAdapter(Context context, ArrayList<SystemMsg> list, List<Class<? extends IViewProvider>> providers) {
        this.context = context;
        this.list = list;
        this.providers = providers;
        inflater = LayoutInflater.from(context);
    }

    public void notifyDataSetChanged(ArrayList<SystemMsg> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public DisplayImageOptions getDisplayImageOptions() {
        return displayImageOptions;
    }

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
        Class<? extends IViewProvider> providerClass = list.get(position).getViewProviderClass();
        // Keyed by class name, so all rows with the same provider share one instance; any field a
        // provider sets is shared across those rows.
        IViewProvider viewProvider = mProvidersMap.get(providerClass.getName());
        if (viewProvider == null) {
            try {
                // Needs an accessible no-argument constructor. Any failure is rethrown unchecked
                // with the class name, so a bad provider crashes the list rather than leaving a
                // blank row.
                viewProvider = providerClass.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(providerClass.getName() + " can not be created", e);
            }
            mProvidersMap.put(providerClass.getName(), viewProvider);
        }
        return viewProvider.getItemView(this, convertView, inflater, position, context);
    }

    @Override
    public int getItemViewType(int position) {
        String name = list.get(position).getViewProviderClass().getName();
        for (int i = 0; i < providers.size(); i++) {
            if (name.equals(providers.get(i).getName())) {
                return i;
            }
        }
        // A provider class missing from providers falls back to type 0, so it can be handed views
        // built by the first provider.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs at least one view type, so an empty providers list still reports 1.
        return providers.size() > 0 ? providers.size() : 1;
    }
}

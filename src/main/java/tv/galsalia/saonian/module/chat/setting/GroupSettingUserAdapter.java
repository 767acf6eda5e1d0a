/*
 * Adapter for the member grid on the group settings screen, which adds action cells after the
 * members according to is_master. A value of 2 adds two cells, add and remove; 1 adds only the add
 * cell; any other value adds none. getItem returns null for those trailing positions, and getView
 * uses that null to draw an action icon instead of a member. notifyDataSetChanged swaps in a new
 * member list and is_master at the same time before the grid redraws.
 */
package tv.galsalia.saonian.module.chat.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.ImageLoaderUtil;

import java.util.ArrayList;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.group.bean.GroupUser;
import tv.galsalia.saonian.utils.Utils;

public class GroupSettingUserAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The constructor and notifyDataSetChanged assign the caller's list directly, so it must not
     * be null.
     */
    private ArrayList<GroupUser> list = new ArrayList<GroupUser>() ;
    private int is_master = 0;
    private DisplayImageOptions options = ImageLoaderUtil.getDisplayImageOptions(true,R.drawable.def_head_img);
    private DisplayImageOptions options_black;

    public GroupSettingUserAdapter(Context context, ArrayList<GroupUser> list, int is_master) {
        this.is_master = is_master;
        this.list = list;
        inflater = LayoutInflater.from(context);
        options_black = Utils.getBlackDisplayOptions(R.drawable.def_head_img);
    }

    public void notifyDataSetChanged(ArrayList<GroupUser> list, int is_master){
        this.is_master = is_master;
        this.list = list;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // extra trailing slots for the add (and, for is_master == 2, remove) buttons
        return is_master == 2 ? list.size() + 2 : is_master == 1 ? list.size() + 1 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // With 5 members and is_master 2 the count is 7: positions 0 to 4 return members and
        // positions 5 and 6 return null.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.chat_group_setting_user_item,null);
            viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GroupUser user = (GroupUser) getItem(position);

        // Stops any image load still pending on a recycled view, so an earlier row's avatar cannot
        // land here after the view is rebound.
        ImageLoader.getInstance().cancelDisplayTask(viewHolder.iv_head);

        if (user != null){
            // The friend icon and the master icon share the left slot, so for level "1" the master
            // icon set below replaces the friend icon.
            if ("1".equals(user.getIs_friend())){
                viewHolder.tv_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_is_friend,0,0,0);
            }else{
                viewHolder.tv_name.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
            if ("1".equals(user.getLevel())) {
                viewHolder.tv_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_master,0,0,0);
            }

            // Certified members use the normal image options; all others use the options from
            // Utils.getBlackDisplayOptions.
            if ("1".equals(user.getCertification_ed())) {
                ImageLoader.getInstance().displayImage(user.getAvatar(), viewHolder.iv_head, options);
            } else {
                ImageLoader.getInstance().displayImage(user.getAvatar(), viewHolder.iv_head, options_black);
            }
            viewHolder.tv_name.setText(user.getName());
        }else{
            // The name and its icon are cleared so a recycled member view shows no leftover text
            // in an action cell.
            viewHolder.tv_name.setText("");
            viewHolder.tv_name.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            // The first position after the members is the add cell and the next one is the remove
            // cell; with 5 members, position 5 shows add and 6 shows remove.
            if (position == list.size()){
                viewHolder.iv_head.setImageResource(R.drawable.icon_group_user_item_add);
            }else{
                viewHolder.iv_head.setImageResource(R.drawable.icon_group_user_item_cut);
            }
        }


        return convertView;
    }

    class ViewHolder{
        ImageView iv_head;
        TextView tv_name;
    }
}

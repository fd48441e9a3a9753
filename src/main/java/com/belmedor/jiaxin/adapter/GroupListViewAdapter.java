/*
 * Binds a list of Group objects to rows showing the icon, name, distance, a recommend marker,
 * member count over capacity and description. Icons load through the shared ImageLoader. getView
 * reuses rows through a ViewHolder kept in the view tag, and setDataChanged replaces the list
 * reference and triggers a redraw.
 */
package com.belmedor.jiaxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.Group;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private List<Group> mGroupList;

    public GroupListViewAdapter(Context context, List<Group> mGroupList) {
        this.mInflater = LayoutInflater.from(context);
        this.mGroupList = mGroupList;

        imageLoader = ImageLoader.getInstance();
        // Options shared by every row icon: a placeholder while loading, a failure image for empty
        // or failed URIs, and memory and disk caching.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_loading) // resource or drawable
                .showImageForEmptyUri(R.drawable.icon_load_failed) // resource or drawable
                .showImageOnFail(R.drawable.icon_load_failed) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Swaps the list by reference. getCount calls size on it, so null must not be passed.
     */
    public void setDataChanged(List<Group> mGroupList) {
        this.mGroupList = mGroupList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up once per inflated row and taken from the tag on later binds.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_listview_group, null);
            holder = new ViewHolder();
            holder.mIv_head = (ImageView)convertView.findViewById(R.id.iv_head);
            holder.mTv_name = (TextView)convertView.findViewById(R.id.tv_name);
            holder.mTv_distance = (TextView)convertView.findViewById(R.id.tv_distance);
            holder.mTv_recommend = (TextView)convertView.findViewById(R.id.tv_recommend);
            holder.mTv_personnum = (TextView)convertView.findViewById(R.id.tv_personnum);
            holder.mTv_introduce = (TextView)convertView.findViewById(R.id.tv_introduce);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        Group group = mGroupList.get(position);
        holder.mTv_name.setText(group.getName());
        holder.mTv_distance.setText(group.getDistance());
        // Only an is_top of exactly 1 shows the marker. Any other value hides it with INVISIBLE,
        // which keeps its space in the row.
        holder.mTv_recommend.setVisibility((group.getIs_top() == 1) ? View.VISIBLE : View.INVISIBLE);
        // Shows persons over capacity; for example, 12 and 50 give "12/50".
        holder.mTv_personnum.setText(group.getPersons() + "/" + group.getCapacity());
        holder.mTv_introduce.setText(group.getDesc());
        // Every field is rewritten on each bind, so a recycled row needs no reset before reuse.
        imageLoader.displayImage(group.getIcon(),holder.mIv_head,options);

        return convertView;
    }

    class ViewHolder {
        ImageView mIv_head;
        TextView mTv_name;
        TextView mTv_distance;
        TextView mTv_recommend;
        TextView mTv_personnum;
        TextView mTv_introduce;
    }
}

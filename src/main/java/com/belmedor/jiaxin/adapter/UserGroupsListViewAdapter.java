/*
 * Feeds a list of AddressGroup records into list rows, each showing the group icon, name, member
 * count against capacity, and description. setDataChanged replaces the list reference and calls
 * notifyDataSetChanged so the list redraws. Row views are recycled through a ViewHolder kept in
 * the view tag, and icons load asynchronously through the shared ImageLoader with loading and
 * failure placeholders and memory and disk caching.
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
import com.belmedor.jiaxin.bean.AddressGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserGroupsListViewAdapter extends BaseAdapter {


    /**
     * Read by reference on every call, never copied; getCount calls size on it, so a null list
     * throws.
     */
    private List<AddressGroup> mGroupList;

    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public UserGroupsListViewAdapter(Context context, List<AddressGroup> list) {
        mInflater = LayoutInflater.from(context);
        this.mGroupList = list;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_loading) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.icon_load_failed)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_load_failed)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .build();
    }

    public void setDataChanged(List<AddressGroup> list) {
        this.mGroupList = list;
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
        // Row index used as the id, so ids do not follow a group when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            // A null parent means the layout params of the XML root are ignored.
            convertView = mInflater.inflate(R.layout.item_listview_usergroup, null);

            mHolder = new ViewHolder();

            mHolder.mIv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            mHolder.mTv_name = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.mTv_personnum = (TextView) convertView.findViewById(R.id.tv_personnum);
            mHolder.mTv_introduce = (TextView) convertView.findViewById(R.id.tv_introduce);

            convertView.setTag(mHolder);
        } else {

            // No state is reset on reuse because every text and the icon are rewritten below for
            // each position.
            mHolder = (ViewHolder) convertView.getTag();
        }

        AddressGroup group = mGroupList.get(position);
        mHolder.mTv_name.setText(group.getName());
        // Joins the two ints with a slash, so 12 members in a group of capacity 50 shows "12/50".
        mHolder.mTv_personnum.setText(group.getPersons() + "/" + group.getCapacity());
        mHolder.mTv_introduce.setText(group.getDesc());
        // The icon string is passed as the image URI; an empty or null value shows the failure
        // drawable.
        imageLoader.displayImage(group.getIcon(), mHolder.mIv_head, options);

        return convertView;
    }

    /**
     * Holds the child views of one inflated row so a recycled view skips the lookups.
     */
    class ViewHolder {

        ImageView mIv_head;
        TextView mTv_name;
        TextView mTv_personnum;
        TextView mTv_introduce;
    }

}

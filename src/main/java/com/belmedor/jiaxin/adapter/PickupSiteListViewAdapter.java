/*
 * Lists nearby points of interest from the AMap search SDK as title plus address rows, with a
 * single choice marked by a check icon. Selection is held only as a poi id; a row shows the icon
 * when its item's id equals that id, so only rows sharing that id are marked and a null id marks
 * none.
 */
package com.belmedor.jiaxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.belmedor.jiaxin.R;

import java.util.List;

/**
 * 选择群地点：附近地点列表，单选(按 poiId)
 */
public class PickupSiteListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<PoiItem> mPoiItems;
    private String mSelectPoiId;

    public PickupSiteListViewAdapter(Context context, List<PoiItem> poiItems, String selectPoiId) {
        mInflater = LayoutInflater.from(context);
        mPoiItems = poiItems;
        mSelectPoiId = selectPoiId;
    }

    /**
     * Swaps items and the selected id together and redraws; to move the choice, pass the same list
     * with a new id.
     */
    public void setDataChanged(List<PoiItem> poiItems, String selectPoiId) {
        mPoiItems = poiItems;
        mSelectPoiId = selectPoiId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPoiItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mPoiItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_listview_pickup_site, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            holder.ivChoose = (ImageView) convertView.findViewById(R.id.iv_choose);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PoiItem poiItem = mPoiItems.get(position);
        holder.tvTitle.setText(poiItem.getTitle());
        holder.tvAddress.setText(poiItem.getSnippet());
        // Decided on every bind so a recycled row drops a stale check; comparison is by id, not
        // object identity, so a re-fetched list keeps its selection.
        holder.ivChoose.setVisibility(poiItem.getPoiId().equals(mSelectPoiId) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvAddress;
        ImageView ivChoose;
    }
}

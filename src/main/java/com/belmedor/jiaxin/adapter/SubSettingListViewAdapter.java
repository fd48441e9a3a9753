/*
 * Shows a list of strings for picking one option, marking with a check icon every row whose text
 * equals the selected string. Selection is held as the text itself rather than a position, so
 * callers move it through setDataChanged with the new text.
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

import java.util.List;

/**
 * 单选文字列表，与 selItem 相同的一行显示勾选
 */
public class SubSettingListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<String> mItems;
    private String mSelItem;

    public SubSettingListViewAdapter(Context context, List<String> items, String selItem) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mSelItem = selItem;
    }

    /**
     * Replaces both items and selection and redraws; passing the same list with a new string is
     * how the choice moves.
     */
    public void setDataChanged(List<String> items, String selItem) {
        mItems = items;
        mSelItem = selItem;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_listview_sub_setting, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.ivChoose = (ImageView) convertView.findViewById(R.id.iv_choose);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // equals is called on the item, not on the selection, so a null selection matches no row
        // instead of throwing; duplicate strings are all checked.
        String item = mItems.get(position);
        holder.tvName.setText(item);
        // selItem 可能为 null
        holder.ivChoose.setVisibility(item.equals(mSelItem) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        ImageView ivChoose;
    }
}

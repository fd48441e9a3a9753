/*
 * Feeds an ExpandableListView from two parallel lists: industries as group rows and, at the same
 * index, that industry's list of SubIndustry entries as child rows. Group rows show the industry
 * value with an arrow image and a background, both of which switch with the expanded state. Child
 * rows show the sub-industry name and an indicator image that is visible only when that entry is
 * selected. The child list needs an entry for every group index, since getChildrenCount and
 * getChild index it with a group position from the first list. setDataChanged replaces both lists
 * and reopens the expanded groups so their children are rebuilt.
 */
package com.belmedor.jiaxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.BaseKeyValue;
import com.belmedor.jiaxin.bean.SubIndustry;

import java.util.ArrayList;

public class EListViewAdapter extends BaseExpandableListAdapter {


    private static final String TAG = EListViewAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private ArrayList<BaseKeyValue> mIndustryArray;
    private ArrayList<ArrayList<SubIndustry>> mSubIndustryArray;

    public EListViewAdapter(Context context, ArrayList<BaseKeyValue> mIndustryArray, ArrayList<ArrayList<SubIndustry>> mSubIndustryArray) {
        this.mIndustryArray = mIndustryArray;
        this.mSubIndustryArray = mSubIndustryArray;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps both lists by reference, notifies the view, then collapses and re-expands each open
     * group so its children are laid out again from the new data. The loop runs over the new group
     * count. For example, with groups 0 and 2 open, each is closed and reopened while group 1
     * stays closed. mEListView must not be null.
     */
    public void setDataChanged(ArrayList<BaseKeyValue> mIndustryArray, ArrayList<ArrayList<SubIndustry>> mSubIndustryArray, ExpandableListView mEListView) {
        this.mIndustryArray = mIndustryArray;
        this.mSubIndustryArray = mSubIndustryArray;
        notifyDataSetChanged();
        for (int i=0;i<getGroupCount();i++){
            if(mEListView.isGroupExpanded(i)){
                mEListView.collapseGroup(i);
                mEListView.expandGroup(i);
            }

        }
    }

    @Override
    public int getGroupCount() {
        return mIndustryArray.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mSubIndustryArray.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mIndustryArray.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mSubIndustryArray.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; child ids restart at zero in every group, so the same child id
        // appears in each group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holderG;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_elistview_grey, null);
            holderG = new ViewHolder();
            holderG.gTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holderG.gIvTip  = (ImageView) convertView.findViewById(R.id.iv_tip);
            holderG.gRlCon = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            convertView.setTag(holderG);
        } else {
            holderG = (ViewHolder) convertView.getTag();
        }

        holderG.gTvTitle.setText(mIndustryArray.get(groupPosition).getValue());
        int imageid;
        int colorId;
        // Expanded groups get the down arrow on light red, and collapsed ones get the up arrow on
        // light grey. Both values are set on every bind because a recycled row may have shown a
        // group in the other state.
        if (isExpanded) {
            imageid = R.drawable.icon_down;
            colorId =R.color.light_red;
        } else {
            imageid = R.drawable.icon_up;
            colorId = R.color.light_grey;
        }
        holderG.gIvTip.setImageResource(imageid);
        holderG.gRlCon.setBackgroundResource(colorId);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holderC;
        // Child rows use their own layout but the same ViewHolder class, and gRlCon is left unset
        // here because only getGroupView reads it.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_elistview_white, null);
            holderC= new ViewHolder();
            holderC.gTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holderC.gIvTip = (ImageView) convertView.findViewById(R.id.iv_tip);
            convertView.setTag(holderC);
        } else {
            holderC  = (ViewHolder) convertView.getTag();
        }
        ArrayList<SubIndustry> subIndustries = mSubIndustryArray.get(groupPosition);
        holderC.gTvTitle.setText(subIndustries.get(childPosition).getName());
        // INVISIBLE rather than GONE keeps the indicator's space in the layout whether or not the
        // child is selected.
        holderC.gIvTip.setVisibility(subIndustries.get(childPosition).isSelected()?View.VISIBLE:View.INVISIBLE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets every child row be clicked.
        return true;
    }


    /**
     * Shared by group and child rows, with gRlCon filled only for group rows.
     */
    class ViewHolder {
        TextView gTvTitle;
        ImageView gIvTip;
        RelativeLayout gRlCon;
    }
}

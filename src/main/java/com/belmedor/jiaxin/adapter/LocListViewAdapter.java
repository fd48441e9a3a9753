/*
 * Backs a list that mixes header rows and city rows over one list of City objects, using a sorted
 * set of positions to mark which entries are headers. getItemViewType checks that set, and getView
 * inflates a grey header layout or a white city layout to match, caching child views in a tag
 * holder. City rows show a selection mark and a more-arrow only when the item's flags are set.
 * setDataChanged swaps the list and the header set together, so the positions in the set must
 * always index into the current list.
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
import com.belmedor.jiaxin.bean.City;

import java.util.ArrayList;
import java.util.TreeSet;

public class LocListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<City> mCitys;
	/**
	 * Positions in mCitys that render as headers; any index not in the set renders as a city row.
	 */
	private TreeSet<Integer> mTitleIndexSet;

	public static final int TYPE_TITLE = 0;
	public static final int TYPE_CITY = 1;

	public LocListViewAdapter(Context mContext, ArrayList<City> cityArray,
			TreeSet<Integer> titleIndexSet) {
		mInflater = LayoutInflater.from(mContext);
		mCitys = cityArray;
		mTitleIndexSet = titleIndexSet;
	}

	public void setDataChanged(ArrayList<City> cityArray,
			TreeSet<Integer> titleIndexSet) {
		mCitys = cityArray;
		mTitleIndexSet = titleIndexSet;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCitys.size();
	}

	@Override
	public Object getItem(int position) {
		return mCitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderTypeCity holderC = null;
		ViewHolderTypeTitle holderT = null;
		// Example: with header positions {0, 5}, position 5 gets TYPE_TITLE and position 3 gets
		// TYPE_CITY. The ListView only hands back a convertView built for the same view type, so
		// the tag casts below always match the holder class.
		int type = getItemViewType(position);
		boolean isProvince = mCitys.get(position).isProvince();
		boolean isSelected = mCitys.get(position).isSelected();

		if (convertView == null) {
			switch (type) {
			case TYPE_TITLE:
				convertView = mInflater.inflate(R.layout.item_listview_grey,
						null);
				holderT = new ViewHolderTypeTitle();
				holderT.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_cur_doc);
				convertView.setTag(holderT);
				break;
			case TYPE_CITY:
				convertView = mInflater.inflate(R.layout.item_listview_white,
						null);
				holderC = new ViewHolderTypeCity();
				holderC.tvCityName = (TextView) convertView
						.findViewById(R.id.tv_city);
				holderC.ivIsSelected = (ImageView) convertView
						.findViewById(R.id.iv_choose);
				holderC.ivIsMore = (ImageView) convertView
						.findViewById(R.id.iv_more);
				convertView.setTag(holderC);
				break;
			}

		} else {
			switch (type) {
			case TYPE_TITLE:
				holderT = (ViewHolderTypeTitle) convertView.getTag();
				break;
			case TYPE_CITY:
				holderC = (ViewHolderTypeCity) convertView.getTag();
				// A recycled city row may still show icons from its previous item. Both icons are
				// hidden first because the binding below only ever turns them visible.
				resetView(holderC);
				break;
			}
		}

		switch (type) {
		case TYPE_TITLE:
			holderT.tvTitle.setText(mCitys.get(position).getName());
			break;
		case TYPE_CITY:
			holderC.tvCityName.setText(mCitys.get(position).getName());
			if (isProvince) {
				holderC.ivIsMore.setVisibility(View.VISIBLE);
			}
			if (isSelected) {
				holderC.ivIsSelected.setVisibility(View.VISIBLE);
			}
			break;
		}
		return convertView;

	}

	private void resetView(ViewHolderTypeCity holderC) {
		holderC.ivIsSelected.setVisibility(View.GONE);
		holderC.ivIsMore.setVisibility(View.GONE);
	}

	@Override
	public int getViewTypeCount() {
		// 1个是城市,一个是分类
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The result must lie in 0..getViewTypeCount()-1, which the two constants 0 and 1 satisfy.
		return mTitleIndexSet.contains(position) ? TYPE_TITLE : TYPE_CITY;
	}

	class ViewHolderTypeCity {
		TextView tvCityName;
		ImageView ivIsSelected;
		ImageView ivIsMore;
	}

	class ViewHolderTypeTitle {
		TextView tvTitle;
	}

}

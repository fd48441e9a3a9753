/*
 * Binds each Partner to one row of the same user layout that MembersListViewAdapter uses, filling
 * name, credits, last active time, distance, company, job position, latest info and a portrait.
 * Child views are looked up once when a row is first inflated and kept in a ViewHolder tag for
 * recycled rows. Portraits load asynchronously through the shared ImageLoader singleton with
 * options built once in the constructor. setDataChanged replaces the list and triggers a redraw.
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
import com.belmedor.jiaxin.bean.Partner;
import com.belmedor.jiaxin.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PartnerListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Partner> mPartnerArray;
	
	private ImageLoader imageLoader;	
	
	  private DisplayImageOptions options;

	public PartnerListViewAdapter(Context context, List<Partner> mPartnerArray) {
		mInflater = LayoutInflater.from(context);
		this.mPartnerArray = mPartnerArray;
		imageLoader = ImageLoader.getInstance();
		
		// Every row shares these options: a loading drawable while fetching, the failed drawable
		// for an empty URI or an error, and caching in memory and on disk.
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.icon_loading)
        .showImageForEmptyUri(R.drawable.icon_load_failed)
        .showImageOnFail(R.drawable.icon_load_failed)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
	}
	
	/**
	 * The caller's list object is kept directly and becomes the source for getCount and getItem.
	 */
	public void setDataChanged(List<Partner> mPartnerArray){
		this.mPartnerArray = mPartnerArray;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPartnerArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mPartnerArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow a partner when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_listview_user, null);
			holder = new ViewHolder();
			holder.mRivHead = (RoundImageView) convertView
					.findViewById(R.id.riv_head);
			holder.mTv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mIv_credit = (ImageView) convertView.findViewById(R.id.iv_credit);
			holder.mTv_credit = (TextView) convertView.findViewById(R.id.tv_credit);
			holder.mTv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.mTv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.mTv_label01 = (TextView) convertView.findViewById(R.id.tv_label01);
			holder.mTv_label02 = (TextView) convertView.findViewById(R.id.tv_label02);
			holder.mTv_introduce = (TextView) convertView.findViewById(R.id.tv_introduce);
			convertView.setTag(holder);
		} else {
			// Each text and the portrait are set again below, so a recycled row keeps none of its
			// previous partner's values.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 设置数据
		Partner partner = mPartnerArray.get(position);
		holder.mTv_name.setText(partner.getUsername());
		// Appending "" makes the credits text; a bare int passed to setText would be read as a
		// string resource id.
		holder.mTv_credit.setText(partner.getCredits() + "");
		holder.mTv_time.setText(partner.getLast_active_time());
		holder.mTv_distance.setText(partner.getDistance());
		holder.mTv_label01.setText(partner.getCompany());
		holder.mTv_label02.setText(partner.getJob_position());
		holder.mTv_introduce.setText(partner.getLast_info());
		
		// The recycled holder view first shows the loading drawable, then this partner's portrait.
		imageLoader.displayImage(partner.getPortrait(),
				holder.mRivHead, options);
		
		return convertView;
	}

	class ViewHolder {
		RoundImageView mRivHead;
		TextView mTv_name;
		ImageView mIv_credit;
		TextView mTv_credit;
		TextView mTv_time;
		TextView mTv_distance;
		TextView mTv_label01;
		TextView mTv_label02;
		TextView mTv_introduce;
	}
}

/*
 * Lists nearby activities. Each row shows an icon, title, distance, duration, participant count
 * and a strip with the portraits of up to six joined users. getView binds the text and icon, then
 * parses the activity's joined-users JSON string and calls resetHeads once for each user, and each
 * call appends a new image view to the row's head strip. Because those views are added at bind
 * time, a recycled row's strip is cleared before it is filled again.
 */
package com.belmedor.jiaxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.AroudAct;
import com.belmedor.jiaxin.utils.ScreenUtils;
import com.belmedor.jiaxin.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Description:活动中列表
 */

public class AroundActListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<AroudAct> mActList;
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public AroundActListViewAdapter(Context context, List<AroudAct> mActList) {
		mInflater = LayoutInflater.from(context);
		this.mActList = mActList;
		mContext = context;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_loading)
				.showImageForEmptyUri(R.drawable.icon_load_failed)
				.showImageOnFail(R.drawable.icon_load_failed).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	public void setDataChanged(List<AroudAct> mActList) {
		this.mActList = mActList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mActList.size();
	}

	@Override
	public Object getItem(int position) {
		return mActList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_listview_aroundact,
					null);
			holder = new ViewHolder();
			holder.hIv_head = (RoundImageView) convertView
					.findViewById(R.id.iv_head);
			holder.hTv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.hTv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.hTv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.hTv_joinnum = (TextView) convertView
					.findViewById(R.id.tv_joinnum);
			holder.hLl_head = (LinearLayout) convertView.findViewById(R.id.ll_head);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			// resetHeads only appends views, so without this call a recycled row would keep the
			// previous activity's heads in addition to the new ones.
			holder.hLl_head.removeAllViews();
		}
		AroudAct aroudAct = mActList.get(position);
		imageLoader.displayImage(aroudAct.getIcon(), holder.hIv_head, options);
		holder.hTv_name.setText(aroudAct.getTitle());
		holder.hTv_distance.setText(aroudAct.getDistance());
		holder.hTv_time.setText(aroudAct.getDuration());
		holder.hTv_joinnum.setText(aroudAct.getPersons()+"人参加");
		
		try {
			// The joined users arrive as a JSON array string. If parsing fails, the error is
			// printed and the row is returned with whatever heads were added before the failure.
			JSONArray ja = new JSONArray(aroudAct.getJoined_users());
			if(ja!=null && ja.length()>0){
				// No more than six heads are drawn: count stays 6 unless the array is shorter.
				int count = 6;
				if(ja.length()<=6){
					count = ja.length();
				}
				for(int i=0;i<count;i++){
					Gson gson = new Gson();
					// Each element is turned back into a string and mapped by Gson onto
					// JoinedUsersEntity, of which only the portrait is used.
					AroudAct.JoinedUsersEntity joinUser = gson.fromJson(ja.getJSONObject(i).toString(), AroudAct.JoinedUsersEntity.class);
					resetHeads(holder.hLl_head,joinUser);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Builds one rounded head view sized from the screen width and appends it to the given strip.
	 */
	private void resetHeads(LinearLayout ll,AroudAct.JoinedUsersEntity joinUser) {
		RoundImageView riv = new RoundImageView(mContext);
		int marginT = 10, marginB = 10, marginL = 5;
		// The screen width minus 100 is split into seven slots; for example, a width of 1080 gives
		// (1080 - 100) / 7 = 140 per head, and integer division drops any remainder.
		int width = (ScreenUtils.getScreenWidth(mContext) - 75 - 25) / 7;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		// The margins and padding are raw pixel values passed directly to the layout, with no
		// density scaling.
		params.setMargins(marginL, marginT, 0, marginB);
		riv.setAdjustViewBounds(true);
		riv.setType(RoundImageView.TYPE_ROUND);
		riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		riv.setMaxHeight(width);
		riv.setMaxWidth(width);
		riv.setPadding(2, 3, 2, 3);
		imageLoader.displayImage(joinUser.getPortrait(), riv, options);
		ll.addView(riv, params);
	}

	class ViewHolder {
		RoundImageView hIv_head;
		TextView hTv_name;
		TextView hTv_distance;
		TextView hTv_time;
		TextView hTv_joinnum;
		LinearLayout hLl_head;
	}
}

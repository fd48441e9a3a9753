/*
 * Shows a grid of photo thumbnails, each with a checkbox, for picking photos through a
 * ChangeSelectedPtoCallBack that holds the chosen set. Tapping a checkbox adds or removes the
 * photo through the callback and flips the PhotoInfo's own selected flag, so the flag and the
 * callback's set change together. At most 6 photos can be chosen. When the adapter is created with
 * the crop request code, the checkboxes are hidden and the grid only displays images.
 */
package com.belmedor.jiaxin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.PhotoInfo;
import com.belmedor.jiaxin.view.PhotoFoldersActivity;
import com.belmedor.jiaxin.view.PickUpPhotosActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PhotosGridViewAdapter extends BaseAdapter {

    private ArrayList<PhotoInfo> photoInfos;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Holds the current selection. getSelPtos, addPto and delPto are called from the checkbox
     * click listener.
     */
    private PickUpPhotosActivity.ChangeSelectedPtoCallBack mCallBack;

    // 请求码，用于判断是否是从设置用户头像界面进来
    private int mRequestCode;

    private DisplayImageOptions options;
	
	public PhotosGridViewAdapter(ArrayList<PhotoInfo> photoInfos, Context context, 
			PickUpPhotosActivity.ChangeSelectedPtoCallBack callBack, int request_set_head) {
		this.photoInfos = photoInfos;
		mContext = context;
        mInflater = LayoutInflater.from(context);
        mCallBack = callBack;
        mRequestCode = request_set_head;

        // RGB_565 uses two bytes per pixel instead of four. Exif parameters are considered so
        // rotated photos show upright.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

	}

	@Override
	public int getCount() {
		return photoInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return photoInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_gird_photo, null);
            holder = new ViewHolder();
            holder.cb_isselected = (CheckBox) convertView
                    .findViewById(R.id.cb_isselected);
            holder.iv_photo = (ImageView) convertView
                    .findViewById(R.id.iv_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Clears the reused checkbox's selected state before the current photo is bound.
            resetView(holder);
        }
		
        ImageLoader.getInstance().displayImage(
                photoInfos.get(position).getUri(), holder.iv_photo, options);

        // mRequestCode is fixed for the adapter's life, so each row takes the same branch every
        // time it is bound.
        if (mRequestCode == PhotoFoldersActivity.REQUEST_CODE_CROP_PHOTO) {
            // 设置头像时，不显示 checkbox
            holder.cb_isselected.setVisibility(View.GONE);
        } else {
            holder.cb_isselected.setChecked(photoInfos.get(position)
                    .isSelected());
        }

        // A new listener is set on every bind, replacing the old one, so a recycled checkbox
        // always acts on the position and holder it is bound to now.
        holder.cb_isselected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!photoInfos.get(position).isSelected()) {
                    // A CheckBox has already toggled itself when onClick runs, so
                    // setChecked(false) undoes that toggle. The early return leaves the photo's
                    // flag unselected and the callback unchanged.
                    if (mCallBack.getSelPtos().size() == 6) {
                        holder.cb_isselected.setChecked(false);
                        Toast.makeText(mContext, "很抱歉,不能选择超过6张照片!",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    mCallBack.addPto(photoInfos.get(position));
                } else {
                    mCallBack.delPto(photoInfos.get(position));
                }

                // This flip runs only after a successful add or remove, keeping the PhotoInfo flag
                // in step with the callback's set.
                photoInfos.get(position).setIsSelected(
                        !photoInfos.get(position).isSelected());
            }
        });

		return convertView;
	}
	
	private void resetView(ViewHolder holder){
		holder.cb_isselected.setSelected(false);
	}

	/**
	 * Replaces the grid's data and redraws. Selected flags come from the new PhotoInfo objects.
	 */
	public void setData(ArrayList<PhotoInfo> photoInfos){
		this.photoInfos = photoInfos;
		this.notifyDataSetChanged();
	}
	
	class ViewHolder {
		ImageView iv_photo;
		CheckBox cb_isselected;
	}

}

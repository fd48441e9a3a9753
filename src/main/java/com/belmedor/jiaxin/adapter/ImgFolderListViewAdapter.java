/*
 * Lists photo-album folders, each row showing the folder's cover image, its name and how many
 * photos it holds. The folder list is kept by reference and indexed directly by row position.
 * Covers load asynchronously through the shared ImageLoader singleton with options built once in
 * the constructor.
 */
package com.belmedor.jiaxin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.ImgFolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 相册文件夹列表：封面、文件夹名、图片数
 */
public class ImgFolderListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<ImgFolder> mImgFolders;
    private DisplayImageOptions options;

    public ImgFolderListViewAdapter(Context context, ArrayList<ImgFolder> imgFolders) {
        mInflater = LayoutInflater.from(context);
        mImgFolders = imgFolders;
        // Placeholders cover three states: ic_stub while loading, ic_empty when the cover URI is
        // empty, ic_error on failure. EXIF orientation is applied, and RGB_565 uses two bytes per
        // pixel instead of four, halving bitmap memory for thumbnails.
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
        return mImgFolders.size();
    }

    @Override
    public Object getItem(int position) {
        return mImgFolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_listview_imgfolder, null);
            holder = new ViewHolder();
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.tv_folder_name = (TextView) convertView.findViewById(R.id.tv_folder_name);
            holder.tv_img_num = (TextView) convertView.findViewById(R.id.tv_img_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImgFolder folder = mImgFolders.get(position);
        // 没有图片的文件夹没有封面，显示 ic_empty
        ImageLoader.getInstance().displayImage(folder.getPageUrl(), holder.iv_cover, options);
        holder.tv_folder_name.setText(folder.getName());
        // The count is the size of the folder's photo list followed by the unit character, e.g. 12
        // photos gives "12张"; getPhotoInfos must return a non-null list here.
        holder.tv_img_num.setText(folder.getPhotoInfos().size() + "张");
        return convertView;
    }

    class ViewHolder {
        ImageView iv_cover;
        TextView tv_folder_name;
        TextView tv_img_num;
    }
}

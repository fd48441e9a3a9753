/*
 * Supplies the rows of a list of recommended partners. Each row shows a round portrait, the
 * username, the company and job position joined by a space, and a checkbox. A row is checked when
 * the caller's list of uid strings contains that partner's uid; the adapter only reads that list
 * and never edits it. setDataChanged swaps in both new lists and asks the list to redraw.
 * Portraits load asynchronously through the ImageLoader singleton, which JXApplication.onCreate
 * configures through initImageLoader.
 */
package com.belmedor.jiaxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.RecommendPartner;
import com.belmedor.jiaxin.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * @Description 加好友时的推荐适配器
 */
public class RecommendInterestListViewAdapter extends BaseAdapter {


    /**
     * Held by reference and read on every getCount and getView, so a null list throws as soon as
     * the list asks for its size.
     */
    private ArrayList<RecommendPartner> mPartnerList;

    private LayoutInflater mInflater;

    private ImageLoader imageLoader; //异步加载图片
    private DisplayImageOptions options;


    /**
     * Uids of the partners whose checkbox shows as checked; getView compares each row's getUid
     * against it with contains, which uses equals.
     */
    private ArrayList<String> mCheckedArray;

    public RecommendInterestListViewAdapter(Context context, ArrayList<RecommendPartner> list, ArrayList<String> checkedArray) {
        mInflater = LayoutInflater.from(context);
        this.mPartnerList = list;
        mCheckedArray = checkedArray;
        imageLoader = ImageLoader.getInstance();
        // While a portrait downloads the loading drawable shows; an empty or bad URI, or a failed
        // download or decode, shows the failure drawable; loaded images are kept in both memory
        // and disk caches.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_loading) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.icon_load_failed)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_load_failed)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .build();
    }

    public void setDataChanged(ArrayList<RecommendPartner> list, ArrayList<String> checkedArray) {
        this.mPartnerList = list;
        mCheckedArray = checkedArray;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPartnerList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPartnerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it changes whenever the list order changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            // Inflating with a null parent means the layout params of the XML root are ignored.
            convertView = mInflater.inflate(R.layout.item_listview_rec_interset, null);

            mHolder = new ViewHolder();

            mHolder.vRivHead = (RoundImageView) convertView.findViewById(R.id.riv_header);
            mHolder.vTv_name = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.vTv_dis = (TextView) convertView.findViewById(R.id.tv_describe);
            mHolder.vCheck = (CheckBox) convertView.findViewById(R.id.cb_checked);

            // The holder rides on the view's tag, so a recycled row reuses its child views without
            // calling findViewById again.
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
            //listview不断回收重用convertView，所以要重置某些项的状态
            mHolder.vCheck.setChecked(false);
        }

        RecommendPartner partner = mPartnerList.get(position);
        mHolder.vTv_name.setText(partner.getUsername());
        String company = partner.getCompany();
        String job_position = partner.getJob_position();
        // A null company or job position is turned into the text "null", so a null company with
        // job "engineer" shows "null engineer".
        mHolder.vTv_dis.setText(company + " " + job_position);
        // The checked state is set from the uid list on every bind. A uid missing from the list,
        // including a null one, leaves the box unchecked.
        mHolder.vCheck.setChecked(mCheckedArray.contains(partner.getUid()));
        // The portrait value is passed as the image URI; a null or empty value falls back to the
        // failure drawable set in the options.
        imageLoader.displayImage(partner.getPortrait(), mHolder.vRivHead, options);
        return convertView;
    }


    /**
     * Caches the four child views of one inflated row; one holder exists for each row view.
     */
    class ViewHolder {
        RoundImageView vRivHead;
        TextView vTv_name;
        TextView vTv_dis;
        CheckBox vCheck;

    }

}

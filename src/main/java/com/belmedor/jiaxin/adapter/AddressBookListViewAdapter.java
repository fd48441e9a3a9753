/*
 * Shows one of three address-book lists, chosen once by the constructor's array type: partners,
 * groups or alliances, with each row headed by the upper-cased first letter of its name whenever
 * that letter differs from the row above. getCount, getItem and getView all switch on that type,
 * and only the matching list is read. As a SectionIndexer it supports a fast-scroll letter index:
 * getSections builds the section titles and fills two position/section maps, which
 * getPositionForSection and getSectionForPosition only read, so getSections must run before either
 * of them. Headers and sections both come from comparing each row with its neighbour, so a letter
 * spread over rows that are not adjacent appears more than once.
 */
package com.belmedor.jiaxin.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.AddressAct;
import com.belmedor.jiaxin.bean.AddressGroup;
import com.belmedor.jiaxin.bean.AddressPartner;
import com.belmedor.jiaxin.utils.PinYinUtils;
import com.belmedor.jiaxin.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AddressBookListViewAdapter extends BaseAdapter implements
        SectionIndexer {
    /**
     * Maps a section index to the first list position in that section; filled only by getSections.
     */
    private SparseIntArray positionOfSection;
    /**
     * Maps a list position to its section index; filled only by getSections, and position 0 always
     * maps to section 0.
     */
    private SparseIntArray sectionOfPosition;

    /**
     * Holds one of the TYPE_ARRAY_ constants. Any other value makes getCount return 0 and getItem
     * return null.
     */
    private int type_array = -1;

    public static final int TYPE_ARRAY_USER = 1;// 同伴
    public static final int TYPE_ARRAY_GROUP = 2; // 组织
    public static final int TYPE_ARRAY_ALLIANCE = 3;// 盟约

    private LayoutInflater mInflater;
    private List<AddressPartner> mPartnerList;
    private List<AddressGroup> mGroupList;
    private List<AddressAct> mActList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public AddressBookListViewAdapter(Context context,
                                      List<AddressPartner> mPartnerList, List<AddressGroup> mGroupList,
                                      List<AddressAct> mActList, int arraytype) {
        mInflater = LayoutInflater.from(context);
        // The type is fixed for the adapter's lifetime; setDataChanged swaps the lists but never
        // the type.
        this.type_array = arraytype;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_loading)
                .showImageForEmptyUri(R.drawable.icon_load_failed)
                .showImageOnFail(R.drawable.icon_load_failed).cacheInMemory(true)
                .cacheOnDisk(true).build();

        this.mPartnerList = mPartnerList;
        this.mGroupList = mGroupList;
        this.mActList = mActList;
    }

    /**
     * All three references are replaced even though only the list matching type_array is ever
     * read.
     */
    public void setDataChanged(List<AddressPartner> mPartnerList,
                               List<AddressGroup> mGroupList, List<AddressAct> mActList) {
        this.mPartnerList = mPartnerList;
        this.mGroupList = mGroupList;
        this.mActList = mActList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        switch (type_array) {
            case TYPE_ARRAY_USER:
                count = mPartnerList.size();
                break;
            case TYPE_ARRAY_GROUP:
                count = mGroupList.size();
                break;
            case TYPE_ARRAY_ALLIANCE:
                count = mActList.size();
                break;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        switch (type_array) {
            case TYPE_ARRAY_USER:
                obj = mPartnerList.get(position);
                break;
            case TYPE_ARRAY_GROUP:
                obj = mGroupList.get(position);
                break;
            case TYPE_ARRAY_ALLIANCE:
                obj = mActList.get(position);
                break;
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        AllianceViewHolder holder1 = null;
        // Partners and groups share one layout and the ViewHolder class, while alliances use a
        // smaller layout with AllianceViewHolder.
        if (convertView == null) {
            switch (type_array) {
                case TYPE_ARRAY_USER:
                    convertView = mInflater.inflate(
                            R.layout.item_listview_address_partner, null);
                    holder = new ViewHolder();
                    holder.mTv_letter = (TextView) convertView
                            .findViewById(R.id.tv_letter);
                    holder.mIv_head = (RoundImageView) convertView
                            .findViewById(R.id.iv_head);
                    holder.mTv_name = (TextView) convertView
                            .findViewById(R.id.tv_name);
                    holder.mIv_v = (ImageView) convertView.findViewById(R.id.iv_v);
                    holder.mTv_time = (TextView) convertView
                            .findViewById(R.id.tv_time);
                    holder.mTv_distance = (TextView) convertView
                            .findViewById(R.id.tv_distance);
                    convertView.setTag(holder);
                    break;
                case TYPE_ARRAY_GROUP:
                    convertView = mInflater.inflate(
                            R.layout.item_listview_address_partner, null);
                    holder = new ViewHolder();
                    holder.mTv_letter = (TextView) convertView
                            .findViewById(R.id.tv_letter);
                    holder.mIv_head = (RoundImageView) convertView
                            .findViewById(R.id.iv_head);
                    holder.mTv_name = (TextView) convertView
                            .findViewById(R.id.tv_name);
                    holder.mIv_v = (ImageView) convertView.findViewById(R.id.iv_v);
                    // view_l is looked up only for group rows, because only the group branch below
                    // hides it.
                    holder.view_l = convertView.findViewById(R.id.view_l);
                    holder.mTv_time = (TextView) convertView
                            .findViewById(R.id.tv_time);
                    holder.mTv_distance = (TextView) convertView
                            .findViewById(R.id.tv_distance);
                    convertView.setTag(holder);
                    break;
                case TYPE_ARRAY_ALLIANCE:
                    convertView = mInflater.inflate(
                            R.layout.item_listview_alliance, null);
                    holder1 = new AllianceViewHolder();
                    holder1.mTv_letter = (TextView) convertView
                            .findViewById(R.id.tv_letter);
                    holder1.mIv_head = (RoundImageView) convertView
                            .findViewById(R.id.iv_head);
                    holder1.mTv_name = (TextView) convertView
                            .findViewById(R.id.tv_name);
                    convertView.setTag(holder1);
                    break;
            }
        } else {
            // type_array never changes, so every recycled view carries the holder kind that this
            // branch casts to.
            if (type_array == TYPE_ARRAY_ALLIANCE) {
                holder1 = (AllianceViewHolder) convertView.getTag();
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        }

        switch (type_array) {
            case TYPE_ARRAY_USER:
                AddressPartner partner = mPartnerList.get(position);
                // The pinyin first-spell string is cut to its first character and upper-cased. It
                // must not be empty, because substring(0, 1) would throw.
                String curFirstLetter = PinYinUtils.converterToFirstSpell(
                        partner.getUsername()).substring(0, 1).toUpperCase();
                // Row 0 always shows its letter, and later rows show it only when it differs from
                // the previous row's letter; for example, first letters l, l, w give the headers
                // L, none, W.
                if (position == 0) {
                    holder.mTv_letter.setText(curFirstLetter);
                    holder.mTv_letter.setVisibility(View.VISIBLE);
                } else {
                    String preFirstLetter = PinYinUtils.converterToFirstSpell(
                            mPartnerList.get(position - 1).getUsername())
                            .substring(0, 1).toUpperCase();
                    // Visibility is set in both branches because a recycled row may still carry a
                    // header from its earlier position.
                    if (preFirstLetter.equals(curFirstLetter)) {
                        holder.mTv_letter.setVisibility(View.GONE);
                    } else {
                        holder.mTv_letter.setText(curFirstLetter);
                        holder.mTv_letter.setVisibility(View.VISIBLE);
                    }
                }
                holder.mTv_name.setText(partner.getUsername());
                imageLoader.displayImage(partner.getPortrait(), holder.mIv_head,
                        options);
                holder.mTv_time.setText(partner.getLast_active_time());
                holder.mTv_distance.setText(partner.getDistance());
                break;
            case TYPE_ARRAY_GROUP:
                AddressGroup group = mGroupList.get(position);
                String curFirstLetter2 = PinYinUtils.converterToFirstSpell(
                        group.getName()).substring(0, 1).toUpperCase();
                if (position == 0) {
                    holder.mTv_letter.setText(curFirstLetter2);
                    holder.mTv_letter.setVisibility(View.VISIBLE);
                } else {
                    String preFirstLetter = PinYinUtils.converterToFirstSpell(
                            mGroupList.get(position - 1).getName())
                            .substring(0, 1).toUpperCase();
                    if (preFirstLetter.equals(curFirstLetter2)) {
                        holder.mTv_letter.setVisibility(View.GONE);
                    } else {
                        holder.mTv_letter.setText(curFirstLetter2);
                        holder.mTv_letter.setVisibility(View.VISIBLE);
                    }
                }
                holder.mTv_name.setText(group.getName());
                // Group rows reuse the partner layout, so view_l is hidden here and the head image
                // is switched to a circle.
                holder.view_l.setVisibility(View.GONE);
                holder.mIv_head.setType(RoundImageView.TYPE_CIRCLE);
                imageLoader.displayImage(group.getIcon(), holder.mIv_head, options);
                holder.mTv_distance.setText(group.getDistance());
                break;
            case TYPE_ARRAY_ALLIANCE:
                AddressAct addressAct = mActList.get(position);
                String curFirstLetter_act = PinYinUtils.converterToFirstSpell(
                        addressAct.getTitle()).substring(0, 1).toUpperCase();
                // Alliance rows use the same header rule, based on each row's title.
                if (position == 0) {
                    holder1.mTv_letter.setText(curFirstLetter_act);
                    holder1.mTv_letter.setVisibility(View.VISIBLE);
                } else {
                    String preFirstLetter = PinYinUtils.converterToFirstSpell(
                            mActList.get(position - 1).getTitle()).substring(0, 1)
                            .toUpperCase();
                    if (preFirstLetter.equals(curFirstLetter_act)) {
                        holder1.mTv_letter.setVisibility(View.GONE);
                    } else {
                        holder1.mTv_letter.setText(curFirstLetter_act);
                        holder1.mTv_letter.setVisibility(View.VISIBLE);
                    }
                }
                holder1.mTv_name.setText(addressAct.getTitle());
                imageLoader.displayImage(addressAct.getIcon(), holder1.mIv_head,
                        options);
                break;
        }

        return convertView;
    }

    /**
     * Holder for partner and group rows; view_l is filled only when the row is inflated for
     * groups.
     */
    class ViewHolder {
        TextView mTv_letter;
        RoundImageView mIv_head;
        TextView mTv_name;
        ImageView mIv_v;
        TextView mTv_distance;
        TextView mTv_time;
        View view_l;
    }

    class AllianceViewHolder {
        TextView mTv_letter;
        RoundImageView mIv_head;
        TextView mTv_name;
    }

    // 获得本身字母的位置
    @Override
    public Object[] getSections() {
        // Both maps are rebuilt on every call, so they follow the lists as they are at that
        // moment.
        positionOfSection = new SparseIntArray();
        sectionOfPosition = new SparseIntArray();
        int count = getCount();
        List<String> list = new ArrayList<String>();
        // Section 0 is a fixed search entry mapped to position 0. Because the loop starts at 1,
        // position 0 belongs to that section whatever its name is.
        list.add("search");
        positionOfSection.put(0, 0);
        sectionOfPosition.put(0, 0);
        // For first letters a, a, b, b at positions 0 to 3, the loop opens section a at position 1
        // and section b at position 2. This gives the titles [search, a, b], positionOfSection
        // {0:0, 1:1, 2:2} and sectionOfPosition {0:0, 1:1, 2:2, 3:2}.
        for (int i = 1; i < count; i++) {
            String letter = "";
            switch (type_array) {
                case TYPE_ARRAY_USER:
                    letter = PinYinUtils.converterToFirstSpell(
                            mPartnerList.get(i).getUsername()).substring(0, 1);
                    break;
                case TYPE_ARRAY_GROUP:
                    letter = PinYinUtils.converterToFirstSpell(
                            mGroupList.get(i).getName()).substring(0, 1);
                    break;
                case TYPE_ARRAY_ALLIANCE:
                    letter = PinYinUtils.converterToFirstSpell(
                            mActList.get(i).getTitle()).substring(0, 1);
                    break;
            }
            int index = list.size() - 1;// 最后一位
            // A new section opens only when the letter differs from the last title added, so runs
            // of the same letter share one section index.
            if (list.get(index) != null && !list.get(index).equals(letter)) {
                list.add(letter);
                index++;
                positionOfSection.put(index, i);
            }
            // i position index section,
            sectionOfPosition.put(i, index);
        }
        return list.toArray(new String[list.size()]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // SparseIntArray.get returns 0 for a missing key, so an unknown section index scrolls to
        // position 0.
        return positionOfSection.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions that have no entry also fall back to section 0 through SparseIntArray's
        // default.
        return sectionOfPosition.get(position);
    }
}

/*
 * Binds a list of JXContact rows to three row layouts for the add-contacts screen: type 0 rows
 * show a portrait, name, description and either an add button or a check mark, type 1 rows show a
 * name and an invite button, and type 2 rows show one grey hint line. getItemViewType and getView
 * both switch on the contact's type, so ListView recycling hands back only views that were
 * inflated for the same type. Button clicks go to the AddOrInviteInter callback. The caller
 * refreshes rows through notifyDataChanged after it changes the contact list or the set of added
 * uids.
 */
package com.belmedor.jiaxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.JXContact;
import com.belmedor.jiaxin.view.AddContactsActivity;
import com.belmedor.jiaxin.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AddContactsListViewAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<JXContact> mContactList;
    private ArrayList<String> mAddedUidArray;//已经添加过同伴的uid数组
    AddContactsActivity.AddOrInviteInter mCallBack;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public AddContactsListViewAdapter(Context context, List<JXContact> contactList, ArrayList<String> addedUidArray, AddContactsActivity.AddOrInviteInter addOrInviteInter) {
        mContext = context;
        mContactList = contactList;
        // Only contains() is used on this list: a uid found here switches its type 0 row to the
        // check mark instead of the add button.
        mAddedUidArray = addedUidArray;
        mInflater = LayoutInflater.from(context);
        mCallBack = addOrInviteInter;
        imageLoader = ImageLoader.getInstance();
        // Shared by every portrait load: a loading placeholder while fetching, the failed icon for
        // an empty URI or a load error, and memory plus disk caching so scrolling back does not
        // fetch again.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_loading)
                .showImageForEmptyUri(R.drawable.icon_load_failed)
                .showImageOnFail(R.drawable.icon_load_failed).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    /**
     * Both references are replaced, not copied, so the adapter reads the caller's lists directly;
     * notifyDataSetChanged then makes the ListView call getView again for the visible rows.
     */
    public void notifyDataChanged(List<JXContact> contactList, ArrayList<String> addedUidArray) {
        this.mContactList = contactList;
        this.mAddedUidArray = addedUidArray;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContactList.size();
    }

    @Override
    public Object getItem(int position) {
        return mContactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView accepts view types from 0 up to this count minus one, so JXContact.getType()
        // must return 0, 1 or 2 for every contact in the list.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return mContactList.get(position).getType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JXContact jxContact = mContactList.get(position);
        ViewHolder0 holder0 = null;
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        // With no recycled view, the layout for this contact's type is inflated once and its child
        // views are cached in a holder through setTag.
        if (convertView == null) {
            switch (jxContact.getType()) {
                case 0:
                    convertView = mInflater.inflate(R.layout.item_listview_partnerofadd, null);
                    holder0 = new ViewHolder0();
                    holder0.hRivHead = (RoundImageView) convertView.findViewById(R.id.riv_head);
                    holder0.hTvName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder0.hTvDescribe = (TextView) convertView.findViewById(R.id.tv_describe);
                    holder0.hBtnAdd = (Button) convertView.findViewById(R.id.btn_add);
                    holder0.hChecked = (ImageView) convertView.findViewById(R.id.iv_checked);
                    convertView.setTag(holder0);
                    break;
                case 1:
                    convertView = mInflater.inflate(R.layout.item_listview_partnerofinvite, null);
                    holder1 = new ViewHolder1();
                    holder1.hTvName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder1.hBtnInvite = (Button) convertView.findViewById(R.id.btn_invite);
                    convertView.setTag(holder1);
                    break;
                case 2:
                    convertView = mInflater.inflate(R.layout.item_listview_grey, null);
                    holder2 = new ViewHolder2();
                    holder2.hTvHint = (TextView) convertView.findViewById(R.id.tv_cur_doc);
                    convertView.setTag(holder2);
                    break;
            }
        } else {
            // A recycled view always comes from the same view type, so its tag is the holder class
            // that matches this contact's type.
            switch (jxContact.getType()) {
                case 0:
                    holder0 = (ViewHolder0) convertView.getTag();
                    break;
                case 1:
                    holder1 = (ViewHolder1) convertView.getTag();
                    break;
                case 2:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;
            }
        }

        final String uid = mContactList.get(position).getUid();
        final String name = mContactList.get(position).getName();
        final String phone = mContactList.get(position).getPhone();
        switch (jxContact.getType()) {
            case 0:
                imageLoader.displayImage(jxContact.getPortrait(), holder0.hRivHead, options);
                holder0.hTvName.setText(jxContact.getName());
                holder0.hTvDescribe.setText(jxContact.getDescri());
                // Visibility is set in both branches because a recycled row may still show the
                // state of the contact it displayed before.
                if (mAddedUidArray.contains(uid)) {
                    holder0.hChecked.setVisibility(View.VISIBLE);
                    holder0.hBtnAdd.setVisibility(View.GONE);
                } else {
                    holder0.hChecked.setVisibility(View.GONE);
                    holder0.hBtnAdd.setVisibility(View.VISIBLE);
                }

                // A new listener is attached on every bind, so the captured uid belongs to the
                // current contact and not to the one the recycled row showed earlier.
                holder0.hBtnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallBack.addUser(uid);
                    }
                });
                break;
            case 1:
                holder1.hTvName.setText(jxContact.getName());
                // The name and phone are captured at bind time and passed to the callback, which
                // does the actual inviting.
                holder1.hBtnInvite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallBack.inviteUser(name, phone);
                    }
                });
                break;
            case 2:
                holder2.hTvHint.setText(jxContact.getName());
                break;
        }
        return convertView;
    }

    /**
     * Child views of a type 0 row, looked up once when the row is inflated.
     */
    class ViewHolder0 {
        RoundImageView hRivHead;
        TextView hTvName;
        TextView hTvDescribe;
        Button hBtnAdd;
        ImageView hChecked;
    }

    class ViewHolder1 {
        TextView hTvName;
        Button hBtnInvite;
    }

    class ViewHolder2 {
        TextView hTvHint;
    }
}

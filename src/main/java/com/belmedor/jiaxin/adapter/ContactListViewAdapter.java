/*
 * Lists phone contacts with name, number and a checkbox for multi-selection. Whether a row is
 * checked is not stored on the contact but derived from whether its phone number appears in the
 * shared checked list, so the caller changes selection by editing that list and then calling
 * setDataChanged or notifyDataSetChanged.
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
import com.belmedor.jiaxin.bean.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请通讯录伙伴：联系人多选列表，选中项以电话号码记录
 */
public class ContactListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Contact> mContacts;
    /**
     * Phone numbers of selected contacts; matched with contains, so two contacts with the same
     * number are checked or unchecked together.
     */
    private ArrayList<String> mCheckedArray;

    public ContactListViewAdapter(Context context, List<Contact> contacts, ArrayList<String> checkedArray) {
        mInflater = LayoutInflater.from(context);
        mContacts = contacts;
        mCheckedArray = checkedArray;
    }

    /**
     * Replaces both lists at once and redraws, keeping the checked numbers in step with the
     * contacts shown.
     */
    public void setDataChanged(List<Contact> contacts, ArrayList<String> checkedArray) {
        mContacts = contacts;
        mCheckedArray = checkedArray;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_listview_contact, null);
            holder = new ViewHolder();
            holder.vTvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.vTvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.vCheck = (CheckBox) convertView.findViewById(R.id.cb_checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Contact contact = mContacts.get(position);
        holder.vTvName.setText(contact.getName());
        holder.vTvPhone.setText(contact.getPhone());
        // Set on every bind, not only on inflate, so a recycled row never keeps the previous
        // contact's check state; the lookup is a linear search, e.g. 3 checked numbers means up to
        // 3 comparisons per row.
        holder.vCheck.setChecked(mCheckedArray.contains(contact.getPhone()));
        return convertView;
    }

    class ViewHolder {
        TextView vTvName;
        TextView vTvPhone;
        CheckBox vCheck;
    }
}

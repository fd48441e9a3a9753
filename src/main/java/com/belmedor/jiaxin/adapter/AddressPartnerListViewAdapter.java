/*
 * Shows address-book partners by reusing AddressBookListViewAdapter in TYPE_ARRAY_USER mode,
 * passing null for the other two lists both at construction and on every refresh.
 */
package com.belmedor.jiaxin.adapter;

import android.content.Context;

import com.belmedor.jiaxin.bean.AddressPartner;

import java.util.List;

/**
 * 通讯录伙伴列表：AddressBookListViewAdapter 的同伴(TYPE_ARRAY_USER)模式
 */
public class AddressPartnerListViewAdapter extends AddressBookListViewAdapter {

    public AddressPartnerListViewAdapter(Context context, List<AddressPartner> partnerList) {
        super(context, partnerList, null, null, TYPE_ARRAY_USER);
    }

    public void setDataChanged(List<AddressPartner> partnerList) {
        setDataChanged(partnerList, null, null);
    }
}

/*
 * Reads phone numbers from the device's contacts provider and from the SIM card, mapping each row
 * to a Contact. getAllContacts joins the two lists, phone-stored contacts first, without removing
 * duplicates. Each reader walks its cursor from first row to last and closes it. A null cursor or
 * no rows gives an empty list.
 */
package com.belmedor.jiaxin.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.belmedor.jiaxin.bean.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取手机通讯录
 */
public class ContactUtils {

    /**
     * 获取本机可访问的联系人
     *
     * @param context
     * @return
     */
    public static List<Contact> getAllContacts(Context context) {
        // If the same number is stored on both the phone and the SIM, it appears twice.
        List<Contact> list = new ArrayList<>();
        list.addAll(getLocalContacts(context));
        list.addAll(getSIMContacts(context));
        return list;
    }

    /**
     * 获取手机内存中联系人
     *
     * @param context
     * @return
     */
    public static ArrayList<Contact> getLocalContacts(Context context) {
        ArrayList<Contact> list = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        // 查询联系人数据
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID
        };

        // Phone.CONTENT_URI yields one row per phone number. A contact with two numbers gives two
        // Contact objects that share the same id.
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                null, null, null);

        // query may return null. moveToFirst is false for an empty result, so either case skips
        // the loop and returns an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {

                Contact contact = new Contact();
                contact.setId(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
                contact.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                contact.setPhone(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

                System.out.println("---------联系人电话--" + contact.getPhone());
                list.add(contact);
            } while (cursor.moveToNext());
        }
        // Closed outside the loop, so it runs whether or not any row was read.
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    public static ArrayList<Contact> getSIMContacts(Context context) {

        ArrayList<Contact> list = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();

        // 获取Sims卡联系人
        Uri uri = Uri.parse("content://icc/adn");
        // A null projection returns all columns. The name and number columns are then looked up by
        // name on each row.
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // SIM rows carry no contact id, so id is left unset on these Contact objects.
                Contact contact = new Contact();
                contact.setName(cursor.getString(cursor.getColumnIndex("name")));
                contact.setPhone(cursor.getString(cursor.getColumnIndex("number")));
                list.add(contact);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }
}

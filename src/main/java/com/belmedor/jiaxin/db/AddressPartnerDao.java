/*
 * Manages the cached AddressPartner table, keyed by a String uid, through one shared instance
 * whose Dao comes from DatabaseHelper. Rows can be inserted or updated, removed one at a time by
 * uid, listed, or cleared all at once. Every SQLException is printed and swallowed.
 */
package com.belmedor.jiaxin.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.belmedor.jiaxin.bean.AddressPartner;

import java.sql.SQLException;
import java.util.List;

/**
 * 通讯录 - 人脉
 */

public class AddressPartnerDao {

    private Dao<AddressPartner, String> mDao;

    private static AddressPartnerDao addressPartnerDao;

    public static synchronized AddressPartnerDao getInstance(Context context) {
        if (addressPartnerDao == null) {
            addressPartnerDao = new AddressPartnerDao(context);
        }
        return addressPartnerDao;
    }

    private AddressPartnerDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);
            mDao = helper.getDao(AddressPartner.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addOrUpData(AddressPartner addressPartner) {
        try {
            mDao.createOrUpdate(addressPartner);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the row whose String primary key equals uid; when no row matches, deleteById leaves
     * the table unchanged.
     */
    public void deleteByUid(String uid) {
        try {
            mDao.deleteById(uid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<AddressPartner> findAll() {
        List<AddressPartner> list = null;
        try {
            list = mDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Loads all rows first, then deletes that collection, which empties the table.
     */
    public void clear() {
        try {
            mDao.delete(findAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}

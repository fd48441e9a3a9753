/*
 * Wraps the AddressGroup cache table behind a lazily created singleton whose Dao comes from
 * DatabaseHelper. Callers store rows with addOrUpData, read them back with findAll and wipe them
 * with clear. Each SQLException is only printed, so callers never see a failure.
 */
package com.belmedor.jiaxin.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.belmedor.jiaxin.bean.AddressGroup;

import java.sql.SQLException;
import java.util.List;

/**
 * 通讯录 - 群组
 */

public class AddressGroupDao {

    private Dao<AddressGroup, Integer> mDao;

    private static AddressGroupDao addressGroupDao;

    public static synchronized AddressGroupDao getInstance(Context context) {
        if (addressGroupDao == null) {
            addressGroupDao = new AddressGroupDao(context);
        }
        return addressGroupDao;
    }

    private AddressGroupDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);
            mDao = helper.getDao(AddressGroup.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addOrUpData(AddressGroup addressGroup) {
        try {
            mDao.createOrUpdate(addressGroup);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every cached row, or null if the query threw; an empty table gives an empty list.
     */
    public List<AddressGroup> findAll() {
        List<AddressGroup> list = null;
        try {
            list = mDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void clear() {
        try {
            mDao.delete(findAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}

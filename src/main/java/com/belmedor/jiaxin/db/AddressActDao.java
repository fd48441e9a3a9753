/*
 * Gives one shared access point to the cached AddressAct table. getInstance creates the single
 * object on first use, and its constructor takes a Dao from DatabaseHelper. The methods then
 * insert or update a row, read all rows, or empty the table. Every SQLException is printed and
 * swallowed rather than passed to the caller.
 */
package com.belmedor.jiaxin.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.belmedor.jiaxin.bean.AddressAct;

import java.sql.SQLException;
import java.util.List;

/**
 * 通讯录 - 活动
 */

public class AddressActDao {

    private Dao<AddressAct, Integer> mDao;

    private static AddressActDao addressActDao;

    public static synchronized AddressActDao getInstance(Context context) {
        if (addressActDao == null) {
            addressActDao = new AddressActDao(context);
        }
        return addressActDao;
    }

    private AddressActDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);
            mDao = helper.getDao(AddressAct.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * ORMLite createOrUpdate inserts when no row has this object's id, and updates the existing
     * row otherwise.
     */
    public void addOrUpData(AddressAct addressAct) {
        try {
            mDao.createOrUpdate(addressAct);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<AddressAct> findAll() {
        List<AddressAct> list = null;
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

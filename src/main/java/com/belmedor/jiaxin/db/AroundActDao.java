/*
 * Provides singleton access to the cached AroudAct table, using a Dao taken from DatabaseHelper.
 * addOrUpData inserts or updates one row, findAll returns the whole table, and clear removes every
 * row. Each SQLException is printed and not rethrown.
 */
package com.belmedor.jiaxin.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.belmedor.jiaxin.bean.AroudAct;

import java.sql.SQLException;
import java.util.List;

/**
 * 周边活动
 */

public class AroundActDao {

    private Dao<AroudAct, Integer> mDao;

    private static AroundActDao aroudActDao;

    /**
     * synchronized keeps two threads from each creating an instance on first access, so every
     * caller shares one Dao.
     */
    public static synchronized AroundActDao getInstance(Context context) {
        if (aroudActDao == null) {
            aroudActDao = new AroundActDao(context);
        }
        return aroudActDao;
    }

    private AroundActDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);
            mDao = helper.getDao(AroudAct.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addOrUpData(AroudAct aroudAct) {
        try {
            mDao.createOrUpdate(aroudAct);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<AroudAct> findAll() {
        List<AroudAct> list = null;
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

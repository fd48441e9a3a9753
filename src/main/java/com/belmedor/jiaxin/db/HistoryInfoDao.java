/*
 * Wraps the HistoryInfo cache table behind a singleton created on first getInstance call, with its
 * Dao taken from DatabaseHelper. addOrUpData inserts or updates one row, findAll returns every
 * row, and clear removes them all. SQLExceptions are printed and swallowed.
 */
package com.belmedor.jiaxin.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.belmedor.jiaxin.bean.HistoryInfo;

import java.sql.SQLException;
import java.util.List;

/**
 * 历史信息
 */

public class HistoryInfoDao {

    private Dao<HistoryInfo, Integer> mDao;

    private static HistoryInfoDao historyInfoDao;

    public static synchronized HistoryInfoDao getInstance(Context context) {
        if (historyInfoDao == null) {
            historyInfoDao = new HistoryInfoDao(context);
        }
        return historyInfoDao;
    }

    private HistoryInfoDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);
            mDao = helper.getDao(HistoryInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addOrUpData(HistoryInfo historyInfo) {
        try {
            mDao.createOrUpdate(historyInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all rows, an empty list for an empty table, or null when the query throws.
     */
    public List<HistoryInfo> findAll() {
        List<HistoryInfo> list = null;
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

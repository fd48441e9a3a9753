/*
 * Caches BusinessCirEntry rows through a lazily built singleton whose Dao comes from
 * DatabaseHelper. addOrUpData inserts or updates by id, findAll reads every row, and clear deletes
 * what findAll returned. SQLExceptions are printed and swallowed, so a failed call just has no
 * effect.
 */
package com.belmedor.jiaxin.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.belmedor.jiaxin.bean.BusinessCirEntry;

import java.sql.SQLException;
import java.util.List;

/**
 * 生意圈
 */

public class BusinessCirEntryDao {

    private Dao<BusinessCirEntry, Integer> mDao;

    private static BusinessCirEntryDao businessCirEntryDao;

    public static synchronized BusinessCirEntryDao getInstance(Context context) {
        if (businessCirEntryDao == null) {
            businessCirEntryDao = new BusinessCirEntryDao(context);
        }
        return businessCirEntryDao;
    }

    /**
     * If getDao throws, the trace is printed and mDao stays null for the life of this singleton.
     */
    private BusinessCirEntryDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);
            mDao = helper.getDao(BusinessCirEntry.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addOrUpData(BusinessCirEntry businessCirEntry) {
        try {
            mDao.createOrUpdate(businessCirEntry);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<BusinessCirEntry> findAll() {
        List<BusinessCirEntry> list = null;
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

/*
 * Keeps PartnerCirEntry rows in the local database through one ORMLite Dao from DatabaseHelper,
 * keyed by an Integer id. Callers get the shared instance from getInstance, and each method passes
 * straight to mDao. No method throws: each catches SQLException, prints the stack trace and
 * returns nothing, null or a null list.
 */
package com.belmedor.jiaxin.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.belmedor.jiaxin.bean.PartnerCirEntry;

import java.sql.SQLException;
import java.util.List;

/**
 * 人脉圈详情表
 */

public class PartnerCirEntryDao {

    private Dao<PartnerCirEntry, Integer> mDao;

    private static PartnerCirEntryDao partnerCirEntryDao;

    /**
     * The context from the first call is the one handed to DatabaseHelper. Later calls ignore
     * their argument and return the same object.
     */
    public static PartnerCirEntryDao getInstance(Context context) {
        if (partnerCirEntryDao == null) {
            partnerCirEntryDao = new PartnerCirEntryDao(context);
        }
        return partnerCirEntryDao;
    }

    private PartnerCirEntryDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);
            mDao = helper.getDao(PartnerCirEntry.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * ORMLite's createOrUpdate inserts when the entry's id is unset or not yet in the table, and
     * otherwise overwrites that row.
     */
    public void addOrUpData(PartnerCirEntry partnerCirEntry) {
        try {
            mDao.createOrUpdate(partnerCirEntry);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(PartnerCirEntry partnerCirEntry) {
        try {
            mDao.delete(partnerCirEntry);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(PartnerCirEntry partnerCirEntry) {
        try {
            mDao.update(partnerCirEntry);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row whose uid column equals uid. Returns null both when nothing matches
     * and when the query fails.
     */
    public PartnerCirEntry findByUid(String uid) {
        try {
            List<PartnerCirEntry> entryList = mDao.queryBuilder().where()
                    .eq("uid", uid)
                    .query();
            if (entryList.size() > 0) {
                return entryList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    public List<PartnerCirEntry> findAll() {
        List<PartnerCirEntry> list = null;
        try {
            list = mDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Skips start rows, then returns at most length rows. With start 20 and length 10 that is rows
     * 21 to 30. No ordering is set, so the rows come in whatever order the database gives.
     */
    public List<PartnerCirEntry> findAllByLimit(long start, long length) {
        List<PartnerCirEntry> entries = null;
        try {
            entries = mDao.queryBuilder().offset(start).limit(length).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * Fetches every row with findAll, then deletes that list in a second call.
     */
    public void clear() {
        try {
            mDao.delete(findAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}

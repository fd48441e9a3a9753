/*
 * Persists ParnterInfo records via an ORMLite Dao with an Integer id taken from DatabaseHelper. A
 * single instance is shared through getInstance. Its operations are create-or-update, delete,
 * update, lookup by uid and clear. Errors are printed and swallowed rather than thrown.
 */
package com.belmedor.jiaxin.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.belmedor.jiaxin.bean.ParnterInfo;

import java.sql.SQLException;
import java.util.List;

public class PartnerInfoDao {

    private Dao<ParnterInfo, Integer> mDao;

    private static PartnerInfoDao partnerInfoDao;

    /**
     * Lazily creates the one instance. Only the Context from the first call reaches
     * DatabaseHelper.
     */
    public static PartnerInfoDao getInstance(Context context) {
        if (partnerInfoDao == null) {
            partnerInfoDao = new PartnerInfoDao(context);
        }
        return partnerInfoDao;
    }

    private PartnerInfoDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);
            mDao = helper.getDao(ParnterInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts if the record's id is not yet stored, otherwise updates it.
     */
    public void createOrUpdate(ParnterInfo pi) {
        try {
            mDao.createOrUpdate(pi);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(ParnterInfo pi) {
        try {
            mDao.delete(pi);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(ParnterInfo pi) {
        try {
            mDao.update(pi);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries by the uid column and returns the first match. Returns null when the list is empty
     * or the query throws.
     */
    public ParnterInfo findByUid(String uid) {
        try {
            List<ParnterInfo> partnerInfoList = mDao.queryBuilder().where()
                    .eq("uid", uid)
                    .query();
            if (partnerInfoList.size() > 0) {
                return partnerInfoList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads all rows with queryForAll and passes them to delete in the same try block. An error in
     * either step leaves the table as it was before that step.
     */
    public void clear() {
        try {
            mDao.delete(mDao.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}

/*
 * Mirrors PartnerCirEntryDao for Partner rows: one lazily created shared instance wraps an ORMLite
 * Dao with an Integer id from DatabaseHelper. Each operation swallows SQLException after printing
 * it. A failed read therefore comes back as null.
 */
package com.belmedor.jiaxin.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.belmedor.jiaxin.bean.Partner;

import java.sql.SQLException;
import java.util.List;

/**
 * 人脉圈
 */

public class PartnerDao {

    private Dao<Partner, Integer> mDao;

    private static PartnerDao partnerDao;

    /**
     * Built once per process. The Context given on the first call picks the database helper for
     * all later users.
     */
    public static PartnerDao getInstance(Context context) {
        if (partnerDao == null) {
            partnerDao = new PartnerDao(context);
        }
        return partnerDao;
    }

    private PartnerDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);
            mDao = helper.getDao(Partner.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a new partner or updates the one with the same id, as ORMLite's createOrUpdate
     * decides.
     */
    public void addOrUpData(Partner partner) {
        try {
            mDao.createOrUpdate(partner);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(Partner partner) {
        try {
            mDao.delete(partner);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike addOrUpData, this only touches an existing row matched by id.
     */
    public void update(Partner partner) {
        try {
            mDao.update(partner);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first of any rows sharing this uid. Gives null if there is none or on SQL error.
     */
    public Partner findByUid(String uid) {
        try {
            List<Partner> partnerList = mDao.queryBuilder().where()
                    .eq("uid", uid)
                    .query();
            if (partnerList.size() > 0) {
                return partnerList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    public List<Partner> findAll() {
        List<Partner> list = null;
        try {
            list = mDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Paged read. start is the number of rows skipped and length the page size, e.g. start 0 and
     * length 15 gives the first 15 rows.
     */
    public List<Partner> findAllByLimit(long start, long length) {
        List<Partner> partners = null;
        try {
            partners = mDao.queryBuilder().offset(start).limit(length).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return partners;
    }

    /**
     * Deletion works on the objects just loaded by findAll, so it is a read followed by a delete.
     */
    public void clear() {
        try {
            mDao.delete(findAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}

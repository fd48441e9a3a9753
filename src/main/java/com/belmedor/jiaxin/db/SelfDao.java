/*
 * Stores Self records in the local database through an ORMLite Dao with an Integer id, reached via
 * a shared instance from getInstance. Records can be looked up by the phone, jid or uid column,
 * each returning the first match. Every operation catches SQLException, prints it and falls back
 * to null or no effect.
 */
package com.belmedor.jiaxin.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.belmedor.jiaxin.bean.Self;

import java.sql.SQLException;
import java.util.List;

public class SelfDao {

    private Dao<Self, Integer> mDao;

    private static SelfDao selfDao;

    /**
     * Creates the single instance on first use, using that call's Context. Later contexts are
     * ignored.
     */
    public static SelfDao getInstance(Context context) {
        if (selfDao == null) {
            selfDao = new SelfDao(context);
        }
        return selfDao;
    }

    private SelfDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);
            mDao = helper.getDao(Self.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name, this calls createOrUpdate. A Self whose id already exists is updated
     * rather than added again.
     */
    public void add(Self self) {
        try {
            mDao.createOrUpdate(self);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(Self self) {
        try {
            mDao.delete(self);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(Self self) {
        try {
            mDao.update(self);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the phone column exactly. Returns the first hit, or null if none or on error.
     */
    public Self findByPhone(String phone) {
        try {
            List<Self> selfList = mDao.queryBuilder().where()
                    .eq("phone", phone)
                    .query();
            if (selfList.size() > 0) {
                return selfList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup keyed on the numeric jid column.
     */
    public Self findByJid(long jid) {
        try {
            List<Self> selfList = mDao.queryBuilder().where()
                    .eq("jid", jid)
                    .query();
            if (selfList.size() > 0) {
                return selfList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup keyed on the uid column.
     */
    public Self findByUid(String uid) {
        try {
            List<Self> selfList = mDao.queryBuilder().where()
                    .eq("uid", uid)
                    .query();
            if (selfList.size() > 0) {
                return selfList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other DAOs here, an empty table gives null rather than an empty list. Callers
     * must check for null in both the empty and the failed case.
     */
    public List<Self> findAll() {
        try {
            List<Self> list = mDao.queryForAll();
            if (list.size() > 0) {
                return list;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes whatever findAll returned in one delete call.
     */
    public void clear() {
        try {
            mDao.delete(findAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

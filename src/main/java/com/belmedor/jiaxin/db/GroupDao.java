/*
 * Exposes the nearby-group cache table through one shared instance whose Dao comes from
 * DatabaseHelper. addOrUpData stores a Group by its Integer id, findAll lists every row, and clear
 * empties the table. Errors are printed, never thrown.
 */
package com.belmedor.jiaxin.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.belmedor.jiaxin.bean.Group;

import java.sql.SQLException;
import java.util.List;

/**
 * 周边群组
 */

public class GroupDao {

    private Dao<Group, Integer> mDao;

    private static GroupDao groupDao;

    public static synchronized GroupDao getInstance(Context context) {
        if (groupDao == null) {
            groupDao = new GroupDao(context);
        }
        return groupDao;
    }

    private GroupDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);
            mDao = helper.getDao(Group.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addOrUpData(Group group) {
        try {
            mDao.createOrUpdate(group);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Group> findAll() {
        List<Group> list = null;
        try {
            list = mDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Relies on findAll, so the delete runs on the full set of rows read just before.
     */
    public void clear() {
        try {
            mDao.delete(findAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}

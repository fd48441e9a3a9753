/*
 * Caches GroupInfo cards through one shared instance whose Dao comes from DatabaseHelper.
 * createOrUpdate stores a card, findByGid reads one back by its gid column, and clear deletes
 * every row. SQLExceptions are printed and not rethrown.
 */
package com.belmedor.jiaxin.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.belmedor.jiaxin.bean.GroupInfo;

import java.sql.SQLException;
import java.util.List;

/**
 * 群组名片
 */

public class GroupInfoDao {

    private Dao<GroupInfo, Integer> mDao;

    private static GroupInfoDao groupInfoDao;

    public static synchronized GroupInfoDao getInstance(Context context) {
        if (groupInfoDao == null) {
            groupInfoDao = new GroupInfoDao(context);
        }
        return groupInfoDao;
    }

    private GroupInfoDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);
            mDao = helper.getDao(GroupInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void createOrUpdate(GroupInfo gi) {
        try {
            mDao.createOrUpdate(gi);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public GroupInfo findByGid(int gid) {
        try {
            // Queries the column named gid, so this string must match the column name ORMLite uses
            // for GroupInfo.
            List<GroupInfo> groupInfoList = mDao.queryBuilder().where()
                    .eq("gid", gid)
                    .query();
            // Only the first match is returned; no rows, or a failed query, give null.
            if (groupInfoList.size() > 0) {
                return groupInfoList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clear() {
        try {
            mDao.delete(mDao.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}

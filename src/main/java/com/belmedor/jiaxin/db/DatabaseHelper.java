/*
 * Owns the single ORMLite SQLite database that caches server data locally, and the DAO classes
 * take their Dao objects from it. getHelper returns one shared helper. Android calls onCreate on
 * the first open to create a table for each class in TABLES, and calls onUpgrade to drop and
 * recreate those same tables when DB_VERSION rises.
 */
package com.belmedor.jiaxin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belmedor.jiaxin.bean.AddressAct;
import com.belmedor.jiaxin.bean.AddressGroup;
import com.belmedor.jiaxin.bean.AddressPartner;
import com.belmedor.jiaxin.bean.AroudAct;
import com.belmedor.jiaxin.bean.BusinessCirEntry;
import com.belmedor.jiaxin.bean.Group;
import com.belmedor.jiaxin.bean.GroupInfo;
import com.belmedor.jiaxin.bean.HistoryInfo;
import com.belmedor.jiaxin.bean.ParnterInfo;
import com.belmedor.jiaxin.bean.Partner;
import com.belmedor.jiaxin.bean.PartnerCirEntry;
import com.belmedor.jiaxin.bean.Self;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库(本地缓存)
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "jiaxin.db";
    /**
     * Raising this number makes Android run onUpgrade on the next open, which discards every
     * cached row.
     */
    private static final int DB_VERSION = 1;

    /**
     * Both onCreate and onUpgrade walk this array, so a new table class must be added here to be
     * created or dropped.
     */
    private static final Class<?>[] TABLES = {AddressAct.class, AddressGroup.class, AddressPartner.class,
            AroudAct.class, BusinessCirEntry.class, Group.class, GroupInfo.class, HistoryInfo.class,
            ParnterInfo.class, Partner.class, PartnerCirEntry.class, Self.class};

    private static DatabaseHelper instance;

    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, since this static helper
            // lives as long as the process.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // If one createTable throws, the loop stops there, the trace is printed, and later
            // classes in TABLES are not created.
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // 只是缓存,升级时删表重建
        try {
            for (Class<?> table : TABLES) {
                // true tells dropTable to ignore errors, so a table that does not exist yet does
                // not stop the loop.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        onCreate(database, connectionSource);
    }
}

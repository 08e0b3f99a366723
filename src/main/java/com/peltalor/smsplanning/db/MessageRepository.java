/*
 * Wraps an ORMLite DAO for DbItem behind a single process-wide instance that init creates. Every
 * public method turns SQLException into an unchecked RuntimeException, so callers never handle it.
 * Helper opens smsplanning.db and creates the table when the file is first made. getScheduled and
 * getSent split the rows by the is_sent column, and save both inserts and updates.
 */
package com.peltalor.smsplanning.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * The stored messages, in the dbitem table. Every get reads the database again and returns a new
 * list, which callers may change freely.
 */
public class MessageRepository {

    private static final String DATABASE_NAME = "smsplanning.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Stays null until init runs; getInstance never creates it.
     */
    private static MessageRepository instance;
    private final Dao<DbItem, Integer> dao;

    private MessageRepository(Context context) throws SQLException {
        dao = new Helper(context).getDao(DbItem.class);
    }

    /**
     * Called by the application when it starts.
     */
    public static void init(Context context) {
        try {
            // The application context lives as long as the process, so the helper never holds on
            // to a caller's activity.
            instance = new MessageRepository(context.getApplicationContext());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public static MessageRepository getInstance() {
        return instance;
    }

    public List<DbItem> getScheduled() {
        return queryBySent(false);
    }

    public List<DbItem> getSent() {
        return queryBySent(true);
    }

    private List<DbItem> queryBySent(boolean sent) {
        try {
            // is_sent must match the column name that DbItem declares. A false argument returns
            // every row still waiting to be sent.
            return dao.queryForEq("is_sent", sent);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when no message has this id, e.g. after it was deleted.
     */
    public DbItem get(int id) {
        try {
            return dao.queryForId(id);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Inserts a new message, giving it its id, or updates a stored one.
     */
    public void save(DbItem item) {
        try {
            // createOrUpdate decides by the id: an item whose id matches no row is inserted,
            // otherwise its row is overwritten. AlarmReceiver relies on this to mark an already
            // stored item sent.
            dao.createOrUpdate(item);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void delete(int id) {
        try {
            // Only the row goes. An alarm already set for this id still fires, and AlarmReceiver
            // then gets null and sends nothing.
            dao.deleteById(id);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the SQLite file; the DAO taken from it is kept for the life of the process.
     */
    private static class Helper extends OrmLiteSqliteOpenHelper {

        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                // Runs only when the database file is first created.
                TableUtils.createTable(connectionSource, DbItem.class);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
            // Only one version exists so far.
        }
    }
}

/*
 * Maps DBMember objects to the six TEXT columns of the DBMEMBER table for greenDAO. The Properties
 * ordinals fix the column order, and createTable, both bindValues overloads and both readEntity
 * methods follow it. The table has no primary key, so the key methods return null or false.
 * DaoMaster creates and drops the table through the static methods, and DaoSession builds this DAO
 * from its config.
 */
package com.zalnevia.teachers.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalnevia.teachers.db.entity.DBMember;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DBMEMBER", written as greenDAO's generator writes it for an entity without a
 * primary key.
 */
public class DBMemberDao extends AbstractDao<DBMember, Void> {

    public static final String TABLENAME = "DBMEMBER";

    /**
     * Properties of entity DBMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * An ordinal is the column's position: it is the cursor offset in readEntity and, plus
         * one, the bind index in bindValues, so all three must keep this order.
         */
        public final static Property MemberId = new Property(0, String.class, "memberId", false, "MEMBER_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Initials = new Property(3, String.class, "initials", false, "INITIALS");
        public final static Property No = new Property(4, String.class, "no", false, "NO");
        public final static Property Portrait = new Property(5, String.class, "portrait", false, "PORTRAIT");
    }

    public DBMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists an existing table is kept as it is; without it, SQLite fails on a table
        // that already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column is a key or NOT NULL, so duplicate rows and all-null rows are accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"DBMEMBER\" (" + //
                "\"MEMBER_ID\" TEXT," + // 0: memberId
                "\"NAME\" TEXT," + // 1: name
                "\"TYPE\" TEXT," + // 2: type
                "\"INITIALS\" TEXT," + // 3: initials
                "\"NO\" TEXT," + // 4: no
                "\"PORTRAIT\" TEXT);"); // 5: portrait
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBMEMBER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBMember entity) {
        // A reused statement keeps its earlier bindings, and null fields are skipped below, so
        // without the clear a null would insert the previous entity's value instead of NULL.
        stmt.clearBindings();
        String[] values = {entity.getMemberId(), entity.getName(), entity.getType(), entity.getInitials(),
                entity.getNo(), entity.getPortrait()};
        // SQLite parameters are 1-based, so field i binds to parameter i + 1; for example
        // portrait, at index 5, binds to parameter 6.
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 1, values[i]);
            }
        }
    }

    /**
     * Same binding for the path that passes a raw Android SQLiteStatement; keep it in step with
     * the overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBMember entity) {
        stmt.clearBindings();
        String[] values = {entity.getMemberId(), entity.getName(), entity.getType(), entity.getInitials(),
                entity.getNo(), entity.getPortrait()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 1, values[i]);
            }
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public DBMember readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the mapping also works
        // when they follow other columns; a SQL NULL becomes a null field.
        return new DBMember( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // memberId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // initials
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // no
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // portrait
        );
    }

    @Override
    public void readEntity(Cursor cursor, DBMember entity, int offset) {
        entity.setMemberId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setInitials(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPortrait(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /**
     * The row id of the insert is dropped, because the entity has no field that can hold it.
     */
    @Override
    protected final Void updateKeyAfterInsert(DBMember entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(DBMember entity) {
        return null;
    }

    @Override
    public boolean hasKey(DBMember entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}

// Stand-in for xUtils 2's DbUtils: a small SQLite ORM over the app's "xUtils.db". Each entity class
// is one table named after the class's full name with '.' replaced by '_'; each non-static,
// non-transient int, long, boolean or String field (also inherited ones) is a column named like
// the field. The key is the @Id field, generated unless @NoAutoIncrement.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private static final String DB_NAME = "xUtils.db";
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase db;
    private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** The one DbUtils (and database connection) of the app the context belongs to. */
    public static synchronized DbUtils create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String path = app.getDatabasePath(DB_NAME).getAbsolutePath();
        DbUtils dbUtils = INSTANCES.get(path);
        if (dbUtils == null || !dbUtils.db.isOpen()) {
            dbUtils = new DbUtils(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, dbUtils);
        }
        return dbUtils;
    }

    public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
        Table t = table(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(t.name)).append(" (");
        for (int i = 0; i < t.columns.size(); i++) {
            Field f = t.columns.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(q(f.getName())).append(' ').append(sqlType(f.getType()));
            if (f == t.id) {
                sql.append(" PRIMARY KEY");
                if (t.autoIncrement) {
                    sql.append(" AUTOINCREMENT");
                }
            }
        }
        sql.append(')');
        exec(sql.toString(), new Object[0]);
    }

    /** Inserts the entity; a generated key is written back into its id field. */
    public synchronized void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        insert(entity, false);
    }

    /** Inserts the entity, or replaces the row with the same key. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        insert(entity, true);
    }

    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Updates every column of the entity's row (found by key). */
    public synchronized void update(Object entity) throws DbException {
        // Every non-key column is written, since this stub has no form that takes column names;
        // xUtils 2's update can limit the write to named columns.
        Table t = table(entity.getClass());
        createTableIfNotExist(entity.getClass());
        ContentValues values = new ContentValues();
        for (Field f : t.columns) {
            if (f != t.id) {
                put(values, q(f.getName()), get(f, entity));
            }
        }
        try {
            db.update(q(t.name), values, q(t.id.getName()) + " = ?",
                    new String[]{Selector.toArg(get(t.id, entity))});
        } catch (RuntimeException e) {
            throw new DbException("update " + t.name + " failed", e);
        }
    }

    public synchronized void updateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                update(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The row with this key, or null (also when the table does not exist). */
    public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        Table t = table(entityType);
        if (!tableExists(t)) {
            return null;
        }
        List<T> list = query(t, "SELECT * FROM " + q(t.name) + " WHERE " + q(t.id.getName()) + " = ? LIMIT 1",
                new String[]{Selector.toArg(idValue)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first row the selector finds, or null (also when the table does not exist). */
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<T> list = select(selector, " LIMIT 1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** The rows the selector finds; null when the table does not exist. */
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return select(selector, "");
    }

    /** All rows of the class; null when the table does not exist. */
    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /** Deletes the rows of these entities (by key). */
    public synchronized void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                Table t = table(entity.getClass());
                if (tableExists(t)) {
                    exec("DELETE FROM " + q(t.name) + " WHERE " + q(t.id.getName()) + " = ?",
                            new Object[]{Selector.toArg(get(t.id, entity))});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes every row of the class's table. */
    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        Table t = table(entityType);
        if (tableExists(t)) {
            exec("DELETE FROM " + q(t.name), new Object[0]);
        }
    }

    // ---- internals ----

    private static final class Table {
        Class<?> type;
        String name;
        List<Field> columns = new ArrayList<Field>();
        Field id;
        boolean autoIncrement;
    }

    private Table table(Class<?> type) throws DbException {
        Table t = tables.get(type);
        if (t != null) {
            return t;
        }
        t = new Table();
        t.type = type;
        t.name = type.getName().replace('.', '_').replace('$', '_');
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Only the Java transient modifier keeps a field out of the table here; xUtils 2's
                // @Column, @Transient and @Table annotations are not read.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || sqlType(f.getType()) == null || hasColumn(t, f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                t.columns.add(f);
                if (f.isAnnotationPresent(Id.class) && t.id == null) {
                    t.id = f;
                }
            }
        }
        // A class with no @Id field fails here, whereas xUtils 2 falls back to a field named id or
        // _id.
        if (t.id == null) {
            throw new DbException(type.getName() + " has no @Id field");
        }
        t.autoIncrement = !t.id.isAnnotationPresent(NoAutoIncrement.class);
        tables.put(type, t);
        return t;
    }

    private static boolean hasColumn(Table t, String name) {
        for (Field f : t.columns) {
            if (f.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only int, long, boolean and String fields become columns in this stub, and fields of other
     * types are skipped; xUtils 2 stores more types, such as boxed numbers, float, double and
     * Date, through its column converters.
     */
    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    private static String q(String name) {
        return "\"" + name + "\"";
    }

    private boolean tableExists(Table t) throws DbException {
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{t.name});
            return c.moveToFirst();
        } catch (RuntimeException e) {
            throw new DbException("cannot read the table list", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void exec(String sql, Object[] args) throws DbException {
        try {
            db.execSQL(sql, args);
        } catch (RuntimeException e) {
            throw new DbException(sql + " failed", e);
        }
    }

    private void insert(Object entity, boolean replace) throws DbException {
        Table t = table(entity.getClass());
        ContentValues values = new ContentValues();
        for (Field f : t.columns) {
            Object value = get(f, entity);
            boolean unsetKey = f == t.id && t.autoIncrement
                    && (value == null || ((Number) value).longValue() == 0);
            if (!unsetKey) {
                put(values, q(f.getName()), value);
            }
        }
        long rowId;
        try {
            rowId = db.insertWithOnConflict(q(t.name), null, values,
                    replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT);
        } catch (RuntimeException e) {
            throw new DbException("insert into " + t.name + " failed", e);
        }
        if (rowId == -1) {
            throw new DbException("insert into " + t.name + " failed");
        }
        if (t.autoIncrement && !values.containsKey(q(t.id.getName()))) {
            set(t.id, entity, t.id.getType() == int.class ? (Object) (int) rowId : (Object) rowId);
        }
    }

    private <T> List<T> select(Selector selector, String limit) throws DbException {
        Table t = table(selector.getEntityType());
        if (!tableExists(t)) {
            return null;
        }
        List<String> args = new ArrayList<String>();
        String sql = "SELECT * FROM " + q(t.name) + selector.toSqlTail(args) + limit;
        return query(t, sql, args.toArray(new String[0]));
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Table t, String sql, String[] args) throws DbException {
        List<T> result = new ArrayList<T>();
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            while (c.moveToNext()) {
                result.add((T) read(t, c));
            }
        } catch (RuntimeException e) {
            throw new DbException(sql + " failed", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    private Object read(Table t, Cursor c) throws DbException {
        Class<?> type = t.type;
        Object entity;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance();
        } catch (Exception e) {
            throw new DbException("cannot create " + type.getName(), e);
        }
        for (Field f : t.columns) {
            int i = c.getColumnIndex(f.getName());
            if (i < 0) {
                continue;
            }
            Class<?> ft = f.getType();
            Object value;
            if (c.isNull(i)) {
                if (ft.isPrimitive()) {
                    continue;
                }
                value = null;
            } else if (ft == int.class) {
                value = c.getInt(i);
            } else if (ft == long.class) {
                value = c.getLong(i);
            } else if (ft == boolean.class) {
                value = c.getInt(i) != 0;
            } else {
                value = c.getString(i);
            }
            set(f, entity, value);
        }
        return entity;
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Boolean) {
            values.put(name, ((Boolean) value) ? 1L : 0L);
        } else if (value instanceof Integer || value instanceof Long) {
            values.put(name, ((Number) value).longValue());
        } else {
            values.put(name, value.toString());
        }
    }

    private static Object get(Field f, Object entity) throws DbException {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException("cannot read " + f.getName(), e);
        }
    }

    private static void set(Field f, Object entity, Object value) throws DbException {
        try {
            f.set(entity, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new DbException("cannot set " + f.getName(), e);
        }
    }
}

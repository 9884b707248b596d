package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for LitePal's (1.x) model base class, which is not served, on Android's own SQLite.
 * A model's table is named after its class and holds an "id" key plus one column per field of a
 * plain type (numbers, boolean, char, String, Date, byte[]); static fields, fields marked
 * {@code @Column(ignore = true)} and fields of other types (lists, enums, other models) are not
 * stored, so associations are not kept. Conditions are LitePal's: a where clause with ?
 * placeholders followed by its values.
 */
public class DataSupport {
    private static SQLiteDatabase madeIn;
    private static final Set<String> madeTables = new HashSet<>();

    private long baseObjId;

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts the row, or updates it when this object was saved or loaded before. */
    public synchronized boolean save() {
        try {
            SQLiteDatabase db = database(getClass());
            ContentValues values = new ContentValues();
            for (Field field : columns(getClass())) {
                put(values, field.getName(), field.get(this));
            }
            String table = getClass().getSimpleName();
            if (isSaved()) {
                return db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) == 1;
            }
            long id = db.insert(table, null, values);
            if (id == -1) {
                return false;
            }
            baseObjId = id;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized int delete() {
        if (!isSaved()) {
            return 0;
        }
        int count = database(getClass()).delete(getClass().getSimpleName(), "id = ?",
                new String[]{String.valueOf(baseObjId)});
        clearSavedState();
        return count;
    }

    /** Forgets the row, so the next save inserts a new one. */
    public void clearSavedState() {
        baseObjId = 0;
    }

    public static <T> T findLast(Class<T> modelClass) {
        return findLast(modelClass, false);
    }

    /** isEager loads associations in LitePal; none are stored here. */
    public static <T> T findLast(Class<T> modelClass, boolean isEager) {
        List<T> rows = query(modelClass, null, null, "id desc", "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        return database(modelClass).delete(modelClass.getSimpleName(), where(conditions), args(conditions));
    }

    public static synchronized <T> boolean isExist(Class<T> modelClass, String... conditions) {
        return DatabaseUtils.queryNumEntries(database(modelClass), modelClass.getSimpleName(),
                where(conditions), args(conditions)) > 0;
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    static synchronized <T> List<T> query(Class<T> modelClass, String where, String[] args, String orderBy,
                                          String limit) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = database(modelClass).query(modelClass.getSimpleName(), null, where, args, null, null,
                orderBy, limit)) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> columns = columns(modelClass);
            while (cursor.moveToNext()) {
                T row = constructor.newInstance();
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(row, read(cursor, index, field.getType()));
                    }
                }
                ((DataSupport) row).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(modelClass + " can't be built from its table", e);
        }
        return rows;
    }

    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** The open database, with the model's table made if it is not there yet. */
    private static synchronized SQLiteDatabase database(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        if (db != madeIn) {
            madeIn = db;
            madeTables.clear();
        }
        String table = modelClass.getSimpleName();
        if (madeTables.add(table)) {
            StringBuilder sql = new StringBuilder("create table if not exists " + table
                    + " (id integer primary key autoincrement");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> columns = new ArrayList<>();
        for (Class<?> type = modelClass; type != null && type != DataSupport.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                        || (column != null && column.ignore()) || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class
                || type == Date.class) {
            return "integer";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "text";
        }
        return type == byte[].class ? "blob" : null;
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(key, ((Date) value).getTime());
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(key, ((Number) value).longValue());
        } else {
            values.put(key, value.toString());
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == char.class || type == Character.class) return cursor.getString(index).charAt(0);
        if (type == Date.class) return new Date(cursor.getLong(index));
        if (type == byte[].class) return cursor.getBlob(index);
        return cursor.getString(index);
    }
}

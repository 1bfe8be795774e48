// Stand-in for ActiveAndroid (com.activeandroid), which no registry serves: a row with a hidden Id,
// saved from and loaded into its @Column fields.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

public abstract class Model {
    private Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : Cache.getColumns(getClass())) {
                put(values, Cache.columnName(field), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = Cache.getTableName(getClass());
        if (mId == null) {
            mId = ActiveAndroid.getDatabase().insert("\"" + table + "\"", null, values);
            Cache.putEntity(this);
        } else {
            ActiveAndroid.getDatabase().update("\"" + table + "\"", values, "Id=?", new String[]{mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        if (mId != null) {
            Cache.removeEntity(this);
            ActiveAndroid.getDatabase().delete("\"" + Cache.getTableName(getClass()) + "\"", "Id=?",
                    new String[]{mId.toString()});
        }
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Boolean) {
            values.put(name, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Number) {
            if (value instanceof Double || value instanceof Float) {
                values.put(name, ((Number) value).doubleValue());
            } else {
                values.put(name, ((Number) value).longValue());
            }
        } else {
            values.put(name, value.toString());
        }
    }

    public void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex("Id"));
        Cache.putEntity(this);
        try {
            for (Field field : Cache.getColumns(getClass())) {
                int index = cursor.getColumnIndex(Cache.columnName(field));
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    field.set(this, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(this, cursor.getLong(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(this, cursor.getInt(index) != 0);
                } else if (type == double.class || type == Double.class) {
                    field.set(this, cursor.getDouble(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(this, cursor.getFloat(index));
                } else {
                    field.set(this, cursor.getString(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

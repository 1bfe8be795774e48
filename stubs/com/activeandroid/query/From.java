// Stand-in for ActiveAndroid (com.activeandroid), which no registry serves: the WHERE, ORDER BY and
// LIMIT of a select or delete, run on the database.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private String where;
    private final List<Object> args = new ArrayList<>();
    private String orderBy;
    private Integer limit;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        where = where == null ? clause : "(" + where + ") AND (" + clause + ")";
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = limit;
        return this;
    }

    private String selectSql(String columns) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM \"")
                .append(Cache.getTableName(type)).append('"');
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String[] bound = Cache.toArgs(args.toArray());
        if (delete) {
            // SQLite has no DELETE ... LIMIT: the rows to go are chosen by a sub-select.
            ActiveAndroid.getDatabase().execSQL("DELETE FROM \"" + Cache.getTableName(type)
                    + "\" WHERE Id IN (" + selectSql("Id") + ")", bound);
            return null;
        }
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = ActiveAndroid.getDatabase().rawQuery(selectSql("*"), bound)) {
            while (cursor.moveToNext()) {
                T row = (T) Cache.getEntity(type, cursor.getLong(cursor.getColumnIndex("Id")));
                if (row == null) {
                    row = (T) type.getConstructor().newInstance();
                }
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> rows = execute();
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }
}

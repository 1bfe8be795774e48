// Stand-in for ActiveAndroid (com.activeandroid), which no registry serves: the SET and WHERE of an update.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Set {
    private final Class<? extends Model> type;
    private final String set;
    private String where;
    private final List<Object> args = new ArrayList<>();

    Set(Class<? extends Model> type, String set, Object[] setArgs) {
        this.type = type;
        this.set = set;
        args.addAll(Arrays.asList(setArgs));
    }

    public Set where(String where, Object... whereArgs) {
        this.where = where;
        args.addAll(Arrays.asList(whereArgs));
        return this;
    }

    public void execute() {
        String sql = "UPDATE \"" + Cache.getTableName(type) + "\" SET " + set + (where == null ? "" : " WHERE " + where);
        ActiveAndroid.getDatabase().execSQL(sql, Cache.toArgs(args.toArray()));
    }
}

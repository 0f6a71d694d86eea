// A small working replacement for the model database library the app uses, which no registry
// serves (written for this project from its callers): reads rows of one model class.
package com.reactiveandroid.query;

import android.database.Cursor;

import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.Model;
import com.reactiveandroid.internal.TableInfo;

import java.util.ArrayList;
import java.util.List;

/** {@code Select.from(Type.class).where("col = ?", value).fetch()}; rows come in row id order. */
public final class Select<T extends Model> {
    private final TableInfo table;
    private String where;
    private String[] args;

    private Select(Class<T> type) {
        this.table = TableInfo.of(type);
    }

    public static <T extends Model> Select<T> from(Class<T> type) {
        return new Select<>(type);
    }

    /** SQL text for the WHERE clause, with {@code ?} bound to the args as strings. */
    public Select<T> where(String clause, Object... args) {
        this.where = clause;
        this.args = toStrings(args);
        return this;
    }

    public List<T> fetch() {
        return query(null);
    }

    /** The first matching row, or null when none. */
    public T fetchSingle() {
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<T> query(String limit) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = ReActiveAndroid.getDatabase(table.database).getWritableDatabase()
                .query(table.name, null, where, args, null, null, table.idColumn, limit)) {
            while (cursor.moveToNext()) {
                rows.add(table.fromCursor(cursor));
            }
        }
        return rows;
    }

    static String[] toStrings(Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(args[i]);
        }
        return strings;
    }
}

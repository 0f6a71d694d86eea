// A small working replacement for the model database library the app uses, which no registry
// serves (written for this project from its callers): deletes rows of one model class.
package com.reactiveandroid.query;

import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.Model;
import com.reactiveandroid.internal.TableInfo;

/** {@code Delete.from(Type.class).where("col = ?", value).execute()}; no where deletes all rows. */
public final class Delete<T extends Model> {
    private final TableInfo table;
    private String where;
    private String[] args;

    private Delete(Class<T> type) {
        this.table = TableInfo.of(type);
    }

    public static <T extends Model> Delete<T> from(Class<T> type) {
        return new Delete<>(type);
    }

    public Delete<T> where(String clause, Object... args) {
        this.where = clause;
        this.args = Select.toStrings(args);
        return this;
    }

    public void execute() {
        ReActiveAndroid.getDatabase(table.database).getWritableDatabase().delete(table.name, where, args);
    }
}

// A small working replacement for the model database library the app uses, which no registry
// serves (written for this project from its callers): the base class of the persisted models.
package com.reactiveandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.reactiveandroid.internal.TableInfo;

/**
 * Holds no state of its own, so subclasses may be Serializable. The @PrimaryKey and @Column
 * fields of the subclass are read and written by reflection.
 */
public abstract class Model {

    /**
     * Inserts the row when the primary key is null and sets it to the new row id; otherwise
     * updates that row, inserting it with that id if it is gone. Returns the id.
     */
    public Long save() {
        TableInfo table = TableInfo.of(getClass());
        SQLiteDatabase db = ReActiveAndroid.getDatabase(table.database).getWritableDatabase();
        ContentValues values = table.toValues(this);
        Long id = table.getId(this);
        if (id != null) {
            int updated = db.update(table.name, values, table.idColumn + " = ?",
                    new String[]{id.toString()});
            if (updated > 0) {
                return id;
            }
            values.put(table.idColumn, id);
        }
        long newId = db.insertOrThrow(table.name, null, values);
        table.setId(this, newId);
        return newId;
    }
}

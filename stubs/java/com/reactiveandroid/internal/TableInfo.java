// A small working replacement for the model database library the app uses, which no registry
// serves (written for this project from its callers): reads a Model class's annotations and
// moves its annotated fields to and from rows by reflection.
package com.reactiveandroid.internal;

import android.content.ContentValues;
import android.database.Cursor;

import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> CACHE = new ConcurrentHashMap<>();

    public final Class<? extends Model> type;
    public final Class<?> database;
    public final String name;
    public final String idColumn;
    private final Field idField;
    /** Column name to field, primary key excluded, in declaration order. */
    private final Map<String, Field> columns = new LinkedHashMap<>();

    public static TableInfo of(Class<? extends Model> type) {
        return CACHE.computeIfAbsent(type, t -> new TableInfo(type));
    }

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        this.type = type;
        this.database = table.database();
        this.name = table.name();
        String pkColumn = null;
        Field pkField = null;
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                PrimaryKey pk = field.getAnnotation(PrimaryKey.class);
                Column column = field.getAnnotation(Column.class);
                if (pk != null) {
                    field.setAccessible(true);
                    pkColumn = pk.name();
                    pkField = field;
                } else if (column != null) {
                    field.setAccessible(true);
                    columns.put(column.name().isEmpty() ? field.getName() : column.name(), field);
                }
            }
        }
        if (pkField == null) {
            throw new IllegalArgumentException(type.getName() + " has no @PrimaryKey");
        }
        this.idColumn = pkColumn;
        this.idField = pkField;
    }

    public String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(name)
                .append(" (").append(idColumn).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            Class<?> t = column.getValue().getType();
            // Every field that is not a String gets an INTEGER column here, and toValues stores
            // any Number as its long value, so float and double fields lose their fractions,
            // unlike ReActiveAndroid, which keeps them in REAL columns.
            sql.append(", ").append(column.getKey())
                    .append(t == String.class ? " TEXT" : " INTEGER");
        }
        return sql.append(")").toString();
    }

    public Long getId(Model model) {
        try {
            Object id = idField.get(model);
            return id == null ? null : ((Number) id).longValue();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void setId(Model model, long id) {
        try {
            if (idField.getType() == long.class || idField.getType() == Long.class) {
                idField.set(model, id);
            } else {
                idField.set(model, (int) id);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** The column values of a model, primary key excluded; booleans become 0/1. */
    public ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                Object value = column.getValue().get(model);
                if (value == null) {
                    values.putNull(column.getKey());
                } else if (value instanceof Boolean) {
                    values.put(column.getKey(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    values.put(column.getKey(), ((Number) value).longValue());
                } else {
                    values.put(column.getKey(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** A new instance (no-arg constructor) filled from the cursor's current row. */
    public <T extends Model> T fromCursor(Cursor cursor) {
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            read(cursor, idColumn, idField, model);
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                read(cursor, column.getKey(), column.getValue(), model);
            }
            @SuppressWarnings("unchecked")
            T result = (T) model;
            return result;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void read(Cursor cursor, String column, Field field, Object model)
            throws IllegalAccessException {
        int index = cursor.getColumnIndexOrThrow(column);
        Class<?> t = field.getType();
        if (cursor.isNull(index)) {
            if (!t.isPrimitive()) {
                field.set(model, null);
            }
        } else if (t == String.class) {
            field.set(model, cursor.getString(index));
        } else if (t == int.class || t == Integer.class) {
            field.set(model, cursor.getInt(index));
        } else if (t == long.class || t == Long.class) {
            field.set(model, cursor.getLong(index));
        } else if (t == boolean.class || t == Boolean.class) {
            field.set(model, cursor.getInt(index) != 0);
        } else {
            // Only String, int, long and boolean fields, boxed or not, can be read back in this
            // stub; any other type throws, where ReActiveAndroid also reads floating-point fields.
            throw new IllegalArgumentException("Unsupported column type " + t + " of " + field);
        }
    }
}

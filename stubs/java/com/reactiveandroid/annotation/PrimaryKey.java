// A small working replacement for the model database library the app uses, which no registry
// serves (written for this project from its callers): marks the row id field.
package com.reactiveandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The field (a Long) holds the row id; the column is INTEGER PRIMARY KEY AUTOINCREMENT. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
    String name();
}

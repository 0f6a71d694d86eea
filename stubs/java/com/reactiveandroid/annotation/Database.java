// A small working replacement for the model database library the app uses, which no registry
// serves (written for this project from its callers): marks a class as a database.
package com.reactiveandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The file is {@code name + ".db"}; {@code version} goes to SQLiteOpenHelper. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Database {
    String name();

    int version();
}

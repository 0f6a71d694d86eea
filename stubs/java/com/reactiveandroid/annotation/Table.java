// A small working replacement for the model database library the app uses, which no registry
// serves (written for this project from its callers): maps a Model class to a table.
package com.reactiveandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** {@code database} is the class carrying {@link Database}; {@code name} is the table name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    Class<?> database();

    String name();
}

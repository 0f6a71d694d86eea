// A small working replacement for the model database library the app uses, which no registry
// serves (written for this project from its callers): names a database class and its models.
package com.reactiveandroid.internal.database;

import com.reactiveandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DatabaseConfig {
    public final Class<?> databaseClass;
    public final List<Class<? extends Model>> modelClasses;

    private DatabaseConfig(Builder builder) {
        this.databaseClass = builder.databaseClass;
        this.modelClasses = Collections.unmodifiableList(new ArrayList<>(builder.modelClasses));
    }

    public static final class Builder {
        private final Class<?> databaseClass;
        private final List<Class<? extends Model>> modelClasses = new ArrayList<>();

        public Builder(Class<?> databaseClass) {
            this.databaseClass = databaseClass;
        }

        @SafeVarargs
        public final Builder addModelClasses(Class<? extends Model>... classes) {
            modelClasses.addAll(Arrays.asList(classes));
            return this;
        }

        /** Accepted for the callers; this replacement never checks migrations. */
        public Builder disableMigrationsChecking() {
            return this;
        }

        public DatabaseConfig build() {
            return new DatabaseConfig(this);
        }
    }
}

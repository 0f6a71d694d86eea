/*
 * Declares the ReactiveAndroid database gussurin2, version 1, that the model tables point to.
 */
package jp.co.fenvelin.android.gussurin.models;

import com.reactiveandroid.annotation.Database;

@Database(name = "gussurin2", version = 1)
public class AppDatabase {
}

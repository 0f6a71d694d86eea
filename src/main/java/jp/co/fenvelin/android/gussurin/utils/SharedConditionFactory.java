/*
 * Builds five fixed SharedCondition rows and saves them to AppDatabase inside one transaction, so
 * either all five are stored or none are.
 */
package jp.co.fenvelin.android.gussurin.utils;

import com.reactiveandroid.ReActiveAndroid;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenvelin.android.gussurin.models.AppDatabase;
import jp.co.fenvelin.android.gussurin.models.SharedCondition;

public class SharedConditionFactory {

    public static void createCondition() {
        List<SharedCondition> list = new ArrayList<>();
        // The first two arguments step together by one per row, 1 to 5 and 0 to 4.
        list.add(new SharedCondition(1, 0, "jp.co.fenvelin.android.gussurinbaby", "SNSシェア", true));
        list.add(new SharedCondition(2, 1, "jp.co.fenvelin.android.love_iku_note", "ラブ育", true));
        list.add(new SharedCondition(3, 2, "jp.co.fenvelin.android.stepbabyfood", "ステップ離乳食", true));
        list.add(new SharedCondition(4, 3, "jp.co.fenvelin.android.babynote", "授乳ノート", true));
        list.add(new SharedCondition(5, 4, "jp.co.fenvelin.android.mamahiroba", "ママひろば", true));

        ReActiveAndroid.getDatabase(AppDatabase.class).beginTransaction();
        try {
            for (SharedCondition condition : list) {
                condition.save();
            }
            // Marking success before endTransaction is what commits the saves; if a save throws,
            // this line is skipped and endTransaction in finally rolls them back.
            ReActiveAndroid.getDatabase(AppDatabase.class).getWritableDatabase().setTransactionSuccessful();
        } finally {
            ReActiveAndroid.getDatabase(AppDatabase.class).endTransaction();
        }
    }

    public static void showConditionDialog(int position) {
    }
}

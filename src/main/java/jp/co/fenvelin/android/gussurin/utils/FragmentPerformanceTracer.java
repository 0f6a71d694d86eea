package jp.co.fenvelin.android.gussurin.utils;

import android.app.Activity;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.core.app.FrameMetricsAggregator;

/**
 * Measures the frames a screen draws between start and stop, and logs the total, slow and frozen
 * frame counts.
 */
public class FragmentPerformanceTracer {
    private static final String TAG = FragmentPerformanceTracer.class.getSimpleName();

    private final FrameMetricsAggregator aggregator = new FrameMetricsAggregator();

    public void start(Activity activity) {
        aggregator.add(activity);
    }

    public void stop(Activity activity) {
        SparseIntArray[] metrics = aggregator.remove(activity);
        int total = 0;
        int slow = 0;
        int frozen = 0;
        if (metrics != null && metrics[FrameMetricsAggregator.TOTAL_INDEX] != null) {
            SparseIntArray durations = metrics[FrameMetricsAggregator.TOTAL_INDEX];
            // Keys are frame times in milliseconds, values the number of frames that took them.
            for (int i = 0; i < durations.size(); i++) {
                int millis = durations.keyAt(i);
                int count = durations.valueAt(i);
                total += count;
                if (millis > 700) {
                    frozen += count;
                } else if (millis > 16) {
                    slow += count;
                }
            }
        }
        Log.d(TAG, activity.getClass().getSimpleName() + ": frames=" + total + ", slow=" + slow + ", frozen=" + frozen);
    }
}

/*
 * A layout that fills its parent and holds a vertical column of a triangle image above a SeekBar
 * half the screen wide, running 0 to 100 and starting at 100. setPosition moves that column
 * beneath an anchor view using margins computed by CommonUtils, and shifts the triangle so its
 * left edge sits at the anchor's horizontal centre. getSeekBar gives callers the SeekBar to read
 * or listen to, and onClick forwards a click to the listener's finished().
 */
package jp.co.fenvelin.android.gussurin.views;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.utils.CommonUtils;

public class PopupSeekBar extends FrameLayout implements View.OnClickListener {

    private SeekBar mSeekBar;

    private ImageView mTriangle;

    private LinearLayout mSeekBarBase;

    private Context mContext;

    private OnSeekBarListener mListener;

    public PopupSeekBar(Context context, OnSeekBarListener listener) {
        super(context);
        mContext = context;
        mListener = listener;

        init();
    }

    private void init() {
        // seekBarの幅の基準となる画面幅
        int seekBarWidth = getScreenSize(mContext).x;

        // Fills its parent so setPosition can place the column with plain left and top margins.
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        ));

        mSeekBarBase = new LinearLayout(mContext);
        mSeekBarBase.setOrientation(LinearLayout.VERTICAL);

        //　三角
        mTriangle = new ImageView(mContext);
        mTriangle.setImageResource(R.mipmap.triangle);

        mSeekBar = new SeekBar(mContext);
        // Half the screen width, e.g. 540 px on a 1080 px screen; setPosition passes the same half
        // width to calcSeekBarMargin, so the two must stay in step.
        mSeekBar.setLayoutParams(new FrameLayout.LayoutParams(seekBarWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT));
        mSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.drawable_seekbar));
        mSeekBar.setThumb(getResources().getDrawable(R.mipmap.thumb));
        mSeekBar.setBackgroundResource(R.drawable.popup_seekbar_bg);
        mSeekBar.setMax(100);
        mSeekBar.setProgress(100);

        // The triangle is added first so the vertical layout puts it above the SeekBar.
        mSeekBarBase.addView(mTriangle);
        mSeekBarBase.addView(mSeekBar);

        addView(mSeekBarBase);
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    public void setPosition(View view) {
        // 真ん中の座標を取得
        Point center = CommonUtils.calcCenterPosition(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        int width = getScreenSize(mContext).x / 2;

        float density = getResources().getDisplayMetrics().density;

        Point point = CommonUtils.calcSeekBarMargin(center, width, view.getBottom(), density);

        /**
         *  三角形マージン設定
         */
        LinearLayout.LayoutParams triangleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With center.x 300 and point.x 100 the triangle gets a 200 px left margin inside a column
        // that starts at 100, so its left edge lands at 300.
        triangleParam.setMargins(center.x - point.x, 0, 0, 0);
        triangleParam.gravity = Gravity.LEFT;
        mTriangle.setLayoutParams(triangleParam);

        /**
         *  フレームのマージン設定
         */
        FrameLayout.LayoutParams seekbarParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        seekbarParam.setMargins(point.x, point.y, 0, 0);
        mSeekBarBase.setLayoutParams(seekbarParam);
    }

    /**
     * スクリーンサイズ
     */
    public static Point getScreenSize(Context context) {
        // getSize reports the display size in pixels.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    @Override
    public void onClick(View v) {
        mListener.finished();
    }


    public interface OnSeekBarListener {
        void finished();
    }


}

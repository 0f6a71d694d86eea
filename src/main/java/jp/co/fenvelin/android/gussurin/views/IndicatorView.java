/*
 * Draws one dot per page in a horizontal row centred in the view, filling the selected page's dot
 * with the selected colour. setNumOfViews and setPosition store their value and call invalidate,
 * and onDraw rebuilds the Paint and lays out the dots from the current width, height and scale.
 */
package jp.co.fenvelin.android.gussurin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import jp.co.fenvelin.android.gussurin.R;

/**
 * ViewPagerのページのインジケータ
 */
public class IndicatorView extends View {

    // ViewPagerのページ数
    private int mNumOfPages;

    // 選択されている位置
    private int mPosition;

    /**
     * Replaced by a new Paint on each onDraw, so settings made here do not carry over.
     */
    private Paint mPaint = new Paint();

    /**
     * Multiplies both the dot spacing and the radius; setScale does not redraw, so a change shows
     * on the next draw.
     */
    private int mScale = 1;

    // 円の半径
    private final float RADIUS = 2.5f;

    // 円の中心距離
    private final float DISTANCE = 15;

    private final int LINE_WEIGHT = 1;

    private final int LINE_COLOR_SELECTED = getResources().getColor(R.color.indicator_selected);


    private int LINE_COLOR_NOSELECT = getResources().getColor(R.color.indicator_normal);

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 位置設定
     *
     * @param position 選択されているページの位置
     */
    public void setPosition(final int position) {
        // Set the page count first: positions at or above it are ignored, and while it is 0 every
        // position is.
        if (position < mNumOfPages) {
            mPosition = position;
            invalidate();
        }
    }

    /**
     * ポジション取得
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * ViewPagerのページ数
     */
    public int getNumOfViews() {
        return mNumOfPages;
    }

    /**
     * ページ数設定
     *
     * @param num 合計数
     */
    public void setNumOfViews(final int num) {
        mNumOfPages = num;
        invalidate();
        System.out.println("Total:" + num);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint = new Paint();

        mPaint.setStrokeWidth(LINE_WEIGHT);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAntiAlias(true);


        for (int i = 0; i < mNumOfPages; i++) {
            // Dots span DISTANCE * (pages - 1) * scale and start half the leftover width in; width
            // 300, 5 pages and scale 1 give a 60 px span and centres at 120, 135, 150, 165 and
            // 180.
            float cx = (getWidth() - (DISTANCE * (mNumOfPages - 1)) * mScale) / 2 + i * DISTANCE * mScale;
            float cy = getHeight() / 2.0f;


            if (mPosition == i) {
                mPaint.setColor(LINE_COLOR_SELECTED);
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else {
                mPaint.setColor(LINE_COLOR_NOSELECT);
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            canvas.drawCircle(cx, cy, RADIUS * mScale, mPaint);
        }
    }

    public void setScale(int scale) {
        mScale = scale;
    }

}

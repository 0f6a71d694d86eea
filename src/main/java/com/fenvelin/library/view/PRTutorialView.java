package com.fenvelin.library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Presentation of the tutorial.
 *
 * Class for creating the tutorial with a focused area and a text.<br/>
 * Add a view and you can point to it.
 *
 */
public class PRTutorialView extends ImageView {
    private ViewGroup mParent = null;
    private List<View> mTarget = null;
    private List<String> mText = null;
    private List<OnClickInsideListener> mOnClickInsideListener = null;
    private List<OnClickOutsideListener> mOnClickOutsideListener = null;
    private List<Integer> mInterval = null;
    private boolean mShowing = false;
    private int mIndex = 0;
    private int mMargin = 12;
    private int mTextSize = 32;
    private int mOutsideColor = Color.argb(168,0,0,0);
    private int mTextColor = Color.WHITE;
    /**
     * Constructor.
     *
     * @param context The context.
     */
    public PRTutorialView(Context context) {
        super(context);
        mTarget = new ArrayList<>();
        mText = new ArrayList<>();
        mOnClickInsideListener = new ArrayList<>();
        mOnClickOutsideListener = new ArrayList<>();
        mInterval = new ArrayList<>();
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch event is disabled while displaying
                if (mShowing) {
                    return true;
                }
                boolean ret = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Rect viewParentRect = new Rect();
                    mParent.getGlobalVisibleRect(viewParentRect);
                    Rect viewTargetRect = new Rect();
                    mTarget.get(mIndex).getGlobalVisibleRect(viewTargetRect);

                    // Check whether the touch is inside the target.
                    int viewTargetLeft = Math.abs(viewParentRect.left - viewTargetRect.left);
                    int viewTargetRight = viewTargetLeft + mTarget.get(mIndex).getWidth();
                    int viewTargetTop = Math.abs(viewParentRect.top - viewTargetRect.top);
                    int viewTargetBottom = viewTargetTop + mTarget.get(mIndex).getHeight();

                    if (viewTargetLeft <= event.getX() && event.getX() <= viewTargetRight
                        && viewTargetTop <= event.getY() && event.getY() <= viewTargetBottom) {
                        if (mOnClickInsideListener.get(mIndex) != null) {
                            ret = mOnClickInsideListener.get(mIndex).onClick();
                        }
                        next();
                    } else {
                        if (mOnClickOutsideListener.get(mIndex) != null) {
                            ret =mOnClickOutsideListener.get(mIndex).onClick();
                        }

                        // Proceed with the next process unless the listener returned true.
                        if (!ret) {
                            next();
                        }
                    }
                }             
                return ret;
            }
        });
    }

    /**
     * Display a tutorial.
     *
     */
    public void show() {
        mShowing = true;
        mIndex = 0;
        mParent.addView(this,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
        ShowTask task = new ShowTask();
        task.execute();
    }

    /**
     * Display the next tutorial.
     *
     */
    public void next() {
        // Hide if the tutorial ends.
        if(mIndex + 1 == mTarget.size()) {
            hide();
        } else {
            mShowing = true;
            ++mIndex;
            Bitmap bitmap = Bitmap.createBitmap(
                    mParent.getWidth(),
                    mParent.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            setImageBitmap(bitmap);

            ShowTask task = new ShowTask();
            task.execute();
        }
    }

    /**
     * End the tutorial.
     *
     */
    public void hide() {
        if (mParent.indexOfChild(this) != -1) {
            mParent.removeView(this);
        }
    }

    /**
     * Set the parent view.
     *
     * @param parent Parent view.
     */
    public void setParent(ViewGroup parent) {
        this.mParent = parent;
    }

    /**
     * Set the text at the leading edge and bottom margins of the frame.
     *
     * @param margin Margin.
     */
    public void setmMargin(int margin) {
        this.mMargin = margin;
    }

    /**
     * Set the text size.
     *
     * @param textSize Text size.
     */
    public void setmTextSize(int textSize) {
        this.mTextSize = (int) ( textSize*getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Set the color other than the tutorial part.
     *
     * @param outsideColor Out side color.
     */
    public void setmOutsideColor(int outsideColor) {
        this.mOutsideColor = outsideColor;
    }

    /**
     * Set the text color.
     *
     * @param textColor Text color.
     */
    public void setmTextColor(int textColor) {
        this.mTextColor = textColor;
    }

    /**
     * Add the information about the tutorial.<br/>
     * Set a OnClickListener for the view.
     *
     * @param target Target view.
     * @param textId Resource id of the text to print.
     * @param onClickInsideListener Click listener.
     * @param onClickOutsideListener Click listener.
     * @param interval  Processing interval.
     */
    public void add(View target, int textId,
                    OnClickInsideListener onClickInsideListener, OnClickOutsideListener onClickOutsideListener,
                    int interval) {
        String text = getResources().getString(textId);
        add(target, text, onClickInsideListener, onClickOutsideListener, interval);
    }

    /**
     * Add the information about the tutorial.<br/>
     * Set a OnClickListener for the view.
     *
     * @param target Target view.
     * @param text Text to print.
     * @param onClickInsideListener Click listener.
     * @param onClickOutsideListener Click listener.
     * @param interval Processing interval.
     */
    public void add(View target, String text,
                    OnClickInsideListener onClickInsideListener, OnClickOutsideListener onClickOutsideListener,
                    int interval) {
        mTarget.add(target);
        mText.add(text);
        mOnClickInsideListener.add(onClickInsideListener);
        mOnClickOutsideListener.add(onClickOutsideListener);
        mInterval.add(interval);
    }

    // ---------- Inner Classes ----------
    /**
     * Click listener - Inside the target frame.
     *
     * Note) The next frame is always shown afterwards.<br/>
     * The return value is passed on as the result of the touch event.
     */
    public interface OnClickInsideListener {
        boolean onClick();
    }

    /**
     * Click listener - Outside the target frame.
     *
     * Note) Return false if processing continues in the next frame.<br/>
     * Return true if the next frame processing is not performed because the next frame change operation is performed.
     */
    public interface OnClickOutsideListener {
        boolean onClick();
    }


    /**
     * AsyncTask for displaying the tutorial.
     *
     */
    private class ShowTask extends AsyncTask<Void, Void, Void> {
        private boolean isWait = true;

        /**
         * Processing during background.
         *
         * @param params The parameters of the task.
         * @return A result. <br/>Use to return value of the task.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Wait until it is determined that the view has been drawn.
            while (isWait) {
                try {
                    int interval = (mInterval.get(mIndex) <= 50) ? 50 : mInterval.get(mIndex);
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    // Do nothing.
                }

                publishProgress();
            }
            return null;
        }

        /**
         * It executes when processing is periodic.
         *
         * Note) Runs on the UI thread.
         *
         * @param values The values indicating progress.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            Rect bounds = new Rect();
            mTarget.get(mIndex).getGlobalVisibleRect(bounds);
            // OK if the value of the bottom is not 0.
            isWait = (bounds.bottom == 0);
        }

        /**
         * Processing after background processing.
         *
         * @param aVoid Result value
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // Create a canvas with images.
            Bitmap bitmap = Bitmap.createBitmap(
                    mParent.getWidth(),
                    mParent.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Fill with the outside color.
            canvas.drawColor(mOutsideColor);
            // Coordinate for display text.
            int startY = 0;

            // Border size for the text to fit in half the width of the screen.
            int border = bitmap.getWidth() / 2;

            // Create the Paint object for the target frame.
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setAntiAlias(true);
            // Do not show the color of the target frame.
            paint.setColor(Color.TRANSPARENT);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setTextSize(mTextSize);

            // Find the coordinate for drawing a transparent circle in the frame.
            // The view managed in the parent coordinate system is converted to parent coordinates.
            Rect viewParentRect = new Rect();
            mParent.getGlobalVisibleRect(viewParentRect);

            Rect viewTargetRect = new Rect();
            mTarget.get(mIndex).getGlobalVisibleRect(viewTargetRect);

            int viewTargetLeft = Math.abs(viewParentRect.left - viewTargetRect.left);
            int viewTargetRight = viewTargetLeft + mTarget.get(mIndex).getWidth();
            int viewTargetTop = Math.abs(viewParentRect.top - viewTargetRect.top);
            int viewTargetBottom = viewTargetTop + mTarget.get(mIndex).getHeight();

            // Draw a transparent circle.
            RectF rectF = new RectF(
                    viewTargetLeft - mMargin,
                    viewTargetTop  - mMargin,
                    viewTargetRight + mMargin,
                    viewTargetBottom + mMargin);
            canvas.drawArc(rectF, 0, 360, true, paint);

            // Find the position to draw the text within half the screen width.
            int x;
            if(viewTargetLeft < mMargin) {
                x = mMargin;
            } else if (viewTargetLeft > bitmap.getWidth()/2 - mMargin){
                x = bitmap.getWidth()/2 - mMargin;
            } else {
                x = viewTargetLeft;
            }
            String text = mText.get(mIndex);

            // Items required for drawing text.
            int lineBreakNum = 0;
            int start = 0, end = 0;
            // Strip the text to match the specified size in half the screen width.
            while (end < text.length()) {
                // Advance the drawing end position to one character.
                ++end;

                float width = paint.measureText(text, start, end);
                // If the width still fits within the border minus the margins.
                if (width <= border - mMargin * 2) {
                    continue;
                }
                ++lineBreakNum;
                // Move the starting position according to the current drawing end position.
                start = end;
            }

            // Calculate whether line feed is required.
            if (start != text.length()) {
                ++lineBreakNum;
            }

            // Find the y-coordinate where text is printed above the target frame if there is enough space.
            int space = viewTargetTop - (mTextSize * lineBreakNum + mMargin * 2);
            if (space >= mMargin) {
                startY = space;
            } else {
                startY = viewTargetBottom;
            }
            // Create a paint for text.
            Paint textPaint = new Paint();
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setColor(mTextColor);
            textPaint.setTextSize(mTextSize);
            textPaint.setAntiAlias(true);
            // Draw text.
            // Reset and reuse the drawing start position.
            start = 0;
            end = 0;
            int index = 0;
            // Strip the text to match the specified size in half the screen width.
            while (end < text.length()) {
                // Advance the drawing end position to one character.
                ++end;
                float width = textPaint.measureText(text, start, end);
                // If the width still fits within the border minus the margins.
                if (width <= border - mMargin * 2) {
                    continue;
                }
                // If there is enough space place text above the frame,
                // Otherwise place text under the frame
                // Draw the current process range.
                if (space < mMargin) {
                    canvas.drawText(text.substring(start, end), x + mMargin, startY + mMargin + mTextSize * (index + 2), textPaint);
                } else {
                    canvas.drawText(text.substring(start, end), x + mMargin, startY + mMargin + mTextSize * index, textPaint);
                }
                ++index;
                // Move the starting position according to the current drawing end position.
                start = end;
            }

            // Draw if there are lines left.
            if (start != text.length()) {
                if(space < mMargin){
                    canvas.drawText(text.substring(start), x + mMargin, startY + mMargin + mTextSize * (index + 2), textPaint);
                } else {
                    canvas.drawText(text.substring(start), x + mMargin, startY + mMargin + mTextSize * index, textPaint);
                }
            }

            // Set to display the finished tutorial.
            setImageBitmap(bitmap);
            mShowing = false;
        }
    }
}

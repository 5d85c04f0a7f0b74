/*
 * Wraps a main view supplied by a subclass in a square RelativeLayout frame with a border and four
 * corner buttons. The user can drag the sticker, resize it, rotate it, mirror it and remove it
 * from its parent. Three touch listeners share the base, margin and pivot fields and the
 * layoutParams object. Each one records a reference on ACTION_DOWN and then rewrites margins, size
 * or rotation on ACTION_MOVE. The listeners cast getParent() to RelativeLayout, so the sticker
 * must sit in one. lock() detaches the listeners, drops the operation listener, hides the controls
 * and sets the freeze flag; unlock() restores the listeners and controls, but not the operation
 * listener.
 */
package com.velvobex.xray.filterphoto.stickerlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvobex.xray.filterphoto.R;
import com.velvobex.xray.filterphoto.stickerlib.stickerutils.Sticker;
import com.velvobex.xray.filterphoto.stickerlib.stickerutils.StickerOperationListener;

public abstract class StickerView extends Sticker {
    public static final String TAG = "StickerView";
    /**
     * Initial width and height of the square frame, converted to pixels in init.
     */
    private static final int SELF_SIZE_DP = 130;
    /**
     * Side of each corner button. Half of it becomes the inset of the main view and border, so the
     * buttons straddle the border's corners.
     */
    private static final int BUTTON_SIZE_DP = 30;

    private Context cntx;
    private BorderView iv_border;
    private ImageView iv_scale;
    private RelativeLayout.LayoutParams layoutParams;
    private float startDegree;
    private RelativeLayout layGroup;
    private RelativeLayout layBg;
    private ImageView iv_delete;
    private ImageView iv_flip;
    private ImageView iv_switch;
    /**
     * basex and basey mean different things per listener: the finger-to-margin offset for a drag,
     * the raw start point for a resize, and the start vector from the pivot (y pointing up) for a
     * rotation.
     */
    private int basex;
    private int basey;
    /**
     * Margins captured when a resize starts, so each move is applied relative to the start and not
     * added onto the previous move.
     */
    private int margl;
    private int margt;
    /**
     * Sticker centre in the parent's coordinates, captured when a rotation starts.
     */
    private int pivx;
    private int pivy;
    private int basew;
    private int baseh;
    /**
     * Exclusive bounds applied to both the new width and the new height during a resize.
     */
    private int mMinwidth;
    private int mMaxwidth;
    private StickerOperationListener stickerOperationListener;
    private boolean isVisible = true;
    /**
     * When true, every touch listener consumes its event and changes nothing.
     */
    private boolean freeze = false;
    @SuppressLint("ClickableViewAccessibility")
    private final OnTouchListener translateOnTouchListener = new OnTouchListener() {


        GestureDetector gestureDetector = new GestureDetector(cntx, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;

            }
        });

        public boolean onTouch(View v, MotionEvent event) {

            // Selection is reported before the freeze check, so a touch reaching this listener on
            // a frozen sticker still notifies.
            notifySelected();
            if (freeze) {
                return true;
            }

            switch (event.getAction()) {
                case android.view.MotionEvent.ACTION_DOWN:

                    layGroup.invalidate();
                    gestureDetector.onTouchEvent(event);


                    layGroup.bringToFront();
                    layGroup.performClick();
                    // Stores the finger's offset from the current margins, so that leftMargin =
                    // rawX - basex keeps the same point under the finger. Example: a down at rawX
                    // 500 with leftMargin 200 gives basex 300, and a move to 560 gives leftMargin
                    // 260.
                    basex = (int) (event.getRawX() - layoutParams.leftMargin);
                    basey = (int) (event.getRawY() - layoutParams.topMargin);

                    break;
                case android.view.MotionEvent.ACTION_MOVE:
                    final int x = (int) event.getRawX();
                    final int y = (int) event.getRawY();

                    layBg = (RelativeLayout) getParent();


                    // Accepts a new left margin only if it lies strictly between minus two thirds
                    // of the sticker width and the parent width minus a third of it, so at least a
                    // third stays inside horizontally. Example: width 300 and parent 1080 allow
                    // (-200, 980). A rejected axis keeps its old margin while the other axis can
                    // still move.
                    if ((x - basex) > (-(layGroup.getWidth() * 2 / 3)) && (x - basex) < (layBg.getWidth() - layGroup.getWidth() / 3)) {
                        layoutParams.leftMargin = x - basex;
                    }

                    if ((y - basey) > (-(layGroup.getHeight() * 2 / 3)) && (y - basey) < (layBg.getHeight() - layGroup.getHeight() / 3)) {
                        layoutParams.topMargin = y - basey;
                    }

                    // large negative margins keep the sticker from being squeezed at the parent's edges
                    layoutParams.rightMargin = -9999999;
                    layoutParams.bottomMargin = -9999999;

                    layGroup.setLayoutParams(layoutParams);

                    break;
            }

            return true;
        }

    };

    @SuppressLint("ClickableViewAccessibility")
    private final OnTouchListener mScaleTouchListener = new OnTouchListener() {

        @SuppressWarnings("SuspiciousNameCombination")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (freeze) {
                return freeze;
            }

            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();

            // Re-read on every event, because another listener or a layout pass may have replaced
            // the object.
            layoutParams = (RelativeLayout.LayoutParams) layGroup.getLayoutParams();

            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:


                    // The on-screen location computed below is not read later; only the margins
                    // are kept.
                    layGroup.invalidate();

                    basex = rawX;
                    basey = rawY;
                    basew = layGroup.getWidth();
                    baseh = layGroup.getHeight();


                    int[] location = new int[2];
                    layGroup.getLocationOnScreen(location);

                    margl = layoutParams.leftMargin;
                    margt = layoutParams.topMargin;

                    break;
                case MotionEvent.ACTION_MOVE:


                    // Angle of the drag vector from the down point, normalized to [0, 360) below.
                    double a = Math.atan2(rawY - basey, rawX - basex);

                    float n = (float) Math.toDegrees(a);

                    if (n < 0) {
                        n += 360f;
                    }
                    int x = rawX - basex;
                    int y = rawY - basey;

                    double diagonalLength = Math.sqrt((x * x) + (y * y));

                    // Projects the drag onto the sticker's own axes by subtracting its rotation,
                    // so dragging the corner outward grows the sticker even when it is rotated.
                    int changeWidth = (int) (diagonalLength * Math.cos(Math.toRadians(n - layGroup.getRotation())));

                    int changeHeight = (int) (diagonalLength * Math.sin(Math.toRadians(n - layGroup.getRotation())));


                    // Each side grows by twice the projection while the margin moves back by one
                    // projection, so the sticker grows around its centre. Example: rotation 0 and
                    // a drag 50 px right gives changeWidth 50, width basew + 100 and leftMargin
                    // margl - 50.
                    int newWidth = basew + (changeWidth * 2);
                    int newHeight = baseh + (changeHeight * 2);

                    // Width and height are checked separately, so one axis can stop at a bound
                    // while the other keeps changing. onStickerZoom can therefore fire twice per
                    // move.
                    if (newWidth > mMinwidth && newWidth < mMaxwidth) {

                        layoutParams.width = newWidth;

                        if (stickerOperationListener != null) {
                            stickerOperationListener.onStickerZoom(newWidth);
                        }

                        layoutParams.leftMargin = margl - changeWidth;

                    }

                    if (newHeight > mMinwidth && newHeight < mMaxwidth) {

                        layoutParams.height = newHeight;

                        if (stickerOperationListener != null) {
                            stickerOperationListener.onStickerZoom(newHeight);
                        }

                        layoutParams.topMargin = margt - changeHeight;

                    }

                    layGroup.setLayoutParams(layoutParams);
                    // A long click is triggered on every accepted move, not just once per gesture.
                    layGroup.performLongClick();


                    break;
                case MotionEvent.ACTION_UP:

                    break;

                default:
                    break;
            }

            return true;
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private final OnTouchListener mRotateTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (freeze) {
                return freeze;
            }
            layoutParams = (RelativeLayout.LayoutParams) layGroup.getLayoutParams();

            layBg = (RelativeLayout) getParent();
            int[] point = new int[2];
            layBg.getLocationOnScreen(point);


            // Converts raw screen coordinates into the parent's coordinate space, where the
            // margins and the pivot live.
            int x = (int) event.getRawX() - point[0];
            int y = (int) event.getRawY() - point[1];

            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    layGroup.invalidate();

                    startDegree = layGroup.getRotation();
                    // The pivot is the frame's layout centre: margin plus half the view's size.
                    // Any translation is not included.
                    pivx = layoutParams.leftMargin + (getWidth() / 2);
                    pivy = layoutParams.topMargin + (getHeight() / 2);

                    basex = x - pivx;
                    // y is inverted so that up is positive, which matches the atan2 convention
                    // used below.
                    basey = pivy - y;

                    break;
                case MotionEvent.ACTION_MOVE:


                    double dx = x - pivx;
                    double dy = pivy - y;
                    double a = Math.atan2(basey, basex);
                    double b = Math.atan2(dy, dx);

                    float tempDegree;
                    // Start angle minus current angle gives a clockwise-positive turn, matching
                    // View rotation. The value is truncated to whole degrees. Example: start
                    // vector (100, 0) at 0°, finger moved directly below the pivot gives dy -100,
                    // b -90° and a 90° turn.
                    tempDegree = (int) (Math.toDegrees(a) - Math.toDegrees(b));

                    if (tempDegree < 0) {
                        tempDegree += 360;
                    }

                    // Adds the turn to the rotation from gesture start, not to the current
                    // rotation, so moves do not accumulate errors.
                    layGroup.setRotation((startDegree + tempDegree) % 360);

                    break;
                case MotionEvent.ACTION_UP:

                    break;
                default:
                    break;
            }
            return true;
        }
    };

    public StickerView(Context context) {
        super(context);
        cntx = context;
        layGroup = this;
        basex = 0;
        basey = 0;
        pivx = 0;
        pivy = 0;

        DisplayMetrics metric = getResources().getDisplayMetrics();
        int screenWidth = metric.widthPixels;
        // Both bounds come from screen width. Example: 1080 px gives min 270 and max 945.
        mMinwidth = screenWidth / 4;
        mMaxwidth = screenWidth - (screenWidth / 8);
        init(context);
    }

    private static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline and truncates. Example: 30 dp at 480 dpi
        // gives 90 px.
        return (int) (dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public void setStickerOperationListener(StickerOperationListener stickerOperationListener) {
        this.stickerOperationListener = stickerOperationListener;
    }

    @Override
    public void lock() {

        // Detaching the listeners stops touches before the freeze flag is even checked. The flag
        // set last covers any listener still attached.
        setOnTouchListener(null);
        iv_scale.setOnTouchListener(null);
        iv_switch.setOnTouchListener(null);

        // unlock() does not restore this, so callers must set the operation listener again after
        // unlocking.
        setStickerOperationListener(null);

        setControlsVisibility(false);

        freeze = true;
    }

    @Override
    public boolean isLocked() {
        return freeze;
    }

    @Override
    public void unlock() {
        setOnTouchListener(translateOnTouchListener);
        iv_scale.setOnTouchListener(mScaleTouchListener);
        iv_switch.setOnTouchListener(mRotateTouchListener);


        freeze = false;

        setControlsVisibility(true);
    }

    @SuppressWarnings("ClickableViewAccessibility")
    private void init(final Context context) {

        // Lets the buttons draw past the frame bounds.
        this.setClipChildren(false);

        iv_border = new BorderView(context);
        iv_scale = new ImageView(context);
        iv_delete = new ImageView(context);
        iv_flip = new ImageView(context);
        iv_switch = new ImageView(context);

        iv_scale.setImageResource(R.drawable.zoominout);
        iv_delete.setImageResource(R.drawable.remove);
        iv_flip.setImageResource(R.drawable.flip);
        iv_switch.setImageResource(R.drawable.switch_btn_);

        this.setTag("DraggableViewGroup");
        iv_border.setTag("iv_border");
        iv_scale.setTag("iv_scale");
        iv_delete.setTag("iv_delete");
        iv_flip.setTag("iv_flip");
        iv_switch.setTag("tv_switch");

        // Inset applied on all four sides of the main view and border. Corner-aligned buttons of
        // full button size then sit centred on the border's corners.
        int margin = (convertDpToPixel(BUTTON_SIZE_DP, getContext()) / 2);
        int size = convertDpToPixel(SELF_SIZE_DP, getContext());
        LayoutParams params = new LayoutParams(size, size);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        LayoutParams params_main_view = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params_main_view.setMargins(margin, margin, margin, margin);

        LayoutParams params_iv_border = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params_iv_border.setMargins(margin, margin, margin, margin);

        LayoutParams params_iv_scale = new LayoutParams(
                convertDpToPixel(BUTTON_SIZE_DP, getContext()), convertDpToPixel(
                BUTTON_SIZE_DP, getContext()));
        params_iv_scale.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params_iv_scale.addRule(RelativeLayout.ALIGN_PARENT_END);

        LayoutParams params_iv_remove = new LayoutParams(
                convertDpToPixel(BUTTON_SIZE_DP, getContext()), convertDpToPixel(
                BUTTON_SIZE_DP, getContext()));
        params_iv_remove.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params_iv_remove.addRule(RelativeLayout.ALIGN_PARENT_END);

        LayoutParams params_iv_flip = new LayoutParams(
                convertDpToPixel(BUTTON_SIZE_DP, getContext()), convertDpToPixel(
                BUTTON_SIZE_DP, getContext()));
        params_iv_flip.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params_iv_flip.addRule(RelativeLayout.ALIGN_PARENT_START);

        LayoutParams params_iv_Rotate = new LayoutParams(
                convertDpToPixel(BUTTON_SIZE_DP, getContext()), convertDpToPixel(
                BUTTON_SIZE_DP, getContext()));
        params_iv_Rotate.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params_iv_Rotate.addRule(RelativeLayout.ALIGN_PARENT_START);

        // Replaced by the layoutParams instance set a few lines below, which is the object the
        // listeners later mutate.
        this.setLayoutParams(params);

        View mainView = getMainView();
        // Padding is in raw pixels, not dp.
        mainView.setPadding(20, 20, 20, 20);

        this.addView(mainView, params_main_view);

        // Shared with the touch listeners. The drag listener writes into this object directly
        // without re-reading it.
        layoutParams = new LayoutParams(size, size);
        layGroup.setLayoutParams(layoutParams);
        this.addView(iv_border, params_iv_border);

        this.addView(iv_scale, params_iv_scale);

        this.addView(iv_delete, params_iv_remove);

        this.addView(iv_flip, params_iv_flip);

        this.addView(iv_switch, params_iv_Rotate);

        // Controls: the frame drags, bottom-end resizes, bottom-start rotates, top-end deletes and
        // top-start mirrors.
        this.setOnTouchListener(translateOnTouchListener);
        iv_scale.setOnTouchListener(mScaleTouchListener);
        iv_switch.setOnTouchListener(mRotateTouchListener);

        iv_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSticker();
            }
        });

        iv_flip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.v(TAG, "flip the view");

                View mainView = getMainView();

                // Toggles the mirror on the main view only, so the border and buttons are never
                // mirrored.
                if (mainView.getRotationY() == -180f) {
                    mainView.setRotationY(0f);
                } else {
                    mainView.setRotationY(-180f);
                }

                mainView.invalidate();

                requestLayout();
            }
        });

    }

    public void notifySelected() {
        // The listener is null until set, and again after lock().
        if (stickerOperationListener != null) {
            stickerOperationListener.onStickerSelected(this);
        }
    }

    public void deleteSticker() {
        // Does nothing when the sticker is not attached, so repeated calls notify at most once per
        // attachment.
        if (this.getParent() != null) {

            ((ViewGroup) this.getParent()).removeView(this);
            if (stickerOperationListener != null) {
                stickerOperationListener.onStickerClosed(this);
            }


        }
    }

    public void stickerInVisible() {
        // GONE also removes the sticker from layout. isVisible records only what these two methods
        // last set.
        this.setVisibility(GONE);
        this.invalidate();
        isVisible = false;
    }

    public void stickerVisible() {
        this.setVisibility(VISIBLE);
        this.invalidate();
        isVisible = true;
    }

    /**
     * Reflects only calls to stickerVisible and stickerInVisible, not visibility changed any other
     * way.
     */
    public boolean isVisibleLayer() {
        return isVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    protected View getImageViewFlip() {
        return iv_flip;
    }

    public abstract View getMainView();

    @Override
    public void setControlsVisibility(boolean visible) {

        // INVISIBLE keeps the controls' layout space, so hiding them does not shift or resize the
        // main view.
        if (!visible) {

            iv_border.setVisibility(INVISIBLE);
            iv_delete.setVisibility(INVISIBLE);
            iv_flip.setVisibility(INVISIBLE);
            iv_scale.setVisibility(INVISIBLE);
            iv_switch.setVisibility(INVISIBLE);
        } else {
            iv_border.setVisibility(VISIBLE);
            iv_delete.setVisibility(VISIBLE);
            iv_flip.setVisibility(VISIBLE);
            iv_scale.setVisibility(VISIBLE);
            iv_switch.setVisibility(VISIBLE);
        }
    }

    protected void onScaling(boolean scaleUp) {

    }

    private class BorderView extends View {

        @SuppressWarnings("unused")
        public BorderView(android.content.Context context,
                          android.util.AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @SuppressWarnings("unused")
        public BorderView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public BorderView(Context context) {
            super(context);
            setClipChildren(false);
        }


        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
// border line
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            Log.v(TAG, "params.leftMargin: " + params.leftMargin);
            Rect rec = new Rect();
            // The rectangle is this view's own left, top, right and bottom positions, each offset
            // by the matching layout margin.
            rec.left = getLeft() - params.leftMargin;
            rec.top = getTop() - params.topMargin;
            rec.right = getRight() - params.rightMargin;
            rec.bottom = getBottom() - params.bottomMargin;
// draw line
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.GRAY);
            // Half-opaque grey, stroked 2 px wide as an outline with no fill.
            paint.setAlpha(128);
            paint.setStrokeWidth(2.0f);
            paint.setStyle(android.graphics.Paint.Style.STROKE);
            canvas.drawRect(rec, paint);

        }

    }

}

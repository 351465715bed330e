/*
 * Draws a points card: a background image, a badge with the total points, and a horizontal bar
 * that shows one 200-point page of checkins as green segments separated by black dividers. Labels
 * mark every 50 points, with icons for redeemable items above them. setCheckinsArray totals the
 * points, picks the page and loads the item images asynchronously. Once they arrive, or at once if
 * there are none, populatePointView cuts the checkins down to that page and builds the drawables.
 * onDraw then lays those drawables out each frame. Horizontal swipes change the page, and the two
 * set…Animation methods set state that onDraw steps through frame by frame before notifying the
 * listener.
 */
package com.galberia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemableItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Card geometry is fixed in the constructor from the screen width, while page contents are rebuilt
 * by populatePointView each time the page index changes.
 */
public class PointBaseCardView extends View implements View.OnTouchListener {

    /**
     * Notified once when an add-points or redeem animation finishes, or when setRedeemAnimation
     * fails.
     */
    protected OnCardAnimationListener iCardAnimationListener;
    /**
     * Alternates segment, divider, segment, divider, so its length is always twice the size of
     * mPointsArray.
     */
    protected ShapeDrawable[] mDrawables;
    /**
     * Kept by reference from setCheckinsArray and walked again on every page change.
     */
    protected ArrayList<CheckinDetails> mCheckinsArray;

    protected Context mContext = null;
    protected Bitmap mCardImage = null;
    // Various card measurement variables.
    protected int mShapeHeight = 30;
    protected int mIconHeight = 0;
    /**
     * Adds extra measured height below the card and lifts the point labels above the bar.
     */
    protected final static int POINT_OFFSET = 10;
    /**
     * Fraction of the card height used as the baseline of the total-points text and to place the
     * badge behind it.
     */
    protected final static float POINT_TOP_MARGIN = 0.21f;

    // checkin points card measurement variables.
    protected float downX, downY, upX, upY;
    protected Bitmap mCardStamp;
    /**
     * The divider width is 5 px; the other values are set once in the constructor from the screen
     * width.
     */
    protected int dividerRectWidth = 5, mCardWidth, mCardHeight, mShapeStartYDrawing, mShapeStartXDrawing, mShapeWidth, mStampHeight;
    /**
     * Pixels per point on the bar, recomputed by populatePointView because the dividers take space
     * away from the segments.
     */
    protected float mCheckinWidthFactor = 1.0f;
    protected int mImageXMargin = 0;
    protected int mCornerRadius = 0;
    /**
     * Animation flags read by onDraw, which clears each one when its animation ends.
     */
    protected boolean mBeginGalberiaAnimation = false;
    protected boolean mBeginRedeemAnimation = false;
    protected ShapeDrawable mGalberiaDrawable, mRectDrawable, mRedeemDrawable;
    protected int mGalberiaXStartPosition, mGalberiaXEndPosition, mGalberiaAnimationDiscreteFactor, mRectangleLeftPoint = 0, mRectangleRightPoint = 0, mRectangleBottomPoint = 0, mRectangleTopPoint = 0;
    protected int mRedeemAnimationDiscreteFactor;
    protected int mGalberiaXCurrentPosition, mRedeemXStartPosition, mRedeemXEndPosition, mRedeemXCurrentPosition;
    protected int mImageAnimationDiscreteFactor, mScreenWidth;
    /**
     * mPointsArray holds the point value of each segment on the current page; mPointBoundsArray
     * holds the five label values drawn above the bar.
     */
    ArrayList<Integer> mPointsArray, mPointBoundsArray;
    /**
     * mPageCheckinCount is the sum of the segments on the current page and can be at most 200.
     */
    int mCardPageIndex, mPageCheckinCount;
    /**
     * Points per card page; pages cover the ranges [0,200), [200,400) and so on.
     */
    protected final static int MAXIMUM_POINTS_PERCARD = 200;
    Drawable rectangle;
    RedeemableItem currentItem;
    ArrayList<RedeemableItem> mRedeemables;

    /**
     * Average screen scale, set by findFactor, that sizes the redeemable icons.
     */
    float factor;
    /**
     * Icons keyed by the redeemable's max-points value, which onDraw matches against the label
     * values.
     */
    HashMap<Integer, WeakReference<Bitmap>> mRedeemableImages;
    // Point animation variables
    protected float mImageXDiscretFactor, mImageYDiscreteFactor;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected int mImageAnimationCount = 0;
    protected Bitmap mRedeemStamp;
    protected float mImageRedeemScaleFactor = 0.2f;
    protected int imageCounter = 0;
    /**
     * destWidth and destHeight come from the most recently loaded icon and are used for every icon
     * drawn.
     */
    int destWidth, destHeight, mTotalCheckinPoints = 0;
    /**
     * Horizontal travel in pixels that onTouch and onFling require before treating a gesture as a
     * page swipe.
     */
    public static final float SWIPE_MIN_DISTANCE = 100;
    public static final float SWIPE_THRESHOLD_VELOCITY = 100;
    public static final float SWIPE_MAX_OFF_PATH = 0;
    Boolean mIsSwipeAllowed;

    /**
     * Derives all card geometry from the screen width. For example, a 720 px screen gives a margin
     * of 36, a card width of 648 and, for a 600x300 background, a card height of 324. From that,
     * the bar is 40 high and 583 wide, starts at x 32 and y 226, and has a corner radius of 13.
     */
    public PointBaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mScreenWidth = display.getWidth();

        this.setOnTouchListener(this);
        new GestureDetector(mContext, new MyGestureDetector());

        // The background must be decoded here because its width and height set the card's aspect
        // ratio below.
        mCardImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_bg_image);

        mPointsArray = new ArrayList<Integer>();
        mPointBoundsArray = new ArrayList<Integer>();
        rectangle = context.getResources().getDrawable(R.drawable.point_rectangle);

        // Card dimensions are derived from the screen width, keeping the
        // aspect ratio of the background image.
        int imageWidth = mCardImage.getWidth();
        int imageHeight = mCardImage.getHeight();
        mImageXMargin = mScreenWidth / 20;
        mCardWidth = mScreenWidth - (2 * mImageXMargin);
        mCardHeight = (mCardWidth * imageHeight / imageWidth);

        mShapeHeight = mCardHeight / 8;
        mCornerRadius = mShapeHeight / 3;
        mShapeStartYDrawing = mCardHeight * 7 / 10;
        mShapeStartXDrawing = mCardWidth / 20;
        mShapeWidth = mCardWidth * 9 / 10;
        // The bar height in pixels is treated as a dp value, so on a density-2 screen a bar 40
        // high gives icons 80 high and stamps 64 high.
        mIconHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mShapeHeight, context.getResources()
            .getDisplayMetrics());
        mStampHeight = mIconHeight * 4 / 5;

        mRectDrawable = new ShapeDrawable();
        // Eight radii, one x,y pair per corner, so the white track behind the segments is rounded
        // on all four corners.
        float[] outerR = new float[] { mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius,
                mCornerRadius, mCornerRadius };
        mRectDrawable.setShape(new RoundRectShape(outerR, null, null));
        mRectDrawable.getPaint().setColor(Color.WHITE);

        mRedeemableImages = new HashMap<Integer, WeakReference<Bitmap>>();
        // Needed before any icon finishes loading, because onLoadingComplete multiplies by factor.
        findFactor();
    }
    

    /**
     * Averages the width ratio to 800 and the height ratio to 480. For example, 1280x720 gives 1.6
     * and 1.5, so factor is 1.55.
     */
    public void findFactor() {

        int height = mContext.getResources().getDisplayMetrics().heightPixels;
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        final float factorWidth = (float) width / (float) 800.0;
        final float factorHeight = (float) (height / 480.0);
        factor = (float) (factorWidth + factorHeight) / 2;
    }

    public void setPointCardAnimationListener(OnCardAnimationListener cardAnimationListener) {
        iCardAnimationListener = cardAnimationListener;

    }

    /**
     * Walks the running point sum over all checkins and keeps only the part of each checkin that
     * falls in [start, end). With checkins of 120, 50 and 60, page 0 gets 120, 50 and 30 (200 in
     * total), and page 1 starts with the remaining 30. Only segments worth more than one point are
     * kept. The method then rebuilds the drawables and label values and requests a redraw.
     */
    public void populatePointView(int PageIndex) {
        int startPoint = PageIndex * MAXIMUM_POINTS_PERCARD;
        int endPoint = (PageIndex + 1) * MAXIMUM_POINTS_PERCARD;
        int currentPointSum = 0, pointValue = 0;
        Boolean hasCheckinStarted = false, hasCheckinEnded = false;
        // clears the following arrays to add new entries.
        mPointsArray.clear();
        mPageCheckinCount = 0;
        // Following loop calculates points in the checkins corresponding to
        // the current
        // page. It adds checkins to array (mPointsArray) if it is present.
        for (CheckinDetails checkinDetails : mCheckinsArray) {
            pointValue = checkinDetails.getPointsAvailable();
            currentPointSum = currentPointSum + pointValue;
            if (currentPointSum > (startPoint)) {
                if (!hasCheckinStarted) {
                    // calculate value of the 1st checkin, only reduce the
                    // points already added previously.
                    pointValue = currentPointSum - (startPoint);
                    hasCheckinStarted = true;
                }
                // If a single checkin covers the whole page, both branches apply. For example, 500
                // points on page 1 first becomes 300, then 400 - (500 - 300) = 200.
                if (currentPointSum > endPoint) {
                    // calculate value of the last checkin if it overaps the
                    // next card.
                    pointValue = endPoint - (currentPointSum - pointValue);
                    hasCheckinEnded = true;
                }
                if (pointValue > 1) {
                    mPageCheckinCount = mPageCheckinCount + pointValue;
                    mPointsArray.add(pointValue);
                }
            }
            if (hasCheckinEnded) {
                // if last checkin has been performed just exit the loop.
                break;
            }
        }

        // Rounded corners for the first segment and for the last segment of a
        // full card. Radii are given as (x, y) pairs for the top-left,
        // top-right, bottom-right and bottom-left corners.
        float[] semiR = new float[] { mCornerRadius, mCornerRadius, 0, 0, 0, 0, mCornerRadius, mCornerRadius };
        float[] semiL = new float[] { 0, 0, mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius, 0, 0 };

        // Each segment is followed by a divider, so the space left after dividers is split across
        // 200 points. For example, with 3 segments (583 - 15) / 200 gives 2.84 px per point.
        mCheckinWidthFactor = ((float) (mShapeWidth - (mPointsArray.size() * dividerRectWidth))) / MAXIMUM_POINTS_PERCARD;
        mDrawables = new ShapeDrawable[mPointsArray.size() * 2]; // 2 (Pointshape + divider)

        for (int i = 0; i < mDrawables.length; i++) {
            if (i % 2 != 0) {
                // odd indices are dividers.
                mDrawables[i] = new ShapeDrawable(new RectShape());
                mDrawables[i].getPaint().setColor(Color.BLACK);
            } else {
                // The first segment rounds its left corners to match the track. The last segment
                // rounds its right corners only when the page holds a full 200 points, because
                // only then does it reach the track's right end.
                if (i == 0) { // for first pathway
                    mDrawables[i] = new ShapeDrawable(new RoundRectShape(semiR, null, null));
                } else if (i == (mDrawables.length - 2) && (mPageCheckinCount >= MAXIMUM_POINTS_PERCARD)) {
                    // for last pathway
                    mDrawables[i] = new ShapeDrawable(new RoundRectShape(semiL, null, null));
                } else {
                    mDrawables[i] = new ShapeDrawable(new RectShape());
                }
                mDrawables[i].getPaint().setColor(Color.GREEN);
            }

        }

        // boundary points for point text
        int multiPleFactors = 50;
        mPointBoundsArray.clear();
        for (int index = 0; index < 5; index++) {
            mPointBoundsArray.add(index * multiPleFactors + startPoint);
        }
        // Bounds are assigned in onDraw, so the new drawables have no position until this redraw
        // runs.
        invalidate();
    }

    /**
     * Totals all points and opens the page containing that total. For example, 450 points gives
     * page 2. It then starts one image load per redeemable, and the page is populated from
     * checkforImageCounter once the loads report back.
     */
    public void setCheckinsArray(ArrayList<CheckinDetails> checkins) {
        DisplayImageOptions optionsCard = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
        mCheckinsArray = checkins;
        mTotalCheckinPoints = 0;
        imageCounter = 0;
        for (CheckinDetails checkinDetails : checkins) {
            mTotalCheckinPoints = mTotalCheckinPoints + checkinDetails.getPointsAvailable();
        }
        // setting current card index
        mCardPageIndex = mTotalCheckinPoints / MAXIMUM_POINTS_PERCARD;

        // The redeemables are taken from the application's current card only once, then reused on
        // later calls.
        if (mRedeemables == null) {
            mRedeemables = GalberiaApplication.getAppliation().getCurrentCard().getRedeemables();
        }

        if (mRedeemables != null && mRedeemables.size() > 0) {
            for (int i = 0; i < mRedeemables.size(); i++) {
                currentItem = mRedeemables.get(i);
                // images load asynchronously, so keep this item's key for its callback
                final String maxPoints = currentItem.getMaxPoints();
                Log.e("currentItem", currentItem.getImage());

                Log.e("currentItem Amount :-", currentItem.getDiscountAmount());
                Log.e("Max Ponits Amount :-", currentItem.getMaxPoints());
                imageLoader.loadImage(currentItem.getImage(), optionsCard, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed load still counts toward the total, so one bad image does not
                        // hold back population.
                        checkforImageCounter();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                        // Icons are scaled by the screen factor. For example, a 40x40 bitmap with
                        // factor 1.55 becomes 62x62.
                        destWidth = (int) (bmp.getWidth() * factor);
                        destHeight = (int) (bmp.getHeight() * factor);
                        if (bmp != null) {
                            mRedeemableImages.put(Integer.parseInt(maxPoints), new WeakReference<Bitmap>(bmp));
                        }
                        checkforImageCounter();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }

        } else {
            // With no redeemables there is nothing to wait for, so the page is built at once.
            populatePointView(mCardPageIndex);
        }
    }

    /**
     * With 3 redeemables the threshold is 2: the second callback populates the page and the third
     * populates it again. With 1 redeemable the threshold is 0, so its first callback populates
     * the page.
     */
    public void checkforImageCounter() {
        imageCounter++;
        // Successful and failed loads both call this. Once the count reaches size - 1, every later completion
        // repopulates the current page again.
        if (imageCounter >= mRedeemables.size() - 1) {
            populatePointView(mCardPageIndex);
        }
    }

    /**
     * Records where ACTION_DOWN lands and returns true so that later events of the gesture reach
     * this listener. On up or cancel, horizontal travel over 100 px moves one page. A rightward
     * swipe goes back, stopping at page 0, and a leftward swipe goes forward, stopping at total /
     * 200. It returns false when a limit blocks the move.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean _Handled = false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            _Handled = true;
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            upX = event.getX();
            upY = event.getY();

            float deltaX = upX - downX;
            float deltaY = upY - downY;

            // swipe horizontal?
            if (Math.abs(deltaX) > SWIPE_MIN_DISTANCE) {
                _Handled = true;
                if (deltaX > 0) {
                    // swipe right: previous card
                    if (mCardPageIndex == 0) {
                        _Handled = false;
                    } else {
                        mCardPageIndex = mCardPageIndex - 1;
                        populatePointView(mCardPageIndex);
                    }
                } else {
                    // swipe left: next card
                    int maxAllowedCardIndex = mTotalCheckinPoints / MAXIMUM_POINTS_PERCARD;
                    if (mCardPageIndex == maxAllowedCardIndex) {
                        _Handled = false;
                    } else {
                        mCardPageIndex = mCardPageIndex + 1;
                        populatePointView(mCardPageIndex);
                    }

                }

            }
            break;
        }
        return _Handled;
    }

    /**
     * Takes whatever width the parent offers, but its height is the card height plus POINT_OFFSET.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int currentCardHeight = mCardHeight + POINT_OFFSET;
        setMeasuredDimension(width, currentCardHeight);

    }

    /**
     * Sets up the growing green bar that onDraw animates. Points are first clamped to the room
     * left on the page; for example, 180 points already shown plus 50 added becomes 20. The start
     * x is the right edge of the last divider as placed by the previous onDraw, so the page must
     * have been drawn once. The per-frame step uses integer division, so 50 points over 20 steps
     * gives 2 and 7 points over 7 steps gives 1.
     */
    public void setGalberiaAnimation(int numPoints) {
        mBeginGalberiaAnimation = true;
        int totalStepsForAnimation = 20;
        // the added checkins should not overlap the next card, so if it
        // overrelaps check, and then only points are added which fit this card.
        if ((mPageCheckinCount + numPoints) > MAXIMUM_POINTS_PERCARD) {
            numPoints = MAXIMUM_POINTS_PERCARD - mPageCheckinCount;
        }

        mGalberiaDrawable = new ShapeDrawable(new RectShape());
        mGalberiaDrawable.getPaint().setColor(Color.GREEN);
        if (mDrawables != null && mDrawables.length > 0) {
            ShapeDrawable lastDrawable = mDrawables[(mPointsArray.size() * 2) - 1];
            mGalberiaXStartPosition = lastDrawable.getBounds().left + lastDrawable.getBounds().width();
        } else {
            mGalberiaXStartPosition = mShapeStartXDrawing;
        }

        mGalberiaXEndPosition = mGalberiaXStartPosition + (int) (numPoints * mCheckinWidthFactor);
        if (numPoints > 0 && numPoints < totalStepsForAnimation) {
            totalStepsForAnimation = numPoints;
        }
        mGalberiaAnimationDiscreteFactor = numPoints / totalStepsForAnimation;
        mGalberiaXCurrentPosition = mGalberiaXStartPosition;
        mImageAnimationCount = 0;
        // The stamp flight that follows the bar growth takes this many steps.
        mImageAnimationDiscreteFactor = totalStepsForAnimation;

        // stamp image used by the punch animation
        mCardStamp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_stamp);

        invalidate();
    }

    /**
     * Sets up a white bar that grows leftward from the end of the last divider to hide redeemed
     * points. Points are clamped to those on the page. Any exception in setup is caught, the flag
     * is cleared and the listener is told the animation has completed. Examples are an empty page,
     * where the index becomes -1, or zero points, where the step becomes a division by zero.
     */
    public void setRedeemAnimation(int numPoints) {
        int totalStepsForAnimation = 20;

        try {
            mBeginRedeemAnimation = true;
            if ((mPageCheckinCount - numPoints) < 0) {
                numPoints = mPageCheckinCount;
            }

            mRedeemDrawable = new ShapeDrawable(new RectShape());
            mRedeemDrawable.getPaint().setColor(Color.WHITE);
            ShapeDrawable lastDrawable = mDrawables[(mPointsArray.size() * 2) - 1];

            mRedeemXStartPosition = lastDrawable.getBounds().left + lastDrawable.getBounds().width();
            mRedeemXEndPosition = mRedeemXStartPosition - (int) (numPoints * mCheckinWidthFactor);
            if (numPoints < totalStepsForAnimation) {
                totalStepsForAnimation = numPoints;
            }
            mRedeemAnimationDiscreteFactor = numPoints / totalStepsForAnimation;
            mRedeemXCurrentPosition = mRedeemXStartPosition;
            mRedeemStamp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.star_image);
            mImageAnimationDiscreteFactor = totalStepsForAnimation;
            mImageAnimationCount = 0;
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
            mBeginRedeemAnimation = false;
            if (iCardAnimationListener != null) {
                iCardAnimationListener.hasAnimationCompleted();
            }
        }
    }

    /**
     * Each frame draws the background, the track, the total badge, the labels with their icons and
     * the segments, then advances whichever animation is active. Each animation keeps running by
     * calling invalidate until it reaches its end state.
     */
    @Override
    public void onDraw(Canvas canvas) {

        mRectangleLeftPoint = mCardWidth - (mImageXMargin * 3);
        mRectangleRightPoint = mCardWidth + POINT_OFFSET + 3 ;
        // The text size is 15 dp rounded to px; on a density-2 screen that is 30 px. The badge
        // spans 1.5 text sizes above the total's baseline and 2.25 text sizes in all. For example,
        // with a 324 px card its top is 68 - 45 = 23 and its bottom is 90.
        mRectangleTopPoint = ((int) (mCardHeight * POINT_TOP_MARGIN)) - ((int) (15 * getResources().getDisplayMetrics().density + 0.5f) * 3 / 2);
        mRectangleBottomPoint = mRectangleTopPoint + ((int) (15 * getResources().getDisplayMetrics().density + 0.5f) * 9 / 4);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // sets background image
        canvas.drawBitmap(mCardImage, null, new Rect(mImageXMargin, 0, mImageXMargin + mCardWidth, mCardHeight), paint);

        // Draw Rectangle at the Pre DefinedPoistion.
        int startx = mImageXMargin + mShapeStartXDrawing;
        mRectDrawable.setBounds(startx, mShapeStartYDrawing, startx + mShapeWidth, mShapeStartYDrawing + mShapeHeight);
        mRectDrawable.draw(canvas);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize((int) (15 * getResources().getDisplayMetrics().density + 0.5f));
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.purple_text));

        rectangle.setBounds(mRectangleLeftPoint, mRectangleTopPoint, mRectangleRightPoint, mRectangleBottomPoint);
        rectangle.draw(canvas);

        int textWidth = (int) textPaint.measureText(Integer.toString(mTotalCheckinPoints));
        // Reduces to the horizontal centre of the badge, which is where centre-aligned text needs
        // its x.
        int point = (mRectangleLeftPoint + (mRectangleRightPoint - mRectangleLeftPoint - textWidth) / 2) + textWidth / 2;
        canvas.drawText(Integer.toString(mTotalCheckinPoints), point, mCardHeight * POINT_TOP_MARGIN, textPaint);

        // Quarter spacing puts the five labels at the start of the track, at each quarter, and at
        // its right end.
        float spacingFactor = (mShapeWidth / 4);
        int startYIconPos = mShapeStartYDrawing - ((mShapeHeight * 5) / 2);
        textPaint.setTextSize((int) (15 * getResources().getDisplayMetrics().density + 0.5f));
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        int startYTextPos = mShapeStartYDrawing - POINT_OFFSET;
        int startPoint = mCardPageIndex * MAXIMUM_POINTS_PERCARD;
        int multiPleFactors = 50;
        // Draw text and icons at pre defined points
        for (int i = 0; i < mPointBoundsArray.size(); i++) {
            int startPos = (int) (startx + (i * spacingFactor));
            canvas.drawText(Integer.toString(mPointBoundsArray.get(i)), startPos, startYTextPos, textPaint);
            // Icons sit above the label whose value equals their max-points key. For example, a
            // 250-point item appears over the second label on page 1. A draw failure, such as a
            // weak reference whose bitmap is gone, is caught so the rest of the frame still draws.
            if (mRedeemableImages.containsKey((i * multiPleFactors + startPoint))) {
                WeakReference<Bitmap> ref = mRedeemableImages.get((i * multiPleFactors + startPoint));
                try {
                    canvas.drawBitmap(ref.get(), null, new Rect(startPos - (mIconHeight / 2), startYIconPos, startPos - (mIconHeight / 2)
                        + destWidth, destHeight + startYIconPos), paint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // draws the checkin segments and dividers of the current card.

        if ((mDrawables != null) && (mDrawables.length >= 0)) {
            for (int i = 0; i < mDrawables.length; i++) {
                float segmentWidth;
                if ((i == mDrawables.length - 2) && (mPageCheckinCount >= MAXIMUM_POINTS_PERCARD)) {
                    mDrawables[i].setBounds(startx, mShapeStartYDrawing, mImageXMargin + mShapeStartXDrawing + (mShapeWidth),
                        mShapeStartYDrawing + mShapeHeight);
                    mDrawables[i].draw(canvas);
                    break;
                } else {
                    // draws the path points and the Dividers.
                    if ((i % 2) == 0) {
                        segmentWidth = (float) mPointsArray.get((i / 2)) * mCheckinWidthFactor;
                    } else {
                        segmentWidth = dividerRectWidth;
                    }
                    mDrawables[i].setBounds(startx, mShapeStartYDrawing, startx + (int) segmentWidth, mShapeStartYDrawing
                        + mShapeHeight);
                    mDrawables[i].draw(canvas);
                    startx = (int) (startx + segmentWidth);

                }
            }

            // The add animation has three phases. First, the green bar widens by the step each
            // frame. Next, the stamp moves from the top right of the screen toward the bar over
            // steps + 1 frames. Finally, the stamp is drawn at the bar's end, the flag is cleared
            // and the listener is notified. invalidate only schedules the next frame, so calling
            // it before the increment still shows the new position on the next draw.
            if (mBeginGalberiaAnimation == true) {
                mGalberiaDrawable.setBounds(mGalberiaXStartPosition, mShapeStartYDrawing, mGalberiaXCurrentPosition, mShapeStartYDrawing
                    + mShapeHeight);
                if (mGalberiaXCurrentPosition < mGalberiaXEndPosition) {
                    invalidate();
                    mGalberiaXCurrentPosition += mGalberiaAnimationDiscreteFactor;
                } else {

                    if (mImageAnimationCount == 0) {
                        // Computed once, at the first stamp frame, in integer arithmetic. For
                        // example, (720 - 300) / 20 gives 21 px per frame across and 226 / 20
                        // gives 11 px per frame down.
                        mImageXDiscretFactor = (mScreenWidth - mGalberiaXCurrentPosition) / mImageAnimationDiscreteFactor;
                        mImageYDiscreteFactor = (mShapeStartYDrawing) / mImageAnimationDiscreteFactor;
                    }

                    if (mImageAnimationCount <= mImageAnimationDiscreteFactor) {
                        int currentX = (int) (mScreenWidth - (mImageAnimationCount * mImageXDiscretFactor));
                        int currentY = (int) (mImageAnimationCount * mImageYDiscreteFactor);
                        canvas.drawBitmap(mCardStamp, null, new Rect(currentX, currentY, currentX + mStampHeight, currentY + mStampHeight),
                            paint);
                        mImageAnimationCount++;
                        invalidate();
                    } else {
                        int currentX = mGalberiaXCurrentPosition - mGalberiaAnimationDiscreteFactor;
                        int currentY = mShapeStartYDrawing - 4;
                        canvas.drawBitmap(mCardStamp, null, new Rect(currentX, currentY, currentX + mStampHeight, currentY + mStampHeight),
                            paint);
                        mBeginGalberiaAnimation = false;
                        if (iCardAnimationListener != null) {
                            iCardAnimationListener.hasAnimationCompleted();
                        }

                    }
                }
                mGalberiaDrawable.draw(canvas);
            }
        }
        // The white bar always spans from the current x to the fixed start, so it widens leftward
        // as the current x falls. After it reaches the end, the star grows over 11 frames by 20%
        // of the stamp height per frame, reaching 3 times that height. yDisplacement keeps the
        // star centred on the bar's height. Afterwards the counter is reset and the listener is
        // notified.
        if (mBeginRedeemAnimation == true) {
            int redeemWidth = mRedeemXStartPosition - mRedeemXCurrentPosition;
            mRedeemDrawable.setBounds(mRedeemXCurrentPosition, mShapeStartYDrawing, mRedeemXCurrentPosition + redeemWidth,
                mShapeStartYDrawing + mShapeHeight);
            if (mRedeemXCurrentPosition > mRedeemXEndPosition) {
                invalidate();
                mRedeemXCurrentPosition -= mRedeemAnimationDiscreteFactor;
                mRedeemDrawable.draw(canvas);
            } else {
                mRedeemDrawable.draw(canvas);
                if (mImageAnimationCount <= 10) {
                    int height = (int) (mStampHeight + ((mStampHeight * mImageRedeemScaleFactor) * mImageAnimationCount));
                    int yDisplacement = (height - mShapeHeight) / 2;
                    canvas.drawBitmap(
                        mRedeemStamp,
                        null,
                        new Rect(mRedeemXCurrentPosition, mShapeStartYDrawing - yDisplacement, mRedeemXCurrentPosition + height,
                            mShapeStartYDrawing - yDisplacement + height), paint);
                    mImageAnimationCount++;
                    invalidate();
                } else {
                    mBeginRedeemAnimation = false;
                    mImageAnimationCount = 0;
                    if (iCardAnimationListener != null) {
                        iCardAnimationListener.hasAnimationCompleted();
                    }
                }
            }
        }
    }

    // Gesture Listner for point card navigation
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Asks the parent not to steal this gesture, so horizontal movement can reach the card.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }

        /**
         * Compares the signed scroll distances, and claims the gesture only when the x distance is
         * larger than the y distance.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean _Handled = false;
            if (distanceX > distanceY) {
                getParent().requestDisallowInterceptTouchEvent(true);
                _Handled = true;
            } else {
                _Handled = false;            
            }
            return _Handled;
        }

        /**
         * Ignores mostly vertical flings. A leftward fling over 100 px moves forward until page
         * total / 200, and a rightward one moves back until page 0. Any exception, such as a null
         * start event, is logged and the fling is reported as unhandled.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                if (Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())) {
                    result = false;
                } else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
                    int maxAllowedCardIndex = mTotalCheckinPoints / MAXIMUM_POINTS_PERCARD;
                    if (mCardPageIndex != maxAllowedCardIndex) {
                        mCardPageIndex = mCardPageIndex + 1;
                        populatePointView(mCardPageIndex);
                        result = true;
                    }

                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
                    if (mCardPageIndex != 0) {
                        mCardPageIndex = mCardPageIndex - 1;
                        populatePointView(mCardPageIndex);
                        result = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Called from onDraw when either animation ends, and from setRedeemAnimation when its setup
     * throws.
     */
    public interface OnCardAnimationListener {
        public void hasAnimationCompleted();
    }
}

package com.galberia.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count label drawn over a corner of a target view. The target is wrapped in a FrameLayout
 * that holds both, so the badge can sit on top of it; a target without a parent gets the frame
 * inside it instead. The badge starts hidden.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private final GradientDrawable mBackground = new GradientDrawable();
    private int mPosition = POSITION_TOP_RIGHT;
    private int mHorizontalMargin = 0;
    private int mVerticalMargin = 0;

    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mBackground.setCornerRadius(8 * density);
        mBackground.setColor(0xFFCC0000);
        setBackgroundDrawable(mBackground);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        int padH = (int) (5 * density);
        setPadding(padH, 0, padH, 0);
        setVisibility(View.GONE);
        attachTo(context, target);
        applyLayoutParams();
    }

    private void attachTo(Context context, View target) {
        FrameLayout frame = new FrameLayout(context);
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(frame, index, targetParams);
            frame.addView(target, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else if (target instanceof ViewGroup) {
            ((ViewGroup) target).addView(frame, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            throw new IllegalArgumentException("BadgeView target needs a parent or must be a ViewGroup");
        }
        frame.addView(this);
    }

    private void applyLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        switch (mPosition) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                params.gravity = Gravity.CENTER;
                break;
            case POSITION_TOP_RIGHT:
            default:
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        params.setMargins(mHorizontalMargin, mVerticalMargin, mHorizontalMargin, mVerticalMargin);
        setLayoutParams(params);
    }

    /**
     * One of the POSITION_ constants; 2 is the top right corner.
     */
    public void setBadgePosition(int position) {
        mPosition = position;
        applyLayoutParams();
    }

    /**
     * Distance in pixels from the target's sides (horizontal) and from its top or bottom
     * (vertical).
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        mHorizontalMargin = horizontal;
        mVerticalMargin = vertical;
        applyLayoutParams();
    }

    public void setBadgeBackgroundColor(int color) {
        mBackground.setColor(color);
        invalidate();
    }

    public void show(Animation animation) {
        setVisibility(View.VISIBLE);
        if (animation != null) {
            startAnimation(animation);
        }
    }

    public void hide() {
        clearAnimation();
        setVisibility(View.GONE);
    }
}

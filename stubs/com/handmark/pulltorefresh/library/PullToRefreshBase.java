// Stand-in for handmark pull-to-refresh's PullToRefreshBase: a vertical LinearLayout holding a
// framework view (the refreshable view) and a loading row (picture and refreshing label) that is
// shown while refreshing. setRefreshing() starts a refresh as a pull would (the stand-in reads no
// pull gesture): it shows the row and calls the OnRefreshListener; onRefreshComplete() hides it.
// Children declared inside it in a layout go into the refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final LoadingLayout loadingLayout;
    private final T refreshableView;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        loadingLayout = new LoadingLayout(context);
        T view = createRefreshableView(context);
        addRefreshableView(view, loadingLayout);
        refreshableView = view;
    }

    /** Makes the framework view that refreshes. */
    protected abstract T createRefreshableView(Context context);

    /** Places the refreshable view and the loading row in this layout. */
    protected abstract void addRefreshableView(T view, View loadingRow);

    /** Adds a view to this layout itself (a plain addView goes into the refreshable view). */
    protected final void addViewInternal(View child, ViewGroup.LayoutParams params) {
        super.addView(child, -1, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return loadingLayout;
    }

    public void setRefreshingLabel(CharSequence refreshingLabel) {
        loadingLayout.setRefreshingLabel(refreshingLabel);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh, as releasing a pull would: shows the loading row and tells the listener. */
    public void setRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        loadingLayout.setVisibility(VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
        loadingLayout.setVisibility(GONE);
    }

    private static final class LoadingLayout extends LinearLayout implements ILoadingLayout {
        private final ImageView picture;
        private final TextView label;

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            picture = new ImageView(context);
            picture.setVisibility(GONE);
            addView(picture);
            label = new TextView(context);
            label.setPadding(padding, 0, 0, 0);
            addView(label);
            setVisibility(GONE);
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            label.setText(refreshingLabel);
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            picture.setImageDrawable(drawable);
            picture.setVisibility(drawable == null ? GONE : VISIBLE);
        }
    }
}

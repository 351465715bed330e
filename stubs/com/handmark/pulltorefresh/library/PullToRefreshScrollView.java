// Stand-in for handmark pull-to-refresh's PullToRefreshScrollView: a PullToRefreshBase over a
// framework ScrollView, with the loading row above it. The layout's child goes into the
// ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return new ScrollView(context);
    }

    @Override
    protected void addRefreshableView(ScrollView scrollView, View loadingRow) {
        addViewInternal(loadingRow, new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addViewInternal(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }
}

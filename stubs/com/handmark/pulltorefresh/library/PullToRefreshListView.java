// Stand-in for handmark pull-to-refresh's PullToRefreshListView: a PullToRefreshBase over a
// framework ListView. The loading row is the ListView's one header row, so list position 0 is that
// row and adapter item i is list position i + 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    @Override
    protected void addRefreshableView(ListView listView, View loadingRow) {
        FrameLayout header = new FrameLayout(getContext());
        header.addView(loadingRow);
        listView.addHeaderView(header, null, false);
        addViewInternal(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}

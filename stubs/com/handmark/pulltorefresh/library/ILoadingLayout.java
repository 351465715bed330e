// Stand-in for handmark pull-to-refresh's ILoadingLayout: the label and picture shown while a
// PullToRefreshBase refreshes.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setLoadingDrawable(Drawable drawable);
}

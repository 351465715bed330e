// Stand-in for maps-utils' IconGenerator: draws text into a Bitmap with the framework's views.
// The text goes into the content view if it is (or holds) a TextView, else into a plain
// padded TextView.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class IconGenerator {

    private View mContentView;
    private TextView mTextView;

    public IconGenerator(Context context) {
        TextView textView = new TextView(context);
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setBackgroundColor(Color.WHITE);
        textView.setTextColor(Color.BLACK);
        mContentView = textView;
        mTextView = textView;
    }

    public void setContentView(View contentView) {
        mContentView = contentView;
        mTextView = findTextView(contentView);
    }

    public Bitmap makeIcon(CharSequence text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mContentView.measure(unspecified, unspecified);
        int width = Math.max(1, mContentView.getMeasuredWidth());
        int height = Math.max(1, mContentView.getMeasuredHeight());
        mContentView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mContentView.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.galberia.custom;

import android.view.View;

/**
 * Receives the swipes SwipeDetector recognises on a view, one method per direction.
 */
public interface SwipeInterface {

    void right2left(View v);

    void left2right(View v);

    void top2bottom(View v);

    void bottom2top(View v);
}

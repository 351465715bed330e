package com.galberia.listeners;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galberia.custom.SwipeInterface;

/**
 * Touch listener that stores the down position and classifies the gesture on up. Horizontal travel
 * of more than MIN_DISTANCE pixels is checked first and wins over vertical travel. Each direction
 * is logged and then forwarded to the SwipeInterface. When neither axis passes the threshold, the
 * view's click is performed and the event is left unconsumed.
 */
public class SwipeDetector implements View.OnTouchListener
{

	static final String logTag = "ActivitySwipeDetector";
	private SwipeInterface activity;
	static final int MIN_DISTANCE = 100;
	private float downX, downY, upX, upY;

	public SwipeDetector(SwipeInterface activity)
	{
		this.activity = activity;
	}

	public void onRightToLeftSwipe(View v)
	{
		Log.i(logTag, "RightToLeftSwipe!");
		activity.right2left(v);
	}

	public void onLeftToRightSwipe(View v)
	{
		Log.i(logTag, "LeftToRightSwipe!");
		activity.left2right(v);
	}

	public void onTopToBottomSwipe(View v)
	{
		Log.i(logTag, "onTopToBottomSwipe!");
		activity.top2bottom(v);
	}

	public void onBottomToTopSwipe(View v)
	{
		Log.i(logTag, "onBottomToTopSwipe!");
		activity.bottom2top(v);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				downX = event.getX();
				downY = event.getY();
				// Returning true on down keeps this listener receiving the later move and up
				// events of the gesture.
				return true;
			}
			case MotionEvent.ACTION_UP:
			{
				upX = event.getX();
				upY = event.getY();

				// Deltas are down minus up, so a down at x 400 and an up at x 250 give 150, which
				// exceeds 100 and reports a right-to-left swipe.
				float deltaX = downX - upX;
				float deltaY = downY - upY;

				// swipe horizontal?
				if (Math.abs(deltaX) > MIN_DISTANCE)
				{
					// left or right
					if (deltaX < 0)
					{
						this.onLeftToRightSwipe(v);
						return true;
					}
					else if (deltaX > 0)
					{
						this.onRightToLeftSwipe(v);
						return true;
					}
				}
				else
				{
					Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
				}
				// swipe vertical?
				if (Math.abs(deltaY) > MIN_DISTANCE)
				{
					// top or down
					if (deltaY < 0)
					{
						// Screen y grows downward, so a negative deltaY means the finger moved
						// down.
						this.onTopToBottomSwipe(v);
						return true;
					}
					if (deltaY > 0)
					{
						this.onBottomToTopSwipe(v);
						return true;
					}
				}
				else
				{
					Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
				}
				// Short movements on both axes are treated as a tap, which triggers the view's
				// click handling.
				v.performClick();
				return false; // allow other events like Click to be processed
			}
		}
		// Move and other actions fall through here unconsumed.
		return false;
	}
}

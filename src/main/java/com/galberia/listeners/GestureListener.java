package com.galberia.listeners;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Maps horizontal gestures to IGestureListner callbacks in two ways. handleTouchEvents records the
 * x position of every event from down to up or cancel, then compares the first and last value.
 * onFling is called by a GestureDetector and uses the system touch slop and minimum fling velocity
 * as thresholds. swipe reports a plain swipe whenever a gesture ends.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener
{

	/**
	 * Both defaults are replaced in the constructor by the device's scaled touch slop and minimum
	 * fling velocity.
	 */
	private int SWIPE_MIN_DISTANCE = 2;
	private int THRESHOLD_VELOCITY = 100;
	private ViewConfiguration mViewConfig = null;
	/**
	 * Holds the x positions of the gesture in progress and is replaced with a new list when that
	 * gesture ends.
	 */
	private ArrayList<Float> arrXMoves = new ArrayList<Float>();
	private Context mCurrentContext = null;
	
	private IGestureListner iGestureListner;
	 
	public interface IGestureListner
	{
		void OnFlingLeftListner();
		void OnFlingRightListner();
		void OnSwipeListner();
	}
	 
	public GestureListener(Context context,IGestureListner pIGestureListner) {
		mCurrentContext = context;
		mViewConfig = ViewConfiguration.get(mCurrentContext);
		this.iGestureListner = pIGestureListner;
		this.SWIPE_MIN_DISTANCE = mViewConfig.getScaledTouchSlop();
		this.THRESHOLD_VELOCITY = mViewConfig.getScaledMinimumFlingVelocity();
	}
	
	public Boolean handleTouchEvents(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				arrXMoves.add(event.getX());
				break;
			case MotionEvent.ACTION_MOVE:
				arrXMoves.add(event.getX());
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				arrXMoves.add(event.getX());
				// If an up arrives with no earlier down, the list holds only that x, so the delta
				// is 0 and a swipe is reported.
				float fX1 = arrXMoves.get(0);
				float fX2 = arrXMoves.get(arrXMoves.size() - 1);
				
				// Positive means the finger moved left: a down at 300 and an up at 120 give 180,
				// which reports OnFlingLeftListner.
				float fDelta = fX1-fX2;
				
				arrXMoves = new ArrayList<Float>();
				
				if(fDelta == 0 )
				{
					iGestureListner.OnSwipeListner();
					return true;
				}
				else if(fDelta > 0)
				{
					iGestureListner.OnFlingLeftListner();
					return true;
				}
				else if(fDelta < 0)
				{
					iGestureListner.OnFlingRightListner();
					return true;
				}
				break;
		}
		// Every path returns true, including actions that are not recorded.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		boolean result = false;
		try
		{

			// Horizontal speed must exceed the minimum fling velocity in either direction before
			// the distance is checked.
			if (Math.abs(velocityX) > THRESHOLD_VELOCITY)
			{
				// With a slop of 16, a fling from x 100 to x 200 moves 100 to the right and
				// reports OnFlingRightListner.
				if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE)
				{
					iGestureListner.OnFlingRightListner();
					result = true;
				}
				else if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE)
				{
					iGestureListner.OnFlingLeftListner();
					result = true;
				}
				else
				{
					// A fast fling that travels no farther than the slop is only logged, and
					// result stays false.
					Log.i("Error calulating fling", "e1 = " + e1.getX() + " e2 = " + e2.getX()
							+ SWIPE_MIN_DISTANCE + "SwipeDist ThresholdVel" + THRESHOLD_VELOCITY);
				}
			}
		}
		catch (Exception e)
		{
			// a failed fling is reported as not handled
			result = false;
		}
		return result;
	}
	
	public boolean swipe(MotionEvent event)
	{
		// Any ending gesture counts as a swipe, whatever the finger's movement.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			iGestureListner.OnSwipeListner();
			return true;
		}
		return false;
	}

	

}

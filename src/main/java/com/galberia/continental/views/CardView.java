/*
 * Custom view that draws a progress ring: a grey bitmap as the empty background, then a pie wedge
 * painted from a second bitmap that grows clockwise from the top. init loads both drawables and
 * scales them to the card_holder_size square once; onSizeChanged records the size onDraw uses for
 * the arc bounds; setCardView turns a value and a maximum into the wedge angle and requests a
 * redraw.
 */
package com.galberia.continental.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.galberia.continental.R;

public class CardView extends View{
	double startAngleGrey;
	double endAngleGrey;
	double startAngleGreen;
	double endAngleGreen;
	Paint paint1;
	Paint paint2;
	RectF mOval;
	Bitmap mBack,fill,unfill;
	Path path;
	int width,height;
	final RectF oval1 = new RectF();
	final RectF oval2 = new RectF();
	private Resources resource;
	int max;
	public CardView(Context context) {
		super(context);
		resource = this.getContext().getResources();
		max = resource.getInteger(R.integer.card_center_radius_factor);
		init(context);
	}

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		resource = this.getContext().getResources();
		max = resource.getInteger(R.integer.card_center_radius_factor);
		init(context);
	}

	public CardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		resource = this.getContext().getResources();
		max = resource.getInteger(R.integer.card_center_radius_factor);
		init(context);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		 // onDraw reads these fields rather than getWidth and getHeight; they stay 0 until the
		 // first layout pass.
		 width = w;
		 height = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	private void init(Context context){
		paint1 = new Paint();
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setStrokeWidth(getContext().getResources().getInteger(R.integer.card_stroke_width));
		Resources res = getResources();
		mBack =BitmapFactory.decodeResource(res, R.drawable.grey);
		unfill = Bitmap.createScaledBitmap(mBack, getResources().getInteger(R.integer.card_holder_size), getResources().getInteger(R.integer.card_holder_size), true);
		paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		Bitmap ring = BitmapFactory.decodeResource(res, R.drawable.circle_o);
		fill = Bitmap.createScaledBitmap(ring, getResources().getInteger(R.integer.card_holder_size), getResources().getInteger(R.integer.card_holder_size), true);		
		// The shader anchors the fill bitmap at the canvas origin, the same spot where onDraw
		// places the grey bitmap, so the wedge reveals the coloured ring exactly over the grey
		// one; CLAMP repeats edge pixels outside the bitmap.
		paint2.setShader(new BitmapShader(fill,Shader.TileMode.CLAMP ,Shader.TileMode.CLAMP));
		paint2.setStrokeWidth(getContext().getResources().getInteger(R.integer.card_stroke_width));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The oval reaches 20 pixels minus half the stroke width past the right and bottom edges;
		// the stroke width is halved with integer division.
		oval1.set(0, 0, width - getContext().getResources().getInteger(R.integer.card_stroke_width)/2 + 20 , height - getContext().getResources().getInteger(R.integer.card_stroke_width)/2 + 20);
		canvas.drawBitmap(unfill, 0, 0, null);
		// filled sweep starts at the top of the circle
		canvas.drawArc(oval1, 270, (float)endAngleGreen, true,paint2);
	}
	
	public void setCardView(double value1,double max1){
		double temp_max_value = 360/max1;
		// The modulo wraps the value onto one lap: with max1 10, a value of 7 gives 36 * 7 = 252
		// degrees, while 10 or 20 gives 0, an empty wedge.
		endAngleGreen = temp_max_value*(value1%max1);
		invalidate();
	}
}

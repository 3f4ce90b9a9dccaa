package com.brivavia.cnwvendor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The signature pad: each touch adds a Point, the point that ends a stroke is marked last, and the
 * strokes are drawn as lines between their points.
 */
public class DrawView extends View {

	List<Point> points = new ArrayList<Point>();
	Paint paint = new Paint();

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(4);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Point point = new Point();
		point.x = event.getX();
		point.y = event.getY();
		point.last = event.getAction() == MotionEvent.ACTION_UP;
		points.add(point);
		invalidate();
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		for (int i = 1; i < points.size(); i++) {
			Point from = points.get(i - 1);
			Point to = points.get(i);
			if (!from.last) {
				canvas.drawLine(from.x, from.y, to.x, to.y, paint);
			}
		}
	}

	public void clear() {
		points.clear();
		invalidate();
	}
}

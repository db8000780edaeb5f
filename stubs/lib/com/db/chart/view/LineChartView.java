/*
 * Stand-in for com.db.chart.view.LineChartView of the williamchart library (see com.db.chart.Tools).
 * Draws each LineSet as a line (straight or smooth) with its fill, dots and dot values.
 */
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.db.chart.model.LineSet;

public class LineChartView extends ChartView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChartView(Context context) {
		super(context);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private float getDotRadius(LineSet set) {
		return set.getDotsRadius() >= 0 ? set.getDotsRadius() : 3 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected float getDotHalfWidth() {
		float half = 0;
		for (LineSet set : mData) {
			half = Math.max(half, getDotRadius(set));
			for (int i = 0; i < set.getValues().length; i++) {
				Drawable drawable = set.getDotsDrawable(i);
				if (drawable != null) {
					half = Math.max(half, drawable.getIntrinsicWidth() / 2f);
				}
			}
		}
		return half;
	}

	@Override
	protected void onDrawData(Canvas canvas, LineSet set) {
		float[] values = set.getValues();
		int count = values.length;
		if (count == 0) {
			return;
		}
		float[] xs = new float[count];
		float[] ys = new float[count];
		for (int i = 0; i < count; i++) {
			xs[i] = getPointX(i, count);
			ys[i] = getPointY(values[i]);
		}

		Path line = new Path();
		line.moveTo(xs[0], ys[0]);
		for (int i = 1; i < count; i++) {
			if (set.isSmooth()) {
				// Both control points halfway across, at the heights of the two ends: the curve
				// leaves and meets each point level.
				float mid = (xs[i - 1] + xs[i]) / 2;
				line.cubicTo(mid, ys[i - 1], mid, ys[i], xs[i], ys[i]);
			} else {
				line.lineTo(xs[i], ys[i]);
			}
		}

		if (set.hasFill()) {
			Path area = new Path(line);
			area.lineTo(xs[count - 1], mInnerBottom);
			area.lineTo(xs[0], mInnerBottom);
			area.close();
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(set.getFillColor());
			canvas.drawPath(area, mPaint);
		}

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(set.getThickness());
		mPaint.setColor(set.getColor());
		canvas.drawPath(line, mPaint);

		float density = getResources().getDisplayMetrics().density;
		float radius = getDotRadius(set);
		for (int i = 0; i < count; i++) {
			if (!set.isDotVisible(i)) {
				continue;
			}

			float halfHeight = radius;
			Drawable drawable = set.getDotsDrawable(i);
			if (drawable != null) {
				int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) (2 * radius);
				int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) (2 * radius);
				drawable.setBounds((int) (xs[i] - w / 2f), (int) (ys[i] - h / 2f), (int) (xs[i] + w / 2f), (int) (ys[i] + h / 2f));
				drawable.draw(canvas);
				halfHeight = h / 2f;
			} else {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(set.getDotsColor());
				canvas.drawCircle(xs[i], ys[i], radius, mPaint);
				if (set.hasDotsStrokeColor()) {
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setStrokeWidth(Math.max(1, density));
					mPaint.setColor(set.getDotsStrokeColor());
					canvas.drawCircle(xs[i], ys[i], radius, mPaint);
				}
			}

			if (set.getDotsTextSize() > 0) {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setTextSize(set.getDotsTextSize());
				mPaint.setTextAlign(Paint.Align.CENTER);
				mPaint.setColor(set.getDotsTextColor(i));
				canvas.drawText(String.valueOf(Math.round(values[i])), xs[i], ys[i] - halfHeight - density * 2, mPaint);
			}
		}
	}
}

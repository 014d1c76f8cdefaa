/*
 * Custom view that draws a horizontal progress bar as up to three filled rectangles: an optional
 * border, an inset background and a foreground bar sized by the progress percent. The constructor
 * reads direction, border width, progress and colours from XML attributes. onDraw recomputes every
 * rectangle from the current size and padding on each draw, and setProgress stores a new value and
 * requests a redraw.
 */
package com.norlaria.eorzeagatherer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

class ProgBar extends View {

	Integer viewWidth;
	Integer viewHeight;
	Integer radius;
	float barWidth;

	Integer paddingTop;
	Integer paddingRight;
	Integer paddingBottom;
	Integer paddingLeft;

	Integer borderTop;
	Integer borderRight;
	Integer borderBottom;
	Integer borderLeft;
	
	Integer backTop;
	Integer backRight;
	Integer backBottom;
	Integer backLeft;

	Integer barTop;
	Integer barRight;
	Integer barBottom;
	Integer barLeft;

	Integer viewBorderWidth;
	/**
	 * This is a float so that viewProgress / 100 in onDraw is fractional; with integers, 50 / 100
	 * would be 0.
	 */
	float viewProgress;
	Integer viewProgressDirection;

	Integer colorBorder;
	Integer colorBackground;
	Integer colorForeground;

	Paint p;

	public ProgBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProgBar, 0, 0);
		p = new Paint();
		try {
			// Defaults are direction 0, no border and progress 50.
			viewProgressDirection = typedArray.getInteger(R.styleable.ProgBar_pb_direction, 0);
			viewBorderWidth = typedArray.getInteger(R.styleable.ProgBar_pb_borderWidth, 0);
			viewProgress = typedArray.getInteger(R.styleable.ProgBar_pb_progress, 50);
			colorBorder = typedArray.getColor(R.styleable.ProgBar_pb_borderColor, Color.BLACK);
			colorBackground = typedArray.getColor(R.styleable.ProgBar_pb_backgroundColor, Color.GRAY);
			colorForeground = typedArray.getColor(R.styleable.ProgBar_pb_foregroundColor, 0xFFDDDDDD);

		} finally {
			typedArray.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		paddingTop = getPaddingTop();
		paddingBottom = getPaddingBottom();
		viewWidth = getWidth();
		viewHeight = getHeight();

		// Viewelemente neu bestimmen
		borderLeft = paddingLeft;
		borderRight = viewWidth - paddingRight;
		borderTop = paddingTop;
		borderBottom = viewHeight - paddingBottom;

		// The background sits viewBorderWidth inside the border on every side, and the bar starts
		// with the background's bounds.
		backLeft = borderLeft + viewBorderWidth;
		backRight = borderRight - viewBorderWidth;
		backTop = borderTop + viewBorderWidth;
		backBottom = borderBottom - viewBorderWidth;

		barLeft = backLeft;
		barRight = backRight;
		barTop = backTop;
		barBottom = backBottom;

		// Example: a width of 200, no padding and a border of 2 give a background of 2..198 and an
		// inner width of 196. Progress 50 then gives a barWidth of 98, so direction 0 ends the bar
		// at 100.
		barWidth = (barRight - barLeft) * (viewProgress / 100);

		// direction 0: grows from the left, 1: grows from the right, 2: grows from the centre
		if ((viewProgressDirection == 0) && viewProgress != 100) {
			barRight = (int)(barLeft + barWidth);
		} else if ((viewProgressDirection == 1) && viewProgress != 100) {
			barLeft = (int)(barRight - barWidth);
		} else if ((viewProgressDirection == 2) && viewProgress != 100) {
			// The bar is centred on the background's midpoint, shifted by 1. With the numbers
			// above, the midpoint is 2 + 98 = 100 and the bar spans 52..150. At progress 100, or
			// with any other direction, none of these branches runs and the bar fills the whole
			// background.
			barLeft = (int)(backLeft + ((backRight - backLeft) / 2) - (barWidth / 2) + 1);
			barRight = (int)(backLeft + ((backRight - backLeft) / 2) + (barWidth / 2) + 1);
		}


		p.setStyle(Paint.Style.FILL);

		// Each rectangle is painted over the previous one, so only a ring of the border colour,
		// border-width wide, stays visible. With a width of 0 that rectangle is skipped.
		if (viewBorderWidth != 0) {
			p.setColor(colorBorder);
			canvas.drawRect(borderLeft, borderTop, borderRight, borderBottom, p);
		}
		p.setColor(colorBackground);
		canvas.drawRect(backLeft, backTop, backRight, backBottom, p);
		p.setColor(colorForeground);
		canvas.drawRect(barLeft, barTop, barRight, barBottom, p);
	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
	}

	public void setProgress(Integer progress) {
		viewProgress = progress;
		// Only values above 100 are capped; lower values are stored as given.
		if (viewProgress > 100) {
			viewProgress = 100;
		}
		// invalidate leads to onDraw, which rebuilds the rectangles from the new value.
		invalidate();
		requestLayout();
	}
}

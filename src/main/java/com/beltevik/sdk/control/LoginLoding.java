/*
 * Draws a row of filled circles as a looping progress animation: each frame shows one more circle
 * than the last, up to dotCount, then starts again with one. Sizes are recomputed from the
 * measured size on every measure pass, and each onDraw schedules the next redraw after frameDelay
 * milliseconds.
 */
package com.beltevik.sdk.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 
 * 加载动画
 *
 */
public class LoginLoding extends View {
	/**
	 * 动画点个数
	 */
	private int dotCount = 3;
	/**
	 * 每一帧的延迟
	 */
	private long frameDelay = 300;
	/**
	 * 点的颜色
	 */
	private int dotColor = Color.parseColor("#FFFF8A00");
	/**
	 * 点的半径
	 */
	private int dotRadius = 10;
	/**
	 * 点与点之间的距离
	 */
	private int dotSpacing;

	private int currentDot = 0;

	private Paint paint;

	public LoginLoding(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初始化绘制所需的参数。
	 */
	private void initDrawParams() {
		// Radius is half the height, so each circle fills the view vertically; spacing is one
		// width slot minus one diameter, e.g. width 300, height 20, 3 dots give radius 10 and
		// spacing 80.
		dotRadius = getMeasuredHeight() / 2;
		dotSpacing = getMeasuredWidth() / dotCount - getMeasuredHeight();

		paint = new Paint();
		paint.setColor(dotColor);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int index = 0;
		// 第 index 个点的圆心 x 为 index * 间距 + (index + 1) * 半径
		while (index < currentDot + 1) {
			// index++ runs before dotRadius * index is read, so with the numbers above the centres
			// land at 10, 100 and 190.
			canvas.drawCircle(index++ * dotSpacing + dotRadius * index, getMeasuredHeight() / 2, dotRadius, paint);
		}
		// Advanced after drawing, so frames draw 1, 2, …, dotCount circles and then wrap.
		currentDot += 1;
		if (currentDot >= dotCount) {
			currentDot = 0;
		}
		postInvalidateDelayed(frameDelay);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		initDrawParams();
	}

}

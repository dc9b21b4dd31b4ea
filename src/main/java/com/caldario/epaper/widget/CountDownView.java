/*
 * Draws a circular countdown badge that shows three digit images in turn, driven by a one-second
 * Handler loop. The constructor loads the frames and starts tick(), which lowers timeCount each
 * second, picks currentIndex and requests a redraw. setTimeCount cancels pending ticks and
 * restarts that loop. onDraw paints concentric circles and animates two arcs by raising sweepAngle
 * and endSweep 5 degrees per frame and invalidating itself until each reaches its limit. release
 * stops drawing and recycles the frames.
 */
package com.caldario.epaper.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CountDownView extends View {
	private Context context;
	/**
	 * Frames in display order; currentIndex indexes this list, and its size of three feeds the
	 * index formula in tick().
	 */
	private List<Bitmap> frames = new ArrayList<Bitmap>();
	private int currentIndex;
	/**
	 * Countdown length in ms, stepped down by 1000 per second. The frames show its last three
	 * seconds: 3000 and more the first frame, 1000 the last.
	 */
	private int timeCount = 3000;
	Handler handler;
	private Paint paint;
	/**
	 * -1 means no sweep has started; tick() sets 5 and onDraw grows it to 90.
	 */
	private int sweepAngle = -1;
	/**
	 * Degrees of the closing arc drawn on the last frame, grown to 180.
	 */
	private int endSweep = 0;
	private boolean running = true;

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		handler = new Handler();
		paint = new Paint();
		frames.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.count_3));
		frames.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.count_2));
		frames.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.count_1));
		tick();
	}

	/**
	 * The count started from 3000 when the view was made; it starts again from this value.
	 */
	public void setTimeCount(int timeCount) {
		handler.removeCallbacksAndMessages(null);
		this.timeCount = timeCount;
		tick();
	}

	/**
	 * The index stays 0 down to 3000, becomes 1 at 2000 (arc sweep starts) and 2 at 1000, then
	 * ticking stops at 0.
	 */
	private void tick() {
		if (timeCount > 0) {
			if (timeCount < 3000) {
				// With three frames, 2000 gives 3 - 2 = 1 and 1000 gives 3 - 1 = 2; at 3000 this
				// branch is skipped, so the index keeps its initial 0.
				currentIndex = frames.size() - timeCount / 1000;
				// At 1000 sweepAngle keeps the value onDraw reached, so the first arc animation
				// does not replay.
				if (timeCount != 1000) {
					sweepAngle = 5;
				}
				invalidate();
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					timeCount -= 1000;
					tick();
				}
			}, 1000);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (running) {
			float centerX = getWidth() / 2;
			float centerY = getHeight() / 2;
			float radius = getWidth() / 2;
			paint.setAntiAlias(true);
			paint.setColor(context.getResources().getColor(R.color.white));
			canvas.drawCircle(centerX, centerY, radius, paint);
			paint.setColor(Color.parseColor("#ffff9d"));
			radius = radius - DensityUtil.dip2px(context, 6.0F);
			canvas.drawCircle(centerX, centerY, radius, paint);
			paint.setColor(Color.parseColor("#beeb9f"));
			radius = radius - DensityUtil.dip2px(context, 10.0F);
			canvas.drawCircle(centerX, centerY, radius, paint);
			RectF oval;
			// The inset equals the two ring widths (6 dp + 10 dp), so the arcs fill the innermost
			// circle.
			float padding = DensityUtil.dip2px(context, 6.0F) + DensityUtil.dip2px(context, 10.0F);
			oval = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);
			paint.setColor(Color.parseColor("#00a388"));
			// Runs while the sweep animates: 5, 10, ..., 85 takes 17 frames, after which
			// sweepAngle is 90 and the else branch draws the settled state.
			if (sweepAngle > 0 && sweepAngle < 90) {
				canvas.drawArc(oval, 0, 90, true, paint);
				paint.setColor(Color.parseColor("#beeb9f"));
				canvas.drawArc(oval, 0, sweepAngle, true, paint);
				paint.setColor(Color.parseColor("#79bd8f"));
				canvas.drawArc(oval, 90, sweepAngle + 90, true, paint);
				sweepAngle = sweepAngle + 5;
				invalidate();
			} else {
				// Before any sweep (sweepAngle -1) this draws arcs of 91 and 89 degrees; at 90 it
				// draws 0 and 180.
				canvas.drawArc(oval, 0, 90 - sweepAngle, true, paint);
				paint.setColor(Color.parseColor("#79bd8f"));
				canvas.drawArc(oval, 90, sweepAngle + 90, true, paint);
			}
			// Only on the last frame (index 2) does the closing arc grow, 5 degrees per frame over
			// 36 frames up to 180.
			if (currentIndex == frames.size() - 1) {
				if (endSweep < 180) {
					paint.setColor(Color.parseColor("#beeb9f"));
					canvas.drawArc(oval, 90, endSweep, true, paint);
					endSweep = endSweep + 5;
					invalidate();
				} else {
					paint.setColor(Color.parseColor("#beeb9f"));
					canvas.drawArc(oval, 90, endSweep, true, paint);
				}
			}
			if (currentIndex < frames.size()) {
				canvas.drawBitmap(frames.get(currentIndex), centerX - frames.get(currentIndex).getWidth() / 2, centerY - frames.get(currentIndex).getHeight() / 2, paint);
			}
		}
	}

	public void release() {
		// onDraw checks this flag, so no drawing touches the bitmaps recycled below.
		running = false;
		for (int i = 0; i < frames.size(); i++) {
			frames.get(i).recycle();
		}
	}
}

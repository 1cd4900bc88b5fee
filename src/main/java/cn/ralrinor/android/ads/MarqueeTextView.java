/*
 * Text view that draws its own string with the view's paint. When the text is wider than the view
 * it scrolls left one pixel per frame, redraws every 35 ms and restarts once the tail has passed.
 * Its setText stores a String for this drawing only, and measuring happens on size change or an
 * explicit measure call.
 */
package cn.ralrinor.android.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * 文字广告的跑马灯文字视图。<br>
 * 文字宽度超过控件宽度时滚动显示。<br>
 * 
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	private float scrollX;
	private float baseY;
	private String text = "";

	private Paint paint;

	private float textWidth;

	private boolean scrolling;
	private float loopWidth = 50;

	private void startScroll() {
		scrollX = loopWidth;
		scrolling = true;
	}

	private void stopScroll() {
		scrollX = 0;
		scrolling = false;
	}

	public void measure() {
		textWidth = getPaint().measureText(text);
		loopWidth = getWidth() / 4;
		if (loopWidth == 0) {
			loopWidth = 50;
		}
		baseY = getTextSize() + this.getPaddingTop();
		stopScroll();

		if (getWidth() > 0 && textWidth > getWidth()) {
			startScroll();
		}
	}

	/**
	 * 设置文字广告的文字信息
	 * @param text 文字广告的文字信息
	 */
	public void setText(String text) {
		this.text = text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawText(text, scrollX, baseY, paint);

		if (scrolling) {
			try {
				scrollX--;
				// Example: a view 400 wide and text 500 wide give loopWidth 100, so scrolling
				// starts at x 100. measureX = 500 - 300 = 200, and x jumps back to 100 once it
				// drops below -200.
				int measureX = (int) (textWidth - this.getWidth() * 3 / 4);
				if (scrollX < -measureX) {
					scrollX = loopWidth;
				}

				postInvalidateDelayed(35);
			} catch (Exception ex) {

			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		measure();
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		// paint is the view's own TextPaint, so these overrides keep the drawing paint in step
		// with colour, size and typeface.
		paint = getPaint();
		paint.setColor(color);
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		paint = getPaint();
		paint.setTextSize(getTextSize());
	}

	@Override
	public void setTypeface(Typeface tf) {
		super.setTypeface(tf);
		paint = getPaint();
		paint.setTypeface(tf);
	}
}

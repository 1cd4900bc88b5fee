/*
 * Image view that plays a decoded GIF in mode 1. A background thread keeps invalidating the view,
 * and each draw paints the current frame scaled to the view bounds and then advances the decoder.
 * load must be called before start, because the thread and onDraw both read the decoder.
 */
package cn.ralrinor.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;

import cn.ralrinor.android.ad.GifDecoder;

// 循环播放GIF帧的图片控件
public class GifImageView extends ImageView implements Runnable {

	private boolean running = true;

	GifDecoder decoder;

	Bitmap frame;

	int mode;

	int delay;

	public GifImageView(Context context, int mode) {
		super(context);
		this.mode = mode;
	}

	public void stop() {
		running = false;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void load(File file) {
		decoder = new GifDecoder();
		try {
			FileInputStream fis = new FileInputStream(file);
			decoder.read(fis);
		} catch (Exception e) {
		}

		frame = decoder.getFrame();
	}

	public void start() {
		running = true;
		new Thread(this).start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mode == 1) {
			if (frame != null) {
				Rect rect = new Rect(0, 0, getWidth(), getHeight());
				canvas.drawBitmap(frame, null, rect, null);
				frame = decoder.nextFrame();
			}
		}
	}

	@Override
	public void run() {
		while (running) { // 重复播放GIF动画
			try {
				postInvalidate();
				// Sleeps for the GIF's frame delay divided by delay, so delay acts as a speed
				// factor: a 100 ms frame with delay 2 waits 50 ms.
				Thread.sleep(decoder.getDelay() / delay);
			} catch (Exception e) {
			}
		}
	}

}

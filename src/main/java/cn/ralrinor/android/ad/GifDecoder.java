/*
 * read loads the whole stream into memory and decode walks the GIF's blocks once, building every
 * frame up front, so the getters only index the frame and delay lists by current. Each image is
 * LZW-decoded, painted onto one shared canvas and copied into a bitmap. Every frame is therefore
 * full-size, with earlier frames showing through. A graphic control block's delay, disposal and
 * transparency apply to the next image only.
 */
package cn.ralrinor.android.ad;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes a GIF (LZW image data, colour tables, transparency, disposal, interlacing) into its
 * full frames and their delays, then plays them in turn.
 */
public class GifDecoder {

	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;

	/**
	 * Filled together, one entry per image, so any index valid in one list is valid in the other.
	 */
	private final ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	private final ArrayList<Integer> delays = new ArrayList<Integer>();
	private int current = 0;

	private byte[] data;
	private int pos;

	public int read(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			in.close();
			data = out.toByteArray();
			pos = 0;
			decode();
			// A decode that stops early still succeeds when at least one frame was built.
			return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
		} catch (Exception e) {
			// Truncated data throws when u8 reads past the array; frames decoded before that are
			// kept.
			return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
		}
	}

	/** The frame now showing, or null when nothing was decoded. */
	public Bitmap getFrame() {
		return frames.isEmpty() ? null : frames.get(current);
	}

	/** Moves to the next frame (after the last, the first) and returns it. */
	public Bitmap nextFrame() {
		if (frames.isEmpty()) return null;
		current = (current + 1) % frames.size();
		return frames.get(current);
	}

	/** The delay of the frame now showing, in milliseconds (a tenth of a second with none). */
	public int getDelay() {
		return delays.isEmpty() ? 100 : delays.get(current);
	}

	private int u8() {
		// Masks the signed byte, so -1 reads as 255.
		return data[pos++] & 0xff;
	}

	private int u16() {
		return u8() | (u8() << 8);
	}

	private int[] colorTable(int size) {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			table[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
		}
		return table;
	}

	private void decode() {
		// Only the signature is checked; fewer than three bytes throws, which read catches.
		if (!new String(data, 0, 3).equals("GIF")) return;
		pos = 6;
		int width = u16();
		int height = u16();
		int flags = u8();
		int bgIndex = u8();
		// Skips the pixel aspect-ratio byte.
		u8();
		// Table size is 2 << (flags & 7): low bits 7 give 256 entries, 0 gives 2.
		int[] globalTable = (flags & 0x80) != 0 ? colorTable(2 << (flags & 7)) : null;
		int[] canvas = new int[width * height];
		int delay = 0, disposal = 0, transparent = -1;
		while (pos < data.length) {
			int block = u8();
			if (block == 0x3b) {
				break;
			} else if (block == 0x21) {
				int label = u8();
				if (label == 0xf9) {
					u8();
					int packed = u8();
					// Delay is stored in hundredths of a second, so 5 becomes 50 ms.
					delay = u16() * 10;
					int index = u8();
					u8();
					disposal = (packed >> 2) & 7;
					transparent = (packed & 1) != 0 ? index : -1;
				} else {
					skipBlocks();
				}
			} else if (block == 0x2c) {
				int fx = u16(), fy = u16(), fw = u16(), fh = u16();
				int packed = u8();
				int[] table = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : globalTable;
				boolean interlaced = (packed & 0x40) != 0;
				// Disposal 3 restores the canvas after this frame, so it is copied before drawing.
				int[] before = disposal == 3 ? canvas.clone() : null;
				byte[] pixels = lzw(fw * fh);
				for (int i = 0; i < fw * fh; i++) {
					int index = pixels[i] & 0xff;
					// A transparent or out-of-range index leaves the canvas pixel as it was.
					if (index == transparent || table == null || index >= table.length) continue;
					int row = interlaced ? interlacedRow(i / fw, fh) : i / fw;
					int x = fx + i % fw, y = fy + row;
					if (x < width && y < height) canvas[y * width + x] = table[index];
				}
				frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
				// a frame without a delay is shown for a tenth of a second
				delays.add(delay > 0 ? delay : 100);
				// Disposal 2 clears the frame's rectangle to the background colour, or to
				// transparent 0 when there is no global table or the background index is
				// transparent.
				if (disposal == 2) {
					int bg = globalTable != null && bgIndex != transparent && bgIndex < globalTable.length ? globalTable[bgIndex] : 0;
					for (int y = fy; y < Math.min(height, fy + fh); y++)
						for (int x = fx; x < Math.min(width, fx + fw); x++)
							canvas[y * width + x] = bg;
				} else if (before != null) {
					canvas = before;
				}
				delay = 0;
				disposal = 0;
				transparent = -1;
			} else {
				// Any unknown block byte ends decoding, keeping the frames built so far.
				break;
			}
		}
	}

	private void skipBlocks() {
		int size;
		while ((size = u8()) > 0) pos += size;
	}

	/** The image row that the n-th stored row of an interlaced image belongs to. */
	private static int interlacedRow(int n, int height) {
		int[] starts = { 0, 4, 2, 1 };
		int[] steps = { 8, 8, 4, 2 };
		for (int pass = 0; pass < 4; pass++) {
			// Rows in this pass; for height 10 the passes hold 2, 1, 2 and 5 rows, so n = 3 lands
			// on row 2.
			int rows = (height - starts[pass] + steps[pass] - 1) / steps[pass];
			if (n < rows) return starts[pass] + n * steps[pass];
			n -= rows;
		}
		return 0;
	}

	/** Decodes the LZW-compressed sub-blocks of one image into its colour indexes. */
	private byte[] lzw(int count) {
		int minCodeSize = u8();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		int size;
		while ((size = u8()) > 0) {
			packed.write(data, pos, size);
			pos += size;
		}
		byte[] in = packed.toByteArray();
		byte[] out = new byte[count];
		// Minimum code size 8 gives clear 256, end 257 and first free code 258; codes below clear
		// stand for themselves.
		int clear = 1 << minCodeSize, end = clear + 1;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++) suffix[i] = (byte) i;
		int codeSize = minCodeSize + 1, next = clear + 2, old = -1, first = 0;
		int bits = 0, acc = 0, bit = 0, n = 0;
		while (n < count) {
			// Bytes are added above the bits still held, since GIF packs codes least-significant
			// bit first.
			while (bits < codeSize && bit < in.length * 8) {
				acc |= (in[bit >> 3] & 0xff) << bits;
				bits += 8;
				bit += 8;
			}
			// When data runs out, the unwritten pixels stay index 0.
			if (bits < codeSize) break;
			int code = acc & ((1 << codeSize) - 1);
			acc >>>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end) break;
			if (old == -1) {
				out[n++] = suffix[code];
				old = first = code;
				continue;
			}
			int top = 0, c = code;
			// A code not yet in the table stands for the previous string plus its own first byte;
			// that byte is pushed first so it comes out last.
			if (code >= next) {
				stack[top++] = (byte) first;
				c = old;
			}
			while (c >= clear) {
				stack[top++] = suffix[c];
				c = prefix[c];
			}
			first = suffix[c] & 0xff;
			stack[top++] = (byte) first;
			while (top > 0 && n < count) out[n++] = stack[--top];
			// Adds the previous string plus this first byte; at 4096 codes the table stops
			// growing.
			if (next < 4096) {
				prefix[next] = (short) old;
				suffix[next] = (byte) first;
				next++;
				// When next reaches 1 << codeSize, codes widen, e.g. from 9 to 10 bits at 512, up
				// to 12.
				if (next == (1 << codeSize) && codeSize < 12) codeSize++;
			}
			old = code;
		}
		return out;
	}
}

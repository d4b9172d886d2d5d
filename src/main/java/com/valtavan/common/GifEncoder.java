/*
 * Encodes the pixels held in an int grid as a single-image GIF89a stream. initPixels allocates the
 * grid and setPixels copies rows of ARGB ints into it, and both must come before encode. encode
 * scans the grid to build colorMap, a palette of at most 256 colors with one shared transparent
 * entry, then writeGif writes the header, color table, transparency extension and image
 * descriptor. compress LZW-codes the palette indexes that readPixel pulls in plain or interlaced
 * row order, and output packs the codes into bytes that addDataByte and flushData group into
 * length-prefixed sub-blocks.
 */
package com.valtavan.common;

import java.awt.Image;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

public class GifEncoder extends ImageEncoder {

	private boolean interlace = false;
	/**
	 * A pixel exactly equal to this value is treated as transparent, in addition to any pixel
	 * whose alpha is below 128.
	 */
	private int transparentColor = 0xff345678;

	int width; // full image width
	int height; // full image height
	int[][] pixels; // two-dimensional array of pixels, [row][column]
	IntKeyTable colorMap; // map (Color to colortable index)

	// gif
	int columns; // columns in image
	int rows; // scanlines in image
	boolean interlaced; // supports interlaced images
	int column; // current scanline column
	int row; // current scanline row
	int pixelsLeft; // number of pixels remaining
	int pass = 0; // interlace pass

	// lzw
	static final int EOF = -1;
	static final int BITS = 12;
	static final int HSIZE = 5003;
	int currentBits;
	int maxBits = BITS;
	int maxCode;
	int maxMaxCode = 1 << BITS;
	int[] htab = new int[HSIZE];
	int[] codetab = new int[HSIZE];
	int hsize = HSIZE;
	int freeEnt = 0;
	boolean clearFlag = false;
	int initBits;
	int clearCode;
	int eofCode;
	int curAccum = 0;
	int curBits = 0;
	int[] bitMasks = { 0x0, 0x1, 0x3, 0x7, 0xf, 0x1f, 0x3f, 0x7f, 0xff, 0x1ff,
			0x3ff, 0x7ff, 0xfff, 0x1fff, 0x3fff, 0x7fff, 0xffff };

	int accumCount;
	/**
	 * Pending sub-block bytes, flushed at 254 so the length byte written before them stays within
	 * 255.
	 */
	byte[] accum = new byte[256];

	public GifEncoder(Image image, OutputStream outs) throws IOException {
		this(image, outs, 0xff345678);
	}

	public GifEncoder(Image image, OutputStream outs, int transparentColor)
			throws IOException {
		super(image, outs);
		this.transparentColor = transparentColor;
	}
	public GifEncoder(Image image, OutputStream outs, boolean interlace) throws IOException {
		this(image, outs, interlace, 0xff345678);
	}

	public GifEncoder(Image image, OutputStream outs, boolean interlace,	int transparentColor) throws IOException {
		super(image, outs);
		this.interlace = interlace;
		this.transparentColor = transparentColor;
	}
	public GifEncoder(ImageProducer ip, OutputStream outs) throws IOException {
		this(ip, outs, 0xff345678);
	}

	public GifEncoder(ImageProducer ip, OutputStream outs, int transparentColor)
			throws IOException {
		super(ip, outs);
		this.transparentColor = transparentColor;
	}
	public GifEncoder(ImageProducer ip, OutputStream outs, boolean interlace) throws IOException {
		this(ip, outs, interlace, 0xff345678);
	}

public GifEncoder(ImageProducer ip, OutputStream outs, boolean interlace,
			int transparentColor) throws IOException {
		super(ip, outs);
		this.interlace = interlace;
		this.transparentColor = transparentColor;
	}
	void encode() throws IOException {
		// get colors in use in the image
		int transparentPixel = -1;
		// This local shadows the field, which is why the configured key is read as
		// this.transparentColor. Palette indexes are given in order of first appearance. The first
		// transparent value seen becomes the only transparent color, and later transparent pixels
		// of another value are overwritten with it so they all share one index. A 257th distinct
		// color throws.
		int transparentColor = -1;
		colorMap = new IntKeyTable();
		int n = 0;
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				int rgb = pixels[y][x];
				boolean isTransparent = (rgb >>> 24) < 128;

				if (!isTransparent)
					isTransparent = (rgb == this.transparentColor);
				if (isTransparent) {
					if (transparentPixel < 0) {
						transparentPixel = n;
						transparentColor = rgb;
					} else if (rgb != transparentColor) {
						pixels[y][x] = rgb = transparentColor;
					}
				}

				ColorEntry entry = (ColorEntry) colorMap.get(rgb);

				if (entry == null) {
					// max 256 colors
					if (n >= 256)
						throw new IOException("too many colors for a GIF");
					colorMap.put(rgb, new ColorEntry(rgb, 1, n++, isTransparent));
				} else
					++entry.count;
			}

		}

		// compute bits required for colormap
		int bpp;
		// The table size must be a power of two, so 5 colors give bpp 4 and a 16-entry table whose
		// unused entries stay zero.
		if (n <= 2)
			bpp = 1;
		else if (n <= 4)
			bpp = 2;
		else if (n <= 16)
			bpp = 4;
		else
			bpp = 8;

		// create reds, greens, blues arrays and write gif
		int size = 1 << bpp;
		byte[] reds = new byte[size];
		byte[] greens = new byte[size];
		byte[] blues = new byte[size];
		for (Enumeration e = colorMap.elements(); e.hasMoreElements();) {
			ColorEntry entry = (ColorEntry) e.nextElement();
			reds[entry.index] = (byte) ((entry.rgb >> 16) & 0xff);
			greens[entry.index] = (byte) ((entry.rgb >> 8) & 0xff);
			blues[entry.index] = (byte) (entry.rgb & 0xff);
		}

		writeGif(out, width, height, interlace, (byte) 0x00, transparentPixel,	bpp, reds, greens, blues);

	}

	// output methods
	void writeByte(byte b, OutputStream out) throws IOException {
		out.write(b);
	}

	final int maxValue(int nbits) {
		return (1 << nbits) - 1;
	}

	void initPixels(int width, int height) throws IOException {
		this.width = width;
		this.height = height;
		pixels = new int[height][width];
	}

	void setPixels(int x, int y, int w, int h, int[] pixels,
			int off, int scansize) throws IOException {
		for (int sy = 0; sy < h; sy++)
			System.arraycopy(pixels, off + sy * scansize, this.pixels[y + sy], x, w);
	}

	/**
	 * GIF is little-endian, so 300 is written as 0x2C, then 0x01.
	 */
	void writeShort(int i, OutputStream out) throws IOException {
		writeByte((byte) (i & 0xff), out);
		writeByte((byte) ((i >> 8) & 0xff), out);
	}

	void resetCodes(OutputStream out) throws IOException {
		clearHashTable(hsize);
		freeEnt = clearCode + 2;
		clearFlag = true;
		output(clearCode, out);
	}

	void writeGif(OutputStream out, int width, int height, boolean interlaced,
			byte background, int trans, int bpp, byte[] reds, byte[] greens,
			byte[] blues) throws IOException {

		this.columns = width;
		this.rows = height;
		this.interlaced = interlaced;
		int numColors = 1 << bpp;
		int left = 0, top = 0;
		this.pixelsLeft = columns * rows;
		this.pass = 0;

		// The GIF minimum code size is at least 2. Codes start one bit wider so the clear and end
		// codes fit.
		int initCodeSize = (bpp <= 1) ? 2 : bpp;
		this.column = 0;
		this.row = 0;

		// write GIF header
		writeString(out, "GIF89a");

		// logical screen
		writeShort(width, out);
		writeShort(height, out);

		// packed fields
		writeByte((byte) (0x80 | // 1 : global color table flag = 1 (gct used)
				0x70 | // 2-4 : color resolution = 7
				(byte) (bpp - 1)), // 5 : gct sort flag = 0 6-8 : gct size
				out);

		writeByte(background, out); // background color index
		writeByte((byte) 0x00, out); // pixel aspect ratio, -> 1:1

		// write global color table
		for (int c = 0; c < numColors; c++) {
			writeByte(reds[c], out);
			writeByte(greens[c], out);
			writeByte(blues[c], out);
		}

		// write transparent gif extension
		if (trans != -1) {
			// Graphic control extension: block size 4, flag 0x01 marks the transparent index, zero
			// delay, the index itself, then a terminator.
			writeByte((byte) 0x21, out);
			writeByte((byte) 0xf9, out);
			writeByte((byte) 0x04, out);
			writeByte((byte) 0x01, out);
			writeByte((byte) 0x00, out);
			writeByte((byte) 0x00, out);
			writeByte((byte) trans, out);
			writeByte((byte) 0x00, out);
	    }

		// write image descriptor
		writeByte((byte) 0x2c, out);

		writeShort(left, out);
		writeShort(top, out);
		writeShort(width, out);
		writeShort(height, out);

		if (interlaced)
			writeByte((byte) 0x40, out);
		else
			writeByte((byte) 0x00, out);

		// write encoded image data
		writeByte((byte) initCodeSize, out);
		compress(initCodeSize + 1, out);
		writeByte((byte) 0x00, out);

		// trailer
		writeByte((byte) 0x3b, out);
	}

	static void writeString(OutputStream out, String str) throws IOException {
		out.write(str.getBytes());
	}

	void addDataByte(byte b, OutputStream out) throws IOException {
		accum[accumCount++] = b;
		if (accumCount >= 254)
			flushData(out);
	}

	void clearHashTable(int hsize) {
		for (int i = 0; i < hsize; ++i) {
			htab[i] = -1;
		}
	}

	byte indexAt(int x, int y) throws IOException {
		ColorEntry entry = (ColorEntry) colorMap.get(pixels[y][x]);

		if (entry == null)
			throw new IOException("color not found");

		return (byte) entry.index;
	}

	// LZW Compression
	void compress(int initBits, OutputStream outs) throws IOException {
		// ent is the code of the current string. Each pixel c is looked up as the pair (ent, c)
		// under key fcode = (c << 12) + ent. A hit extends the string. A miss emits ent, starts a
		// new string at c and stores the pair under the next free code. Once 4096 codes exist,
		// resetCodes sends a clear code and empties the table instead.
		int fcode;
		int i;
		int c;
		int ent;
		int disp;
		int hsize_reg;
		int hshift;

		// Set up the globals:
		this.initBits = initBits;

		clearFlag = false;
		currentBits = this.initBits;
		maxCode = maxValue(currentBits);

		clearCode = 1 << (initBits - 1);
		eofCode = clearCode + 1;
		freeEnt = clearCode + 2;

		clearBuffer();

		ent = readPixel();

		// 5003 doubles four times before passing 65536, so hshift is 4. For c up to 255 and ent up
		// to 4095, the index (c << 4) ^ ent stays below 4096, inside the table.
		hshift = 0;
		for (fcode = hsize; fcode < 65536; fcode *= 2)
			++hshift;
		// set hash code range
		hshift = 8 - hshift;

		hsize_reg = hsize;
		clearHashTable(hsize_reg); // clear hash table

		output(clearCode, outs);

		while ((c = readPixel()) != EOF) {
			fcode = (c << maxBits) + ent;
			i = (c << hshift) ^ ent; // xor hashing

			if (htab[i] == fcode) {
				ent = codetab[i];
				continue;
			} else if (htab[i] >= 0) { // non-empty slot
				// Probe backwards by hsize minus i, wrapping around, until the key or an empty
				// slot (-1) turns up. A probe that starts at slot 0 steps by 1.
				disp = hsize_reg - i;
				if (i == 0)
					disp = 1;
				do {
					if ((i -= disp) < 0)
						i += hsize_reg;

					if (htab[i] == fcode) {
						ent = codetab[i];
						break;
					}
				} while (htab[i] >= 0);

				if (htab[i] == fcode) {
					ent = codetab[i];
					continue;
				}
			}

			output(ent, outs);
			ent = c;
			if (freeEnt < maxMaxCode) {
				codetab[i] = freeEnt++; // code -> hashtable
				htab[i] = fcode;
			} else
				resetCodes(outs);
		}

		// output the final code
		output(ent, outs);
		output(eofCode, outs);
	}

	void flushData(OutputStream outs) throws IOException {
		if (accumCount > 0) {
			outs.write(accumCount);
			outs.write(accum, 0, accumCount);
			accumCount = 0;
		}
	}

	void output(int code, OutputStream outs) throws IOException {
		// Codes are packed low bit first above the bits already held, and whole bytes are shifted
		// out. With 3-bit codes, the third code brings curBits to 9, so one byte leaves and 1 bit
		// remains.
		curAccum &= bitMasks[curBits];

		if (curBits > 0)
			curAccum |= (code << curBits);
		else
			curAccum = code;

		curBits += currentBits;

		while (curBits >= 8) {
			addDataByte((byte) (curAccum & 0xff), outs);
			curAccum >>= 8;
			curBits -= 8;
		}

		// if the next entry is going to be too big for the code size,
		// then increase it, if possible.
		if (freeEnt > maxCode || clearFlag) {
			if (clearFlag) {
				maxCode = maxValue(currentBits = initBits);
				clearFlag = false;
			} else {
				currentBits++;
				if (currentBits == maxBits)
					maxCode = maxMaxCode;
				else
					maxCode = maxValue(currentBits);
			}
		}

		if (code == eofCode) {
			// at EOF, write the rest of the buffer
			while (curBits > 0) {
				addDataByte((byte) (curAccum & 0xff), outs);
				curAccum >>= 8;
				curBits -= 8;
			}
			flushData(outs);
		}
	}

	// gif params
	void nextPixel() {
		++column;
		if (column == columns) {
			column = 0;
			// There are four interlace passes: every 8th row from 0, every 8th from 4, every 4th
			// from 2 and every 2nd from 1. The loop skips passes that start past the last row.
			// With 3 rows, after row 0 it goes to row 2 in pass 2, then to row 1.
			if (interlaced) {
				switch (pass) {
				case 0:
					row += 8;
					if (row >= rows) {
						pass++;
						row = 4;
					}
					break;
				case 1:
					row += 8;
					if (row >= rows) {
						pass++;
						row = 2;
					}
					break;
				case 2:
					row += 4;
					if (row >= rows) {
						pass++;
						row = 1;
					}
					break;
				case 3:
					row += 2;
					break;
				default:
					break;
				}
				while (pass < 3 && row >= rows)
					row = 8 >> ++pass;
			} else
				row++;
		}
	}

	/**
	 * Returns a palette index from 0 to 255 by masking the byte's sign, or EOF once columns times
	 * rows pixels have been read.
	 */
	int readPixel() throws IOException {
		if (pixelsLeft == 0)
			return EOF;
		--pixelsLeft;
		byte pix = indexAt(column, row);
		nextPixel();
		return pix & 0xff;
	}

	void clearBuffer() {
		accumCount = 0;
	}
}

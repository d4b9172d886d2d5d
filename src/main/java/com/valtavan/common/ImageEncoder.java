/*
 * Base for encoders that pull an image from an ImageProducer and write it to a stream. write
 * registers this object as consumer and blocks until imageComplete sets done. In between, the
 * producer's callbacks pass the size and the pixels, converted to default-RGB ints, on to the
 * subclass's initPixels and setPixels. An IOException from the subclass is stored, later pixel
 * blocks are skipped, and write rethrows it before encode.
 */
package com.valtavan.common;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * 图像编码器的基类：从ImageProducer取得像素（默认RGB模型的int），交给子类，取完后由子类编码写出
 */
public abstract class ImageEncoder implements ImageConsumer {
	protected OutputStream out;
	private ImageProducer producer;
	private boolean done;
	private IOException error;

	public ImageEncoder(Image image, OutputStream out) {
		this(image.getSource(), out);
	}

	public ImageEncoder(ImageProducer producer, OutputStream out) {
		this.producer = producer;
		this.out = out;
	}

	/** 图像大小已知，子类准备像素存储 */
	abstract void initPixels(int width, int height) throws IOException;

	/** 一块像素，每个像素是默认RGB模型的int */
	abstract void setPixels(int x, int y, int w, int h, int[] rgbPixels, int off, int scansize)
			throws IOException;

	/** 像素都已取得，编码写出到out */
	abstract void encode() throws IOException;

	/**
	 * 取得图像的全部像素，编码写出
	 */
	public synchronized void write() throws IOException {
		done = false;
		error = null;
		// A producer that delivers synchronously calls imageComplete on this thread before
		// returning. The held monitor allows that because it is reentrant, and the loop is then
		// skipped.
		producer.startProduction(this);
		// Synchronous producers have finished here; others report on their own thread.
		while (!done) {
			try {
				// wait releases the monitor so that imageComplete, on the producer's thread, can
				// enter and set done.
				wait();
			} catch (InterruptedException e) {
				throw new IOException(e.getMessage());
			}
		}
		if (error != null) throw error;
		encode();
		out.flush();
	}

	public void setDimensions(int width, int height) {
		try {
			initPixels(width, height);
		} catch (IOException e) {
			error = e;
		}
	}

	public void setProperties(Hashtable props) {
	}

	public void setColorModel(ColorModel model) {
	}

	public void setHints(int hints) {
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off,
			int scansize) {
		int[] rgb = new int[w];
		for (int row = 0; row < h; row++) {
			int start = off + row * scansize;
			for (int col = 0; col < w; col++) {
				// Masking with 0xff turns the signed byte into an index from 0 to 255 for the
				// color model.
				rgb[col] = model.getRGB(pixels[start + col] & 0xff);
			}
			putPixels(x, y + row, w, 1, rgb, 0, w);
		}
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off,
			int scansize) {
		if (model == ColorModel.getRGBdefault()) {
			// Only a model identical to the default RGB instance passes pixels through
			// unconverted. Other models are converted one row at a time into a buffer of width w.
			putPixels(x, y, w, h, pixels, off, scansize);
			return;
		}
		int[] rgb = new int[w];
		for (int row = 0; row < h; row++) {
			int start = off + row * scansize;
			for (int col = 0; col < w; col++) {
				rgb[col] = model.getRGB(pixels[start + col]);
			}
			putPixels(x, y + row, w, 1, rgb, 0, w);
		}
	}

	public synchronized void imageComplete(int status) {
		producer.removeConsumer(this);
		if (status == IMAGEERROR || status == IMAGEABORTED) {
			error = new IOException("image production failed");
		}
		done = true;
		notifyAll();
	}

	private void putPixels(int x, int y, int w, int h, int[] rgb, int off, int scansize) {
		if (error != null) return;
		try {
			setPixels(x, y, w, h, rgb, off, scansize);
		} catch (IOException e) {
			error = e;
		}
	}
}

package com.valtavan.common;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class GifEncoderTest {
	// The encoder pulls pixels from the image, builds its colour table and writes a GIF that
	// an ordinary reader decodes to the same colours.
	@Test
	public void writesReadableGif() throws Exception {
		int[] colors = { 0xff0000, 0x00ff00, 0x0000ff, 0xffffff, 0x123456 };
		BufferedImage img = new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 3; y++)
			for (int x = 0; x < 5; x++)
				img.setRGB(x, y, colors[(x + y) % 5]);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GifEncoder(img, out).write();
		BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(5, back.getWidth());
		for (int y = 0; y < 3; y++)
			for (int x = 0; x < 5; x++)
				assertEquals(colors[(x + y) % 5], back.getRGB(x, y) & 0xffffff);
	}

	// An interlaced image two rows high has no rows for the middle passes, so its rows go out
	// in plain order and the file differs from the plain one only in the interlace flag.
	@Test
	public void writesShortInterlacedGif() throws Exception {
		BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		img.setRGB(1, 1, 0xff0000);
		ByteArrayOutputStream plain = new ByteArrayOutputStream(), inter = new ByteArrayOutputStream();
		new GifEncoder(img, plain, false).write();
		new GifEncoder(img, inter, true).write();
		byte[] p = plain.toByteArray(), q = inter.toByteArray();
		assertEquals(p.length, q.length);
		int diff = 0;
		for (int i = 0; i < p.length; i++)
			if (p[i] != q[i]) diff++;
		assertEquals(1, diff);
	}
}

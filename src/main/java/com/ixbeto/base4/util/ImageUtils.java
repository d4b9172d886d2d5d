/*
 * Converts AWT images to BufferedImage and encodes them as JPEG or PNG bytes, turning any
 * IOException into an unchecked ReportError.
 */
package com.ixbeto.base4.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * 图像转换与编码
 */
public class ImageUtils {
	private ImageUtils() {
	}

	/**
	 * 把图像画到一个RGB缓冲图像上；本来就是缓冲图像的直接返回
	 */
	public static BufferedImage toBufferedImage(Image img) {
		if (img instanceof BufferedImage) {
			return (BufferedImage) img;
		}
		// Wrapping in ImageIcon waits for loading, so getWidth and getHeight return real sizes
		// rather than -1. The TYPE_INT_RGB target drops any transparency.
		img = new ImageIcon(img).getImage(); // 等待图像装载完成
		BufferedImage bi = new BufferedImage(img.getWidth(null), img.getHeight(null),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return bi;
	}

	public static byte[] writeJPEG(BufferedImage img) {
		try {
			return com.valtavan.common.ImageUtils.writeJPEG(img);
		} catch (IOException e) {
			throw new ReportError(e.getMessage(), e);
		}
	}

	public static byte[] writePNG(BufferedImage img) {
		// The PNG is encoded into memory and returned as a byte array; an IOException while
		// writing becomes a ReportError carrying the same message.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new ReportError(e.getMessage(), e);
		}
		return out.toByteArray();
	}
}

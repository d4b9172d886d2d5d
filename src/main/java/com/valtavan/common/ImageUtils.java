package com.valtavan.common;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 图像工具
 */
public class ImageUtils {
	private ImageUtils() {
	}

	/**
	 * 把图像编码成JPEG
	 * @param image 图像，透明部分画成白色
	 * @return JPEG数据
	 */
	public static byte[] writeJPEG(BufferedImage image) throws IOException {
		BufferedImage rgb = image;
		if (image.getType() != BufferedImage.TYPE_INT_RGB) {
			// The JPEG writer takes no alpha channel, so the image is redrawn opaque.
			rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.drawImage(image, 0, 0, java.awt.Color.WHITE, null);
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(rgb, "jpeg", out);
		return out.toByteArray();
	}
}

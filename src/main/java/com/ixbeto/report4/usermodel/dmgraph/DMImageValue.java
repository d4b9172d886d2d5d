/*
 * Keeps a drawn chart image with its type code and redraws it at a requested size as PNG bytes.
 */
package com.ixbeto.report4.usermodel.dmgraph;

import com.ixbeto.base4.util.ImageUtils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * 多维统计图单元格的图像：统计图画成的图像及其图像类型（见DMGraphProperty.getImageType），按输出的大小缩放
 */
public class DMImageValue implements Serializable {
	private static final long serialVersionUID = 1L;

	private final byte imageType;
	private final byte[] image;

	/**
	 * @param imageType 图像类型
	 * @param image 画成的图像（JPEG、PNG或GIF的字节）
	 */
	public DMImageValue(byte imageType, byte[] image) {
		this.imageType = imageType;
		this.image = image;
	}

	public byte getImageType() {
		return imageType;
	}

	/**
	 * 取缩放到给定大小的图像
	 * @param ctx 计算环境，缩放与它无关
	 * @return PNG图像的字节
	 */
	public byte[] calcImageBytes(Object ctx, int width, int height) {
		Image src = new ImageIcon(image).getImage();
		// Sizes below 1 are raised to 1 because BufferedImage rejects zero or negative sizes; for
		// example, width 0 and height 50 give a 1x50 image. TYPE_INT_RGB has no alpha, so
		// transparent areas come out black.
		BufferedImage img = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// The source is stretched to fill the whole target, so its aspect ratio is not kept.
		g.drawImage(src, 0, 0, img.getWidth(), img.getHeight(), null);
		g.dispose();
		return ImageUtils.writePNG(img);
	}
}

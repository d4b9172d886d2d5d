/*
 * Adds deep copying to the report model's cell image-layer setting: deepClone copies the type,
 * order and URL or class name, and clones the image bytes so the two settings share no array.
 */
package com.valtavan.cellset;

import com.valtavan.common.ICloneable;

/**
 * 单元格的图层图片设置，与报表模型的单元格图片设置相同，另可深度复制
 */
public class CellGraphConfig extends com.ixbeto.report4.usermodel.CellGraphConfig implements ICloneable {
	private static final long serialVersionUID = 67174406L;

	public Object deepClone() {
		CellGraphConfig config = new CellGraphConfig();
		config.setType(getType());
		config.setOrder(getOrder());
		config.setURLOrClassName(getURLOrClassName());
		byte[] bytes = getImageBytes();
		config.setImageBytes(bytes == null ? null : bytes.clone());
		return config;
	}
}

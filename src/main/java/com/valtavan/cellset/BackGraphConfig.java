/*
 * Adds deep copying to the report model's background-image setting: deepClone builds a new
 * instance carrying over the type, display mode and URL or class name, plus its own copy of the
 * image bytes.
 */
package com.valtavan.cellset;

import com.valtavan.common.ICloneable;

/**
 * 报表的背景图设置，与报表模型的背景图设置相同，另可深度复制
 */
public class BackGraphConfig extends com.ixbeto.report4.usermodel.BackGraphConfig implements ICloneable {
	private static final long serialVersionUID = 67174405L;

	public Object deepClone() {
		BackGraphConfig config = new BackGraphConfig();
		config.setType(getType());
		config.setDispMode(getDispMode());
		config.setURLOrClassName(getURLOrClassName());
		// 图片字节复制一份，两个设置互不影响
		byte[] bytes = getImageBytes();
		config.setImageBytes(bytes == null ? null : bytes.clone());
		return config;
	}
}

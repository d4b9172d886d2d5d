/*
 * Options dialog that reuses the shared DialogOptions with the OLAP configuration type and adds
 * nothing of its own.
 */
package com.valtavan.ide.olap.dialog;

import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.dialog.DialogOptions;

/**
 * 多维分析IDE的选项，保存在分析IDE的选项节点下
 */
public class DialogOptionsOLAP extends DialogOptions {
	private static final long serialVersionUID = 1L;

	public DialogOptionsOLAP() {
		super(ConfigOptions.TYPE_OLAP);
	}
}

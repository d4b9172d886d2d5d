/*
 * Dialog contract: report the user's exit choice and exchange configuration data.
 */
package com.valtavan.ide.msr;

public interface IDialogDimension {
	public int getOption();					// 获取对话框的退出前用户选择结果
	
	public void setConfig(Object config);	// 用来设置界面中的数据
	public Object getConfig();				// 从界面中获取出要保存到表格模型中的数据	
}

package com.valtavan.ide.olap.dm.base;

/**
 * 分析IDE中的页(多维分析页、分组分析页)：主窗口不认识的命令交给活动的页执行
 */
public interface IDMSheet {
	/**
	 * 执行菜单或工具条的命令
	 * @param cmd 命令号
	 */
	void executeCmd(short cmd) throws Exception;
}

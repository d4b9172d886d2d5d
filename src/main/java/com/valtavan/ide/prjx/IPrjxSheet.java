package com.valtavan.ide.prjx;

/**
 * 外部加载项界面接口
 */
public interface IPrjxSheet {
	/**
	 * 返回Sheet的提示title
	 *
	 * @return String
	 */
	String getSheetTitle();

	/**
	 * 设置Sheet的提示title
	 *
	 * @param title String
	 */
	void setSheetTitle(String title);

	/**
	 * 执行一个命令
	 *
	 * @param menuId 命令的标识号
	 * @throws Exception
	 */
	void executeCmd(short menuId) throws Exception;

	/**
	 * 关闭sheet
	 *
	 * @return boolean
	 */
	boolean close();

	/**
	 * 保存文件
	 *
	 * @return boolean
	 */
	boolean save();

	/**
	 * 另存文件
	 *
	 * @return boolean
	 */
	boolean saveAs();

	/**
	 * Implemented by the sheet held in GVPrjx.appSheet. GMPrjx.executeCmd forwards unhandled menu
	 * ids to it, and File close passes it to closeSheet.
	 */
	String getFileName();

	/**
	 * 改变文件名
	 *
	 * @param newFileName String
	 */
	void changeFileName(String newFileName);

	/**
	 * 设置文件修改状态
	 *
	 * @param changed boolean
	 */
	void setChanged(boolean changed);

	/**
	 * 取出格局对象
	 *
	 * @return Object
	 */
	Object getCellSet();

	/**
	 * 设置cs格局
	 *
	 * @param cs Object
	 */
	void setCellSet(Object cs);
	
	/**
	 * 刷新窗口显示。
	 */
	void refresh();
}

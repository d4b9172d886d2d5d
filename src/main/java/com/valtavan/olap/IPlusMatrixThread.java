package com.valtavan.olap;

/**
 * 累加矩阵的后台线程，界面用它查看进度和中止
 */
public interface IPlusMatrixThread {
	/**
	 * 是否已结束，成功、中止或出错都算结束
	 */
	public boolean finish();

	/**
	 * 当前的运行状态，出错时为错误信息
	 */
	public String getRunStatus();

	/**
	 * 中止运行
	 */
	public void stop();
}

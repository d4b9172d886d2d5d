package com.valtavan.olap.mtxg;

/**
 * 多线程执行SQL并把取出的数据累加到矩阵，做法与旧格式的PlusMatrixThread相同，
 * 续算日志用本包的PlusMatrixLogger
 */
public class PlusMatrixThread extends com.valtavan.olap.mtx.PlusMatrixThread {
	/**
	 * 设置续算日志
	 * @param logger 日志
	 * @param isContinue 是否接着日志记录的位置继续
	 */
	public void setLogger(PlusMatrixLogger logger, boolean isContinue) {
		super.setLogger(logger, isContinue);
	}
}

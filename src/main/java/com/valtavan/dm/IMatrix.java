package com.valtavan.dm;

import java.io.Externalizable;

/**
 * 多维矩阵，按各维坐标与存储位置相互换算
 */
public interface IMatrix extends Externalizable {
	/**
	 * 求矩阵元素的位置
	 * @param dimPos 各维上的坐标，从1开始
	 * @return 存储位置，从1开始
	 */
	public long p(int[] dimPos);

	/**
	 * 由存储位置求某一维上的坐标
	 * @param pos 存储位置，从1开始
	 * @param seq 矩阵的维，从1开始
	 * @return 坐标，从1开始
	 */
	public int pc(long pos, int seq);
}

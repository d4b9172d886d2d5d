package com.valtavan.cellset.series;

import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;

/**
 * 数据系列的工厂，由ISeriesConfig.getFactoryClassName给出的类名创建，须有公共的无参构造函数
 *
 */
public interface ISeriesFactory {
	/**
	 * 按配置生成数据系列
	 * @param ctx 计算上下文
	 * @param config 系列的构造配置
	 * @param isBrife false时只需取出结构（至多一行），出错时返回null；true时取全部数据，出错时抛出异常
	 * @return Sequence
	 */
	public Sequence create(Context ctx, ISeriesConfig config, boolean isBrife);
}

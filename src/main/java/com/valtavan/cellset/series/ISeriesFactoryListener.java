package com.valtavan.cellset.series;

import com.valtavan.dm.Context;
import com.valtavan.dm.Table;

/**
 * 数据系列创建过程的监听器，类名由ISeriesConfig.getListenerClass给出，须有公共的无参构造函数
 *
 */
public interface ISeriesFactoryListener {
	/**
	 * 取数之前调用，可在此设置上下文中的参数或数据库连接
	 * @param ctx 计算上下文
	 * @param config 系列的构造配置
	 */
	public void beforeCreate(Context ctx, ISeriesConfig config);

	/**
	 * 由结果集生成序表后调用，可在此修改序表的内容
	 * @param ctx 计算上下文
	 * @param config 系列的构造配置
	 * @param table 生成的序表
	 */
	public void afterCreate(Context ctx, ISeriesConfig config, Table table);
}

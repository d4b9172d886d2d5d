package com.valtavan.cellset.series;

import com.valtavan.dm.Context;
import com.valtavan.dm.Param;
import com.valtavan.dm.Sequence;

/**
 * 外部序列的工厂：数据系列由调用者事先放在上下文中，以配置的序列名为参数名
 *
 */
public class OuterSeriesFactory implements ISeriesFactory {

	/**
	 * Returns null when the context holds no sequence under the config's name.
	 */
	public Sequence create(Context ctx, ISeriesConfig config, boolean isBrife) {
		String name = config.getName();
		Param param = name == null ? null : ctx.getParam(name);
		Object value = param == null ? null : param.getValue();
		return value instanceof Sequence ? (Sequence) value : null;
	}
}

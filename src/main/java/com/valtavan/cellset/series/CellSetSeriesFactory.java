package com.valtavan.cellset.series;

import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.FileObject;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.util.CellSetUtil;

/**
 * 按CellSetSeriesConfig生成数据系列：读入网格文件并在调用者上下文的子上下文中计算，
 * 再在网格中计算配置的表达式
 *
 */
public class CellSetSeriesFactory implements ISeriesFactory {

	/**
	 * Returns null for any other config, and when the expression does not give a sequence. With
	 * isBrife false failures also give null; otherwise they throw.
	 */
	public Sequence create(Context ctx, ISeriesConfig config, boolean isBrife) {
		if (!(config instanceof CellSetSeriesConfig)) {
			return null;
		}

		CellSetSeriesConfig csc = (CellSetSeriesConfig) config;
		try {
			CellSet cs = CellSetUtil.readCellSet(FileObject.getFile(csc.getFileName()).getPath());
			Context csCtx = new Context(ctx);
			cs.setContext(csCtx);
			cs.setParamToContext();
			cs.run();

			Object result = new Expression(cs, csCtx, csc.getExp()).calculate(csCtx);
			return result instanceof Sequence ? (Sequence) result : null;
		} catch (RQException e) {
			if (!isBrife) return null;
			throw e;
		} catch (Exception e) {
			if (!isBrife) return null;
			throw new RQException(e.getMessage(), e);
		}
	}
}

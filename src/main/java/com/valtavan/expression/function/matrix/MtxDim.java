/*
 * Reads the dimension file held by the inherited file field and returns the calcHSeries of the
 * dimension whose name equals the single string argument, ignoring case. The suffix picks the
 * reader: mtxg files must load as MtxgMatrix or MtxgExport, and mtx files use MTX. An unknown
 * suffix, an unknown type or an unmatched name gives null.
 */
package com.valtavan.expression.function.matrix;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.FileFunction;
import com.valtavan.olap.mtx.MTX;
import com.valtavan.olap.mtxg.Dimension;
import com.valtavan.olap.mtxg.MTXG;
import com.valtavan.olap.mtxg.MtxgExport;
import com.valtavan.olap.mtxg.MtxgMatrix;
import com.valtavan.resources.EngineMessage;

public class MtxDim extends FileFunction {

	public Object calculate(Context ctx) {
		try {
			// No argument gives null, while a non-leaf argument falls through to the No dimName
			// error.
			if (param == null) return null;
			else if (param.isLeaf()) {
				Object dimObj = param.getLeafExpression().calculate(ctx);
				if (!(dimObj instanceof String)) {
					EngineMessage.get();
					throw new RQException("invalid param: dimName");
				}
				
				String fileName = file.getAbsolutePath();
				if (fileName.toLowerCase().endsWith("mtxg")) {
					MTXG mtxg = MTXG.readFile(fileName);
					Dimension[] dims;
					if (mtxg instanceof MtxgMatrix) dims = ((MtxgMatrix) mtxg).getDimensions();
					else if (mtxg instanceof MtxgExport) dims = ((MtxgExport) mtxg).getDimensions();
					else return null;
					
					String dimName;
					for (int i = 0; i < dims.length; i++) {
						dimName = dims[i].getName();
						if (dimName.equalsIgnoreCase((String)dimObj)) {
							return dims[i].calcHSeries(ctx);
						}
					}
					return null;
				} else if (fileName.toLowerCase().endsWith("mtx")) {
					MTX mtx = MTX.readFile(fileName);
					com.valtavan.olap.mtx.Dimension[] dims = mtx.getDimensions();
					
					String dimName;
					for (int i = 0; i < dims.length; i++) {
						dimName = dims[i].getName();
						if (dimName.equalsIgnoreCase((String)dimObj)) {
							return dims[i].calcHSeries(ctx);
						}
					}
					return null;
				} else return null;
			}
		} catch (Throwable t) {
			// Every failure, including the messages thrown above, is rethrown as a new RQException
			// carrying only the message.
			throw new RQException(t.getMessage());
		}
		
		EngineMessage.get();
		throw new RQException("No dimName");
	}
	
}

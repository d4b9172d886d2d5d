/*
 * Opens or creates a file-backed matrix at the function's file path. With no parameters it opens
 * the existing file, returning a QueueMatrix if the first int is -2 and a FileMatrix otherwise.
 * With parameters, a ';' list of two or three parts gives the dimensions, then the column
 * expressions with header sizes, then an optional sequence of left types. Option q builds a
 * QueueMatrix, and otherwise a FileMatrix is built.
 */
package com.valtavan.expression.function.matrix;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.FileMatrix;
import com.valtavan.dm.KeyWord;
import com.valtavan.dm.QueueMatrix;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.FileFunction;
import com.valtavan.expression.IParam;
import com.valtavan.expression.ParamInfo2;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * 根据参数打开或创建一个矩阵文件
 */
public class FileMatrixFun extends FileFunction {
	/**
	 * The stream is closed before construction, so the constructors reopen the file by name. Both
	 * -1 and any other key open a FileMatrix, and errors are rethrown as RQException with the
	 * cause.
	 */
	private Object openMatrix(String fileName) {
		try {
			File f = new File(fileName);
			FileInputStream in = new FileInputStream(f);
			int key;
			try {
				key = Variant.readInt(in);
			} finally {
				in.close();
			}
			// -2 marks a queue matrix file
			if (key == -2)
				return new QueueMatrix(fileName);
			else if (key == -1)
				return new FileMatrix(fileName);
			else
				return new FileMatrix(fileName);
		} catch (Exception e) {
			throw new RQException(e.getMessage(), e);
		}
	}
	
	public Object calculate(Context ctx) {
		String fileName = file.getAbsolutePath();
		
		// 打开矩阵文件
		if (param == null) {
			return openMatrix(fileName);
		}

		int subSize;
		if (param.getType() != ';') {
			MessageManager mm = EngineMessage.get();
			throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
		} else if ((subSize = param.getSubSize()) > 3) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
		}

		IParam sub = param.getSub(0);
		if (sub == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
		}
		
		// Every leaf of the first part becomes one dimension, whatever separators join them. For
		// example, 3 and 4 give dims {3,4}.
		ArrayList<Expression> expList = new ArrayList<Expression>(4);
		sub.getAllLeafExpression(expList);
		int dimSize = expList.size();
		if (dimSize == 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
		}

		int[] dim = new int[dimSize];
		for (int i = 0; i < dimSize; ++i) {
			Expression exp = expList.get(i);
			if (exp == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
			}
		
			Object val = exp.calculate(ctx);
			// A Sequence argument supplies its length as the size. Any type other than Sequence or
			// Integer, including Long, is rejected.
			if (val instanceof Sequence)
				dim[i] = ((Sequence)val).length();
			else if (val instanceof Integer)
				dim[i] = ((Integer)val).intValue();
			else {
				MessageManager mm = EngineMessage.get();
				throw new RQException("matrix" + mm.getMessage("function.paramTypeError"));
			}
		}

		sub = param.getSub(1);
		if (sub == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
		}

		// The expression strings and the header-size values are paired by index. A null header
		// size leaves 0 in headerSizes.
		ParamInfo2 pi2 = ParamInfo2.parse(sub, "matrix", true, false);
		String []exps = pi2.getExpressionStrs1();
		
		String[] exp = KeyWord.parseStringOptions(exps);
		Object[] headSize = pi2.getValues2(ctx);
		int[] headerSizes = new int[exps.length];
		for (int i = 0, len = headerSizes.length; i < len; ++i) {
			if (headSize[i] != null) {
				if (!(headSize[i] instanceof Number)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("matrix" + mm.getMessage("function.paramTypeError"));
				}

				headerSizes[i] = ((Number)headSize[i]).intValue();
			}
		}

		int[] leftTypes = null;
		// The optional third part must be a single expression evaluating to a Sequence of Numbers.
		// Its 1-based elements are copied into leftTypes starting at index 0.
		if (subSize > 2 && (sub = param.getSub(2)) != null) {
			if (!sub.isLeaf()) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
			}

			Expression leftTypeExp = sub.getLeafExpression();
			Object leftTypeValue = leftTypeExp.calculate(ctx);
			if (!(leftTypeValue instanceof Sequence)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("matrix" + mm.getMessage("function.paramTypeError"));
			}

			Sequence leftTypeSeq = (Sequence)leftTypeValue;
			leftTypes = new int[leftTypeSeq.length()];
			for (int i = 1, len = leftTypes.length; i <= len; ++i) {
				Object obj = leftTypeSeq.get(i);
				if (!(obj instanceof Number)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("matrix" + mm.getMessage("engine.needIntSeries"));
				}

				leftTypes[i - 1] = ((Number)obj).intValue();
			}
		}

		// With option q, the parsed options in exp and the left types are not passed on.
		if (option != null && option.indexOf('q') != -1) {
			return new QueueMatrix(dim, exps, headerSizes, fileName);
		} else {
			return new FileMatrix(dim, exps, exp,
					headerSizes, fileName, leftTypes);
		}
	}
}

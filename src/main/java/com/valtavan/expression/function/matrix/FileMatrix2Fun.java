/*
 * Opens or creates a file-backed matrix at the function's file path. With no parameters it opens
 * the existing file, choosing the matrix type from the file's first int. Otherwise the parameters
 * must form a ';' list of two or three parts: the dimensions (optionally with per-dimension
 * sequences), the column expressions with header sizes, and an optional sequence of left types.
 * Option q builds a QueueMatrix from the dimensions, expressions and header sizes. Without it,
 * FileMatrix2 also receives the sequences, the parsed expression options and the left types.
 */
package com.valtavan.expression.function.matrix;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.FileMatrix2;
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

public class FileMatrix2Fun extends FileFunction {
	/**
	 * Only the first int is read, and the stream is closed in finally before either constructor
	 * reopens the file by name. Any failure, such as a missing file, is rethrown as an RQException
	 * carrying the cause.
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
			else
				return new FileMatrix2(fileName);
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
		// The first part is required and the second is checked further down, so a list of one part
		// fails there.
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
		
		int[] dim;
		Sequence[][] sequences;
		// In a ',' list each item is one dimension. A leaf item gives the size directly: a
		// Sequence counts as its length and an Integer as its value, so items 3 and [a,b] give
		// dims {3,2}. A compound item gives the size in its first sub-item and Sequences in the
		// rest, which are stored in sequences[i].
		if (sub.getType() == ',') {
			dim = new int[sub.getSubSize()];
			boolean hasSequence = false;
			sequences = new Sequence[dim.length][];
			
			for (int i = 0; i < dim.length; ++i) {
				IParam p = sub.getSub(i);
				if (p == null) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
				}
		
				if (!p.isLeaf()) {
					hasSequence = true;
					IParam dimParam = p.getSub(0);
					if (dimParam == null) {
						MessageManager mm = EngineMessage.get();
						throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
					}
					
					Object val = dimParam.getLeafExpression().calculate(ctx);
					if (val instanceof Sequence)
						dim[i] = ((Sequence)val).length();
					else if (val instanceof Integer)
						dim[i] = ((Integer)val).intValue();
					else {
						MessageManager mm = EngineMessage.get();
						throw new RQException("matrix" + mm.getMessage("function.paramTypeError"));
					}
		
					// Sub-item 0 is the size, so the array holds one slot fewer than the item's
					// sub-items. An item with only a size yields an empty array.
					Sequence []seqs = new Sequence[p.getSubSize()-1];
					sequences[i] = seqs;
					for (int j = 1; j <= seqs.length; ++j) {
						IParam sp = p.getSub(j);
						if (sp == null) {
							MessageManager mm = EngineMessage.get();
							throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
						}
						val = sp.getLeafExpression().calculate(ctx);
						if (val instanceof Sequence)
							seqs[j-1] = (Sequence)val;
						else {
							MessageManager mm = EngineMessage.get();
							throw new RQException("matrix" + mm.getMessage("function.paramTypeError"));
						}
					}
				} else {
					Object val = p.getLeafExpression().calculate(ctx);
					if (val instanceof Sequence)
						dim[i] = ((Sequence)val).length();
					else if (val instanceof Integer)
						dim[i] = ((Integer)val).intValue();
					else {
						MessageManager mm = EngineMessage.get();
						throw new RQException("matrix" + mm.getMessage("function.paramTypeError"));
					}
				}
			}
			// If no item carried sequences, null is passed on, matching the single-dimension leaf
			// case.
			if(!hasSequence)sequences = null;
		} else if (sub.getType() == ':') {
			IParam p = sub.getSub(0);
			if (p == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
			}

			dim = new int[1];
			Object val = p.getLeafExpression().calculate(ctx);
			if (val instanceof Sequence)
				dim[0] = ((Sequence)val).length();
			else if (val instanceof Integer)
				dim[0] = ((Integer)val).intValue();
			else {
				MessageManager mm = EngineMessage.get();
				throw new RQException("matrix" + mm.getMessage("function.paramTypeError"));
			}

			Sequence []seqs = new Sequence[sub.getSubSize()-1];
			sequences=new Sequence[1][];
			sequences[0] = seqs;
			for (int i = 1; i <= seqs.length; ++i) {
				IParam sp = sub.getSub(i);
				if (sp == null) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
				}
				val = sp.getLeafExpression().calculate(ctx);
				if (val instanceof Sequence)
					seqs[i-1] = (Sequence)val;
				else {
					MessageManager mm = EngineMessage.get();
					throw new RQException("matrix" + mm.getMessage("function.paramTypeError"));
				}
			}
		} else {
			// A single leaf gives a one-dimensional matrix with no sequences. A Long or Double
			// size is rejected here, because only Integer and Sequence are accepted.
			dim = new int[1];
			sequences = null;
			Object val = sub.getLeafExpression().calculate(ctx);
			if (val instanceof Sequence) {
				dim[0] = ((Sequence)val).length();
			}
			else if (val instanceof Integer) {
				dim[0] = ((Integer)val).intValue();
			}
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

		// The second part is read as pairs. The first members give the expression strings, and the
		// second members give the evaluated header sizes at the same index.
		ParamInfo2 pi2 = ParamInfo2.parse(sub, "matrix", true, false);
		String []exps = pi2.getExpressionStrs1();
		
		String[] exp = KeyWord.parseStringOptions(exps);
		Object[] headSize = pi2.getValues2(ctx);
		// A missing header size stays 0. A present one must be a Number and is truncated with
		// intValue.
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
		// Left types are read only when a third part exists and is non-null. Otherwise leftTypes
		// stays null for FileMatrix2.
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
			// Sequence positions start at 1, so element i lands in leftTypes[i - 1].
			for (int i = 1, len = leftTypes.length; i <= len; ++i) {
				Object obj = leftTypeSeq.get(i);
				if (!(obj instanceof Number)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("matrix" + mm.getMessage("engine.needIntSeries"));
				}

				leftTypes[i - 1] = ((Number)obj).intValue();
			}
		}

		// The queue form ignores the sequences, the parsed options and the left types built above.
		if (option != null && option.indexOf('q') != -1) {
			return new QueueMatrix(dim, exps, headerSizes, fileName);
		} else {
			return new FileMatrix2(dim, sequences,exps, exp,
					headerSizes, fileName, leftTypes);
		}
	}
}

/*
 * Implements p.p(pos). With one argument the value is a position or a sequence of positions, and
 * convertPos maps each of them against the length of the source sequence. Negative positions count
 * back from the end. Option r wraps positions cyclically, while without it an out-of-range
 * position becomes 0, and option 0 drops those zeros from a sequence result. With several
 * arguments each one is an index along one dimension, and the source must be an IMatrix whose p
 * method returns the flat position, boxed as a Long.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.IMatrix;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.UnknownMemFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 语法: p.p(pos)
 */
public class SerPosConvert extends UnknownMemFunction {
	/**
	 * A null position returns null before the source is checked, so a non-sequence source passes
	 * here when pos is null.
	 */
	private Object convertPos(Object obj) {
		if (obj == null) return null;
		else if (!(srcObj instanceof Sequence)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("\".\"" + mm.getMessage("dot.seriesLeft"));
		}

		// Option r turns on cyclic mode and option 0 turns off keeping zeros. Only the sequence
		// branch below reads isKeepZero.
		boolean isCycle = false, isKeepZero = true;
		if (option != null) {
			if (option.indexOf('r') != -1) {
				isCycle = true;
			}

			if (option.indexOf('0') != -1) {
				isKeepZero = false;
			}
		}

		Sequence series = (Sequence)srcObj;
		int len = series.length();
		if (obj instanceof Number) {
			int n = ((Number)obj).intValue();
				
			// Cyclic scalar trace with len 5: 7 gives 7%5 = 2, 10 gives mod 0 and so returns len,
			// which is 5. -1 gives -1 + 5 + 1 = 5, and -5 gives mod 0 and so returns 1.
			if (isCycle) {
				if (n > len) {
					int mod = n % len;
					if (mod == 0) {
						return new Integer(len);
					} else {
						return new Integer(mod);
					}
				} else if (n >= 0) {
					// The original object comes back here unconverted, so an in-range Double such
					// as 3.5 is not truncated, and 0 returns 0.
					return obj;
				} else {
					int mod = n % len;
					if (mod < 0) {
						return new Integer(mod + len + 1);
					} else {
						return new Integer(1);
					}
				}
			} else {
				// Non-cyclic trace with len 5: -2 gives 4 and -7 gives -1, which is clamped to 0.
				// 6 is past the end and gives 0, and 3 is returned as it is.
				if (n < 0) {
					int v = n + len + 1;
					if (v > 0) {
						return new Integer(v);
					} else {
						return new Integer(0);
					}
				} else if (n <= len) {
					return obj;
				} else {
					return new Integer(0);
				}
			}
		} else if (obj instanceof Sequence) {
			Sequence seq = (Sequence)obj;
			int pLen = seq.length();
			// add is len + 1, the offset that turns a negative position counted from the end into
			// a position counted from 1.
			int add = len + 1;
			Sequence result = new Sequence(pLen);
			 // A single boxed zero is shared by every zero entry in the result.
			 Integer Integer_0 = new Integer(0);
			if (isCycle) {
				for (int i = 1; i <= pLen; ++i) {
					Object o = seq.get(i);
					if (!(o instanceof Number)) {
						MessageManager mm = EngineMessage.get();
						throw new RQException("p" + mm.getMessage("function.paramTypeError"));
					}
					
					int n = ((Number)o).intValue();
					// The same cyclic mapping as the scalar branch, but a 0 entry is kept or
					// dropped according to isKeepZero.
					if (n > len) {
						int mod = n % len;
						if (mod != 0) {
							result.add(new Integer(mod));
						} else {
							result.add(new Integer(len));
						}
					} else if (n > 0) {
						result.add(o);
					} else if (n == 0) {
						if (isKeepZero) {
	                        result.add(Integer_0);
						}
					} else {
						int mod = n % len;
						if (mod < 0) {
							result.add(new Integer(mod + add));
						} else {
							result.add(new Integer(1));
						}
					}
				}
			} else {
				for (int i = 1; i <= pLen; ++i) {
					Object o = seq.get(i);
					if (!(o instanceof Number)) {
						MessageManager mm = EngineMessage.get();
						throw new RQException("p" + mm.getMessage("function.paramTypeError"));
					}
					
					int n = ((Number)o).intValue();
					// Trace with len 3 and input [1, -1, 5, 0]: without option 0 this gives [1, 3,
					// 0, 0], and with option 0 it gives [1, 3], because out-of-range and zero
					// entries are dropped.
					if (n > len) {
						if (isKeepZero) {
							result.add(Integer_0);
						}
					} else if (n > 0) {
						result.add(o);
					} else if (n == 0) {
						if (isKeepZero) {
							result.add(Integer_0);
						}
					} else {
						int v = n + add;
						if (v > 0) {
							result.add(new Integer(v));
						} else if (isKeepZero) {
							result.add(Integer_0);
						}
					}
				}
			}
			
			return result;
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("p" + mm.getMessage("function.paramTypeError"));
		}
	}

	/**
	 * 求序列的函数值
	 * @param ctx Context 计算上下文
	 * @return Object
	 */
	public Object calculate(Context ctx) {
        // p always needs an argument, so p.p() fails here.
        if (param == null) {
    		MessageManager mm = EngineMessage.get();
    		throw new RQException("p" + mm.getMessage("function.missingParam"));
        }
        //1模式:返回转换后的位置
        if (param.isLeaf()) {
        	Expression exp = param.getLeafExpression();        	
        	Object obj = exp.calculate(ctx);
        	return convertPos(obj);
        } else {
        	//2模式: 返回扁平矩阵位置
        	if (!(srcObj instanceof IMatrix)) {
    			MessageManager mm = EngineMessage.get();
                throw new RQException(mm.getMessage("engine.needNumericalMatrix"));
        	}

        	ArrayList expList = new ArrayList(4);
        	param.getAllLeafExpression(expList);
        	
        	int dim = expList.size();
        	int []pos = new int[dim];
        	for (int i = 0; i < dim; ++i) {
        		Expression tmp = (Expression)expList.get(i);
        		// An empty index slot defaults to 1, and intValue truncates any other index.
        		if (tmp == null) {
        			pos[i] = 1;
        		} else {
        			Object obj = tmp.calculate(ctx);
        			if (obj instanceof Number) {
        				pos[i] = ((Number)obj).intValue();
        			} else {
        				MessageManager mm = EngineMessage.get();
        				throw new RQException("p" + mm.getMessage("function.paramTypeError"));
        			}
        		}
        	}
        	
        	// The flat position that p returns is boxed as a Long.
        	return new Long(((IMatrix)srcObj).p(pos));
        }
	}
}

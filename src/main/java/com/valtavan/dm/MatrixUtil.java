/*
 * Static helpers for matrix data. It packs and unpacks int and long values in byte arrays, most
 * significant byte first. p and pc convert between a 1-based position in each dimension and a
 * 1-based row-major linear index, and undo each other. The plus overloads reject a null matrix
 * before forwarding to INumericMatrix. prepare evaluates dimension and value expressions over a
 * sequence to build a table, moving the sequence's current record and restoring it afterwards.
 */
package com.valtavan.dm;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

/**
 * 矩阵的实用类
 *
 */
public final class MatrixUtil {
  
  /**
   * 将字节数组转换为长整型
   * @param b 字节数组
   * @param pos 开始位置
   * @return
   */
  static long readLong(byte []b, int pos) {
    // The byte at pos is the most significant and is the only one not masked with 255, so its sign
    // becomes the sign of the long; e.g. eight bytes of 255 give -1.
    return (((long) b[pos++] << 56) +
        ((long) (b[pos++] & 255) << 48) +
        ((long) (b[pos++] & 255) << 40) +
        ((long) (b[pos++] & 255) << 32) +
        ((long) (b[pos++] & 255) << 24) +
        ((b[pos++] & 255) << 16) +
        ((b[pos++] & 255) <<  8) +
        ((b[pos] & 255)));
  }
  
  /**
   * 将整型放入字节数组中
   * @param b 字节数组
   * @param pos 开始位置
   * @param i 整型值
   */
  static void writeInt(byte b[], int pos, int i) {
    // Most significant byte goes first into b[pos..pos+3], the layout readInt expects; e.g.
    // 0x01020304 becomes 1, 2, 3, 4.
    b[pos++] = (byte)(i >>> 24);
    b[pos++] = (byte)(i >>> 16);
    b[pos++] = (byte)(i >>> 8);
    b[pos] = (byte)i;
  }
  
  /**
   * 将长整型放入字节数组中
   * @param b 字节数组
   * @param pos 开始位置
   * @param i 长整型值
   */
  static void writeLong(byte b[], int pos, long i) {
    // Same order over eight bytes, so readLong(b, pos) gives back i.
    b[pos++] = (byte)(i >>> 56);
    b[pos++] = (byte)(i >>> 48);
    b[pos++] = (byte)(i >>> 40);
    b[pos++] = (byte)(i >>> 32);
    b[pos++] = (byte)(i >>> 24);
    b[pos++] = (byte)(i >>> 16);
    b[pos++] = (byte)(i >>> 8);
    b[pos] = (byte)i;
  }
  
  /**
   * 将字节数组转换为整型
   * @param b 字节数组
   * @param pos 开始位置
   * @return
   */
  static int readInt(byte []b, int pos) {
    // Every byte is masked, and the << 24 term carries bit 31, so negative values come back
    // intact; four bytes of 255 give -1.
    return ((b[pos++] & 255) << 24) + ((b[pos++] & 255) << 16) + ((b[pos++] & 255) << 8) + (b[pos] & 255);
  }

  /**
   * 查找元素在数组中的位置序号
   * @param t 数组
   * @param value 查找的元素
   * @return 元素的位置序号
   */
  public static int indexOf(int []t, int value) {
    // Returns the first match, so duplicates report their lowest position; an empty array gives
    // -1.
    for (int count = t.length, i = 0; i < count; ++i) {
      if (t[i] == value) return i;
    }

    return -1;
  };

  /**
   * 按各维大小和索引值计算原数组中的Index
   * @param dimLens 各维的大小
   * @param index 索引值，从1开始计数
   * @return 原数组中的Index
   */
  public static long p(int[] dimLens, int[] index) {
    // Each index but the last is made 0-based and scaled by the next dimension's size, then the
    // last is added unshifted, so the result is 1-based and dimLens[0] is never read. With dimLens
    // {2, 3} and index {2, 3}: (0 + 2 - 1) * 3 = 3, plus 3 gives 6.
    int len = index.length - 1;
    long abIndex = 0;

    for (int i = 0; i < len; ++i) {
      abIndex = (abIndex + index[i] - 1) * dimLens[i + 1];
    }
    abIndex += index[len];

    return abIndex;
  }

  /**
   * 计算线性索引号在第d维上是第几个
   * @param dimLens 各维长度
   * @param index 索引号
   * @param d 维序号，从1开始计数
   * @return 在第d维上的序号，从1开始计数
   */
  public static int pc(int[] dimLens, long index, int d) {
    int dimCount = dimLens.length;
    if (d < 1 || d > dimCount) {
      MessageManager mm = EngineMessage.get();
      throw new RQException(d + mm.getMessage("engine.indexOutofBound"));
    }

    long multipliers = 1;
    for (int i = d; i < dimCount; ++i) {
      multipliers *= dimLens[i];
    }

    // multipliers is the product of the sizes after dimension d, so dividing drops the lower
    // dimensions and the modulo wraps by dimension d. With dimLens {2, 3} and index 6: d = 1 gives
    // (5 / 3) % 2 + 1 = 2, d = 2 gives 5 % 3 + 1 = 3, matching p's input {2, 3}.
    int index1 = (int)((index - 1) / multipliers % dimLens[d - 1]);
    return index1 + 1;
  }

  /**
   * 用新数据扩展matrix
   * @param matrix 扩展的目标，会直接被修改
   * @param newValues 新数据
   * @param matrixDims 维
   * @param seqs 维
   * @param names 维名称
   * @param option 选项
   */
  public static void plus(INumericMatrix matrix, INumericMatrix newValues, int[] matrixDims,
                          Sequence []seqs, String []names, String option) {
    if (matrix == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
    }
    
    matrix.plus(newValues, matrixDims, seqs, names, option);
  }

  /**
   * 用序列计算出的数据扩展matrix
   * @param matrix 扩展的目标，会直接被修改
   * @param rtn 新数据序列
   * @param dimExps 索引表达式
   * @param interExps 插值表达式
   * @param linkExps 值表达式
   * @param FNames 选项
   * @param ctx 上下文
   */
  public static void plus(INumericMatrix matrix, Sequence rtn, Expression[] dimExps, Expression[] interExps,
                          Expression[] linkExps, String FNames, Context ctx) {
    if (matrix == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
    }
    
    matrix.plus(rtn, dimExps, interExps, linkExps, FNames, ctx);
  }
    
  /**
   * 对序列的每条记录计算维和值，生成计算表
   * @param rtn 序列
   * @param dimExps 索引表达式，返回维位置，从1开始计数
   * @param interExps 插值表达式，值不变时沿用上一次的维位置
   * @param linkExps 值表达式
   * @param fNames 选项
   * @param ctx 上下文
   * @return 创建的计算表
   */
  public static Table prepare(Sequence rtn, Expression[] dimExps, Expression[] interExps,
                                 Expression[] linkExps, String fNames, Context ctx) {
    // interExps may be null; with none, every slot is null and each dimension expression runs on
    // every record.
    if (rtn == null || dimExps == null || linkExps == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
    }

    int dimExpCount = dimExps.length;
    int dataExpCount = linkExps.length;
    if (interExps == null) {
      interExps = new Expression[dimExpCount];
    }
    
    //准备新的字段名集合
    String[] colNames = new String[dimExpCount + dataExpCount];
    // Rows hold all dimension positions (d0, d1, …) before all values (v0, v1, …).
    for (int i = 0; i < dimExpCount; ++i) {
      colNames[i] = "d" + i;
    }
    for (int i = 0; i < dataExpCount; ++i) {
      colNames[dimExpCount + i] = "v" + i;
    }
    
    // Only for a Table source whose option string contains '0' is rtn.set(curRecord, null) called
    // after each appended row.
    boolean hasRowNo = rtn instanceof Table && fNames != null && fNames.indexOf('0') != -1;
    int rtnLen = rtn.length();
    Table retTable = new Table(colNames, rtnLen);
    
    //保存当前记录号，计算结束后恢复
    int current = rtn.getCurrentIndex();
    // Pushing rtn lets the expressions resolve against the record chosen by setCurrent; the
    // finally block pops it and restores the saved index even when an expression throws.
    ComputeStack stack = ctx.getComputeStack();
    stack.push(rtn);

    try {
      Number zero = Integer.valueOf(0);
      // Reused across records, so a dimension whose interpolation value is unchanged keeps its
      // earlier position.
      Object []valueArray = new Object[dimExpCount + dataExpCount];
      Object []lastVals = new Object[dimExpCount];
      for (int i = 0; i < dimExpCount; ++i) {
        // Slots start as distinct new Objects, not null, so the first interpolation value counts
        // as changed.
        lastVals[i] = new Object();
      }
      
      //对序列的每一条记录进行计算
      NEXT_RECORD:
      for (int curRecord = 1; curRecord <= rtnLen; ++curRecord) {
        rtn.setCurrent(curRecord);
        for (int i = 0; i < dimExpCount; ++i) {
          if (interExps[i] != null) {
            //插值表达式的值不变时沿用上一次的维位置
            Object tmp = interExps[i].calculate(ctx);
            if (!Variant.isEquals(tmp, lastVals[i])) {
              lastVals[i] = tmp;

              tmp = dimExps[i].calculate(ctx);
              if(tmp != null) {
                if(tmp instanceof Number){
                  valueArray[i] = tmp;
                }else{
                  MessageManager mm = EngineMessage.get();
                  throw new RQException(mm.getMessage("engine.needIntExp"));
                }
              }else{
                // A null position becomes 0, which the check below skips.
                valueArray[i] = zero;
              }
            }
          }else{
            Object tmp = dimExps[i].calculate(ctx);
            if(tmp != null){
              if(tmp instanceof Number){
                valueArray[i] = tmp;
              }else{
                MessageManager mm = EngineMessage.get();
                throw new RQException(mm.getMessage("engine.needIntExp"));
              }
            }else{
              valueArray[i] = zero;
            }
          }

          //维位置小于1的记录被跳过
          if (((Number) valueArray[i]).intValue() < 1) {
            // A position below 1 drops the record at once: no row is added and later expressions
            // are not evaluated for it.
            continue NEXT_RECORD;
          }
        }

        for (int j = 0; j < dataExpCount; ++j) {
          Expression valueExp = linkExps[j];
          valueArray[dimExpCount + j] = valueExp.calculate(ctx);
        }
        
        retTable.newLast(valueArray);
        if (hasRowNo) {  
          rtn.set(curRecord, null);
        }
      }
    } finally {
      stack.pop();
      rtn.setCurrent(current);
    }
    
    return retTable;
  }
}

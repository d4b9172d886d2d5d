package com.valtavan.dm;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Record that remembers its state before the first edit. status is S_NULL, S_MODIFY or S_NEW.
 * sourceRecord holds the pre-edit record and stays null for new records.
 */
public class UPRecord extends Record {
	private static final long serialVersionUID = 33619975L;
	
	public static final byte S_NULL 	= 0; // 未修改
	public static final byte S_MODIFY 	= 1; // 修改过
	public static final byte S_NEW 		= 2; // 新建

	private Record sourceRecord;
	private byte status = S_NULL;

	/**
	 * 构造函数
	 */
	public UPRecord() {
	}

	/**
	 * 用源记录的值构造
	 * @param table 受影响的表
	 * @param index 对应源的序号
	 * @param r 对应源的记录
	 */
	public UPRecord(Table table, int index, Record r) {
		super(table, index, r.values);
	}

	/**
	 * 用值数组构造
	 * @param table 表
	 * @param index 序号
	 * @param values 值数组
	 */
	public UPRecord(Table table, int index, Object[] values) {
		super(table, index, values);
	}

	/**
	 * 构造新建的记录
	 * @param table 表
	 * @param index 序号
	 */
	public UPRecord(UPTable table, int index) {
		super(table, index);
		// A record built for insertion starts as S_NEW and never takes a source backup.
		status = S_NEW;
	}

	/**
	 * 提交对记录的修改
	 */
	void flush() {
		// Commit writes the current values back into the source record and marks the record
		// unmodified; the source record itself is kept.
		if (sourceRecord != null) {
			status = S_NULL;
			System.arraycopy(values, 0, sourceRecord.values, 0, values.length);
		}
	}

	/**
	 * 设置指定字段的值
	 * @param index 字段索引
	 * @param value 字段值
	 */
	void setValue(int index, Object value) {
		// The backup comes before the write, so it is built while the values are still unchanged.
		backup();
		values[index] = value;
		// S_NEW stays S_NEW after edits; any other status becomes S_MODIFY.
		if (status != S_NEW) status = S_MODIFY;
	}

	/**
	 * 清除源记录
	 */
	private void clearSource() {
		sourceRecord = null;
	}

	/**
	 * 备份源记录（当用户进行修改操作时需要备份）
	 */
	private void backup() {	
		// Only the first edit since the last reset makes a backup, so the source keeps the oldest
		// state.
		if (sourceRecord == null && status != S_NEW) { // 备份源
			sourceRecord = new Record(home, getSeq(), values);
		}
	}

	/**
	 * 计算与源记录有关的表达式
	 * @param exp 表达式
	 * @param ctx 计算上下文
	 * @return Object
	 */
	public Object calcBySource(Expression exp, Context ctx) {
		if (exp == null) return null;
		ComputeStack stack = ctx.getComputeStack();
		// With no backup, the record itself stands in for the source. The pop in finally keeps the
		// stack balanced if calculation throws.
		stack.push(getSourceRecord());
		try {
			return exp.calculate(ctx);
		} finally {
			stack.pop();
		}
	}

	/**
	 * 计算与源记录有关的表达式组
	 * @param exps 表达式组
	 * @param ctx 计算上下文
	 * @return Object[]
	 */
	public Object[] calcBySource(Expression []exps, Context ctx) {
		if (exps == null) return null;
		ComputeStack stack = ctx.getComputeStack();
		stack.push(getSourceRecord());
		try {
			Object []objs = new Object[exps.length];
			for (int i = 0; i < objs.length; ++i) {
				if (exps[i] != null) {
					objs[i] = exps[i].calculate(ctx);
				}
			}

			return objs;
		} finally {
			stack.pop();
		}
	}

	/**
	 * 取主键值，选项含o时取源记录的主键值
	 * @param option 选项
	 * @return Object
	 */
	public Object getPKValue(String option) {
		// Option "o" asks for the key as it was before editing. Without a backup, the current key
		// is returned.
		if (option != null && option.indexOf('o') != -1) {
			if (sourceRecord == null) {
				return getPKValue();
			} else {
				return sourceRecord.getPKValue();
			}
		} else {
			return getPKValue();
		}
	}

	/**
	 * 取源记录
	 * @return
	 */
	public Record getSourceRecord() {
		if (sourceRecord == null) {
			return this;
		} else {
			return sourceRecord;
		}
	}
	
	/**
	 * 粘贴记录
	 * @param r
	 * @param isCurrent
	 */
	public void paste(Record r, boolean isCurrent) {
		backup();
		super.paste(r, isCurrent);
		if (status != S_NEW) status = S_MODIFY;
	}

	/**
	 * 粘贴序列
	 * @param seq
	 */
	public void paste(Sequence seq) {
		backup();
		super.paste(seq);
		if (status != S_NEW) status = S_MODIFY;
	}

	/**
	 * 从index开始粘贴序列
	 * @param seq
	 * @param index
	 */
	public void paste(Sequence seq, int index) {
		backup();
		super.paste(seq, index);
		if (status != S_NEW) status = S_MODIFY;
	}

	/**
	 * 读入值
	 * @param in ObjectInput
	 * @throws IOException
	 */
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		super.readExternal(in);
		// The version byte follows the superclass fields and is not checked. The order matches
		// writeExternal.
		in.readByte(); // VERSION
		sourceRecord = (Record)in.readObject();
		status = in.readByte();
	}

	/**
	 * 重置状态
	 */
	public void resetStatus() {
		status = S_NULL;
		clearSource();
	}

	/**
	 * 将第index个字段值设为value
	 * @param index int	   
	 * @param value Object
	 */
	public void set(int index, Object value) {
		backup();
		super.set(index, value);
		if (status != S_NEW) status = S_MODIFY;
	}

	/**
	 * 用源记录设置当前记录
	 * @param src
	 */
	public void set(Record src) {
		backup();
		super.set(src);
		if (status != S_NEW) status = S_MODIFY;
	}

	/**
	 * 从某个索引开始用源记录设置当前记录
	 * @param srcRecord Record
	 * @param start int
	 */
	public void setStart(int start, Record srcRecord) {
		backup();
		super.setStart(start, srcRecord);
		if (status != S_NEW) status = S_MODIFY;
	}

	/**
	 * 从某个索引开始用源数组设置当前记录
	 * @param values Object[]
	 * @param start int
	 */	
	public void setStart(int start, Object[] values) {
		backup();
		super.setStart(start, values);
		if (status != S_NEW) status = S_MODIFY;
	}

	/**
	 * 设置状态
	 * @param status byte
	 */
	public void setStatus(byte status) {
		this.status = status;
		clearSource();
	}

	/**
	 * 返回状态
	 * @param s 状态选项
	 * @return byte
	 */
	public byte status(String s) {
		if (s != null) {
			// 'n' is checked before '0', so an option holding both sets S_NEW. Either one clears
			// the source. Any other non-null option throws, and null only reads the status.
			if (s.indexOf('n') != -1) {
				status = S_NEW;
				clearSource();
			} else if (s.indexOf('0') != -1) {
				status = S_NULL;
				clearSource();
			} else {
				MessageManager mm = EngineMessage.get();
				throw new RQException(s + mm.getMessage("engine.optError"));
			}
		}

		return status;
	}

	/**
	 * 写出值
	 * @param out ObjectOutput
	 * @throws IOException
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeByte(1); // VERSION
		out.writeObject(sourceRecord);
		out.writeByte(status);
	}
}

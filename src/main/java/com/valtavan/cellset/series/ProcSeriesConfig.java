package com.valtavan.cellset.series;

import com.valtavan.common.Types;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * 调用过程生成数据系列时的设置信息
 *
 */
public class ProcSeriesConfig extends ISeriesConfig {
	private static final long serialVersionUID = 1L;
	//参数3种模式：输入（默认），输出，输入输出
	public static final byte MODE_IN = 0;
	public static final byte MODE_OUT = 1;
	public static final byte MODE_INOUT = 2;
	private String sql;
	private String beginRow;
	private String endRow;

	/**
	 * 保存执行过程的参数的信息
	 *
	 */
	private static class Param implements Cloneable {
		public String exp;		//参数的表达式
		public String outName;	//过程的参数名
		public byte type;		//参数的类型
		public byte mode;		//参数的模式：输入（默认），输出，输入输出

		public Param(String exp, byte type, byte mode, String outName) {
			this.exp = exp;
			this.type = type;
			this.mode = mode;
			this.outName = outName;
		}

		public Object clone() {
			try {
				return super.clone();
			} catch (Exception e) {
				throw new InternalError();
			}
		}
	}

	/**
	 * Stays null until the first addParam. getParamCount treats null as zero, but the index-based
	 * accessors and remove need at least one param added.
	 */
	private List params;

	/**
	 * 在后面添加一个要传递给过程的参数
	 */
	public void addParam() {
		if (params == null) {
			params = new ArrayList(5);
		}

		// New params default to a null expression, type 0 and MODE_IN.
		params.add(new Param(null, Types.DT_DEFAULT, MODE_IN, null));
	}

	/**
	 * 在指定位置添加一个要传递给过程的参数
	 * @param index int 目标位置
	 */
	public void addParam(int index) {
		if (params == null) {
			params = new ArrayList(5);
		}

		// index must be between 0 and the current count, as List.add requires.
		params.add(index, new Param(null, Types.DT_DEFAULT, MODE_IN, null));
	}

	/**
	 * 在指定位置添加一个要传递给过程的参数
	 * @param index int 目标位置，value String 参数表达式，type byte 参数类型，mode byte 参数的模式：输入（默认），输出，输入输出
     * @param outName String
	 */
	public void addParam(int index, String value, byte type, byte mode, String outName) {
		if (params == null) {
			params = new ArrayList(5);
		}

		params.add(index, new Param(value, type, mode, outName));
	}

	/**
	 * 在后面添加一个要传递给过程的参数
     * @param value String
     * @param type byte
     * @param mode byte
     * @param  outName String
	 */
	public void addParam(String value, byte type, byte mode, String outName) {
		if (params == null) {
			params = new ArrayList(5);
		}

		params.add(new Param(value, type, mode, outName));
	}

	/**
	 * 清空全部参数设置
	 */
	public void clearParams() {
		if (params != null) {
			// The list is emptied, not dropped, so later adds reuse it.
			params.clear();
		}
	}

	/**
	 * 获取起始行表达式串。
	 * @return String
	 */
	public String getBeginRow() {
		return beginRow;
	}
	
	/**
	 * 获取截止行表达式串。
     * @return String
	 */
	public String getEndRow() {
		return endRow;
	}
	
    public String getFactoryClassName() {
        return "com.valtavan.cellset.series.ProcSeriesFactory";
    }

	/**
	 * 获取一共有多少个要传递给过程的参数
	 * @return int 参数的个数
	 */
	public int getParamCount() {
		if (params == null) return 0;
		return params.size();
	}

	/**
	 * 获取指定位置的参数的表达式
	 * @param index int 目标位置
	 * @return String 目标参号数的表达式
	 */
	public String getParamExp(int index) {
		Param param = (Param)params.get(index);
		return param.exp;
	}

	/**
	 * 获取指定位置的参数的模式
	 * @param index int 目标位置
	 * @return byte 参数的模式：输入（默认），输出，输入输出
	 */
	public byte getParamMode(int index) {
		Param param = (Param)params.get(index);
		return param.mode;
	}

	/**
	 * 获取指定位置的参数的名字
     * @param index int
     * @return String
	 */
	public String getParamOutName(int index) {
		Param param = (Param)params.get(index);
		return param.outName;
	}

	/**
	 * 获取指定位置的参数的类型
	 * @param index int 目标位置
	 * @return byte 参数的类型
	 */
	public byte getParamType(int index) {
		Param param = (Param)params.get(index);
		return param.type;
	}
	
	/**
	 * 返回执行的sql语句
     * @return String
	 */
	public String getSQL() {
		return sql;
	}

    /**
     * Reads must mirror writeExternal: the base data, then a version byte, name, sql, row bounds,
     * a short count and each param's exp, type, mode and outName.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        byte ver = in.readByte();
        name = (String) in.readObject();
        sql = (String) in.readObject();
        beginRow = (String) in.readObject();
        endRow = (String) in.readObject();
        int size = in.readShort();
        // With a count of zero or less, params is left as it is, which is null on a newly
        // constructed object.
        if (size > 0) {
            params = new ArrayList(size);
            for (int i = 0; i < size; ++i) {
                String exp = (String)in.readObject();
                byte type = in.readByte();
                byte mode = in.readByte();
                String outName = (String) in.readObject();
                params.add(new Param(exp, type, mode, outName));
            }
        }
    }

	/**
	 * 删除一个设置好的参数
	 * @param index int 要删除的参数的所在位置序号
	 */
	public void remove(int index) {
		params.remove(index);
	}

	/**
	 * 设置接收数据的起始行。
     * @param expStr String 接收SQL的返回数据的起始行的表达式。
	 */
	public void setBeginRow(String expStr) {
		beginRow = expStr;
	}
	
	/**
	 * 设置接收数据的截止行。
     * @param expStr String 接收SQL的返回数据的截止行的表达式。
	 */
	public void setEndRow(String expStr) {
		endRow = expStr;
	}
	
	public void setParamExp(int index, String value) {
		Param p = (Param)params.get(index);
		p.exp = value;
	}

	public void setParamMode(int index, byte mode) {
		Param p = (Param)params.get(index);
		p.mode = mode;
	}

	/**
     * 设置参数的输出名
     * @param index int
     * @param outName String
	 */
	public void setParamOutName(int index, String outName) {
		Param p = (Param)params.get(index);
		p.outName = outName;
	}
	
	public void setParamType(int index, byte type) {
		Param p = (Param)params.get(index);
		p.type = type;
	}

	/**
	 * 设置执行的sql语句
     * @param sql String
	 */
	public void setSQL(String sql) {
		this.sql = sql;
	}

    /**
     * Writes its own version byte 1 after the base data and writes name a second time.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        // 序列化版本号
        out.writeByte(1);
        out.writeObject(name);
        out.writeObject(sql);
        out.writeObject(beginRow);
        out.writeObject(endRow);
        if (params == null) {
            out.writeShort(0);
        } else {
	        List params = this.params;
	        int size = params.size();
	        // The count is stored as a short. Sizes above 32767 wrap; for example, 32768 is
	        // written as -32768, and readExternal then reads no params.
	        out.writeShort((short)size);
	        for (int i = 0; i < size; ++i) {
	            Param param = (Param)params.get(i);
	            out.writeObject(param.exp);
	            out.writeByte(param.type);
	            out.writeByte(param.mode);
	            out.writeObject(param.outName);
	        }
        }
    }
}

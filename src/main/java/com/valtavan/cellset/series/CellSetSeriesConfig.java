/*
 * Stores which cell set file to compute and which expression to evaluate in it afterwards, and
 * names CellSetSeriesFactory as the class that builds the series from these settings.
 */
package com.valtavan.cellset.series;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 网格序列的构造配置：计算一个网格文件，再在该网格中计算表达式，得到数据系列
 *
 */
public class CellSetSeriesConfig extends ISeriesConfig {
	private static final long serialVersionUID = 1L;
	private String fileName; // 网格文件名，相对路径在主目录下
	private String exp; // 网格计算后求值的表达式，如 A1

	/**
	 * 获取网格计算后求值的表达式
	 * @return String
	 */
	public String getExp() {
		return exp;
	}

	public String getFactoryClassName() {
		return "com.valtavan.cellset.series.CellSetSeriesFactory";
	}

	/**
	 * 获取网格文件名
	 * @return String
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * The order must match writeExternal: the base class data, one version byte that is read and
	 * ignored, the file name, then the expression.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		in.readByte(); // 版本
		fileName = (String) in.readObject();
		exp = (String) in.readObject();
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeByte(1); // 版本
		out.writeObject(fileName);
		out.writeObject(exp);
	}
}

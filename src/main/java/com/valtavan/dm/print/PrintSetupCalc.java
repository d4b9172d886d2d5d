/*
 * Adds four integer print settings to the base print setup and round-trips the whole object
 * through Java object streams. writeExternal lets the superclass write its part first. It then
 * writes a version byte and the four ints in a fixed order, and readExternal must read them back
 * in that same order. serialize and fillRecord wrap those two methods around an in-memory stream.
 * deepClone chains serialize and fillRecord, so a copy carries exactly what writeExternal writes.
 */
package com.valtavan.dm.print;

import com.valtavan.common.ICloneable;
import com.valtavan.common.IRecord;
import com.valtavan.common.RQException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * 计算格子集的打印设置：在纸张、边距、对齐、缩放之外，还有每页重复的页眉行数、页脚行数，
 * 以及横向、纵向表头的层次
 */
public class PrintSetupCalc extends PrintSetup implements ICloneable, IRecord {
	private static final long serialVersionUID = 82857881736579L;

	private int pageHeader; // 页眉行数
	private int pageFooter; // 页脚行数
	private int horizonHeadLevel; // 横向表头的层次
	private int verticalHeadLevel; // 纵向表头的层次

	public PrintSetupCalc() {
	}

	public int getPageHeader() {
		return pageHeader;
	}

	public void setPageHeader(int rows) {
		pageHeader = rows;
	}

	public int getPageFooter() {
		return pageFooter;
	}

	public void setPageFooter(int rows) {
		pageFooter = rows;
	}

	public int getHorizonHeadLevel() {
		return horizonHeadLevel;
	}

	public void setHorizonHeadLevel(int level) {
		horizonHeadLevel = level;
	}

	public int getVerticalHeadLevel() {
		return verticalHeadLevel;
	}

	public void setVerticalHeadLevel(int level) {
		verticalHeadLevel = level;
	}

	/**
	 * Builds the copy by writing this object to bytes and reading them into a fresh instance. Any
	 * failure, including an IOException, is rethrown as an RQException with the same message and
	 * cause.
	 */
	public Object deepClone() {
		try {
			PrintSetupCalc ps = new PrintSetupCalc();
			ps.fillRecord(serialize());
			return ps;
		} catch (Exception e) {
			throw new RQException(e.getMessage(), e);
		}
	}

	/**
	 * 写成字节记录，内容与writeExternal相同
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		writeExternal(out);
		out.close();
		return bos.toByteArray();
	}

	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buf));
		readExternal(in);
		in.close();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeByte(1); // 版本
		out.writeInt(pageHeader);
		out.writeInt(pageFooter);
		out.writeInt(horizonHeadLevel);
		out.writeInt(verticalHeadLevel);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		// The version byte is read and discarded, and the four ints are then read unconditionally.
		in.readByte(); // 版本
		pageHeader = in.readInt();
		pageFooter = in.readInt();
		horizonHeadLevel = in.readInt();
		verticalHeadLevel = in.readInt();
	}
}

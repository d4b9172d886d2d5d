/*
 * Describes the shape of a multi-dimensional matrix, giving the size of each dimension and the
 * total element count, and converts between 1-based coordinates and a 1-based storage position.
 * The constructor checks the sizes, copies them and multiplies them into the length. p and pc
 * check bounds and then hand the conversion to MatrixUtil. writeExternal and readExternal move the
 * state and must keep the same field order.
 */
package com.valtavan.dm;

import com.valtavan.common.RQException;
import com.valtavan.resources.EngineMessage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class BaseMatrix implements IMatrix {

	private static final long serialVersionUID = 0x03000001;
	
	private int[] dimensionSizes;	// 矩阵各维上的个数
	/**
	 * Product of all dimension sizes, kept as a long; for sizes {2, 3, 4} it is 24.
	 */
	private long matrixLen;			// 矩阵中元素的个数
	
	/**
	 * 空构造器，供序列化使用
	 */
	public BaseMatrix() {
	}
	/**
	 * 基础矩阵，表示一个多维矩阵，存储维度信息
	 * @param sourceSizes 各维上的个数
	 */
	public BaseMatrix(int[] sourceSizes) {
		if (sourceSizes == null || sourceSizes.length == 0) {
			// function.invalidParam
			throw new RQException(EngineMessage.get().getMessage("function.invalidParam"));
		}

		int dimCount = sourceSizes.length;
		dimensionSizes = new int[dimCount];
		// The sizes are copied, so later changes to the caller's array do not alter this matrix.
		System.arraycopy(sourceSizes, 0, dimensionSizes, 0, dimCount);

		matrixLen = sourceSizes[0];
		// Each dimension needs at least one element, so a zero or negative size throws.
		if (sourceSizes[0] < 1) {
			// matrix+function.invalidParam
			throw new RQException("matrix" + EngineMessage.get().getMessage("function.invalidParam"));
		}

		for (int i = 1; i < dimCount; i++) {
			if (sourceSizes[i] < 1) {
				// matrix+function.invalidParam
				throw new RQException("matrix" + EngineMessage.get().getMessage("function.invalidParam"));
			}

			matrixLen *= sourceSizes[i];
		}
	}

	/**
	 * 获得矩阵维数
	 * @return
	 */
	public int getDimensionCount() {
		return dimensionSizes.length;
	}
	
	/**
	 * 获得矩阵各维上元素个数组成的数组
	 * @return
	 */
	public int[] getDimensionSize() {
		// Returns the internal array itself, so a caller that writes into it changes this matrix's
		// shape without updating matrixLen.
		return dimensionSizes;
	}

	/**
	 * 获得矩阵长度
	 * @return
	 */
	public long getMatrixLen() {
		return matrixLen;
	}

	/**
	 * 求矩阵元素的位置
	 * @param dimPos 各维上的坐标，从1开始
	 * @return
	 */
	public long p(int[] dimPos) {
		int[] tmpSizes = dimensionSizes;
		int dimCount = tmpSizes.length;

		if (dimPos == null || dimPos.length != dimCount) {
			// p+function.invalidParam
			throw new RQException("p" + EngineMessage.get().getMessage("function.invalidParam"));
		}

		for (int i = 0; i < dimCount; ++i) {
			// Coordinates are 1-based and checked per dimension; for sizes {2, 3}, position {3, 1}
			// throws with the message prefixed by 3.
			if (dimPos[i] < 1 || dimPos[i] > tmpSizes[i]) {
				// engine.indexOutofBound
				throw new RQException(dimPos[i] + EngineMessage.get().getMessage("engine.indexOutofBound"));
			}
		}

		// 将坐标转换成位置
		return MatrixUtil.p(tmpSizes, dimPos);
	}

	/**
	 * 由存储位置求某一维上的坐标
	 * @param pos 存储位置，从1开始
	 * @param seq 矩阵的维
	 * @return
	 */
	public int pc(long pos, int seq) {
		// Only the position is checked here; seq is passed to MatrixUtil.pc as given.
		if (pos < 1 || pos > getMatrixLen()) {
			// engine.indexOutofBound
			throw new RQException(pos + EngineMessage.get().getMessage("engine.indexOutofBound"));
		}

		// 将位置转换成坐标
		return MatrixUtil.pc(dimensionSizes, pos, seq);
	}
	
	/**
	 * 反序列化对象
	 * @param in 
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The version byte is read and ignored; writeExternal writes 1.
		in.readByte(); // version
		dimensionSizes = (int[]) in.readObject();
		matrixLen = in.readLong();
	}

	/**
	 * 序列化对象
	 * @param out 
	 * @throws IOException
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version
		out.writeObject(dimensionSizes);
		out.writeLong(matrixLen);
	}
}

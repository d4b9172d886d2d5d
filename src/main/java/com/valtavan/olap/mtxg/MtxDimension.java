/*
 * Wraps a matrix-group dimension for use inside a member matrix and serializes it behind a version
 * byte.
 */
package com.valtavan.olap.mtxg;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 成员矩阵用到的矩阵组的维
 */
public class MtxDimension implements Externalizable {
	/**
	 * Null until set, and DetailMTX.getDimensions passes a null here straight into its result
	 * array.
	 */
	private Dimension dimension;
	private static final long serialVersionUID = 1L;

	public MtxDimension() {
	}

	public Dimension getDimension() {
		return dimension;
	}

	public void setDimension(Dimension dimension) {
		this.dimension = dimension;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The version byte is read and discarded, so every written version loads the same way.
		in.readByte(); // version
		dimension = (Dimension) in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version
		out.writeObject(dimension);
	}
}

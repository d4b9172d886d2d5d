/*
 * Wraps one Measure so it can be stored with a matrix. It is written as a version byte followed by
 * the measure object. readExternal reads the version byte without checking it and must stay in
 * step with writeExternal.
 */
package com.valtavan.olap.mtxg;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 成员矩阵存放的度量
 */
public class MtxMeasure implements Externalizable {
	private Measure measure;
	private static final long serialVersionUID = 1L;

	public MtxMeasure() {
	}

	public Measure getMeasure() {
		return measure;
	}

	public void setMeasure(Measure measure) {
		this.measure = measure;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // version
		measure = (Measure) in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version
		out.writeObject(measure);
	}
}

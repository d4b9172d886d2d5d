/*
 * Unchecked exception that carries a byte step value and no message.
 */
package com.valtavan.cellset;

public class StepException extends RuntimeException {

	private byte step;

	public StepException(byte step) {
		this.step = step;
	}

	public byte getStep() {
		return step;
	}
}

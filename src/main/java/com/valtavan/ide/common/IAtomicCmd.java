/*
 * A contract for a command whose execute returns another IAtomicCmd.
 */
package com.valtavan.ide.common;

public interface IAtomicCmd {

	public IAtomicCmd execute();

	public String toString();
}

/*
 * STAND-IN for outside code: a function template of the SAP Java connector (JCo 2), which is
 * proprietary and not served. Only the member the project calls. See JCO.
 */
package com.sap.mw.jco;

public interface IFunctionTemplate {
	/**
	 * A new function of this template, with empty parameter lists, ready to be executed.
	 */
	JCO.Function getFunction();
}

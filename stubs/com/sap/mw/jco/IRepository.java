/*
 * STAND-IN for outside code: the function repository of the SAP Java connector (JCo 2), which is
 * proprietary and not served. Only the member the project calls. See JCO for how the stand-in
 * answers function calls.
 */
package com.sap.mw.jco;

public interface IRepository {
	/**
	 * The template of the named function, or null when the function is unknown.
	 */
	IFunctionTemplate getFunctionTemplate(String name);
}

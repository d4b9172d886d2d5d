/*
 * Declares an empty public class with no fields, methods or state.
 */
package com.ixrotor.flexdesigner;

public class LinkUtil {
	
}

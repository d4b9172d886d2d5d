/*
 * Declares an empty public class with no fields or methods.
 */
package com.brinera.dsf.server.framework;

public class HyperionCss
{
}

/*
 * Declares an empty package-private class with no members and no behavior.
 */
package com.valtavan.ide.gex2;

class ExcelGex$1 {}

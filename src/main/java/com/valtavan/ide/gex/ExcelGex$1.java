/*
 * Empty package-private class with no members or behavior.
 */
package com.valtavan.ide.gex;

class ExcelGex$1
{
}

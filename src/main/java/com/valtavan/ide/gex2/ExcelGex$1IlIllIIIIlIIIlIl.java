/*
 * Empty package-private class with no members or behavior.
 */
package com.valtavan.ide.gex2;

class ExcelGex$1IlIllIIIIlIIIlIl
{
}

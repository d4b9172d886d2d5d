package com.valtavan.dm.print;

/**
 * Used to save cell set data in page
 */
public class PageData
{
    /**
     * Specifies start row in page
     */
    public int startRow;

    /**
     * Specifies end row in page
     */
    public int endRow;

    /**
     * Specifies start column in page
     */
    public int startCol;

    /**
     * Specifies end column in page
     */
    public int endCol;
}

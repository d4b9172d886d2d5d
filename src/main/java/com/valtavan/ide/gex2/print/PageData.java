package com.valtavan.ide.gex2.print;

/**
 * Cell rectangle with all four bounds inclusive.
 */
public class PageData {
  public int startCol; // 起始列，从1开始
  public int endCol; // 结束列，从1开始
  public int startRow; // 起始行，从1开始
  public int endRow; // 结束行，从1开始
}

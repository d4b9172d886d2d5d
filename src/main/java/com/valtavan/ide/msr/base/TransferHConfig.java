/*
 * Immutable pair of a name and an expression string; both are set once in the constructor and only
 * read afterwards.
 */
package com.valtavan.ide.msr.base;

/**
 * 从语义空间拖到维度表中的层次定义：名称及其层次序列的表达式
 */
public class TransferHConfig {
  private String name;
  private String exp;

  public TransferHConfig(String name, String exp) {
    this.name = name;
    this.exp = exp;
  }

  public String getName() {
    return name;
  }

  public String getExp() {
    return exp;
  }
}

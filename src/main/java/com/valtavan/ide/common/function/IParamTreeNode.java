/*
 * Parameter tree node; its constants name the char values Normal (zero), semicolon, comma and
 * colon as node types, and both list methods fill a caller-supplied list.
 */
package com.valtavan.ide.common.function;

import java.util.List;

public interface IParamTreeNode {
  public final static char Normal = 0;
  public final static char Semicolon = ';';
  public final static char Comma = ',';
  public final static char Colon = ':';

  String getContent();

  char getType();

  int getSubSize();

  IParamTreeNode getSub(int index);

  boolean isLeaf();

  void getAllLeafParam(List list);
  void getAllParam(List list);
}

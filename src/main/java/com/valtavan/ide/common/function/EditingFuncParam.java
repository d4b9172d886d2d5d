/*
 * Keeps a parameter string plus a highlight range and splits it into styled text pieces for a
 * caller's list.
 */
package com.valtavan.ide.common.function;

import java.util.ArrayList;

public class EditingFuncParam {

  private String paramString;
  private int startPos = 0;
  private int endPos = 0;

  public EditingFuncParam() {
  }

  /**
   * Equal positions add the whole string as one piece; otherwise 0 <= start <= end <= length must
   * hold, e.g. "abcde" with (1,3) adds "a", selected "bc", then "de".
   */
  public void appendEditingText(ArrayList container) {
    if (startPos == endPos)
      container.add(new EditingText(paramString));
    else {
      container.add(new EditingText(paramString.substring(0, startPos)));
      container.add(new EditingText(paramString.substring(startPos, endPos),
                                    EditingText.STYLE_SELECTED));
      container.add(new EditingText(paramString.substring(endPos)));
    }
  }

  public String getParamString() {
    return paramString;
  }

  public void setBoldPos(int start, int end) {
    startPos = start;
    endPos = end;
  }

  public void setParamString(String paramString) {
    this.paramString = paramString;
  }
  
  public String toString(){
    return paramString;
  }

}

/*
 * Holds a piece of text with a one-letter style code; EditingFuncParam splits a parameter string
 * into these, giving the selected slice STYLE_SELECTED and the rest STYLE_NORMAL.
 */
package com.valtavan.ide.common.function;

public class EditingText {
  /**
   * Styles are compared as these one-letter codes.
   */
  public static String STYLE_NORMAL = "N";
  public static String STYLE_HIGHLIGHT = "H";
  public static String STYLE_SELECTED = "S";

  private String text;
  private String style = STYLE_NORMAL;

  /**
   * The style is stored as given and is not checked against the three codes.
   */
  public EditingText(String text, String style) {
    this.text = text;
    this.style = style;
  }

  /**
   * The style stays STYLE_NORMAL.
   */
  public EditingText(String text) {
    this.text = text;
  }

  public String getStyle() {
    return style;
  }

  public String getText() {
    return text;
  }

  public void setStyle(String style) {
    this.style = style;
  }

}

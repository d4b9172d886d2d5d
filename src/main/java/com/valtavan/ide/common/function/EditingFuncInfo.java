package com.valtavan.ide.common.function;

import java.util.ArrayList;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;

/**
 * 表达式编辑框中正在编辑的一个函数调用：[主对象.]函数名[@选项](参数)。
 * 它在编辑框文字中占start到end(不含)，修改选项或参数时直接改写编辑框中的这一段。
 */
public class EditingFuncInfo {
  private JTextPane editor;
  private String funcName;
  private String funcOption;
  private EditingFuncParam funcParam;
  private int start, end;
  private FuncInfo funcInfo;
  /**
   * 主对象类型：1数据库、2文件、101其他、102无主对象
   */
  private int majorType = 102;
  private Object majorValue;

  /**
   * @param editor 表达式编辑框
   * @param funcName 函数名
   * @param funcOption 选项字母，没有时为空串
   * @param funcParam 括号中的参数
   * @param start 函数名在编辑框中的起始位置
   * @param end 右括号之后的位置
   */
  public EditingFuncInfo(JTextPane editor, String funcName, String funcOption,
                         EditingFuncParam funcParam, int start, int end) {
    this.editor = editor;
    this.funcName = funcName;
    this.funcOption = funcOption == null ? "" : funcOption;
    this.funcParam = funcParam;
    this.start = start;
    this.end = end;
  }

  public String getFuncName() {
    return funcName;
  }

  public String getFuncOption() {
    return funcOption;
  }

  public EditingFuncParam getFuncParam() {
    return funcParam;
  }

  public void setFuncInfo(FuncInfo funcInfo) {
    this.funcInfo = funcInfo;
  }

  public int getMajorType() {
    return majorType;
  }

  public Object getMajorValue() {
    return majorValue;
  }

  /**
   * Set by ParamUtil from the value of the expression before the '.'.
   */
  void setMajor(Object value, int type) {
    this.majorValue = value;
    this.majorType = type;
  }

  /**
   * "name@opt(" or "name(" when there are no options.
   */
  private String head() {
    return funcOption.length() == 0 ? funcName + "(" : funcName + "@" + funcOption + "(";
  }

  /**
   * Position in the editor just behind the opening parenthesis.
   */
  public int getFuncParamStart() {
    return start + head().length();
  }

  /**
   * Rewrites the option part of the call in the editor. For example "f(x)" with "ab" becomes
   * "f@ab(x)", and "f@ab(x)" with "" becomes "f(x)".
   */
  public void setFuncOption(String opts) {
    String oldHead = head();
    funcOption = opts == null ? "" : opts;
    replace(start, oldHead.length(), head());
    refreshEditor();
  }

  /**
   * Replaces the text between the parentheses with the new parameter string and redraws the
   * selected part.
   */
  public void setFuncParam(EditingFuncParam param) {
    int paramStart = getFuncParamStart();
    // The closing parenthesis is not part of the parameters; an unclosed call runs to end.
    int oldLen = Math.max(0, closeEnd() - paramStart);
    this.funcParam = param;
    replace(paramStart, oldLen, paramText());
    refreshEditor();
  }

  private String paramText() {
    return funcParam == null || funcParam.getParamString() == null ? "" : funcParam.getParamString();
  }

  /**
   * end less the closing parenthesis, when the call has one.
   */
  private int closeEnd() {
    try {
      if (end > 0 && editor.getDocument().getText(end - 1, 1).equals(")")) return end - 1;
    }
    catch (BadLocationException e) {
    }
    return end;
  }

  private void replace(int offset, int length, String text) {
    StyledDocument doc = editor.getStyledDocument();
    try {
      doc.remove(offset, length);
      doc.insertString(offset, text, doc.getStyle(EditingText.STYLE_NORMAL));
      end += text.length() - length;
    }
    catch (BadLocationException e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  /**
   * Draws the whole text in the normal style, the function name and options highlighted, and the
   * selected part of the parameters (EditingFuncParam.setBoldPos) in the selected style.
   */
  public void refreshEditor() {
    StyledDocument doc = editor.getStyledDocument();
    apply(doc, 0, doc.getLength(), EditingText.STYLE_NORMAL);
    ArrayList pieces = new ArrayList();
    pieces.add(new EditingText(head(), EditingText.STYLE_HIGHLIGHT));
    if (funcParam != null && funcParam.getParamString() != null) funcParam.appendEditingText(pieces);
    int pos = start;
    for (int i = 0; i < pieces.size(); i++) {
      EditingText et = (EditingText) pieces.get(i);
      int len = et.getText().length();
      if (!et.getStyle().equals(EditingText.STYLE_NORMAL)) apply(doc, pos, len, et.getStyle());
      pos += len;
    }
  }

  private static void apply(StyledDocument doc, int offset, int length, String styleName) {
    Style style = doc.getStyle(styleName);
    // Styles that the editor has not defined are left out.
    if (style == null || offset < 0 || offset + length > doc.getLength()) return;
    doc.setCharacterAttributes(offset, length, style, true);
  }
}

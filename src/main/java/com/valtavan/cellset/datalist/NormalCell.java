/*
 * Represents one ordinary cell of a data list. It holds the text of a value expression and twenty
 * property-expression strings (format, default value, validity, editable, focusable, indent,
 * visibility, font, colours, notes, tip, link, variable name, HTML event) and compiles them into
 * transient Expression objects against the owning DataList's context. initExpressions compiles
 * everything at once and points the other cells of a merged block at this cell as their main cell.
 * The expression setters trim their text, store blank as null and recompile only when the data
 * list already has a context. toPageCell evaluates the compiled expressions into a new PageCell,
 * and the calcX methods evaluate a single property, falling back to the stored static value when
 * there is no expression or it yields null.
 */
package com.valtavan.cellset.datalist;

import com.valtavan.cellset.BaseCell;
import com.valtavan.cellset.INormalCell;
import com.valtavan.common.Escape;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;
import com.valtavan.resources.ReportMessage;
import com.valtavan.util.Variant;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Only the string forms and the field-bound flag are persisted by writeExternal/readExternal. The
 * compiled Expression fields, mainCell and fieldName are transient, so after loading, copying or
 * cloning they stay null until initExpressions and initFieldName run again.
 */
public class NormalCell extends BaseCell {
  private static final long serialVersionUID = 0x4010002;
  /**
   * The only fieldCell value that isFieldBound, initFieldName and the editable/focusable defaults
   * treat as bound.
   */
  private static final byte FIELD_CELL = 1;
  /**
   * Starts at -1 and becomes 1 either through setFieldCell or when initFieldName finds expString
   * among the data structure's normal fields. Any value other than 1 is handled as unbound when
   * the value expression is compiled.
   */
  private byte fieldCell = -1; //-1：是否绑定字段未确定，1：绑定字段

  //数据表达式及其他表达式
  private String expString;

  private String formatExp;//格式表达式字符串
  private String defValExp;//缺省值表达式字符串
  private String validityExp;//有效性表达式字符串
  private String editableExp; //是否可编辑
  private String focusableExp; //是否可加亮
  private String indentExp; //缩进字符数
  private String visibleExp; //是否可见
  private String boldExp; //粗体字
  private String italicExp; //斜体字
  private String underlineExp; //下划线
  private String foreColorExp; //前景色
  private String backColorExp; //背景色
  private String fontNameExp; //字体名
  private String fontSizeExp; //字体大小
  private String notesExp; //注解
  private String tipExp; //提示
  private String linkExp; //超级链接
  private String linkWindowExp; //在窗口中打开
  private String varNameExp; //变量名
  private String htmlEventExp; //HTML事件响应

  //运行时属性，不序列化
  private transient NormalCell mainCell; //合并格的主格
  /**
   * Resolved by initFieldName from the DataStruct. It is null when the cell is unbound or no
   * matching field exists.
   */
  private transient String fieldName;
  private transient Expression valueExpression;
  private transient Expression formatExpression;
  private transient Expression defValExpression;
  /**
   * Compiled from the inherited validity string returned by getValidity, not from validityExp.
   */
  private transient Expression validityExpression;
  /**
   * Compiled from validityExp. calcValidity prefers it over validityExpression and treats its
   * string result as a further expression to evaluate.
   */
  private transient Expression validityCalcExpression;
  private transient Expression editableExpression;
  private transient Expression focusableExpression;
  private transient Expression indentExpression;
  private transient Expression visibleExpression;
  private transient Expression boldExpression;
  private transient Expression italicExpression;
  private transient Expression underlineExpression;
  private transient Expression foreColorExpression;
  private transient Expression backColorExpression;
  private transient Expression fontNameExpression;
  private transient Expression fontSizeExpression;
  private transient Expression notesExpression;
  private transient Expression tipExpression;
  private transient Expression linkExpression;
  private transient Expression linkWindowExpression;
  private transient Expression varNameExpression;
  private transient Expression htmlEventExpression; //序列化时去掉

  /**
   * Places the cell at the given row and column of the data list through the BaseCell constructor.
   */
  public NormalCell(DataList dataList, int row, int col) {
    super(dataList, row, col);
  }

  public NormalCell() {
  }

  /**
   * Copies through set, so only persisted state comes across. Compiled expressions, mainCell and
   * fieldName of the new cell stay null until they are initialised again.
   */
  public NormalCell(NormalCell normalCell) {
    set(normalCell);
  }

  /**
   * True only for the value 1. The undetermined state -1 counts as unbound.
   */
  private boolean isFieldBound() {
    if (fieldCell != FIELD_CELL) {
      return false;
    }
    return true;
  }

  /**
   * Writes the evaluated value expression, of any result type, into the page cell. When there is
   * no value expression the page cell is left as PageCell's constructor set it.
   */
  private void applyValue(PageCell pageCell) {
    if (valueExpression != null) {
      Object value = valueExpression.calculate(getContext());
      pageCell.setValue(value);
    }
  }

  /**
   * Prepares a cell for calculation. It links merged neighbours, turns string constants into
   * parsed values and compiles every non-null expression string. Most expressions use the given
   * context, but a bound cell's value expression uses the data list's own context.
   */
  void initExpressions(Context context) {
    int rows = getRowMergedCount();
    int cols = getColMergedCount();
    // Worked case: a main cell at row 2, column 3 spanning 2 rows and 3 columns visits rows 2..3
    // and columns 3..5, six cells in all. The five that are not this cell get mainCell set to this
    // cell.
    if (rows > 1 || cols > 1) { //合并格中的其他格指向主格
      DataList dataList = (DataList) getCellSet();
      for (int i = getRow(), iend = i + rows; i < iend; i++) {
        for (int j = getCol(), jend = j + cols; j < jend; j++) {
          NormalCell cell = dataList.getNormalCell(i, j);
          if (cell != this) {
            cell.mainCell = this;
          }
        }
      }
    }

    // A value or default value that is still a String is replaced once by its Variant.parse result
    // and stored back. Later reads therefore see the parsed form rather than raw text.
    Object cellValue = getValue();
    Object cellDefVal = getDefValue();
    if (cellValue instanceof String) {
      cellValue = Variant.parse((String) cellValue);
      setValue(cellValue);
    }
    if (cellDefVal instanceof String) {
      cellDefVal = Variant.parse((String) cellDefVal);
      setDefValue(cellDefVal);
    }
    if (expString != null) {
      if (isFieldBound()) {
        // Bound cell: text without '~' gets the "~." prefix, so "amount" is compiled as
        // "~.amount". Text such as "~.amount*2" is compiled unchanged.
        if (expString.indexOf('~') == -1) {
          valueExpression = new Expression(cs, getContext(), "~." + expString);
        } else {
          valueExpression = new Expression(cs, getContext(), expString);
        }
      } else {
        // An unbound value expression, like all the property expressions below, is compiled
        // against the context passed in rather than getContext().
        valueExpression = new Expression(cs, context, expString);
      }
    }

    if (formatExp != null) {
      formatExpression = new Expression(cs, context, formatExp);
    }
    if (defValExp != null) {
      defValExpression = new Expression(cs, context, defValExp);
    }
    // The inherited validity string and validityExp produce two separate expressions. calcValidity
    // decides which one is used.
    String validity = getValidity();
    if (validity != null) {
      validityExpression = new Expression(cs, context, validity);
    }

    if (validityExp != null) {
      validityCalcExpression = new Expression(cs, context, validityExp);
    }
    if (editableExp != null) {
      editableExpression = new Expression(cs, context, editableExp);
    }

    if (focusableExp != null) {
      focusableExpression = new Expression(cs, context, focusableExp);
    }
    if (indentExp != null) {
      indentExpression = new Expression(cs, context, indentExp);
    }
    if (visibleExp != null) {
      visibleExpression = new Expression(cs, context, visibleExp);
    }

    if (boldExp != null) {
      boldExpression = new Expression(cs, context, boldExp);
    }

    if (italicExp != null) {
      italicExpression = new Expression(cs, context, italicExp);
    }

    if (underlineExp != null) {
      underlineExpression = new Expression(cs, context, underlineExp);
    }
    if (foreColorExp != null) {
      foreColorExpression = new Expression(cs, context, foreColorExp);
    }
    if (backColorExp != null) {
      backColorExpression = new Expression(cs, context, backColorExp);
    }

    if (fontNameExp != null) {
      fontNameExpression = new Expression(cs, context, fontNameExp);
    }

    if (fontSizeExp != null) {
      fontSizeExpression = new Expression(cs, context, fontSizeExp);
    }
    if (notesExp != null) {
      notesExpression = new Expression(cs, context, notesExp);
    }
    if (tipExp != null) {
      tipExpression = new Expression(cs, context, tipExp);
    }
    if (linkExp != null) {
      linkExpression = new Expression(cs, context, linkExp);
    }
    if (linkWindowExp != null) {
      linkWindowExpression = new Expression(cs, context, linkWindowExp);
    }
    if (varNameExp != null) {
      varNameExpression = new Expression(cs, context, varNameExp);
    }
    if (htmlEventExp != null) {
      htmlEventExpression = new Expression(cs, context, htmlEventExp);
    }
  }

  /**
   * Recomputes fieldName from scratch on each call. A cell already marked bound only looks up its
   * field. An undetermined cell with an expression is promoted to bound when its text names a
   * normal field and is not a parameter of the context. A cell marked bound whose field is missing
   * keeps fieldCell 1 but gets a null fieldName.
   */
  void initFieldName(DataStruct dataStruct) {
    fieldName = null;
    if (fieldCell == FIELD_CELL) {
      // The lookup uses the expression text with any enclosing single quotes removed, so "'unit
      // price'" is looked up as Escape.remove applied to "unit price".
      int index = dataStruct.getNormalFieldIndex(unescapeFieldName(expString));
      if (index != -1) {
        fieldName = dataStruct.getFieldName(index);
      }
    } else if (fieldCell == -1 && expString != null) {
      Context ctx = getContext();
      // 不是参数的引用时才按字段查找
      if (ctx == null || ctx.getParam(expString) == null) {
        int index = dataStruct.getNormalFieldIndex(unescapeFieldName(expString));
        if (index != -1) {
          fieldCell = FIELD_CELL;
          fieldName = dataStruct.getFieldName(index);
        }
      }
    }
  }

  /**
   * Strips one pair of enclosing single quotes and unescapes the inside. It acts only when the
   * string has at least two characters and both ends are quotes: "'x'" (length 3, last index 2)
   * yields Escape.remove("x"). A lone "'" has last index 0 and is returned unchanged, as is null.
   */
  private String unescapeFieldName(String str) {
    if (str != null) {
      int last = str.length() - 1;
      if (last > 0) {
        if (str.charAt(0) == '\'' && str.charAt(last) == '\'') {
          str = Escape.remove(str.substring(1, last));
        }
      }
    }

    return str;
  }

  /**
   * 取格式化后的单元格的值
   * @return 格式化过的单元格的值
   */
  String getFormattedValue() {
    // Evaluates the value and the format separately. A null format means plain Variant.toString
    // conversion; otherwise Variant.format applies the format string to the value.
    Object value = calcValue();
    String format = calcFormat();

    if (format == null)  return Variant.toString(value);

    return Variant.format(value, format);
  }

  /**
   * The apply methods share one pattern. A result of the expected type is written to the page
   * cell, null leaves the page cell untouched, and any other type raises RQException with the
   * cell.expTypeError message. The cell id prefix is added later by toPageCell.
   */
  private void applyUnderline(PageCell pageCell) {
    if (underlineExpression != null) {
      Object result = underlineExpression.calculate(getContext());
      if (result instanceof Boolean) {
        pageCell.setUnderline(((Boolean) result).booleanValue());
      } else {
        if (result != null) {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
                                              mm.getMessage("cell.underline"),
                                              mm.getMessage("type.bool")));
        }
      }
    }
  }

  /**
   * Returns the validity check text, or null when nothing is configured or an expression yields
   * null. Non-string results raise RQException, and every RQException leaving here carries the
   * cell id prefix.
   */
  String calcValidity() {
    try {
      if (validityCalcExpression == null) {
        if (validityExpression == null) {
          return null;
        } else {
          Object result = validityExpression.calculate(getContext());
          
          if (result instanceof String) {
            return (String) result;
          } else {
            if (result == null) {
              return null;
            } else {
              MessageManager mm = ReportMessage.get();
              throw new RQException(mm.getMessage("cell.expTypeError",
                  mm.getMessage("cell.validity"),
                  mm.getMessage("type.string")));
            }
          }
        }
      } else {
        // Two-stage mode. validityExp must yield a string, which is compiled into a fresh
        // Expression on every call and evaluated in the same context. For example, if validityExp
        // returns the text of a check expression, that text is run and its string result is
        // returned.
        Context ctx = getContext();
        Object result = validityCalcExpression.calculate(ctx);
        if (result == null) return null;
        if (!(result instanceof String)) {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
              mm.getMessage("cell.validity"),
              mm.getMessage("type.string")));
        }
        
        // 计算结果作为有效性表达式，再计算一次
        String validity = (String) result;
        Expression calcExpression = new Expression(cs, ctx, validity);
        Object obj = calcExpression.calculate(ctx);
        if (obj instanceof String) {
          return (String) obj;
        } else {
          if (obj == null) {
            return null;
          } else {
            MessageManager mm = ReportMessage.get();
            throw new RQException(mm.getMessage("cell.expTypeError",
                mm.getMessage("cell.validity"),
                mm.getMessage("type.string")));
          }
        }
      }
    } catch (RQException e) {
      // Prefixes the message with the cell identification from the error.cell resource and
      // rethrows the same exception object, so callers see which cell failed.
      MessageManager mm = EngineMessage.get();
      e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
      throw e;
    }
  }

  /**
   * Number results are narrowed with intValue, so a Double such as 255.9 becomes 255.
   */
  private void applyForeColor(PageCell pageCell) {
    if (foreColorExpression != null) {
      Object result = foreColorExpression.calculate(getContext());
      if (result instanceof Number) {
        pageCell.setForeColor(((Number) result).intValue());
      } else {
        if (result != null) {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
                                              mm.getMessage("cell.foreColor"),
                                              mm.getMessage("type.int")));
        }
      }
    }
  }

  /**
   * With no expression, or when it yields null, the stored editable byte decides. -1 defers to
   * isFieldBound, 1 means true and any other value means false. For example, a stored -1 on a
   * field-bound cell gives true.
   */
  boolean calcEditable() {
    try {
      if (editableExpression == null) {
        byte bEditable = getEditable(); //未设定时，是否绑定字段决定了可编辑属性的值。
        return bEditable == -1 ? isFieldBound() : bEditable == 1;
      }
  
      Object result = editableExpression.calculate(getContext());
      if (result instanceof Boolean) {
        return ((Boolean) result).booleanValue();
      } else {
        if (result == null) {
          byte bEditable = getEditable(); //未设定时，是否绑定字段决定了可编辑属性的值。
          return bEditable == -1 ? isFieldBound() : bEditable == 1;
        } else {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
              mm.getMessage("cell.editable"),
              mm.getMessage("type.bool")));
        }
      }
    } catch (RQException e) {
      MessageManager mm = EngineMessage.get();
      e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
      throw e;
    }
  }

  private void applyBackColor(PageCell pageCell) {
    if (backColorExpression != null) {
      Object result = backColorExpression.calculate(getContext());
      if (result instanceof Number) {
        pageCell.setBackColor(((Number) result).intValue());
      } else {
        if (result != null) {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
                                              mm.getMessage("cell.backColor"),
                                              mm.getMessage("type.int")));
        }
      }
    }
  }

  /**
   * Same rule as calcEditable, using the stored focusable byte. A stored -1 gives true only for a
   * field-bound cell.
   */
  boolean calcFocusable() {
    try {
      if (focusableExpression == null) {
        byte bFocusable = getFocusable(); //未设定时，是否绑定字段决定了可焦点属性的值。
        return bFocusable == -1 ? isFieldBound() : bFocusable == 1;
      }
  
      Object result = focusableExpression.calculate(getContext());
      if (result instanceof Boolean) {
        return ((Boolean) result).booleanValue();
      } else {
        if (result == null) {
          byte bFocusable = getFocusable(); //未设定时，是否绑定字段决定了可焦点属性的值。
          return bFocusable == -1 ? isFieldBound() : bFocusable == 1;
        } else {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
                                              mm.getMessage("cell.focusable"),
                                              mm.getMessage("type.bool")));
        }
      }
    } catch (RQException e) {
      MessageManager mm = EngineMessage.get();
      e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
      throw e;
    }
  }

  /**
   * Only String results are accepted. A number returned by the font name expression raises the
   * type error rather than being converted.
   */
  private void applyFontName(PageCell pageCell) {
    if (fontNameExpression != null) {
      Object result = fontNameExpression.calculate(getContext());
      if (result instanceof String) {
        pageCell.setFontName((String) result);
      } else {
        if (result != null) {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
                                              mm.getMessage("cell.fontName"),
                                              mm.getMessage("type.string")));
        }
      }
    }
  }

  /**
   * Any Number result is converted with floatValue, so an Integer 4 becomes 4.0f. Null falls back
   * to the stored indent.
   */
  float calcIndent() {
    try {
      if (indentExpression == null) {
        return getIndent();
      }
  
      Object result = indentExpression.calculate(getContext());
      if (result instanceof Number) {
        return ((Number) result).floatValue();
      } else {
        if (result == null) {
          return getIndent();
        } else {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
              mm.getMessage("cell.indent"),
              mm.getMessage("type.float")));
        }
      }
    } catch (RQException e) {
      MessageManager mm = EngineMessage.get();
      e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
      throw e;
    }
  }

  /**
   * shortValue narrows the result: a Double 12.7 becomes 12, and an Integer 70000 wraps to 4464
   * because short keeps only the low 16 bits.
   */
  private void applyFontSize(PageCell pageCell) {
    if (fontSizeExpression != null) {
      Object result = fontSizeExpression.calculate(getContext());
      if (result instanceof Number) {
        pageCell.setFontSize(((Number) result).shortValue());
      } else {
        if (result != null) {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
                                              mm.getMessage("cell.fontSize"),
                                              mm.getMessage("type.int")));
        }
      }
    }
  }

  /**
   * Returns the expression's Boolean when present. With no expression, or a null result, it
   * returns the statically stored visibility.
   */
  boolean calcVisible() {
    try {
      if (visibleExpression == null) {
        return isVisible();
      }
  
      Object result = visibleExpression.calculate(getContext());
      if (result instanceof Boolean) {
        return ((Boolean) result).booleanValue();
      } else {
        if (result == null) {
          return isVisible();
        } else {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
              mm.getMessage("cell.visible"),
              mm.getMessage("type.bool")));
        }
      }
    } catch (RQException e) {
      MessageManager mm = EngineMessage.get();
      e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
      throw e;
    }
  }

  /**
   * Accepts String results only; null keeps whatever notes the page cell already has.
   */
  private void applyNotes(PageCell pageCell) {
    if (notesExpression != null) {
      Object result = notesExpression.calculate(getContext());
      if (result instanceof String) {
        pageCell.setNotes((String) result);
      } else {
        if (result != null) {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
                                              mm.getMessage("cell.notes"),
                                              mm.getMessage("type.string")));
        }
      }
    }
  }

  /**
   * The Boolean expression result wins; otherwise the stored bold flag from BaseCell is returned.
   */
  boolean calcBold() {
    try {
      if (boldExpression == null) {
        return isBold();
      }
  
      Object result = boldExpression.calculate(getContext());
      if (result instanceof Boolean) {
        return ((Boolean) result).booleanValue();
      } else {
        if (result == null) {
          return isBold();
        } else {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
              mm.getMessage("cell.bold"),
              mm.getMessage("type.bool")));
        }
      }
    } catch (RQException e) {
      MessageManager mm = EngineMessage.get();
      e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
      throw e;
    }
  }

  /**
   * Accepts String results only; null leaves the page cell's tip as constructed.
   */
  private void applyTip(PageCell pageCell) {
    if (tipExpression != null) {
      Object result = tipExpression.calculate(getContext());
      if (result instanceof String) {
        pageCell.setTip((String) result);
      } else {
        if (result != null) {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
                                              mm.getMessage("cell.tip"),
                                              mm.getMessage("type.string")));
        }
      }
    }
  }

  /**
   * The Boolean expression result wins; otherwise the stored italic flag from BaseCell is
   * returned.
   */
  boolean calcItalic() {
    try {
      if (italicExpression == null) {
        return isItalic();
      }
  
      Object result = italicExpression.calculate(getContext());
      if (result instanceof Boolean) {
        return ((Boolean) result).booleanValue();
      } else {
        if (result == null) {
          return isItalic();
        } else {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
              mm.getMessage("cell.italic"),
              mm.getMessage("type.bool")));
        }
      }
    } catch (RQException e) {
      MessageManager mm = EngineMessage.get();
      e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
      throw e;
    }
  }

  /**
   * Accepts String results only; null leaves the page cell's hyperlink as constructed.
   */
  private void applyHyperlink(PageCell pageCell) {
    if (linkExpression != null) {
      Object result = linkExpression.calculate(getContext());
      if (result instanceof String) {
        pageCell.setHyperlink((String) result);
      } else {
        if (result != null) {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
                                              mm.getMessage("cell.hyperlink"),
                                              mm.getMessage("type.string")));
        }
      }
    }
  }

  /**
   * The Boolean expression result wins; otherwise the stored underline flag from BaseCell is
   * returned.
   */
  boolean calcUnderline() {
    try {
      if (underlineExpression == null) {
        return isUnderline();
      }
  
      Object result = underlineExpression.calculate(getContext());
      if (result instanceof Boolean) {
        return ((Boolean) result).booleanValue();
      } else {
        if (result == null) {
          return isUnderline();
        } else {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
              mm.getMessage("cell.underline"),
              mm.getMessage("type.bool")));
        }
      }
    } catch (RQException e) {
      MessageManager mm = EngineMessage.get();
      e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
      throw e;
    }
  }

  /**
   * Accepts String results only for the target window of the hyperlink.
   */
  private void applyHyperlinkWindow(PageCell pageCell) {
    if (linkWindowExpression != null) {
      Object result = linkWindowExpression.calculate(getContext());
      if (result instanceof String) {
        pageCell.setHyperlinkWindow((String) result);
      } else {
        if (result != null) {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
                                              mm.getMessage("cell.linkWindow"),
                                              mm.getMessage("type.string")));
        }
      }
    }
  }

  /**
   * Number results are narrowed with intValue. Null, or no expression, returns the stored
   * foreground colour.
   */
  int calcForeColor() {
    try {
      if (foreColorExpression == null) {
        return getForeColor();
      }
  
      Object result = foreColorExpression.calculate(getContext());
      if (result instanceof Number) {
        return ((Number) result).intValue();
      } else {
        if (result == null) {
          return getForeColor();
        } else {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
              mm.getMessage("cell.foreColor"),
              mm.getMessage("type.int")));
        }
      }
    } catch (RQException e) {
      MessageManager mm = EngineMessage.get();
      e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
      throw e;
    }
  }

  /**
   * Accepts String results only; null leaves the page cell's variable name as constructed.
   */
  private void applyVarName(PageCell pageCell) {
    if (varNameExpression != null) {
      Object result = varNameExpression.calculate(getContext());
      if (result instanceof String) {
        pageCell.setVarName((String) result);
      } else {
        if (result != null) {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
                                              mm.getMessage("cell.varName"),
                                              mm.getMessage("type.string")));
        }
      }
    }
  }

  /**
   * 取绑定的数据字段名
   * @return 绑定的数据字段名
   */
  String getFieldName() {
    return fieldName;
  }

  /**
   * Accepts String results only. A null result keeps the format the page cell already has.
   */
  private void applyFormat(PageCell pageCell) {
    if (formatExpression != null) {
      Object result = formatExpression.calculate(getContext());
      if (result instanceof String) {
        pageCell.setFormat((String) result);
      } else {
        if (result != null) {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
                                              mm.getMessage("cell.format"),
                                              mm.getMessage("type.string")));
        }
      }
    }
  }

  /**
   * A String result wins. Null, or no expression, falls back to the stored font name, and other
   * types raise the type error with the cell prefix.
   */
  String calcFontName() {
    try {
      if (fontNameExpression == null) {
        return getFontName();
      }
  
      Object result = fontNameExpression.calculate(getContext());
      if (result instanceof String) {
        return (String) result;
      } else {
        if (result == null) {
          return getFontName();
        } else {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
              mm.getMessage("cell.fontName"),
              mm.getMessage("type.string")));
        }
      }
    } catch (RQException e) {
      MessageManager mm = EngineMessage.get();
      e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
      throw e;
    }
  }

  /**
   * Accepts String results only; null leaves the page cell's HTML event text as constructed.
   */
  private void applyHtmlEvent(PageCell pageCell) {
    if (htmlEventExpression != null) {
      Object result = htmlEventExpression.calculate(getContext());
      if (result instanceof String) {
        pageCell.setHTMLEvent((String) result);
      } else {
        if (result != null) {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
              mm.getMessage("cell.htmlEvent"),
              mm.getMessage("type.string")));
        }
      }
    }
  }

  /**
   * Same shortValue narrowing as applyFontSize. Null, or no expression, returns the stored font
   * size.
   */
  short calcFontSize() {
    try {
      if (fontSizeExpression == null) {
        return getFontSize();
      }
  
      Object result = fontSizeExpression.calculate(getContext());
      if (result instanceof Number) {
        return ((Number) result).shortValue();
      } else {
        if (result == null) {
          return getFontSize();
        } else {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
              mm.getMessage("cell.fontSize"),
              mm.getMessage("type.int")));
        }
      }
    } catch (RQException e) {
      MessageManager mm = EngineMessage.get();
      e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
      throw e;
    }
  }

  /**
   * 取合并格的主格
   * @return NormalCell 主格单元格
   */
  NormalCell getMainCell() {
    return mainCell;
  }

  /**
   * Width adjustment applies only in adjust mode 1, without text wrapping, and when the cell is
   * visible statically or has a visibility expression. Because the expression is not evaluated
   * here, it counts whatever it would return.
   */
  boolean isAdjustWidth() {
    if (getAdjustSizeMode() == 1) {
      if (!isTextWrap() && (isVisible() || visibleExp != null)) {
        return true;
      }
    }

    return false;
  }

  /**
   * The default value expression's result is passed on without any type check.
   */
  private void applyDefValue(PageCell pageCell) {
    if (defValExpression != null) {
      Object value = defValExpression.calculate(getContext());
      pageCell.setDefValue(value);
    }
  }

  /**
   * Height adjustment needs adjust mode 1, cell type 1 or text wrap, and the same visibility
   * condition as isAdjustWidth. A cell merged over several rows qualifies only when all those rows
   * share the level of its first row: rows 5..7 with levels 2, 2, 3 return false.
   */
  boolean isAdjustHeight() {
    if (getAdjustSizeMode() == 1) {
      if ((getType() == 1 || isTextWrap())
          && (isVisible() || visibleExp != null)) {
        int row;
        if ((row = getRowMergedCount()) > 1) {
          int srow = getRow();
          int level = cs.getRowLevel(srow);
          for (int i = 1; i < row; i++) {
            if (cs.getRowLevel(srow + i) != level) {
              return false;
            }
          }
        }

        return true;
      }
    }

    return false;
  }

  /**
   * Writes the page cell's editable flag only when it has to be derived. That happens either from
   * a Boolean expression result, or from field binding when the stored value is -1. A stored 0 or
   * 1 with no usable expression result leaves the page cell as constructed. A null result falls
   * back to the same binding rule as having no expression.
   */
  private void applyEditable(PageCell pageCell) {
    if (editableExpression == null) {
      byte bEditable = getEditable(); //未设定时，是否绑定字段决定了可编辑属性的值。
      if (bEditable == -1) {
        if (isFieldBound()) {
          pageCell.setEditable((byte) 1);
        } else {
          pageCell.setEditable((byte) 0);
        }
      }
    } else {
      Object result = editableExpression.calculate(getContext());
      if (result instanceof Boolean) {
        if (((Boolean) result).booleanValue()) {
          pageCell.setEditable((byte) 1);
        } else {
          pageCell.setEditable((byte) 0);
        }
      } else {
        if (result != null) {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
                                              mm.getMessage("cell.editable"),
                                              mm.getMessage("type.bool")));
        }

        byte eb = getEditable(); //未设定时，是否绑定字段决定了可编辑属性的值。
        if (eb == -1) {
          if (isFieldBound()) {
            pageCell.setEditable((byte) 1);
          } else {
            pageCell.setEditable((byte) 0);
          }
        }
      }
    }
  }

  /**
   * Every evaluation goes through the owning DataList's current context, which may be null before
   * one has been set.
   */
  private Context getContext() {
    return ((DataList) cs).getContext();
  }

  /**
   * Mirrors applyEditable for the focusable flag. A Boolean result sets 1 or 0, while a null
   * result or no expression derives the flag from field binding only when the stored value is -1.
   */
  private void applyFocusable(PageCell pageCell) {
    if (focusableExpression == null) {
      byte bFocusable = getFocusable(); //未设定时，是否绑定字段决定了可焦点属性的值。
      if (bFocusable == -1) {
        if (isFieldBound()) {
          pageCell.setFocusable((byte) 1);
        } else {
          pageCell.setFocusable((byte) 0);
        }
      }
    } else {
      Object result = focusableExpression.calculate(getContext());
      if (result instanceof Boolean) {
        if (((Boolean) result).booleanValue()) {
          pageCell.setFocusable((byte) 1);
        } else {
          pageCell.setFocusable((byte) 0);
        }
      } else {
        if (result != null) {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
                                              mm.getMessage("cell.focusable"),
                                              mm.getMessage("type.bool")));
        }

        byte bFocusable = getFocusable(); //未设定时，是否绑定字段决定了可焦点属性的值。
        if (bFocusable == -1) {
          if (isFieldBound()) {
            pageCell.setFocusable((byte) 1);
          } else {
            pageCell.setFocusable((byte) 0);
          }
        }
      }
    }
  }

  /**
   * The setters use this to decide whether to compile immediately. Without a context they only
   * store the text, leaving compilation to initExpressions.
   */
  private boolean hasContext() {
    if (((DataList) cs).getContext() == null) {
      return false;
    }

    return true;
  }

  /**
   * Any Number result is stored as a float indent; other non-null types raise the type error.
   */
  private void applyIndent(PageCell pageCell) {
    if (indentExpression != null) {
      Object result = indentExpression.calculate(getContext());
      if (result instanceof Number) {
        pageCell.setIndent(((Number) result).floatValue());
      } else {
        if (result != null) {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
              mm.getMessage("cell.indent"),
              mm.getMessage("type.float")));
        }
      }
    }
  }

  /**
   * Builds the render-time snapshot by running each apply step on one new PageCell. The first
   * RQException stops the sequence, gets the cell id prefix once here and propagates, so no
   * partially filled page cell is returned.
   */
  PageCell toPageCell() {
    PageCell pageCell = new PageCell(this);
    try {
      applyVisible(pageCell);
      applyEditable(pageCell);
      applyFocusable(pageCell);
      applyValue(pageCell);
      applyFormat(pageCell);
      applyDefValue(pageCell);
      applyIndent(pageCell);

      applyBold(pageCell);
      applyItalic(pageCell);
      applyUnderline(pageCell);
      applyForeColor(pageCell);
      applyBackColor(pageCell);
      applyFontName(pageCell);
      applyFontSize(pageCell);
      applyNotes(pageCell);
      applyTip(pageCell);
      applyHyperlink(pageCell);
      applyHyperlinkWindow(pageCell);
      applyVarName(pageCell);
      applyHtmlEvent(pageCell);
    } catch (RQException e) {
      MessageManager mm = EngineMessage.get();
      e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
      throw e;
    }
    return pageCell;
  }

  /**
   * A Boolean result overrides the page cell's visibility; null leaves it as constructed.
   */
  private void applyVisible(PageCell pageCell) {
    if (visibleExpression != null) {
      Object result = visibleExpression.calculate(getContext());
      if (result instanceof Boolean) {
        pageCell.setVisible(((Boolean) result).booleanValue());
      } else {
        if (result != null) {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
              mm.getMessage("cell.visible"),
              mm.getMessage("type.bool")));
        }
      }
    }
  }

  /**
   * Returns the stored value when no value expression is compiled. Unlike getValue(true), it
   * evaluates without switching the data list's current cell.
   */
  Object calcValue() {
    if (valueExpression == null) {
      return getValue();
    } else {
      try {
        return valueExpression.calculate(getContext());
      } catch (RQException e) {
        MessageManager mm = EngineMessage.get();
        e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
        throw e;
      }
    }
  }

  /**
   * A Boolean result overrides the page cell's bold flag; other non-null types raise the type
   * error.
   */
  private void applyBold(PageCell pageCell) {
    if (boldExpression != null) {
      Object result = boldExpression.calculate(getContext());
      if (result instanceof Boolean) {
        pageCell.setBold(((Boolean) result).booleanValue());
      } else {
        if (result != null) {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
              mm.getMessage("cell.bold"),
              mm.getMessage("type.bool")));
        }
      }
    }
  }

  /**
   * A String result wins. Null, or no expression, falls back to the stored format string, which
   * may itself be null; getFormattedValue relies on that null.
   */
  String calcFormat() {
    try {
      if (formatExpression == null) {
        return getFormat();
      }
  
      Object result = formatExpression.calculate(getContext());
      if (result instanceof String) {
        return (String) result;
      } else {
        if (result == null) {
          return getFormat();
        } else {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
              mm.getMessage("cell.format"),
              mm.getMessage("type.string")));
        }
      }
    } catch (RQException e) {
      MessageManager mm = EngineMessage.get();
      e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
      throw e;
    }
  }

  /**
   * A Boolean result overrides the page cell's italic flag; other non-null types raise the type
   * error.
   */
  private void applyItalic(PageCell pageCell) {
    if (italicExpression != null) {
      Object result = italicExpression.calculate(getContext());
      if (result instanceof Boolean) {
        pageCell.setItalic(((Boolean) result).booleanValue());
      } else {
        if (result != null) {
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError",
              mm.getMessage("cell.italic"),
              mm.getMessage("type.bool")));
        }
      }
    }
  }

  /**
   * The clone goes through the copy constructor, so its compiled expressions, mainCell and
   * fieldName are null until it is initialised.
   */
  public Object deepClone() {
    return new NormalCell(this);
  }

  public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
    throw new RQException("IRecord inteface is unimplemented!");
  }

  public String getBackColorExp() {
    return backColorExp;
  }

  public String getBoldExp() {
    return boldExp;
  }

  public String getDefValExp() {
    return defValExp;
  }

  public String getEditableExp() {
    return editableExp;
  }

  public String getExpString() {
    return expString;
  }

  /**
   * 取表达式
   * @return Expression 表达式
   */
  public Expression getExpression() {
    return valueExpression;
  }

  /**
   * 取是否绑定字段的设定值
   * @return byte 1：“是”，-1：“未确定”
   */
  public byte getFieldCell() {
    return fieldCell;
  }

  public String getFocusableExp() {
    return focusableExp;
  }

  public String getFontNameExp() {
    return fontNameExp;
  }
  

  public String getFontSizeExp() {
    return fontSizeExp;
  }

  public String getForeColorExp() {
    return foreColorExp;
  }

  public String getFormatExp() {
    return formatExp;
  }

  /**
   * 取HTML事件响应表达式
   * @return String HTML事件表达式
   */
  public String getHtmlEventExp() {
    return htmlEventExp;
  }

  public String getIndentExp() {
    return indentExp;
  }

  public String getItalicExp() {
    return italicExp;
  }

  /**
   * 取超级链接表达式
   * @return String 超级链接表达式
   */
  public String getLinkExp() {
    return linkExp;
  }

  /**
   * 取是否在窗口中打开表达式
   * @return String 是否在窗口中打开超级链接
   */
  public String getLinkWindowExp() {
    return linkWindowExp;
  }

  public String getNotesExp() {
    return notesExp;
  }

  public String getTipExp() {
    return tipExp;
  }

  public String getUnderlineExp() {
    return underlineExp;
  }

  /**
   * 取检查数据有效性表达式
   * @return String 检查数据有效性表达式
   */
  public String getValidityExp() {
    return validityExp;
  }

  /**
   * 取单元格的值
   * @param calc boolean true：计算表达式的值，false：为取当前保存的值
   * @return Object
   */
  public Object getValue(boolean calc) {
    if (calc) {
      if (valueExpression == null) {
        return getValue();
      } else {
        // Remembers the previous current cell so that the finally block can restore it, even when
        // evaluation throws. Without that, later evaluations would resolve against this cell.
        INormalCell currentCell = cs.getCurrent();
        ((DataList) cs).setCurrent(this);
        try {
          return valueExpression.calculate(getContext());
        } catch (RQException re) {
          MessageManager mm = EngineMessage.get();
          re.setMessage(mm.getMessage("error.cell", getCellId()) +
                        ":" + re.getMessage());
          throw re;
        } finally {
          ((DataList) cs).setCurrent(currentCell);
        }
      }
    } else {
      return getValue();
    }
  }

  public String getVarNameExp() {
    return varNameExp;
  }

  public String getVisibleExp() {
    return visibleExp;
  }

  /**
   * Must read in exactly the order writeExternal writes. First comes the base cell data, then a
   * marker byte that is read and discarded, then the field-bound flag and the 21 expression
   * strings. Transient compiled state is not restored here.
   */
  public void readExternal(ObjectInput oi) throws IOException,
          ClassNotFoundException {
    super.readExternal(oi);
    oi.readByte();
    fieldCell = oi.readByte();
    expString = (String) oi.readObject();
    formatExp = (String) oi.readObject();
    defValExp = (String) oi.readObject();
    validityExp = (String) oi.readObject();
    editableExp = (String) oi.readObject();
    focusableExp = (String) oi.readObject();
    indentExp = (String) oi.readObject();
    visibleExp = (String) oi.readObject();
    boldExp = (String) oi.readObject();
    italicExp = (String) oi.readObject();
    underlineExp = (String) oi.readObject();
    foreColorExp = (String) oi.readObject();
    backColorExp = (String) oi.readObject();
    fontNameExp = (String) oi.readObject();
    fontSizeExp = (String) oi.readObject();
    notesExp = (String) oi.readObject();
    tipExp = (String) oi.readObject();
    linkExp = (String) oi.readObject();
    linkWindowExp = (String) oi.readObject();
    varNameExp = (String) oi.readObject();

    htmlEventExp = (String) oi.readObject();
  }

  public byte[] serialize() throws IOException {
    throw new RQException("IRecord inteface is unimplemented!");
  }

  /**
   * Copies base cell state and, only when the source is a NormalCell, the flag and all expression
   * strings. Compiled expressions on this cell are not touched, so initExpressions is needed for
   * them to reflect the copied text.
   */
  public void set(BaseCell baseCell) {
    super.set(baseCell);
    if (baseCell instanceof NormalCell) {
      NormalCell normalCell = (NormalCell) baseCell;
      fieldCell = normalCell.fieldCell;
      expString = normalCell.expString;
      formatExp = normalCell.formatExp;
      defValExp = normalCell.defValExp;
      validityExp = normalCell.validityExp;
      editableExp = normalCell.editableExp;
      focusableExp = normalCell.focusableExp;
      indentExp = normalCell.indentExp;
      visibleExp = normalCell.visibleExp;
      boldExp = normalCell.boldExp;
      italicExp = normalCell.italicExp;
      underlineExp = normalCell.underlineExp;
      foreColorExp = normalCell.foreColorExp;
      backColorExp = normalCell.backColorExp;
      fontNameExp = normalCell.fontNameExp;
      fontSizeExp = normalCell.fontSizeExp;
      notesExp = normalCell.notesExp;
      tipExp = normalCell.tipExp;
      linkExp = normalCell.linkExp;
      linkWindowExp = normalCell.linkWindowExp;
      varNameExp = normalCell.varNameExp;
      htmlEventExp = normalCell.htmlEventExp;
    }
  }

  /**
   * The expression setters all work the same way. The text is trimmed, and null or whitespace-only
   * input is stored as null, so "  " becomes null and " 1 " becomes "1". The compiled form is then
   * rebuilt or cleared only when a context exists.
   */
  public void setBackColorExp(String backColorExp) {
    if (backColorExp == null) {
      this.backColorExp = null;
    } else {
      backColorExp = backColorExp.trim();
      if (backColorExp.length() == 0) {
        this.backColorExp = null;
      } else {
        this.backColorExp = backColorExp;
      }
    }
    if (hasContext()) {
      if (this.backColorExp == null) {
        backColorExpression = null;
      } else {
        backColorExpression = new Expression(cs, getContext(), this.backColorExp);
      }
    }
  }

  /**
   * Same trim-and-recompile rule for the bold expression; clearing it makes calcBold fall back to
   * the stored flag.
   */
  public void setBoldExp(String boldExp) {
    if (boldExp == null) {
      this.boldExp = null;
    } else {
      boldExp = boldExp.trim();
      if (boldExp.length() == 0) {
        this.boldExp = null;
      } else {
        this.boldExp = boldExp;
      }
    }
    if (hasContext()) {
      if (this.boldExp == null) {
        boldExpression = null;
      } else {
        boldExpression = new Expression(cs, getContext(), this.boldExp);
      }
    }
  }

  /**
   * Same trim-and-recompile rule. A null result clears the compiled default value expression, and
   * applyDefValue then does nothing.
   */
  public void setDefValExp(String defValExp) {
    if (defValExp == null) {
      this.defValExp = null;
    } else {
      defValExp = defValExp.trim();
      if (defValExp.length() == 0) {
        this.defValExp = null;
      } else {
        this.defValExp = defValExp;
      }
    }
    if (hasContext()) {
      if (this.defValExp == null) {
        defValExpression = null;
      } else {
        defValExpression = new Expression(cs, getContext(), this.defValExp);
      }
    }
  }

  /**
   * Strings are parsed through Variant.parse only when a context exists. Without one they are
   * stored raw, and initExpressions parses them later.
   */
  public void setDefValue(Object defValue) {
    if (hasContext() && (defValue instanceof String)) {
      defValue = Variant.parse((String) defValue);
      super.setDefValue(defValue);
    } else {
      super.setDefValue(defValue);
    }
  }

  /**
   * Same trim-and-recompile rule. Clearing it makes calcEditable and applyEditable use the stored
   * byte and field binding.
   */
  public void setEditableExp(String editableExp) {
    if (editableExp == null) {
      this.editableExp = null;
    } else {
      editableExp = editableExp.trim();
      if (editableExp.length() == 0) {
        this.editableExp = null;
      } else {
        this.editableExp = editableExp;
      }
    }
    if (hasContext()) {
      if (this.editableExp == null) {
        editableExpression = null;
      } else {
        editableExpression = new Expression(cs, getContext(), this.editableExp);
      }
    }
  }

  /**
   * Trims and normalises like the other setters. With a context it also rebuilds the data list's
   * name map before recompiling, using the same "~." prefix rule for bound cells as
   * initExpressions.
   */
  public void setExpString(String expString) {
    if (expString == null) {
      this.expString = null;
    } else {
      expString = expString.trim();
      if (expString.length() == 0) {
        this.expString = null;
      } else {
        this.expString = expString;
      }
    }
    if (hasContext()) {
      ((DataList) cs).buildNameMap();
      if (isFieldBound()) {
        if (this.expString == null) {
          valueExpression = null;
        } else {
          if (this.expString.indexOf('~') == -1) { //没有引用符~时。
            valueExpression = new Expression(cs, getContext(),
                                             "~." + this.expString);
          } else {
            valueExpression = new Expression(cs, getContext(), this.expString);
          }
        }
      } else {
        if (this.expString == null) {
          valueExpression = null;
        } else {
          valueExpression = new Expression(cs, getContext(), this.expString);
        }
      }
    }
  }

  /**
   * Recompiles only when a context exists, the flag actually changes and there is expression text.
   * In that case fieldName is reset so that initFieldName must resolve it again. For example,
   * switching -1 to 1 with expString "amount" compiles "~.amount". In every other case only the
   * flag is stored.
   */
  public void setFieldCell(byte fieldCell) {
    if (hasContext() && this.fieldCell != fieldCell && expString != null) {
      this.fieldCell = fieldCell;
      fieldName = null;
      ((DataList) cs).buildNameMap();
      if (isFieldBound()) {
        if (expString.indexOf('~') == -1) { //没有引用符~时。
          valueExpression = new Expression(cs, getContext(),
                                           "~." + expString);
        } else {
          valueExpression = new Expression(cs, getContext(), expString);
        }
      } else {
        valueExpression = new Expression(cs, getContext(), expString);
      }
    } else {
      this.fieldCell = fieldCell;
    }
  }

  /**
   * Same trim-and-recompile rule. Clearing it makes the focusable default depend on the stored
   * byte and field binding.
   */
  public void setFocusableExp(String focusableExp) {
    if (focusableExp == null) {
      this.focusableExp = null;
    } else {
      focusableExp = focusableExp.trim();
      if (focusableExp.length() == 0) {
        this.focusableExp = null;
      } else {
        this.focusableExp = focusableExp;
      }
    }
    if (hasContext()) {
      if (this.focusableExp == null) {
        focusableExpression = null;
      } else {
        focusableExpression = new Expression(cs, getContext(), this.focusableExp);
      }
    }
  }

  /**
   * Same trim-and-recompile rule for the font name expression.
   */
  public void setFontNameExp(String fontNameExp) {
    if (fontNameExp == null) {
      this.fontNameExp = null;
    } else {
      fontNameExp = fontNameExp.trim();
      if (fontNameExp.length() == 0) {
        this.fontNameExp = null;
      } else {
        this.fontNameExp = fontNameExp;
      }
    }
    if (hasContext()) {
      if (this.fontNameExp == null) {
        fontNameExpression = null;
      } else {
        fontNameExpression = new Expression(cs, getContext(), this.fontNameExp);
      }
    }
  }

  /**
   * Same trim-and-recompile rule for the font size expression, whose results are later narrowed to
   * short.
   */
  public void setFontSizeExp(String fontSizeExp) {
    if (fontSizeExp == null) {
      this.fontSizeExp = null;
    } else {
      fontSizeExp = fontSizeExp.trim();
      if (fontSizeExp.length() == 0) {
        this.fontSizeExp = null;
      } else {
        this.fontSizeExp = fontSizeExp;
      }
    }
    if (hasContext()) {
      if (this.fontSizeExp == null) {
        fontSizeExpression = null;
      } else {
        fontSizeExpression = new Expression(cs, getContext(), this.fontSizeExp);
      }
    }
  }

  /**
   * Same trim-and-recompile rule for the foreground colour expression.
   */
  public void setForeColorExp(String foreColorExp) {
    if (foreColorExp == null) {
      this.foreColorExp = null;
    } else {
      foreColorExp = foreColorExp.trim();
      if (foreColorExp.length() == 0) {
        this.foreColorExp = null;
      } else {
        this.foreColorExp = foreColorExp;
      }
    }
    if (hasContext()) {
      if (this.foreColorExp == null) {
        foreColorExpression = null;
      } else {
        foreColorExpression = new Expression(cs, getContext(), this.foreColorExp);
      }
    }
  }

  /**
   * Same trim-and-recompile rule. Clearing it lets getFormattedValue fall back to the stored
   * format.
   */
  public void setFormatExp(String formatExp) {
    if (formatExp == null) {
      this.formatExp = null;
    } else {
      formatExp = formatExp.trim();
      if (formatExp.length() == 0) {
        this.formatExp = null;
      } else {
        this.formatExp = formatExp;
      }
    }
    if (hasContext()) {
      if (this.formatExp == null) {
        formatExpression = null;
      } else {
        formatExpression = new Expression(cs, getContext(), this.formatExp);
      }
    }
  }

  /**
   * 设置HTML事件响应表达式
   * @param htmlEventExp String HTML事件表达式
   */
  public void setHtmlEventExp(String htmlEventExp) {
    // Same trim-and-recompile rule for the HTML event expression.
    if (htmlEventExp == null) {
      this.htmlEventExp = null;
    } else {
      htmlEventExp = htmlEventExp.trim();
      if (htmlEventExp.length() == 0) {
        this.htmlEventExp = null;
      } else {
        this.htmlEventExp = htmlEventExp;
      }
    }
    if (hasContext()) {
      if (this.htmlEventExp == null) {
        htmlEventExpression = null;
      } else {
        htmlEventExpression = new Expression(cs, getContext(), this.htmlEventExp);
      }
    }
  }

  /**
   * Same trim-and-recompile rule for the indent expression.
   */
  public void setIndentExp(String indentExp) {
    if (indentExp == null) {
      this.indentExp = null;
    } else {
      indentExp = indentExp.trim();
      if (indentExp.length() == 0) {
        this.indentExp = null;
      } else {
        this.indentExp = indentExp;
      }
    }
    if (hasContext()) {
      if (this.indentExp == null) {
        indentExpression = null;
      } else {
        indentExpression = new Expression(cs, getContext(), this.indentExp);
      }
    }
  }

  /**
   * Same trim-and-recompile rule for the italic expression.
   */
  public void setItalicExp(String italicExp) {
    if (italicExp == null) {
      this.italicExp = null;
    } else {
      italicExp = italicExp.trim();
      if (italicExp.length() == 0) {
        this.italicExp = null;
      } else {
        this.italicExp = italicExp;
      }
    }
    if (hasContext()) {
      if (this.italicExp == null) {
        italicExpression = null;
      } else {
        italicExpression = new Expression(cs, getContext(), this.italicExp);
      }
    }
  }

  /**
   * 设置超级链接表达式
   * @param linkExp String 超级链接表达式
   */
  public void setLinkExp(String linkExp) {
    // Same trim-and-recompile rule for the hyperlink expression.
    if (linkExp == null) {
      this.linkExp = null;
    } else {
      linkExp = linkExp.trim();
      if (linkExp.length() == 0) {
        this.linkExp = null;
      } else {
        this.linkExp = linkExp;
      }
    }
    if (hasContext()) {
      if (this.linkExp == null) {
        linkExpression = null;
      } else {
        linkExpression = new Expression(cs, getContext(), this.linkExp);
      }
    }
  }

  /**
   * 设置是否在窗口中打开表达式
   * @param linkWindowExp String 在窗口中打开超级链接
   */
  public void setLinkWindowExp(String linkWindowExp) {
    // Same trim-and-recompile rule for the link window expression.
    if (linkWindowExp == null) {
      this.linkWindowExp = null;
    } else {
      linkWindowExp = linkWindowExp.trim();
      if (linkWindowExp.length() == 0) {
        this.linkWindowExp = null;
      } else {
        this.linkWindowExp = linkWindowExp;
      }
    }
    if (hasContext()) {
      if (this.linkWindowExp == null) {
        linkWindowExpression = null;
      } else {
        linkWindowExpression = new Expression(cs, getContext(), this.linkWindowExp);
      }
    }
  }

  /**
   * Same trim-and-recompile rule for the notes expression.
   */
  public void setNotesExp(String notesExp) {
    if (notesExp == null) {
      this.notesExp = null;
    } else {
      notesExp = notesExp.trim();
      if (notesExp.length() == 0) {
        this.notesExp = null;
      } else {
        this.notesExp = notesExp;
      }
    }
    if (hasContext()) {
      if (this.notesExp == null) {
        notesExpression = null;
      } else {
        notesExpression = new Expression(cs, getContext(), this.notesExp);
      }
    }
  }

  /**
   * Same trim-and-recompile rule for the tip expression.
   */
  public void setTipExp(String tipExp) {
    if (tipExp == null) {
      this.tipExp = null;
    } else {
      tipExp = tipExp.trim();
      if (tipExp.length() == 0) {
        this.tipExp = null;
      } else {
        this.tipExp = tipExp;
      }
    }
    if (hasContext()) {
      if (this.tipExp == null) {
        tipExpression = null;
      } else {
        tipExpression = new Expression(cs, getContext(), this.tipExp);
      }
    }
  }

  /**
   * Same trim-and-recompile rule for the underline expression.
   */
  public void setUnderlineExp(String underlineExp) {
    if (underlineExp == null) {
      this.underlineExp = null;
    } else {
      underlineExp = underlineExp.trim();
      if (underlineExp.length() == 0) {
        this.underlineExp = null;
      } else {
        this.underlineExp = underlineExp;
      }
    }
    if (hasContext()) {
      if (this.underlineExp == null) {
        underlineExpression = null;
      } else {
        underlineExpression = new Expression(cs, getContext(), this.underlineExp);
      }
    }
  }

  /**
   * Lets BaseCell store the text first, then compiles whatever getValidity reports. Normalisation
   * is therefore left to the base class, and this only feeds validityExpression, which
   * calcValidity uses when no validityExp is set.
   */
  public void setValidity(String validity) {
    super.setValidity(validity);
    if (hasContext()) {
      validity = getValidity();
      if (validity == null) {
        validityExpression = null;
      } else {
        validityExpression = new Expression(cs, getContext(), validity);
      }
    }
  }

  /**
   * 设置检查数据有效性表达式
   * @param validityExp String 检查数据有效性表达式
   */
  public void setValidityExp(String validityExp) {
    // Same trim-and-recompile rule, feeding validityCalcExpression. When set, calcValidity uses it
    // instead of the inherited validity string.
    if (validityExp == null) {
      this.validityExp = null;
    } else {
      validityExp = validityExp.trim();
      if (validityExp.length() == 0) {
        this.validityExp = null;
      } else {
        this.validityExp = validityExp;
      }
    }
    if (hasContext()) {
      if (this.validityExp == null) {
        validityCalcExpression = null;
      } else {
        validityCalcExpression = new Expression(cs, getContext(), this.validityExp);
      }
    }
  }

  /**
   * Strings are parsed through Variant.parse only when a context exists. Otherwise the raw text is
   * kept until initExpressions parses it.
   */
  public void setValue(Object value) {
    if (hasContext() && (value instanceof String)) {
      value = Variant.parse((String) value);
      super.setValue(value);
    } else {
      super.setValue(value);
    }
  }

  /**
   * Same trim-and-recompile rule for the variable name expression.
   */
  public void setVarNameExp(String varNameExp) {
    if (varNameExp == null) {
      this.varNameExp = null;
    } else {
      varNameExp = varNameExp.trim();
      if (varNameExp.length() == 0) {
        this.varNameExp = null;
      } else {
        this.varNameExp = varNameExp;
      }
    }
    if (hasContext()) {
      if (this.varNameExp == null) {
        varNameExpression = null;
      } else {
        varNameExpression = new Expression(cs, getContext(), this.varNameExp);
      }
    }
  }

  /**
   * Same trim-and-recompile rule. Even before compilation, a non-null visibleExp makes
   * isAdjustWidth and isAdjustHeight treat the cell as possibly visible.
   */
  public void setVisibleExp(String visibleExp) {
    if (visibleExp == null) {
      this.visibleExp = null;
    } else {
      visibleExp = visibleExp.trim();
      if (visibleExp.length() == 0) {
        this.visibleExp = null;
      } else {
        this.visibleExp = visibleExp;
      }
    }
    if (hasContext()) {
      if (this.visibleExp == null) {
        visibleExpression = null;
      } else {
        visibleExpression = new Expression(cs, getContext(), this.visibleExp);
      }
    }
  }

  /**
   * Writes base cell data, a marker byte of 1, the field-bound flag and then the 21 expression
   * strings, with null written as a null object. Adding or reordering a field requires the same
   * change in readExternal.
   */
  public void writeExternal(ObjectOutput oo) throws IOException {
    super.writeExternal(oo);
    oo.writeByte(1);
    oo.writeByte(fieldCell);
    oo.writeObject(expString);
    oo.writeObject(formatExp);
    oo.writeObject(defValExp);
    oo.writeObject(validityExp);
    oo.writeObject(editableExp);
    oo.writeObject(focusableExp);
    oo.writeObject(indentExp);
    oo.writeObject(visibleExp);
    oo.writeObject(boldExp);
    oo.writeObject(italicExp);
    oo.writeObject(underlineExp);
    oo.writeObject(foreColorExp);
    oo.writeObject(backColorExp);
    oo.writeObject(fontNameExp);
    oo.writeObject(fontSizeExp);
    oo.writeObject(notesExp);
    oo.writeObject(tipExp);
    oo.writeObject(linkExp);
    oo.writeObject(linkWindowExp);
    oo.writeObject(varNameExp);

    oo.writeObject(htmlEventExp);
  }
}

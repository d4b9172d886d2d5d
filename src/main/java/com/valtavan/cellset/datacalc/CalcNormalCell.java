/*
 * Represents one computed instance of a design cell in an expanded cell set. It holds its own row,
 * a lazily computed value, status flags and optional per-instance property overrides, and passes
 * every other attribute to its source NormalCell. getValue runs calculate(), which tracks the cell
 * set's calc chain to report circular references and makes this cell current while its expression
 * is evaluated. Property getters prefer the local override and otherwise ask the source cell to
 * compute the value for this instance. Formula text is translated both ways between instance-row
 * references and source-cell references with a "[n]" instance offset, and setValue/setExpString
 * spread their change to every instance of the same source cell in the column.
 */
package com.valtavan.cellset.datacalc;

import com.valtavan.cellset.CellGraphConfig;
import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.common.ByteMap;
import com.valtavan.common.CellLocation;
import com.valtavan.common.IByteMap;
import com.valtavan.common.IRecord;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.common.Sentence;
import com.valtavan.dm.Context;
import com.valtavan.dm.KeyWord;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalcNormalCell implements INormalCell {
  private static final long serialVersionUID = 67239970L;

  /**
   * Bit set in flags once value holds a usable result; calculate() returns early while it is set
   * and reset() clears it.
   */
  private static final int FLAG_CALCULATED = 1;
  /**
   * Set by setValue/setValue1; reset() leaves an assigned value in place, and only setExpString
   * clears this bit again.
   */
  private static final int FLAG_ASSIGNED = 2; // 被赋值过
  /**
   * Keys into the properties map; each getter accepts an entry only when it has the expected type
   * (String, Number or Boolean), otherwise it falls back to the source cell.
   */
  private static final byte PROP_FORMAT = 1;
  private static final byte PROP_INDENT = 2;
  private static final byte PROP_FORE_COLOR = 3;
  private static final byte PROP_BACK_COLOR = 4;
  private static final byte PROP_FONT_NAME = 5;
  private static final byte PROP_FONT_SIZE = 6;
  private static final byte PROP_NOTES = 7;
  private static final byte PROP_TIP = 8;
  private static final byte PROP_HYPERLINK = 9;
  private static final byte PROP_VISIBLE = 10;
  private static final byte PROP_BOLD = 11;
  private static final byte PROP_ITALIC = 12;
  private static final byte PROP_UNDERLINE = 13;

  private NormalCell sourceCell; // 原始单元
  /**
   * Row in the computed sheet; it can differ from sourceCell.getRow(), which getSourceRow returns,
   * and getCellId and getEndRow are based on this one.
   */
  private int row; // 实际行号
  private Object value; // 计算值
  /**
   * Null while there are no overrides; the plain setters set it back to null once their removal
   * empties it, so every getter tests for null first.
   */
  private IByteMap properties; // 属性，可能被修改过
  private int flags; // status

  /**
   * 构建成员对象
   */
  public CalcNormalCell() {
  }

  /**
   * Shares the source cell and the value reference with the other instance, but deep-clones the
   * override map so later overrides on either copy stay separate.
   */
  public CalcNormalCell(CalcNormalCell another) {
    sourceCell = another.sourceCell;
    row = another.row;
    value = another.value;
    if (another.properties != null) {
      properties = (IByteMap) another.properties.deepClone();
    }
    flags = another.flags;
  }

  /**
   * The row starts equal to the design row until setRow moves it; value and flags start empty, so
   * the first getValue evaluates the cell.
   */
  public CalcNormalCell(NormalCell sourceCell) {
    this.sourceCell = sourceCell;
    row = sourceCell.getRow();
  }

  // 是否计算过
  private boolean isCalculated() {
    return (flags & FLAG_CALCULATED) != 0;
  }

  /**
   * A null value removes the override; the map is created lazily with room for 4 entries, and
   * unlike the plain setters this path does not reset an emptied map to null.
   */
  private void putProperty(byte type, Object value) {
    if (value == null) {
      if (properties != null) {
        properties.remove(type);
      }
    } else {
      if (properties == null) {
        properties = new ByteMap((short) 4);
        properties.add(type, value);
      } else {
        properties.put(type, value);
      }
    }
  }

  private boolean isDigit(char ch) {
    return ch >= '0' && ch <= '9';
  }

  /**
   * Returns null for coordinates outside 1..rowCount and 1..colCount, so callers copy such text
   * unchanged instead of rewriting it.
   */
  private CalcNormalCell locateCell(int row, int col) {
    CalcCellSet cs = getCalcCellSet();
    return row > cs.getRowCount() || col > cs.getColCount() || row < 1 || col < 1 ? null : cs.getCalcCell(row, col);
  }

  /**
   * Builds the "[n]" suffix for a referenced instance: cs.getCell gives the instance of the same
   * source cell that this cell resolves to, and n counts instances of that source row separating
   * the two. Example: referenced row 5, resolved row 9, row 7 also from the same source row: loop
   * over rows 6..8 finds row 7, so offset is -1-1 = -2 and the result is "[-2]". Equal rows give
   * "[0]".
   */
  private String rowOffsetSuffix(CalcNormalCell currentCell, String str, int endIndex) {
    // An offset, brace or '#' already written after the reference is kept as is, so no second
    // suffix is added.
    if (isFollowedByBracket(str, endIndex))
      return "";

    int currentRow = currentCell.getSourceRow();
    CalcCellSet cs = getCalcCellSet();
    CalcNormalCell cell = cs.getCell(currentCell.getSourceCell(), this);
    int oRow = currentCell.getRow();
    int newRow = cell.getRow();
    int offset = 0;
    if (newRow > oRow) {
      offset = -1;
      for (int i = oRow + 1; i < newRow; ++i) {
        CalcRowCell rowCell = cs.getCalcRowCell(i);
        if (rowCell.getSourceRow() == currentRow) {
          --offset;
        }
      }
    } else if (newRow < oRow) {
      offset = 1;
      for (int i = newRow + 1; i < oRow; ++i) {
        CalcRowCell rowCell = cs.getCalcRowCell(i);
        if (rowCell.getSourceRow() == currentRow) {
          ++offset;
        }
      }
    }
    return new StringBuffer("[").append(offset).append("]").toString();
  }

  /**
   * A null location yields null rather than reaching the coordinate lookup.
   */
  private CalcNormalCell locateCell(CellLocation cl) {
    return cl == null ? null : locateCell(cl.getRow(), cl.getCol());
  }

  /**
   * Lets getExpString pass null instead of an empty string to calcExpToDispExp, which then returns
   * null.
   */
  private String nullIfEmpty(String str) {
    return str == null || str.length() == 0 ? null : str;
  }

  /**
   * Skips whitespace backwards; true only when the nearest non-space character is '.', so a member
   * name such as "x . B2" is not read as a cell reference. Reaching the start returns false.
   */
  private boolean isPrecededByDot(String str, int startIndex) {
    for (int i = startIndex - 1; i >= 0; --i) {
      char ch = str.charAt(i);
      if (ch == '.')
        return true;
      else if (Character.isWhitespace(ch)) {
        continue;
      } else {
        return false;
      }
    }

    return false;
  }

  private void setCalculated(boolean b) {
    if (b)
      flags |= FLAG_CALCULATED;
    else
      flags &= ~FLAG_CALCULATED;
  }

  // 是否被赋值过
  private boolean isAssigned() {
    return (flags & FLAG_ASSIGNED) != 0;
  }

  private boolean isUpperLetter(char ch) {
    return ch >= 'A' && ch <= 'Z';
  }

  /**
   * Skips whitespace forwards; true when the next non-space character is '[', '{' or '#'. Reaching
   * the end returns false.
   */
  private boolean isFollowedByBracket(String str, int startIndex) {
    int len = str.length();
    for (int i = startIndex; i < len; ++i) {
      char ch = str.charAt(i);
      if (ch == '[' || ch == '{' || ch == '#') {
        return true;
      } else if (Character.isWhitespace(ch)) {
        continue;
      } else {
        return false;
      }
    }

    return false;
  }

  private void setAssigned(boolean b) {
    if (b)
      flags |= FLAG_ASSIGNED;
    else
      flags &= ~FLAG_ASSIGNED;
  }

  /**
   * Once calculated, returns at once; a cell without an expression just takes the source cell's
   * value.
   */
  public void calculate() {
    if (isCalculated())
      return;
    Expression exp = getExpression();
    if (exp == null) {
      value = sourceCell.getValue();
    } else {
      CalcCellSet csSet = getCalcCellSet();
      LinkedList chain = csSet.getCalcChain(); // 计算过程中正在计算或者待计算的单元格
      // The chain holds cells currently being evaluated; meeting this cell again means a cycle,
      // reported as the chain joined by "--" plus this id, e.g. "A1--B2--A1".
      if (chain.contains(this)) {
        String str = "";
        for (Iterator it = chain.iterator(); it.hasNext();) {
          INormalCell cell = (INormalCell) it.next();
          str = new StringBuffer(str).append(cell.getCellId()).append("--").toString();
        }
        str += getCellId();
        
        MessageManager mm = EngineMessage.get();
        String error = mm.getMessage("cellset.cell") + str + mm.getMessage("cellset.circleRef");
        throw new RQException(error);
      }

      // The previous current cell is saved so nested evaluations triggered by the expression can
      // each set and restore their own.
      Context ctx = csSet.getContext();
      INormalCell oldCell = csSet.getCurrent();
      try {
        chain.addLast(this); // 把当前单元格加入计算链条
        csSet.setCurrentCell(this);
        value = exp.calculate(ctx);
      } catch (RQException e) {
        MessageManager mm = EngineMessage.get();
        e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
        throw e;
      } finally {
        // Runs on success and failure alike, keeping the chain and current cell balanced for the
        // outer evaluation.
        chain.removeLast();
        csSet.setCurrentCell((CalcNormalCell) oldCell);
      }
    }

    // Reached only when evaluation succeeded, so a failing cell is evaluated again on the next
    // getValue.
    setCalculated(true);
  }

  /**
   * Evaluates any expression with this cell as current, without the calc chain, caching or flags;
   * the previous current cell is restored even if evaluation throws. A null expression gives null.
   */
  public Object calculate(Expression exp) {
    if (exp == null)
      return null;

    CalcCellSet csSet = getCalcCellSet();
    Context ctx = csSet.getContext();
    Object result = null;
    INormalCell oldCell = csSet.getCurrent();
    try {
      csSet.setCurrentCell(this);
      result = exp.calculate(ctx);
    } finally {
      csSet.setCurrentCell((CalcNormalCell) oldCell);
    }

    return result;
  }

  // 克隆自身，克隆的对象
  public Object deepClone() {
    return new CalcNormalCell(this);
  }

  // 把显示公式转换为计算公式，不转换不带“A9”的公式
  public String dispExpToCalcExp(String dispExp) {
    if (dispExp == null || dispExp.length() == 0) {
      return null;
    }

    StringBuffer sb = null;
    int curPos = 0, endPos;
    int len = dispExp.length();
    while (curPos < len) {
      char c = dispExp.charAt(curPos);
      if (c == '\'' || c == '"') { // ''中的内容不解析
        // An unclosed quotation copies the rest of the text and ends the scan.
        endPos = Sentence.scanQuotation(dispExp, curPos);
        if (endPos >= 0) {
          endPos++;
          if (sb != null) {
            sb.append(dispExp.substring(curPos, endPos));
          }

          curPos = endPos;
        } else {
          if (sb != null) {
            sb.append(dispExp.substring(curPos));
          }

          break;
        }
      } else if (KeyWord.isSymbol(c) || c == '#') { // 前一项结束，除[，{外
        if (sb != null) {
          sb.append(c);
        }

        curPos++;
      } else {
        // 把字母开头的单词拿出来
        endPos = KeyWord.scanId(dispExp, curPos + 1);
        // Tokens shorter than 2 characters, starting with neither an upper-case letter nor '$', or
        // preceded by a dot are copied unchanged, e.g. "a1" or "r.B2".
        if (endPos - curPos < 2 || !isUpperLetter(c) && c != '$' || isPrecededByDot(dispExp, curPos)) {
          if (sb != null) {
            sb.append(dispExp.substring(curPos, endPos));
          }

          curPos = endPos;
          continue;
        }

        int dpos = -1; // $得位置，相对位置
        int pos = -1; // 可能是行标识的位置，连续的
        // Finds the first '$' or digit after the leading letters: dpos marks a row anchor '$' and
        // pos the start of the row digits. Any other character leaves pos at -1. Examples: "AB12"
        // sets pos at '1'; "A$9" sets dpos at '$' and pos at '9'.
        for (int i = curPos + 1; i < endPos; ++i) {
          char cw = dispExp.charAt(i);
          if (cw == '$') {
            dpos = i;
            pos = i + 1;
            break;
          } else if (isDigit(cw)) {
            pos = i;
            break;
          } else if (isUpperLetter(cw)) {
            // 可能是A1格式，或者宏名等，继续
          } else {
            break;
          }
        }

        if (pos == -1) { // 不是合法的地址C3,$A9...，也可能是#3...类型
          if (sb != null) {
            sb.append(dispExp.substring(curPos, endPos));
          }

          curPos = endPos;
          continue;
        }

        // 以$开头的一定当做地址解析
        if (c == '$') {
          // Form "$A9": the text after '$' is parsed, and a found instance is written as '$' plus
          // its source cell id plus the offset suffix.
          if (dpos == -1) { // $A9
            String scId = dispExp.substring(curPos + 1, endPos);
            CellLocation cl = CellLocation.parse(scId);

            CalcNormalCell sc = locateCell(cl); // 查找单元格
            if (sc != null) {
              if (sb == null) {
                sb = new StringBuffer(64);
                sb.append(dispExp.substring(0, curPos));
              }

              sb.append('$').append(sc.getSourceCell().getCellId()).append(rowOffsetSuffix(sc, dispExp, endPos));
            } else {
              if (sb != null) {
                sb.append(dispExp.substring(curPos, endPos));
              }
            }
          } else { // $A$9
            // Form "$A$9": the column lies between the two '$' and the row follows the second;
            // both anchors are kept around the source column and row.
            String scIdCol = dispExp.substring(curPos + 1, dpos);
            int colIndex = CellLocation.parseCol(scIdCol);

            String scIdRow = dispExp.substring(pos, endPos);
            int row = CellLocation.parseRow(scIdRow);

            CalcNormalCell sc = locateCell(row, colIndex); // 查找单元格
            if (sc != null) {
              if (sb == null) {
                sb = new StringBuffer(64);
                sb.append(dispExp.substring(0, curPos));
              }

              NormalCell cell = sc.getSourceCell();
              sb.append('$');
              sb.append(CellLocation.toCol(cell.getCol()));
              sb.append('$');
              sb.append(CellLocation.toRow(cell.getRow()));
              sb.append(rowOffsetSuffix(sc, dispExp, endPos));
            } else {
              if (sb != null) {
                sb.append(dispExp.substring(curPos, endPos));
              }
            }
          }
        } else {
          // Form "A9": e.g. an instance at B7 whose source cell is B3 becomes "B3" followed by the
          // suffix from rowOffsetSuffix.
          if (dpos == -1) { // A9
            String scId = dispExp.substring(curPos, endPos);
            CellLocation cl = CellLocation.parse(scId);

            CalcNormalCell sc = locateCell(cl); // 查找单元格
            if (sc != null) {
              if (sb == null) {
                sb = new StringBuffer(64);
                sb.append(dispExp.substring(0, curPos));
              }

              sb.append(sc.getSourceCell().getCellId()).append(rowOffsetSuffix(sc, dispExp, endPos));
            } else {
              if (sb != null) {
                sb.append(dispExp.substring(curPos, endPos));
              }
            }
          } else { // A$9
            // Form "A$9": only the row anchor is kept, around the source cell's column and row.
            String scIdCol = dispExp.substring(curPos, dpos);
            int colIndex = CellLocation.parseCol(scIdCol);

            String scIdRow = dispExp.substring(pos, endPos);
            int row = CellLocation.parseRow(scIdRow);

            CalcNormalCell sc = locateCell(row, colIndex); // 查找单元格
            if (sc != null) {
              if (sb == null) {
                sb = new StringBuffer(64);
                sb.append(dispExp.substring(0, curPos));
              }

              NormalCell cell = sc.getSourceCell();
              sb.append(CellLocation.toCol(cell.getCol()));
              sb.append('$');
              sb.append(CellLocation.toRow(cell.getRow()));
              sb.append(rowOffsetSuffix(sc, dispExp, endPos));
            } else {
              if (sb != null) {
                sb.append(dispExp.substring(curPos, endPos));
              }
            }
          }
        }

        // Advances past the token whether or not it was rewritten.
        curPos = endPos;
      }
    }

    return sb == null ? dispExp : sb.toString();
  }

  /**
   * Groups 1 and 3 keep any column and row '$' anchors so the rewritten reference keeps them.
   */
  private static final Pattern REF = Pattern.compile("(\\$?)([A-Z]+)(\\$?)([0-9]+)");
  /**
   * An offset of at most 9 digits, optionally negative, inside brackets with optional spaces, so
   * Integer.parseInt cannot overflow.
   */
  private static final Pattern OFFSET = Pattern.compile("\\s*\\[\\s*(-?[0-9]{1,9})\\s*\\]");

  /**
   * 把计算公式转换为显示公式，是dispExpToCalcExp的逆转换：源格子及其后的[n]写成从本格算到的格子的位置，
   * 保留$；找不到的格子照原样
   */
  private String calcExpToDispExp(String exp) {
    if (exp == null) return null;
    StringBuffer sb = new StringBuffer(exp.length());
    int curPos = 0, endPos, len = exp.length();
    CalcCellSet cs = getCalcCellSet();
    DataCalc dc = cs.getDataCalc();
    // Always builds a new string; each token's end position is worked out and anything not
    // rewritten is copied by the common append at the bottom of the loop.
    while (curPos < len) {
      char c = exp.charAt(curPos);
      if (c == '\'' || c == '"') {
        endPos = Sentence.scanQuotation(exp, curPos);
        // An unclosed quotation runs to the end of the text.
        endPos = endPos < 0 ? len : endPos + 1;
      } else if (KeyWord.isSymbol(c) || c == '#') {
        endPos = curPos + 1;
      } else {
        endPos = KeyWord.scanId(exp, curPos + 1);
        Matcher m = REF.matcher(exp.substring(curPos, endPos));
        // Row is -1 for tokens that do not match the reference shape or follow a dot, and the
        // column is parsed only for a positive row, so either failure leaves the token unchanged.
        int row = m.matches() && !isPrecededByDot(exp, curPos) ? CellLocation.parseRow(m.group(4)) : -1;
        int col = row > 0 ? CellLocation.parseCol(m.group(2)) : -1;
        // Coordinates are checked against the design sheet, because calc expressions name source
        // cells; cs.getCell then yields the instance this cell resolves to.
        CalcNormalCell at = col < 1 || row > dc.getRowCount() || col > dc.getColCount() ? null :
                            cs.getCell(dc.getNormalCell(row, col), this);
        if (at != null) {
          // region plus lookingAt matches an offset only directly after the reference, whitespace
          // allowed.
          Matcher o = OFFSET.matcher(exp).region(endPos, len);
          // With no offset, or one that walks outside the sheet, moved is null: at stays put and
          // any "[n]" text is copied as ordinary tokens.
          CalcNormalCell moved = o.lookingAt() ? copyOf(at, Integer.parseInt(o.group(1))) : null;
          if (moved != null) {
            at = moved;
            endPos = o.end();
          }
          // Example: "B3[1]" where this cell resolves B3 to B7 and the next row from source row 3
          // is row 9 gives "B9"; '$' anchors are written back from groups 1 and 3.
          sb.append(m.group(1)).append(CellLocation.toCol(at.getCol())).append(m.group(3)).append(at.getRow());
          curPos = endPos;
          continue;
        }
      }
      sb.append(exp.substring(curPos, endPos));
      curPos = endPos;
    }
    return sb.toString();
  }

  // cell所在源行的第offset个实例格，如CSVariable按[n]移动；出界时为null
  private CalcNormalCell copyOf(CalcNormalCell cell, int offset) {
    CalcCellSet cs = getCalcCellSet();
    int step = offset < 0 ? -1 : 1, r = cell.getRow();
    while (offset != 0) {
      r += step;
      if (r < 1 || r > cs.getRowCount()) return null;
      if (cs.getCalcRowCell(r).getSourceRow() == cell.getSourceRow()) offset -= step;
    }
    return cs.getCell(r, cell.getCol());
  }

  /**
   * 实现IRecord接口，支持序列化
   */
  public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
    // Always throws RQException; this class's state is carried by writeExternal and readExternal
    // instead.
    throw new RQException("IRecord inteface is unimplemented!");
  }

  // 调整方式
  public byte getAdjustSizeMode() {
    return sourceCell.getAdjustSizeMode();
  }

  public int getBBColor() {
    return sourceCell.getBBColor();
  }

  public byte getBBStyle() {
    return sourceCell.getBBStyle();
  }

  public float getBBWidth() {
    return sourceCell.getBBWidth();
  }

  // 背景颜色
  public int getBackColor() {
    // Override pattern shared by the property getters: a local entry of the right type wins,
    // otherwise the source cell computes the value for this instance.
    if (properties != null) {
      Object col = properties.get(PROP_BACK_COLOR);
      if (col instanceof Number)
        return ((Number) col).intValue();
    }

    return sourceCell.calcBackColor(this);
  }

  public CalcCellSet getCalcCellSet() {
    return sourceCell.getCalcCellSet();
  }

  public CellGraphConfig getCellGraphConfig() {
    return sourceCell.getCellGraphConfig();
  }

  // 以"A3"格式返回单元id
  public String getCellId() {
    // Uses the instance row, so an instance of source B3 placed at row 7 reports "B7".
    return CellLocation.getCellId(row, getCol());
  }

  public ICellSet getCellSet() {
    return sourceCell.getCalcCellSet();
  }

  // 列号
  public int getCol() {
    return sourceCell.getCol();
  }

  public int getColMergedCount() {
    return sourceCell.getColMergedCount();
  }

  public int getDiagonalColor() {
    return sourceCell.getDiagonalColor();
  }

  public byte getDiagonalStyle() {
    return sourceCell.getDiagonalStyle();
  }

  public float getDiagonalWidth() {
    return sourceCell.getDiagonalWidth();
  }

  /**
   * Calls getValue, so reading the display text may trigger evaluation; a per-instance format
   * override is honoured through getFormat.
   */
  public String getDispValue() {
    Object v = getValue();
    String fmt;

    if ((fmt = getFormat()) == null)
      return Variant.toString(v);
    else
      return Variant.format(v, fmt);
  }

  // 单元格展现区域得最右边一个单元得列号
  public int getEndCol() {
    return sourceCell.getEndCol();
  }

  // 单元格展现区域得最底下一个单元得行号
  public int getEndRow() {
    // Example: row 7 with a merged count of 3 ends at row 9.
    int rm = getRowMergedCount();
    return rm > 1 ? row + rm - 1 : row;
  }

  // 单元格的表达式或表式式
  public String getExpString() {
    // Converts the source cell's expression to references seen from this instance; an empty source
    // expression gives null.
    return calcExpToDispExp(nullIfEmpty(sourceCell.getExpString()));
  }

  public byte getExportMode() {
    return sourceCell.getExportMode();
  }

  public Expression getExpression() {
    return sourceCell.getExpression();
  }

  public String getFontName() {
    if (properties != null) {
      Object fontName = properties.get(PROP_FONT_NAME);
      if (fontName instanceof String)
        return (String) fontName;
    }

    return sourceCell.calcFontName(this);
  }

  public short getFontSize() {
    if (properties != null) {
      Object fontSize = properties.get(PROP_FONT_SIZE);
      if (fontSize instanceof Number)
        return ((Number) fontSize).shortValue();
    }

    return sourceCell.calcFontSize(this);
  }

  // 前景颜色
  public int getForeColor() {
    if (properties != null) {
      Object col = properties.get(PROP_FORE_COLOR);
      if (col instanceof Number)
        return ((Number) col).intValue();
    }

    return sourceCell.calcForeColor(this);
  }

  // 显示的格式
  public String getFormat() {
    if (properties != null) {
      Object format = properties.get(PROP_FORMAT);
      if (format instanceof String)
        return (String) format;
    }

    return sourceCell.calcFormat(this);
  }

  public byte getHAlign() {
    return sourceCell.getHAlign();
  }

  // 单元格的链接地址
  public String getHyperlink() {
    if (properties != null) {
      Object hyperlink = properties.get(PROP_HYPERLINK);
      if (hyperlink instanceof String)
        return (String) hyperlink;
    }

    return sourceCell.calcHyperlink(this);
  }

  public float getIndent() {
    if (properties != null) {
      Object indent = properties.get(PROP_INDENT);
      if (indent instanceof Number)
        return ((Number) indent).floatValue();
    }

    return sourceCell.calcIndent(this);
  }

  public int getLBColor() {
    return sourceCell.getLBColor();
  }

  public byte getLBStyle() {
    return sourceCell.getLBStyle();
  }

  public float getLBWidth() {
    return sourceCell.getLBWidth();
  }

  public int getLimit() {
    return sourceCell.getLimit();
  }

  // 备注
  public String getNotes() {
    if (properties != null) {
      Object notes = properties.get(PROP_NOTES);
      if (notes instanceof String)
        return (String) notes;
    }

    return sourceCell.calcNotes(this);
  }

  public int getRBColor() {
    return sourceCell.getRBColor();
  }

  public byte getRBStyle() {
    return sourceCell.getRBStyle();
  }

  public float getRBWidth() {
    return sourceCell.getRBWidth();
  }

  // 行号
  public int getRow() {
    return row;
  }

  // 纵向合并的行数
  public int getRowMergedCount() {
    // The source merge ends at endSourceRow; the span is found by scanning forward from this row
    // to the first computed row from that source row. Example: source B3 merged over 2 rows ends
    // at source row 4; instance at row 7, first later row from source row 4 is row 9, so 3. No
    // such row throws RuntimeException.
    int sourceRowMergeCount = sourceCell.getRowMergedCount();
    if (sourceRowMergeCount < 2) {
      return 1;
    } else {
      int sourceRow = sourceCell.getRow();
      int endSourceRow = sourceRow + sourceRowMergeCount - 1;

      ICellSet cs = getCalcCellSet();
      int rowCount = cs.getRowCount();
      for (int i = row; i <= rowCount; ++i) {
        CalcRowCell rc = (CalcRowCell) cs.getRowCell(i);
        if (rc.getSourceRow() == endSourceRow) {
          return i - row + 1;
        }
      }
    }

    throw new RuntimeException();
  }

  // 源单元格，设计单元格
  public NormalCell getSourceCell() {
    return sourceCell;
  }

  // 源单元格的行号
  public int getSourceRow() {
    return sourceCell.getRow();
  }

  public int getTBColor() {
    return sourceCell.getTBColor();
  }

  public byte getTBStyle() {
    return sourceCell.getTBStyle();
  }

  public float getTBWidth() {
    return sourceCell.getTBWidth();
  }

  // 单元格的提示信息
  public String getTip() {
    if (properties != null) {
      Object tip = properties.get(PROP_TIP);
      if (tip instanceof String)
        return (String) tip;
    }

    return sourceCell.calcTip(this);
  }

  public byte getType() {
    return sourceCell.getType();
  }

  public Object getTypeObject() {
    return sourceCell.getTypeObject();
  }

  public byte getVAlign() {
    return sourceCell.getVAlign();
  }

  // 单元格的取值
  public Object getValue() {
    calculate();
    return value;
  }

  // 单元格的取值
  public Object getValue(boolean isCalc) {
    // false never triggers evaluation: it returns the cached value if calculated, else the source
    // cell's raw value.
    return isCalc ? getValue() :
                  isCalculated() ? value : sourceCell.getValue();
  }

  public boolean isBold() {
    if (properties != null) {
      Object isBold = properties.get(PROP_BOLD);
      if (isBold instanceof Boolean)
        return ((Boolean) isBold).booleanValue();
    }

    return sourceCell.calcBold(this);
  }

  public boolean isItalic() {
    if (properties != null) {
      Object isItalic = properties.get(PROP_ITALIC);
      if (isItalic instanceof Boolean)
        return ((Boolean) isItalic).booleanValue();
    }

    return sourceCell.calcItalic(this);
  }

  public boolean isMerged() {
    return sourceCell.isMerged();
  }

  public boolean isPassword() {
    return sourceCell.isPassword();
  }

  public boolean isSplitted() {
    return sourceCell.isSplitted();
  }

  public boolean isTextWrap() {
    return sourceCell.isTextWrap();
  }

  public boolean isUnderline() {
    if (properties != null) {
      Object isUnderline = properties.get(PROP_UNDERLINE);
      if (isUnderline instanceof Boolean)
        return ((Boolean) isUnderline).booleanValue();
    }

    return sourceCell.calcUnderline(this);
  }

  public boolean isVisible() {
    if (properties != null) {
      Object visible = properties.get(PROP_VISIBLE);
      if (visible instanceof Boolean)
        return ((Boolean) visible).booleanValue();
    }

    return sourceCell.calcVisible(this);
  }

  /**
   * Reads in exactly the order writeExternal writes, starting with the version byte.
   */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    byte version = in.readByte();
   
    sourceCell = (NormalCell) in.readObject();
    row = in.readInt();
    value = in.readObject();
    properties = (IByteMap) in.readObject();
    flags = in.readInt();
  }

  // 重设单元格的计算值
  public void reset() {
    // Keeps values set by setValue/setValue1 and acts only when the source cell reports
    // isCalculated(); after clearing, the next getValue evaluates again.
    if (!isAssigned() && sourceCell.isCalculated()) {
      value = null;
      setCalculated(false);
    }
  }

  /**
   * 实现IRecord接口，支持序列化
   */
  public byte[] serialize() throws IOException {
    throw new RQException("IRecord inteface is unimplemented!");
  }

  public void setAdjustSizeMode(byte mode) {
    sourceCell.setAdjustSizeMode(mode);
  }

  public void setBBColor(int BBColor) {
    sourceCell.setBBColor(BBColor);
  }

  public void setBBStyle(byte BBStyle) {
    sourceCell.setBBStyle(BBStyle);
  }

  public void setBBWidth(float BBWidth) {
    sourceCell.setBBWidth(BBWidth);
  }

  // 背景颜色
  public void setBackColor(int backColor) {
    // Plain-setter pattern: the change goes to the shared source cell and this instance's override
    // is dropped so the new source value shows here; an emptied map is set back to null.
    sourceCell.setBackColor(backColor);
    if (properties != null) {
      properties.remove(PROP_BACK_COLOR);
      if (properties.size() == 0)
        properties = null;
    }
  }

  // 直接设置值，不同步到格子内
  public void setBackColor1(int backColor) {
    putProperty(PROP_BACK_COLOR, new Integer(backColor));
  }

  // 字体加粗
  public void setBold(boolean bold) {
    sourceCell.setBold(bold);
    if (properties != null) {
      properties.remove(PROP_BOLD);
      if (properties.size() == 0)
        properties = null;
    }
  }

  // 字体加粗
  public void setBold1(boolean bold) {
    putProperty(PROP_BOLD, Boolean.valueOf(bold));
  }

  public void setCellGraphConfig(CellGraphConfig graph) {
    sourceCell.setCellGraphConfig(graph);
  }

  /**
   * The argument must be a CalcCellSet, or the cast throws ClassCastException.
   */
  public void setCellSet(ICellSet set) {
    sourceCell.setCalcCellSet((CalcCellSet) set);
  }

  public void setCol(int col) {
    sourceCell.setCol(col);
  }

  // 水平方向合并的单元格个数
  public void setColMergedCount(int count) {
    sourceCell.setColMergedCount(count);
  }

  public void setDiagonalColor(int diagonalColor) {
    sourceCell.setDiagonalColor(diagonalColor);
  }

  public void setDiagonalStyle(byte diagonalStyle) {
    sourceCell.setDiagonalStyle(diagonalStyle);
  }

  public void setDiagonalWidth(float diagonalWidth) {
    sourceCell.setDiagonalWidth(diagonalWidth);
  }

  // 单元格的表达式
  public void setExpString(String expString) {
    // 显示的单元格公式转换为计算的单元格公式
    String e = dispExpToCalcExp(expString);
    
    sourceCell.setExpString(e); // 同步到源格子
    
    // 把同一个sourceCell的多行都同步掉
    NormalCell findCell = sourceCell;
    CalcCellSet csSet = findCell.getCalcCellSet();
    int col = getCol();
    int rowCount = csSet.getRowCount();
    // Every instance in this column sharing the source cell by identity is cleared, including
    // assigned ones, so each evaluates the new expression on next read.
    for (int i = 1; i <= rowCount; ++i) {
      CalcNormalCell cell = csSet.getCalcCell(i, col);
      if (cell.sourceCell == findCell) {
        cell.value = null;
        cell.setAssigned(false);
        cell.setCalculated(false);
      }
    }
  }

  public void setExportMode(byte mode) {
    sourceCell.setExportMode(mode);
  }

  public void setFontName(String fontName) {
    sourceCell.setFontName(fontName);
    if (properties != null) {
      properties.remove(PROP_FONT_NAME);
      if (properties.size() == 0)
        properties = null;
    }
  }

  public void setFontName1(String fontName) {
    // The "1" setters store an override on this instance only; passing null removes it so the
    // getter falls back to the source cell.
    putProperty(PROP_FONT_NAME, fontName);
  }

  public void setFontSize(short fontSize) {
    sourceCell.setFontSize(fontSize);
    if (properties != null) {
      properties.remove(PROP_FONT_SIZE);
      if (properties.size() == 0)
        properties = null;
    }
  }

  public void setFontSize1(short fontSize) {
    putProperty(PROP_FONT_SIZE, new Short(fontSize));
  }

  // 前景颜色
  public void setForeColor(int foreColor) {
    sourceCell.setForeColor(foreColor);
    if (properties != null) {
      properties.remove(PROP_FORE_COLOR);
      if (properties.size() == 0)
        properties = null;
    }
  }

  // 直接设置值，不同步到格子内
  public void setForeColor1(int foreColor) {
    putProperty(PROP_FORE_COLOR, new Integer(foreColor));
  }

  public void setFormat(String format) {
    sourceCell.setFormat(format);
    if (properties != null) {
      properties.remove(PROP_FORMAT);
      if (properties.size() == 0)
        properties = null;
    }
  }

  public void setFormat1(String format) {
    putProperty(PROP_FORMAT, format);
  }

  public void setHAlign(byte align) {
    sourceCell.setHAlign(align);
  }

  // 单元格的链接地址
  public void setHyperlink(String hyperlink) {
    sourceCell.setHyperlink(hyperlink);
    if (properties != null) {
      properties.remove(PROP_HYPERLINK);
      if (properties.size() == 0)
        properties = null;
    }
  }

  public void setHyperlink1(String hyperlink) {
    putProperty(PROP_HYPERLINK, hyperlink);
  }

  public void setIndent(float indent) {
    sourceCell.setIndent(indent);
    if (properties != null) {
      properties.remove(PROP_INDENT);
      if (properties.size() == 0)
        properties = null;
    }
  }

  public void setIndent1(float indent) {
    putProperty(PROP_INDENT, new Float(indent));
  }

  public void setItalic(boolean italic) {
    sourceCell.setItalic(italic);
    if (properties != null) {
      properties.remove(PROP_ITALIC);
      if (properties.size() == 0)
        properties = null;
    }
  }

  public void setItalic1(boolean italic) {
    putProperty(PROP_ITALIC, Boolean.valueOf(italic));
  }

  public void setLBColor(int LBColor) {
    sourceCell.setLBColor(LBColor);
  }

  public void setLBStyle(byte LBStyle) {
    sourceCell.setLBStyle(LBStyle);
  }

  public void setLBWidth(float LBWidth) {
    sourceCell.setLBWidth(LBWidth);
  }

  public void setLimit(int limit) {
    sourceCell.setLimit(limit);
  }

  // 备注
  public void setNotes(String notes) {
    sourceCell.setNotes(notes);
    if (properties != null) {
      properties.remove(PROP_NOTES);
      if (properties.size() == 0)
        properties = null;
    }
  }

  public void setNotes1(String notes) {
    putProperty(PROP_NOTES, notes);
  }

  public void setPassword(boolean password) {
    sourceCell.setPassword(password);
  }

  public void setRBColor(int RBColor) {
    sourceCell.setRBColor(RBColor);
  }

  public void setRBStyle(byte RBStyle) {
    sourceCell.setRBStyle(RBStyle);
  }

  public void setRBWidth(float RBWidth) {
    sourceCell.setRBWidth(RBWidth);
  }

  public void setRow(int row) {
    this.row = row;
  }

  /**
   * Counts below 1 are clamped to 1; the instance span is converted to a source span through the
   * source row of the last covered row. Example: row 7, count 3, row 9 from source row 4, source
   * cell row 3: 4-3+1 = 2. A result of 1 or less stores 1.
   */
  public void setRowMergedCount(int count) {
    if (count < 1) {
      count = 1;
    }

    CalcCellSet cs = getCalcCellSet();
    CalcRowCell endRc = cs.getRowCell(row + count - 1);
    int newSourceRowMergeCount = endRc.getSourceRow() - sourceCell.getRow() + 1;
    if (newSourceRowMergeCount > 1) {
      sourceCell.setRowMergedCount(newSourceRowMergeCount);
    } else {
      sourceCell.setRowMergedCount(1);
    }
  }

  public void setSplitted(boolean splitted) {
    sourceCell.setSplitted(splitted);
  }

  public void setTBColor(int TBColor) {
    sourceCell.setTBColor(TBColor);
  }

  public void setTBStyle(byte TBStyle) {
    sourceCell.setTBStyle(TBStyle);
  }

  public void setTBWidth(float TBWidth) {
    sourceCell.setTBWidth(TBWidth);
  }

  public void setTextWrap(boolean textWrap) {
    sourceCell.setTextWrap(textWrap);
  }

  // 单元格的提示信息
  public void setTip(String tip) {
    sourceCell.setTip(tip);
    if (properties != null) {
      properties.remove(PROP_TIP);
      if (properties.size() == 0)
        properties = null;
    }
  }

  public void setTip1(String tip) {
    putProperty(PROP_TIP, tip);
  }

  public void setType(byte type) {
    sourceCell.setType(type);
  }

  public void setTypeObject(IRecord typeObject) {
    sourceCell.setTypeObject(typeObject);
  }

  public void setUnderline(boolean underline) {
    sourceCell.setUnderline(underline);
    if (properties != null) {
      properties.remove(PROP_UNDERLINE);
      if (properties.size() == 0)
        properties = null;
    }
  }

  public void setUnderline1(boolean underline) {
    putProperty(PROP_UNDERLINE, Boolean.valueOf(underline));
  }

  public void setVAlign(byte align) {
    sourceCell.setVAlign(align);
  }

  // 单元格的取值
  public void setValue(Object value) {
    // The source cell receives the value first; the local variable below shadows the field with
    // the same reference.
    sourceCell.setValue(value); // 同步到源格子

    // 把同一个sourceCell的多行都同步掉
    NormalCell sourceCell = this.sourceCell;
    CalcCellSet csSet = sourceCell.getCalcCellSet();
    int col = getCol();
    int rowCount = csSet.getRowCount();
    // Every instance in the column from the same source cell gets the value and both flags, so
    // calculate() skips them and reset() keeps them.
    for (int i = 1; i <= rowCount; ++i) {
      CalcNormalCell cell = csSet.getCalcCell(i, col);
      if (cell.sourceCell == sourceCell) {
        cell.value = value;
        cell.setAssigned(true);
        cell.setCalculated(true);
      }
    }
  }

  // 单元格的取值，不同步到格子内
  public void setValue1(Object value) {
    // Only this instance changes; the assigned flag protects the value from reset() and the
    // calculated flag stops evaluation from overwriting it.
    this.value = value;
    setAssigned(true); // 被赋值过
    // 已计算过
    setCalculated(true);
  }

  public void setVisible(boolean visible) {
    sourceCell.setVisible(visible);
    if (properties != null) {
      properties.remove(PROP_VISIBLE);
      if (properties.size() == 0)
        properties = null;
    }
  }

  /**
   * Per-instance visibility override stored like the "1" setters; isVisible prefers it over the
   * source cell.
   */
  public void setVisibleProperty(boolean visible) {
    putProperty(PROP_VISIBLE, Boolean.valueOf(visible));
  }

  /**
   * Version byte 1 comes first, then the fields in the order readExternal expects; a null
   * properties map is written as null.
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    byte version = 1;
    out.writeByte(version);
    
    out.writeObject(sourceCell);
    out.writeInt(row);
    out.writeObject(value);
    out.writeObject(properties);
    out.writeInt(flags);
  }
}

/*
 * NormalCell keeps a cell's calculation expression string plus optional expression strings for
 * format, indent, visibility, bold, italic, underline, colors, font, notes, tip and link, each
 * paired with a transient compiled Expression. Setters trim input, clear both the string and the
 * compiled form on null or blank input, and otherwise store and compile right away, while
 * prepareCalculate recompiles from the stored strings. Each calc method evaluates its compiled
 * expression in the context of the calc cell set reached through the owning DataCalc, after making
 * the given cell current. A null result falls back to the static property, and a wrong type raises
 * RQException. Externalization writes only the strings behind a version byte, so the compiled
 * fields are null after readExternal until they are compiled again.
 */
package com.valtavan.cellset.datacalc;

import com.valtavan.cellset.BaseCell;
import com.valtavan.cellset.common.ReportUtil;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;
import com.valtavan.resources.ReportMessage;
import com.valtavan.util.Variant;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 普通单元格
 *
 */
public class NormalCell extends BaseCell {
	private static final long serialVersionUID = 67174402L;

	/**
	 * Written by writeExternal ahead of the strings; readExternal reads this byte and discards it,
	 * so changing it alone does not change how data is read back.
	 */
	private static final byte VERSION = 1;

	/**
	 * A leading "=" marks the cell as a formula in isCalculated; compile sees the text after the
	 * "=", but this field keeps the "=".
	 */
	private String expString; // 计算表达式字串
	private String formatExp; // 显示格式的表达式何字串
	private String indentExp; // 缩进的表达式何字串
	private String visibleExp; // 显隐的表达式何字串
	private String boldExp; // 加粗的表达式何字串
	private String italicExp; // 斜体的表达式何字串
	private String underlineExp; // 下划线的表达式何字串
	private String foreColorExp; // 前景色的表达式何字串
	private String backColorExp; // 背景色的表达式何字串
	private String fontNameExp; // 字体的表达式何字串
	private String fontSizeExp; // 字号的表达式何字串
	private String notesExp; // 批注的表达式何字串
	private String tipExp; // 提示的表达式何字串
	private String linkExp; // 链接到的表达式何字串
	/**
	 * Compiled forms are transient and never written by writeExternal; they are set by the
	 * setters, by prepareCalculate or copied by set, and a null one makes the matching calc method
	 * return the static property.
	 */
	private transient Expression expression; // 计算表达式
	private transient Expression formatExpression; // 单元格显示格式的表达式
	private transient Expression indentExpression; // 单元格缩进的表达式
	private transient Expression visibleExpression; // 单元格显隐的表达式
	private transient Expression boldExpression; // 单元格加粗的表达式
	private transient Expression italicExpression; // 单元格斜体的表达式
	private transient Expression underlineExpression; // 单元格下划线的表达式
	private transient Expression foreColorExpression; // 单元格前景色的表达式
	private transient Expression backColorExpression; // 单元格背景色的表达式
	private transient Expression fontNameExpression; // 单元格字体的表达式
	private transient Expression fontSizeExpression; // 单元格字号的表达式
	private transient Expression notesExpression; // 单元格批注的表达式
	private transient Expression tipExpression; // 单元格提示的表达式
	private transient Expression linkExpression; // 单元格链接到的表达式

	/**
	 * 创建一个普通单元格
	 */
	public NormalCell() {
	}

	/**
	 * 创建一个普通单元格
	 * @param cs 所属数据源
	 * @param row 单元格所在行号
	 * @param col 单元格所在列号
	 */
	public NormalCell(DataCalc cs, int row, int col) {
		// The DataCalc passed here becomes cs, which getCalcCellSet and setCalcCellSet later cast
		// back to DataCalc.
		super(cs, row, col);
	}

	/**
	 * 复制一个普通单元格
	 * @param src 原始单元格
	 */
	public NormalCell(NormalCell src) {
		set(src);
	}

	/**
	 * 解析表达式；因所引用的行列被删除而以"#REF!"开头的表达式不解析，返回null
	 */
	private Expression compile(String exp) {
		// Text that begins with ReportUtil.ErrorRefPrefix is not parsed and yields null, so the
		// property behaves as if it had no expression and its calc method returns the static
		// value.
		if (exp.startsWith(ReportUtil.ErrorRefPrefix)) return null;
		// Compiling goes through getCalcCellSet and getContext, so the owning DataCalc must
		// already reach a calc cell set when any setter or prepareCalculate runs.
		return new Expression(getCalcCellSet(), getContext(), exp);
	}

	/**
	 * 判断单元格是否保存公式，保存公式的单元格的值要计算
	 */
	boolean isCalculated() {
		// For example "=A1+1" gives true, while "A1+1", a blank string (stored as null by
		// setExpString) or null give false.
		if (expString != null && expString.startsWith("=")) {
			return true;
		} else {
			return false;
		}
	}

	//设置单元格所属的计算基集
	void setCalcCellSet(CalcCellSet cs){
		((DataCalc)this.cs).setCalcCellSet(cs);
	}

	/**
	 * 在数据传递计算过程中根据表达式计算单元格的显示格式
	 * @param cellSet 当前计算的单元格
	 * @return 显示格式的字串
	 */
	String calcFormat(CalcNormalCell cellSet) {
		// Without a compiled format expression, the static format from the base cell is returned
		// and the calc cell set is left untouched.
		if (formatExpression == null) {
			return getFormat();
		}

		// The calc cell set's current cell is switched to cellSet before evaluating, so the
		// expression is calculated with that cell current; this is a lasting side effect on the
		// shared calc cell set.
		CalcCellSet cs = getCalcCellSet();
		cs.setCurrentCell(cellSet);

		try {
			// Only a String result is accepted as a format; a null result falls back to the static
			// format.
			Object obj = formatExpression.calculate(getContext());
			if (obj instanceof String) {
				return (String) obj;
			} else if (obj == null) {
				return getFormat();
			} else {
				// The type error text combines the localized names for "cell.format" and
				// "type.string" through the "cell.expTypeError" template.
				MessageManager mm = ReportMessage.get();
				String msg = mm.getMessage("cell.format");
				String str = mm.getMessage("type.string");
				msg = mm.getMessage("cell.expTypeError", msg, str);
				throw new RQException(msg);
			}
		} catch (RQException e) {
			// This catch handles both the type error thrown above and any RQException from
			// calculate, prepending the "error.cell" message with the cell id and rethrowing the
			// same exception object.
			MessageManager mm = EngineMessage.get();
			e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
			throw e;
		}
	}

	/**
	 * 在数据传递计算过程中根据表达式计算单元格的字号
	 * @param cellSet 当前计算的单元格
	 * @return 字号
	 */
	short calcFontSize(CalcNormalCell cellSet) {
		// Without a font size expression, the static font size is returned.
		if (fontSizeExpression == null) {
			return getFontSize();
		}

		CalcCellSet cs = getCalcCellSet();
		cs.setCurrentCell(cellSet);

		try {
			Object obj = fontSizeExpression.calculate(getContext());
			if (obj instanceof Number) {
				// shortValue narrows any Number: 10.7 gives 10, and 70000 wraps to 4464 because
				// 70000 minus 65536 is 4464.
				return ((Number) obj).shortValue();
			} else if (obj == null) {
				return getFontSize();
			} else {
				// A non-numeric, non-null result is reported with the "cell.fontSize" and
				// "type.int" names.
				MessageManager mm = ReportMessage.get();
				String msg = mm.getMessage("cell.fontSize");
				String str = mm.getMessage("type.int");
				msg = mm.getMessage("cell.expTypeError", msg, str);
				throw new RQException(msg);
			}
		} catch (RQException e) {
			MessageManager mm = EngineMessage.get();
			e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
			throw e;
		}
	}

	/**
	 * 在数据传递计算过程中根据表达式计算单元格的批注
	 * @param cellSet 当前计算的单元格
	 * @return 批注的字串
	 */
	String calcNotes(CalcNormalCell cellSet) {
		// Falls back to the static notes when no notes expression is compiled or the expression
		// returns null; any non-String result is an error.
		if (notesExpression == null) {
			return getNotes();
		}

		CalcCellSet cs = getCalcCellSet();
		cs.setCurrentCell(cellSet);

		try {
			Object obj = notesExpression.calculate(getContext());
			if (obj instanceof String) {
				return (String) obj;
			} else if (obj == null) {
				return getNotes();
			} else {
				MessageManager mm = ReportMessage.get();
				String msg = mm.getMessage("cell.notes");
				String str = mm.getMessage("type.string");
				msg = mm.getMessage("cell.expTypeError", msg, str);
				throw new RQException(msg);
			}
		} catch (RQException e) {
			MessageManager mm = EngineMessage.get();
			e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
			throw e;
		}
	}

	/**
	 * 在数据传递计算过程中根据表达式计算单元格的提示
	 * @param cellSet 当前计算的单元格
	 * @return 提示的字串
	 */
	String calcTip(CalcNormalCell cellSet) {
		// Follows the same pattern as calcNotes: only a String result is used, null gives the
		// static tip.
		if (tipExpression == null) {
			return getTip();
		}

		CalcCellSet cs = getCalcCellSet();
		cs.setCurrentCell(cellSet);

		try {
			Object obj = tipExpression.calculate(getContext());
			if (obj instanceof String) {
				return (String) obj;
			} else if (obj == null) {
				return getTip();
			} else {
				MessageManager mm = ReportMessage.get();
				String msg = mm.getMessage("cell.tip");
				String str = mm.getMessage("type.string");
				msg = mm.getMessage("cell.expTypeError", msg, str);
				throw new RQException(msg);
			}
		} catch (RQException e) {
			MessageManager mm = EngineMessage.get();
			e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
			throw e;
		}
	}

	/**
	 * 在数据传递计算过程中根据表达式计算单元格的链接
	 * @param cellSet 当前计算的单元格
	 * @return 链接的字串
	 */
	String calcHyperlink(CalcNormalCell cellSet) {
		// Only a String result becomes the link; null gives the static hyperlink, and other types
		// raise RQException.
		if (linkExpression == null) {
			return getHyperlink();
		}

		CalcCellSet cs = getCalcCellSet();
		cs.setCurrentCell(cellSet);

		try {
			Object obj = linkExpression.calculate(getContext());
			if (obj instanceof String) {
				return (String) obj;
			} else if (obj == null) {
				return getHyperlink();
			} else {
				MessageManager mm = ReportMessage.get();
				String msg = mm.getMessage("cell.hyperlink");
				String str = mm.getMessage("type.string");
				msg = mm.getMessage("cell.expTypeError", msg, str);
				throw new RQException(msg);
			}
		} catch (RQException e) {
			MessageManager mm = EngineMessage.get();
			e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
			throw e;
		}
	}

	/**
	 * 根据当前的显示格式判断单元格列宽是否可调
	 */
	boolean canAdjustWidth() {
		// 调整尺寸模式为1时才可调
		if (getAdjustSizeMode() == 1 && !isTextWrap() && (isVisible() || visibleExp != null)) {
			// A cell that is statically hidden still qualifies when it has a visibility
			// expression, since the condition accepts visibleExp != null as well as isVisible().
			return true;
		}
		return false;
	}

	/**
	 * 在数据传递计算过程中根据表达式计算单元格的缩进
	 * @param cellSet 当前计算的单元格
	 * @return 缩进
	 */
	float calcIndent(CalcNormalCell cellSet) {
		// Without an indent expression, the static indent is returned.
		if (indentExpression == null) {
			return getIndent();
		}

		CalcCellSet cs = getCalcCellSet();
		cs.setCurrentCell(cellSet);

		try {
			Object obj = indentExpression.calculate(getContext());
			if (obj instanceof Number) {
				// Any Number is accepted and converted with floatValue, so an integer result of 2
				// becomes 2.0f.
				return ((Number)obj).floatValue();
			} else if (obj == null) {
				return getIndent();
			} else {
				MessageManager mm = ReportMessage.get();
				String msg = mm.getMessage("cell.indent");
				String str = mm.getMessage("type.float");
				msg = mm.getMessage("cell.expTypeError", msg, str);
				throw new RQException(msg);
			}
		} catch (RQException e) {
			MessageManager mm = EngineMessage.get();
			e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
			throw e;
		}
	}

	/**
	 * 根据当前的显示格式判断单元格行高是否可调
	 */
	boolean canAdjustHeight() {
		// Width adjustment requires text wrap to be off, whereas height adjustment accepts either
		// getType() == 1 or text wrap; both need adjust-size mode 1 and a visible cell or a
		// visibility expression.
		if (getAdjustSizeMode() == 1 &&
			(getType() == 1 || isTextWrap()) &&
			(isVisible() || visibleExp != null)) {
			return true;
		}
		return false;
	}

	/**
	 * 在数据传递计算过程中根据表达式计算单元格的显示隐藏
	 * @param cellSet 当前计算的单元格
	 * @return 是否显示
	 */
	boolean calcVisible(CalcNormalCell cellSet) {
		// Without a visibility expression, the static visible flag is returned.
		if (visibleExpression == null) {
			return isVisible();
		}

		CalcCellSet cs = getCalcCellSet();
		cs.setCurrentCell(cellSet);

		try {
			Object obj = visibleExpression.calculate(getContext());
			// Only a Boolean counts; a numeric 0 or 1 is not converted and falls into the type
			// error branch.
			if (obj instanceof Boolean) {
				return ((Boolean)obj).booleanValue();
			} else if (obj == null) {
				return isVisible();
			} else {
				MessageManager mm = ReportMessage.get();
				String msg = mm.getMessage("cell.visible");
				String str = mm.getMessage("type.bool");
				msg = mm.getMessage("cell.expTypeError", msg, str);
				throw new RQException(msg);
			}
		} catch (RQException e) {
			MessageManager mm = EngineMessage.get();
			e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
			throw e;
		}
	}

	/**
	 * Casts cs to DataCalc, so a cell owned by anything else fails here with ClassCastException;
	 * every calc method and compile depends on this lookup.
	 */
	CalcCellSet getCalcCellSet() {
		return ((DataCalc) cs).getCalcCellSet();
	}

	/**
	 * 在数据传递计算过程中根据表达式计算单元格的加粗
	 * @param cellSet 当前计算的单元格
	 * @return 是否加粗
	 */
	boolean calcBold(CalcNormalCell cellSet) {
		// Bold follows the same rule as visibility: Boolean result used, null falls back to
		// isBold, anything else is an error.
		if (boldExpression == null) {
			return isBold();
		}

		CalcCellSet cs = getCalcCellSet();
		cs.setCurrentCell(cellSet);

		try {
			Object obj = boldExpression.calculate(getContext());
			if (obj instanceof Boolean) {
				return ((Boolean)obj).booleanValue();
			} else if (obj == null) {
				return isBold();
			} else {
				MessageManager mm = ReportMessage.get();
				String msg = mm.getMessage("cell.bold");
				String str = mm.getMessage("type.bool");
				msg = mm.getMessage("cell.expTypeError", msg, str);
				throw new RQException(msg);
			}
		} catch (RQException e) {
			MessageManager mm = EngineMessage.get();
			e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
			throw e;
		}
	}

	/**
	 * Every evaluation and every compile takes its Context from the calc cell set, so both need
	 * the same attachment as getCalcCellSet.
	 */
	private Context getContext() {
		return getCalcCellSet().getContext();
	}

	/**
	 * 在数据传递计算过程中根据表达式计算单元格的斜体
	 * @param cellSet 当前计算的单元格
	 * @return 是否用斜体
	 */
	boolean calcItalic(CalcNormalCell cellSet) {
		// Italic accepts only a Boolean; null gives the static italic flag.
		if (italicExpression == null) {
			return isItalic();
		}

		CalcCellSet cs = getCalcCellSet();
		cs.setCurrentCell(cellSet);

		try {
			Object obj = italicExpression.calculate(getContext());
			if (obj instanceof Boolean) {
				return ((Boolean)obj).booleanValue();
			} else if (obj == null) {
				return isItalic();
			} else {
				MessageManager mm = ReportMessage.get();
				String msg = mm.getMessage("cell.italic");
				String str = mm.getMessage("type.bool");
				msg = mm.getMessage("cell.expTypeError", msg, str);
				throw new RQException(msg);
			}
		} catch (RQException e) {
			MessageManager mm = EngineMessage.get();
			e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
			throw e;
		}
	}

	/**
	 * 在数据传递计算过程中根据表达式计算单元格的下划线
	 * @param cellSet 当前计算的单元格
	 * @return 是否加下划线
	 */
	boolean calcUnderline(CalcNormalCell cellSet) {
		// Underline accepts only a Boolean; null gives the static underline flag.
		if (underlineExpression == null) {
			return isUnderline();
		}

		CalcCellSet cs = getCalcCellSet();
		cs.setCurrentCell(cellSet);

		try {
			Object obj = underlineExpression.calculate(getContext());
			if (obj instanceof Boolean) {
				return ((Boolean) obj).booleanValue();
			} else if (obj == null) {
				return isUnderline();
			} else {
				MessageManager mm = ReportMessage.get();
				String msg = mm.getMessage("cell.underline");
				String str = mm.getMessage("type.bool");
				msg = mm.getMessage("cell.expTypeError", msg, str);
				throw new RQException(msg);
			}
		} catch (RQException e) {
			MessageManager mm = EngineMessage.get();
			e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
			throw e;
		}
	}

	/**
	 * 在数据传递计算过程中根据表达式计算单元格的前景色
	 * @param cellSet 当前计算的单元格
	 * @return 前景色
	 */
	int calcForeColor(CalcNormalCell cellSet) {
		// Without a foreground color expression, the static foreground color is returned.
		if (foreColorExpression == null) {
			return getForeColor();
		}

		CalcCellSet cs = getCalcCellSet();
		cs.setCurrentCell(cellSet);

		try {
			Object obj = foreColorExpression.calculate(getContext());
			if (obj instanceof Number) {
				// intValue truncates fractional results, so 255.9 becomes 255.
				return ((Number) obj).intValue();
			} else if (obj == null) {
				return getForeColor();
			} else {
				MessageManager mm = ReportMessage.get();
				String msg = mm.getMessage("cell.foreColor");
				String str = mm.getMessage("type.int");
				msg = mm.getMessage("cell.expTypeError", msg, str);
				throw new RQException(msg);
			}
		} catch (RQException e) {
			MessageManager mm = EngineMessage.get();
			e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
			throw e;
		}
	}

	/**
	 * 在数据传递计算过程中根据表达式计算单元格的背景色
	 * @param cellSet 当前计算的单元格
	 * @return 背景色
	 */
	int calcBackColor(CalcNormalCell cellSet) {
		// Background color mirrors calcForeColor: a Number is truncated with intValue, null falls
		// back to the static color.
		if (backColorExpression == null) {
			return getBackColor();
		}

		CalcCellSet cs = getCalcCellSet();
		cs.setCurrentCell(cellSet);

		try {
			Object obj = backColorExpression.calculate(getContext());
			if (obj instanceof Number) {
				return ((Number) obj).intValue();
			} else if (obj == null) {
				return getBackColor();
			} else {
				MessageManager mm = ReportMessage.get();
				String msg = mm.getMessage("cell.backColor");
				String str = mm.getMessage("type.int");
				msg = mm.getMessage("cell.expTypeError", msg, str);
				throw new RQException(msg);
			}
		} catch (RQException e) {
			MessageManager mm = EngineMessage.get();
			e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
			throw e;
		}
	}

	/**
	 * 在数据传递计算过程中根据表达式计算单元格的字体
	 * @param cellSet 当前计算的单元格
	 * @return 字体
	 */
	String calcFontName(CalcNormalCell cellSet) {
		// Only a String result is accepted as the font name; null gives the static font name.
		if (fontNameExpression == null) {
			return getFontName();
		}

		CalcCellSet cs = getCalcCellSet();
		cs.setCurrentCell(cellSet);

		try {
			Object obj = fontNameExpression.calculate(getContext());
			if (obj instanceof String) {
				return (String) obj;
			} else if (obj == null) {
				return getFontName();
			} else {
				MessageManager mm = ReportMessage.get();
				String msg = mm.getMessage("cell.fontName");
				String str = mm.getMessage("type.string");
				msg = mm.getMessage("cell.expTypeError", msg, str);
				throw new RQException(msg);
			}
		} catch (RQException e) {
			MessageManager mm = EngineMessage.get();
			e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
			throw e;
		}
	}

	/**
	 * 生成单元格的一个深度复制
	 */
	public Object deepClone() {
		// The copy goes through set, so strings and compiled Expression objects are shared by
		// reference with this cell rather than recompiled.
		return new NormalCell(this);
	}

	/**
	 * 从一个记录创建对象
	 * @param record 目标记录
	 */
	public void fillRecord(byte[] record) throws IOException, ClassNotFoundException {
		// Always throws, so this cell cannot be built from a byte record.
		throw new RQException("IRecord inteface is unimplemented!");
	}

	/**
	 * 取单元格的背景色表达式字串
	 */
	public String getBackColorExp() {
		return backColorExp;
	}

	/**
	 * 返回单元格的加粗表达式字串
	 */
	public String getBoldExp() {
		return boldExp;
	}

	/**
	 * 取单元格的计算表达式串
	 */
	public String getExpString() {
		// Keeps a leading "=" if one was given; getExpression holds the compiled form without it.
		return expString;
	}

	/**
	 * 返回单元格的计算表达式
	 */
	public Expression getExpression() {
		// Null when no expression is set, when the string begins with ReportUtil.ErrorRefPrefix,
		// or after readExternal until it is compiled again.
		return expression;
	}

	/**
	 * 取单元格的显示字体表达式字串
	 */
	public String getFontNameExp() {
		return fontNameExp;
	}

	/**
	 * 取单元格的显示字号表达式字串
	 */
	public String getFontSizeExp() {
		return fontSizeExp;
	}

	/**
	 * 取单元格的前景色表达式字串
	 */
	public String getForeColorExp() {
		return foreColorExp;
	}

	/**
	 * 得到显示格式的表达式字串
	 */
	public String getFormatExp() {
		return formatExp;
	}

	/**
	 * 取单元格的缩进表达式字串
	 */
	public String getIndentExp() {
		return indentExp;
	}

	/**
	 * 返回单元格的斜体表达式字串
	 */
	public String getItalicExp() {
		return italicExp;
	}

	/**
	 * 取单元格的链接表达式字串
	 */
	public String getLinkExp() {
		return linkExp;
	}

	/**
	 * 返回单元格的批注表达式字串
	 */
	public String getNotesExp() {
		return notesExp;
	}

	/**
	 * 返回单元格的提示表达式字串
	 */
	public String getTipExp() {
		return tipExp;
	}

	/**
	 * 得到单元格的下划线表达式字串
	 */
	public String getUnderlineExp() {
		return underlineExp;
	}

	/**
	 * 取单元格的显隐表达式字串
	 */
	public String getVisibleExp() {
		return visibleExp;
	}

	/**
	 * 编译所有的计算表达式
	 */
	public void prepareCalculate() {
		// A null string leaves its compiled field as it was; only non-null strings are recompiled.
		if (expString != null) {
			if (expString.startsWith("=")) {
				// The "=" marker is removed before compiling, so "=A1+1" compiles "A1+1".
				expression = compile(expString.substring(1));
			} else {
				expression = compile(expString);
			}
		}

		if (formatExp != null) {
			formatExpression = compile(formatExp);
		}

		if (indentExp != null) {
			indentExpression = compile(indentExp);
		}

		if (visibleExp != null) {
			visibleExpression = compile(visibleExp);
		}

		if (boldExp != null) {
			boldExpression = compile(boldExp);
		}

		if (italicExp != null) {
			italicExpression = compile(italicExp);
		}

		if (underlineExp != null) {
			underlineExpression = compile(underlineExp);
		}

		if (foreColorExp != null) {
			foreColorExpression = compile(foreColorExp);
		}

		if (backColorExp != null) {
			backColorExpression = compile(backColorExp);
		}

		if (fontNameExp != null) {
			fontNameExpression = compile(fontNameExp);
		}

		if (fontSizeExp != null) {
			fontSizeExpression = compile(fontSizeExp);
		}

		if (notesExp != null) {
			notesExpression = compile(notesExp);
		}

		if (tipExp != null) {
			tipExpression = compile(tipExp);
		}

		if (linkExp != null) {
			linkExpression = compile(linkExp);
		}
	}

	/**
	 * Fields must be read in exactly the order writeExternal writes them, after the base cell's
	 * data; compiled fields are not restored here.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		// The version byte is read only to advance the stream; its value is not checked.
		in.readByte(); // version
		expString = (String) in.readObject();
		formatExp = (String) in.readObject();
		indentExp = (String) in.readObject();
		visibleExp = (String) in.readObject();
		boldExp = (String) in.readObject();
		italicExp = (String) in.readObject();
		underlineExp = (String) in.readObject();
		foreColorExp = (String) in.readObject();
		backColorExp = (String) in.readObject();
		fontNameExp = (String) in.readObject();
		fontSizeExp = (String) in.readObject();
		notesExp = (String) in.readObject();
		tipExp = (String) in.readObject();
		linkExp = (String) in.readObject();
	}

	/**
	 * 把一个对象转换为字节数组
	 */
	public byte[] serialize() throws IOException {
		// Always throws, like fillRecord, so byte record serialization is not available for this
		// cell.
		throw new RQException("IRecord inteface is unimplemented!");
	}

	/**
	 * 根据另一个单元格设置自己的属性值
	 * @param cell 另一个普通单元格
	 */
	public void set(BaseCell cell) {
		// The base cell properties are copied first; the expression fields are copied only when
		// the source is also a NormalCell, so any other BaseCell leaves them unchanged.
		super.set(cell);
		if (cell instanceof NormalCell) {
			NormalCell nc = (NormalCell)cell;
			expString = nc.expString;
			formatExp = nc.formatExp;
			indentExp = nc.indentExp;
			visibleExp = nc.visibleExp;
			boldExp = nc.boldExp;
			italicExp = nc.italicExp;
			underlineExp = nc.underlineExp;
			foreColorExp = nc.foreColorExp;
			backColorExp = nc.backColorExp;
			fontNameExp = nc.fontNameExp;
			fontSizeExp = nc.fontSizeExp;
			notesExp = nc.notesExp;
			tipExp = nc.tipExp;
			linkExp = nc.linkExp;

			// Compiled expressions are shared with the source cell, not recompiled against this
			// cell's calc cell set.
			expression = nc.expression;
			formatExpression = nc.formatExpression;
			indentExpression = nc.indentExpression;
			visibleExpression = nc.visibleExpression;
			boldExpression = nc.boldExpression;
			italicExpression = nc.italicExpression;
			underlineExpression = nc.underlineExpression;
			foreColorExpression = nc.foreColorExpression;
			backColorExpression = nc.backColorExpression;
			fontNameExpression = nc.fontNameExpression;
			fontSizeExpression = nc.fontSizeExpression;
			notesExpression = nc.notesExpression;
			tipExpression = nc.tipExpression;
			linkExpression = nc.linkExpression;
		}
	}

	/**
	 * 设置单元格的背景色表达式
	 * @param exp 背景色表达式
	 */
	public void setBackColorExp(String exp) {
		// A null argument clears both the string and its compiled form and returns at once.
		if (exp == null) {
			backColorExp = null;
			backColorExpression = null;
			return;
		}

		// Input is trimmed, so "  " clears the expression just as null does, and " x " is stored
		// as "x".
		exp = exp.trim();
		if (exp.length() == 0) {
			backColorExp = null;
			backColorExpression = null;
		} else {
			backColorExp = exp;
			// Compiling here needs getCalcCellSet and getContext. Setting an expression before a calc
			// cell set is attached therefore fails.
			backColorExpression = compile(exp);
		}
	}

	/**
	 * 设置单元格的加粗表达式
	 * @param exp 加粗表达式字符串
	 */
	public void setBoldExp(String exp) {
		// Follows the same rule as every other expression setter: null or blank clears both
		// fields, otherwise it stores the trimmed text and compiles it.
		if (exp == null) {
			boldExp = null;
			boldExpression = null;
			return;
		}

		exp = exp.trim();
		if (exp.length() == 0) {
			boldExp = null;
			boldExpression = null;
		} else {
			boldExp = exp;
			boldExpression = compile(exp);
		}
	}

	public void setDefValue(Object value) {
		// String input is converted with Variant.parse before it reaches the base cell, so the
		// stored default is whatever that parse returns rather than the raw text.
		if (value instanceof String) {
			value = Variant.parse((String) value);
		}

		super.setDefValue(value);
	}

	/**
	 * 设置单元格的计算表达式串
	 * @param exp 表达式串
	 */
	public void setExpString(String exp) {
		// Null or blank input clears both expString and expression, which makes isCalculated
		// return false.
		if (exp == null) {
			expString = null;
			expression = null;
			return;
		}

		exp = exp.trim();
		if (exp.length() == 0) {
			expString = null;
			expression = null;
		} else {
			expString = exp;
			// The stored string keeps its "=" so isCalculated can see it, while compile receives
			// the text after it.
			if (exp.startsWith("=")) {
				expression = compile(exp.substring(1));
			} else {
				expression = compile(exp);
			}
		}
	}

	/**
	 * 设置单元格的字体表达式
	 * @param exp 字体表达式的字串
	 */
	public void setFontNameExp(String exp) {
		// The font name expression is stored trimmed and compiled; blank input clears it.
		if (exp == null) {
			fontNameExp = null;
			fontNameExpression = null;
			return;
		}
	
		exp = exp.trim();
		if (exp.length() == 0) {
			fontNameExp = null;
			fontNameExpression = null;
		} else {
			fontNameExp = exp;
			fontNameExpression = compile(exp);
		}
	}

	/**
	 * 设置单元格显示字号的表达式字串
	 * @param exp 显示字号的表达式
	 */
	public void setFontSizeExp(String exp) {
		// The font size expression is stored trimmed and compiled; blank input clears it.
		if (exp == null) {
			fontSizeExp = null;
			fontSizeExpression = null;
			return;
		}
	
		exp = exp.trim();
		if (exp.length() == 0) {
			fontSizeExp = null;
			fontSizeExpression = null;
		} else {
			fontSizeExp = exp;
			fontSizeExpression = compile(exp);
		}
	}

	/**
	 * 设置单元格的前景色表达式
	 * @param exp 前景色的表达式字串
	 */
	public void setForeColorExp(String exp) {
		// The foreground color expression is stored trimmed and compiled; blank input clears it.
		if (exp == null) {
			foreColorExp = null;
			foreColorExpression = null;
			return;
		}
	
		exp = exp.trim();
		if (exp.length() == 0) {
			foreColorExp = null;
			foreColorExpression = null;
		} else {
			foreColorExp = exp;
			foreColorExpression = compile(exp);
		}
	}

	/**
	 * 设置显示格式表达式字串
	 * @param exp 显示格式表达式
	 */
	public void setFormatExp(String exp) {
		// The format expression is stored trimmed and compiled; blank input clears it.
		if (exp == null) {
			formatExp = null;
			formatExpression = null;
			return;
		}
		
		exp = exp.trim();
		if (exp.length() == 0) {
			formatExp = null;
			formatExpression = null;
		} else {
			formatExp = exp;
			formatExpression = compile(exp);
		}
	}

	/**
	 * 设置单元格的缩进表达式
	 * @param exp 缩进表达式字串
	 */
	public void setIndentExp(String exp) {
		// The indent expression is stored trimmed and compiled; blank input clears it.
		if (exp == null) {
			indentExp = null;
			indentExpression = null;
			return;
		}
	
		exp = exp.trim();
		if (exp.length() == 0) {
			indentExp = null;
			indentExpression = null;
		} else {
			indentExp = exp;
			indentExpression = compile(exp);
		}
	}

	/**
	 * 设置单元格斜体的表达式
	 * @param exp 斜体表达式字串
	 */
	public void setItalicExp(String exp) {
		// The italic expression is stored trimmed and compiled; blank input clears it.
		if (exp == null) {
			italicExp = null;
			italicExpression = null;
			return;
		}
	
		exp = exp.trim();
		if (exp.length() == 0) {
			italicExp = null;
			italicExpression = null;
		} else {
			italicExp = exp;
			italicExpression = compile(exp);
		}
	}

	/**
	 * 设置单元格的链接表达式
	 * @param exp 链接表达式字串
	 */
	public void setLinkExp(String exp) {
		// The link expression is stored trimmed and compiled; blank input clears it.
		if (exp == null) {
			linkExp = null;
			linkExpression = null;
			return;
		}
	
		exp = exp.trim();
		if (exp.length() == 0) {
			linkExp = null;
			linkExpression = null;
		} else {
			linkExp = exp;
			linkExpression = compile(exp);
		}
	}

	/**
	 * 设置单元格的批注表达式
	 * @param exp 批注表达式字串
	 */
	public void setNotesExp(String exp) {
		// The notes expression is stored trimmed and compiled; blank input clears it.
		if (exp == null) {
			notesExp = null;
			notesExpression = null;
			return;
		}
	
		exp = exp.trim();
		if (exp.length() == 0) {
			notesExp = null;
			notesExpression = null;
		} else {
			notesExp = exp;
			notesExpression = compile(exp);
		}
	}

	/**
	 * 设置单元格的提示表达式
	 * @param exp 提示表达式字串
	 */
	public void setTipExp(String exp) {
		// The tip expression is stored trimmed and compiled; blank input clears it.
		if (exp == null) {
			tipExp = null;
			tipExpression = null;
			return;
		}
	
		exp = exp.trim();
		if (exp.length() == 0) {
			tipExp = null;
			tipExpression = null;
		} else {
			tipExp = exp;
			tipExpression = compile(exp);
		}
	}

	/**
	 * 设置单元格的下划线表达式
	 * @param exp 下划线表达式字串
	 */
	public void setUnderlineExp(String exp) {
		// The underline expression is stored trimmed and compiled; blank input clears it.
		if (exp == null) {
			underlineExp = null;
			underlineExpression = null;
			return;
		}
	
		exp = exp.trim();
		if (exp.length() == 0) {
			underlineExp = null;
			underlineExpression = null;
		} else {
			underlineExp = exp;
			underlineExpression = compile(exp);
		}
	}

	public void setValue(Object value) {
		// As in setDefValue, a String value is passed through Variant.parse before it is stored by
		// the base cell.
		if (value instanceof String) {
			value = Variant.parse((String) value);
		}

		super.setValue(value);
	}

	/**
	 * 设置单元格的显隐表达式
	 * @param exp 显隐表达式字串
	 */
	public void setVisibleExp(String exp) {
		// Setting or clearing this also changes canAdjustWidth and canAdjustHeight, which treat a
		// non-null visibility expression as visible.
		if (exp == null) {
			visibleExp = null;
			visibleExpression = null;
			return;
		}
	
		exp = exp.trim();
		if (exp.length() == 0) {
			visibleExp = null;
			visibleExpression = null;
		} else {
			visibleExp = exp;
			visibleExpression = compile(exp);
		}
	}

	/**
	 * The base cell is written first, then the version byte and the fourteen expression strings in
	 * a fixed order that readExternal must match; null strings are written as null objects.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeByte(VERSION);
		out.writeObject(expString);
		out.writeObject(formatExp);
		out.writeObject(indentExp);
		out.writeObject(visibleExp);
		out.writeObject(boldExp);
		out.writeObject(italicExp);
		out.writeObject(underlineExp);
		out.writeObject(foreColorExp);
		out.writeObject(backColorExp);
		out.writeObject(fontNameExp);
		out.writeObject(fontSizeExp);
		out.writeObject(notesExp);
		out.writeObject(tipExp);
		out.writeObject(linkExp);
	}
}

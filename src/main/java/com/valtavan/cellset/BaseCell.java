package com.valtavan.cellset;

import com.valtavan.common.CellLocation;
import com.valtavan.common.ICloneable;
import com.valtavan.common.IRecord;
import com.valtavan.common.RQException;
import com.valtavan.dm.EditStyle;
import com.valtavan.expression.Expression;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A single report cell: its location, data, display format and style. Nine boolean attributes
 * share the bools word, one bit each. A new cell starts with VISIBLE and EMPTY_IS_NULL set, so
 * bools is 65.
 */
public class BaseCell implements IStyleCell {
	private static final long serialVersionUID = 0x4010002L;

	/**
	 * Written as the first byte of every externalized cell; readExternal reads it and discards it.
	 */
	private static final byte FORMAT_VERSION = 1;
	
	// 色值的常量
	public static final int COLOR_BLACK = Color.BLACK.getRGB();
	/**
	 * getRGB includes the alpha byte, so these are opaque ARGB values: black is 0xFF000000 and
	 * white is 0xFFFFFFFF, which as an int is -1.
	 */
	public static final int COLOR_WHITE = Color.WHITE.getRGB();

	// 缺省字体的名称
	public static final String DEFAULT_FONT_NAME = "宋体";

	// 单元可以不可视
	private static final int VISIBLE = 1;
	// 使用粗体字
	private static final int BOLD = 2;
	// 使用斜体字
	private static final int ITALIC = 4;
	// 使用下划线
	private static final int UNDERLINE = 8;
	// 字符串超过单元宽度时，是否换行
	private static final int TEXT_WRAP = 16;
	// 单元是跨页显示或是可分页的（预加载）
	private static final int SPLITTED = 32;
	// true:单元值输入成空串时设置为null
	private static final int EMPTY_IS_NULL = 64;
	// true:使用密码文本域
	private static final int PASSWORD = 128;
	// true:单元为必填
	private static final int REQUIRED = 256;

	// 单元所属的格集
	protected ICellSet cs;
	// 单元所在的行号
	private int row;

	// 单元所在的列号
	private int col;

	// 单元的数据
	private Object value;

	// 单元的显示格式
	private String format;

	// 数据点的缺省值
	private Object defValue;

	// 数据点的下拉列表项的数目上限
	private int limit;

	// editable 数据点的编辑属性 -1:缺省 1:可编辑 0:不可编辑
	private byte editable = -1;

	// focusable 数据点的焦点加亮属性 -1:缺省 1:可加亮 0:不可加亮
	private byte focusable = -1;

	// 单元的类型 0:普通 1:表头 2:序号 3:简单组合表头 4:组合表头 5:表尾
	private byte type = 0;

	// 如果是记录字段，记录该字段列的定义
	private Object typeObject;

	// 报表的图表组成视图
	private CellGraphConfig cellGraphConfig;

	// 数据点的编辑风格
	private EditStyle editStyle;

	// 合并单元格行数目(1:没合并)
	private int rowMergedCount = 1;

	// 合并单元格列数目(1:没合并)
	private int colMergedCount = 1;

	// 单元的样式名称
	private String styleName;

	// 存布尔属性的组合
	// 包括： visible、bold、italic、underline、textWrap、splitted、emptyIsNull、password、required
	protected int bools = VISIBLE | EMPTY_IS_NULL;

	// 段落缩进的宽度
	private float indent = 0;

	// 自适应模式 0:不自适应 1:根据内容调整列宽 2:根据内容调整行高 3:同时根据内容调整行高、列宽
	private byte adjustSizeMode = 0;

	// 导出方式 0:不导出 1:逐行 2:逐页
	private byte exportMode = 1;

	// 水平对齐 0:缺省 1:居左 2:居中 3:居右
	private byte hAlign = 0;

	// 垂直对齐 1:居上 2:居中 3:居下
	private byte vAlign = 1;

	// 背景色
	private int backColor = COLOR_WHITE;

	// 前景色
	private int foreColor = COLOR_BLACK;

	// 字体名称
	private String fontName = DEFAULT_FONT_NAME;

	// 字体大小
	private short fontSize = 12;

	// 单元格的斜线样式 0:无斜线 1：一条 2：两条
	private byte diagonalStyle = 0;

	// 左边框线的类型
	private byte lbStyle = 0;

	// 右边框线的类型
	private byte rbStyle = 0;

	// 顶部边框线的类型
	private byte tbStyle = 0;

	// 底部边框线的类型
	private byte bbStyle = 0;

	// 斜线色
	private int diagonalColor = COLOR_BLACK;
	// 左边框线的颜色
	private int lbColor = COLOR_BLACK;

	// 右边框线的颜色
	private int rbColor = COLOR_BLACK;

	// 顶部边框线的颜色
	private int tbColor = COLOR_BLACK;

	// 底部边框线的颜色
	private int bbColor = COLOR_BLACK;

	// 斜线宽度
	private float diagonalWidth = 1;
	// 左边框线的宽度
	private float lbWidth = 1;

	// 右边框线的宽度
	private float rbWidth = 1;

	// 顶部边框线的宽度
	private float tbWidth = 1;

	// 底部边框线的宽度
	private float bbWidth = 1;

	// 注释
	private String notes;

	// 输入提示
	private String tip;

	// 超级链接地址
	private String hyperlink;

	// 超级链接窗口名称
	private String hyperlinkWindow;
	
	// 变量名
	private String varName;

	// HTML事件定义
	private String htmlEvent;

	// 数据有效性检查公式
	private String validity;

	/**
	 * Leaves cs null and row and col at 0 until they are set or readExternal fills them.
	 */
	public BaseCell() {
	}

	public BaseCell(BaseCell bc) {
		set(bc);
	}

	/**
	 * Only the owner and location are set; every other attribute keeps its field default.
	 */
	public BaseCell(ICellSet cs, int row, int col) {
		this.cs = cs;
		this.row = row;
		this.col = col;
	}

	/**
	 * Copies only colours, font, bold, italic, underline, visibility, alignment, indent and the
	 * four borders. Diagonal settings, text wrap, merge counts and data are not carried. Keep this
	 * list in step with setCellStyleToCell.
	 */
	public CellStyle createCellStyleFormCell(){
		CellStyle cellStyle = new CellStyle();
		cellStyle.setBackColor(backColor);
		cellStyle.setForeColor(foreColor);
		cellStyle.setFontName(fontName);
		cellStyle.setFontSize(fontSize);
		cellStyle.setBold(isBold());
		cellStyle.setItalic(isItalic());
		cellStyle.setUnderline(isUnderline());
		cellStyle.setVisible(isVisible());
		cellStyle.setVAlign(vAlign);
		cellStyle.setHAlign(hAlign);
		cellStyle.setIndent(indent);
		cellStyle.setLBColor(lbColor);
		cellStyle.setLBStyle(lbStyle);
		cellStyle.setLBWidth(lbWidth);
		
		cellStyle.setRBColor(rbColor);
		cellStyle.setRBStyle(rbStyle);
		cellStyle.setRBWidth(rbWidth);
		
		cellStyle.setTBColor(tbColor);
		cellStyle.setTBStyle(tbStyle);
		cellStyle.setTBWidth(tbWidth);
		
		cellStyle.setBBColor(bbColor);
		cellStyle.setBBStyle(bbStyle);
		cellStyle.setBBWidth(bbWidth);
		return cellStyle;
	}
	
	/**
	 * Builds a new cell through the copy constructor; see set for which members are copied deeply
	 * and which are shared.
	 */
	public Object deepClone() {
		return new BaseCell(this);
	}

	/**
	 * Always throws RQException; this class does not build itself from a byte array.
	 */
	public void fillRecord(byte[] buf) throws IOException,
			ClassNotFoundException {
		throw new RQException("IRecord inteface is unimplemented!");
	}

	public byte getAdjustSizeMode() {
		return adjustSizeMode;
	}

	/**
	 * 获取底部边框线的颜色
	 * @return 颜色值
	 */
	public int getBBColor() {
		return bbColor;
	}

	/**
	 * 获取底部边框线的类型
	 * @return 线型
	 */
	public byte getBBStyle() {
		return bbStyle;
	}

	/**
	 * 获取底部边框线的宽度
	 * @return 宽度值
	 */
	public float getBBWidth() {
		return bbWidth;
	}

	/**
	 * 获取单元格的背景色
	 * 
	 * @return 颜色
	 */
	public int getBackColor() {
		return backColor;
	}

	/**
	 * 获取报表的图表组成视图
	 * @return 图表组成视图
	 */
	public CellGraphConfig getCellGraphConfig() {
		return cellGraphConfig;
	}

	/**
	 * 获取单元的标识
	 * 
	 * @return 标识
	 */
	public String getCellId() {
		// Built from row and col alone, so it changes whenever setRow or setCol does and ignores
		// any merge span.
		return CellLocation.getCellId(row, col);
	}

	/**
	 * 获取单元格所在的格集
	 * 
	 * @return 格集
	 */
	public ICellSet getCellSet() {
		return cs;
	}

	/**
	 * 获取单元的列号
	 * 
	 * @return 列号
	 */
	public int getCol() {
		return col;
	}

	/**
	 * 获取合并的列单元数
	 * @return 单元数值
	 */
	public int getColMergedCount() {
		return colMergedCount;
	}

	/**
	 * 获取缺省值
	 * 
	 * @return 值
	 */
	public Object getDefValue() {
		return defValue;
	}

	/**
	 * 获取斜线的颜色
	 * @return 颜色值
	 */
	public int getDiagonalColor() {
		return diagonalColor;
	}

	/**
	 * 获取斜线的样式
	 * @return 样式，包括：0:无斜线 1：一条 2：两条
	 */
	public byte getDiagonalStyle() {
		return diagonalStyle;
	}

	/**
	 * 获取斜线的宽度
	 * @return 宽度值
	 */
	public float getDiagonalWidth() {
		return diagonalWidth;
	}

	/**
	 * 获取编辑风格
	 * 
	 * @return 风格
	 */
	public EditStyle getEditStyle() {
		return editStyle;
	}

	/**
	 * 返回数据点的编辑属性
	 * @return 编辑属性
	 */
	public byte getEditable() {
		// Returns -1 when never set, meaning the default behaviour; 1 and 0 mean explicitly
		// editable and not editable.
		return editable;
	}

	/**
	 * 获取单元格合并区域的结束列
	 * 
	 * @return 结束列
	 */
	public int getEndCol() {
		// A count of 1 or less, including 0 or a negative value, means the cell is not merged and
		// ends at its own column. Example: col 3 with colMergedCount 4 spans columns 3 to 6.
		if (colMergedCount > 1) {
			return col + colMergedCount - 1;
		} else {
			return col;
		}
	}

	/**
	 * 获取单元格合并区域的结束行
	 * 
	 * @return 结束行
	 */
	public int getEndRow() {
		// Same rule as getEndCol: row 10 with rowMergedCount 2 ends at row 11.
		if (rowMergedCount > 1) {
			return row + rowMergedCount - 1;
		} else {
			return row;
		}
	}

	/**
	 * 获取单元格的表达式，本类未实现，调用时抛出异常
	 */
	public String getExpString() {
		throw new RQException("getExpString inteface is unimplemented!");
	}

	public byte getExportMode() {
		return exportMode;
	}

	/**
	 * Always throws RQException, like getExpString.
	 */
	public Expression getExpression() {
		throw new RQException("getExpression inteface is unimplemented!");
	}

	/**
	 * Uses the same three-state code as getEditable: -1 default, 1 highlight, 0 no highlight.
	 */
	public byte getFocusable() {
		return focusable;
	}

	/**
	 * 获取单元格的字体名称
	 * 
	 * @return 字体名称
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * 获取单元格的字体大小
	 * 
	 * @return 单元格的字体大小
	 */
	public short getFontSize() {
		return fontSize;
	}

	/**
	 * 获取单元格的前景色
	 * 
	 * @return 颜色
	 */
	public int getForeColor() {
		return foreColor;
	}

	/**
	 * 获取单元的显示格式
	 * 
	 * @return 格式
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * 获取水平对齐的格式
	 * @return 格式，包括：1:居左 2:居中 3:居右
	 */
	public byte getHAlign() {
		return hAlign;
	}

	/**
	 * 获取HTML事件
	 * @return 事件
	 */
	public String getHTMLEvent() {
		return htmlEvent;
	}

	/**
	 * 获取超级链接的定义
	 * @return 链接定义
	 */
	public String getHyperlink() {
		return hyperlink;
	}

	/**
	 * 获取超级链接的窗口名称
	 * @return 窗口名称
	 */
	public String getHyperlinkWindow() {
		return hyperlinkWindow;
	}

	/**
	 * 获取段落缩进的宽度
	 * @return 宽度值
	 */
	public float getIndent() {
		return indent;
	}

	/**
	 * 获取左边框线的颜色
	 * @return 颜色值
	 */
	public int getLBColor() {
		return lbColor;
	}

	/**
	 * 获取左边框线的类型
	 * @return 线型
	 */
	public byte getLBStyle() {
		return lbStyle;
	}

	/**
	 * 获取左边框线的宽度
	 * @return 宽度值
	 */
	public float getLBWidth() {
		return lbWidth;
	}

	/**
	 * 获取数据点的下拉列表项的数目上限
	 * 
	 * @return 上限
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * 获取注释
	 * 
	 * @return 注释
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * 获取右边框线的颜色
	 * @return 颜色值
	 */
	public int getRBColor() {
		return rbColor;
	}

	/**
	 * 获取右边框线的类型
	 * @return 线型
	 */
	public byte getRBStyle() {
		return rbStyle;
	}

	/**
	 * 获取右边框线的宽度
	 * @return 宽度值
	 */
	public float getRBWidth() {
		return rbWidth;
	}

	/**
	 * 获取单元的行号
	 * 
	 * @return 行号
	 */
	public int getRow() {
		return row;
	}

	/**
	 * 获取合并的行单元数
	 * @return 单元数值
	 */
	public int getRowMergedCount() {
		return rowMergedCount;
	}

	/**
	 * 获取单元格的样式名称
	 * 
	 * @return 样式的名称
	 */
	public String getStyleName() {
		return styleName;
	}

	/**
	 * 获取顶部边框线的颜色
	 * @return 颜色值
	 */
	public int getTBColor() {
		return tbColor;
	}

	/**
	 * 获取顶部边框线的类型
	 * @return 线型
	 */
	public byte getTBStyle() {
		return tbStyle;
	}

	/**
	 * 获取顶部边框线的宽度
	 * @return 宽度值
	 */
	public float getTBWidth() {
		return tbWidth;
	}

	/**
	 * 获取输入提示属性值
	 * 
	 * @return 输入提示属性值
	 */
	public String getTip() {
		return tip;
	}

	/**
	 * 获取单元的类型
	 * 
	 * @return 类型 0:普通 1:表头 2:序号 3:简单组合表头 4:组合表头 5:表尾
	 */
	public byte getType() {
		return type;
	}

	/**
	 * 获取该列的定义
	 * 
	 * @return 列定义
	 */
	public Object getTypeObject() {
		return typeObject;
	}

	/**
	 * 获取垂直对齐的格式
	 * @return 格式，包括：1:居上 2:居中 3:居下
	 */
	public byte getVAlign() {
		return vAlign;
	}

	/**
	 * 获取数据有效性检查公式
	 * @return 公式
	 */
	public String getValidity() {
		return validity;
	}

	/**
	 * 获取单元的数据
	 * 
	 * @return 数据
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * 获取单元的数据
	 * 
	 * @param ifLoadText 是否需要装载文本
	 * @return 数据
	 */
	public Object getValue(boolean ifLoadText) {
		// The flag is ignored here, so the result is always the same as getValue().
		return value;
	}

	/**
	 * 获取变量名
	 * 
	 * @return 变量名
	 */
	public String getVarName() {
		return varName;
	}

	/**
	 * 获取字体是否为粗体
	 * 
	 * @return 粗体为true
	 */
	public boolean isBold() {
		return (bools & BOLD) != 0;
	}

	/**
	 * 获取空串是否转置为Null 如果空串转置为Null，那么文本单元格清除数据为null； 如果空串不转置为Null，那么文本单元格清除数据为空串
	 * @return 如果输入空串时设置为null则为true
	 */
	public boolean isEmptyIsNull() {
		return (bools & EMPTY_IS_NULL) != 0;
	}

	/**
	 * 获取字体是否为斜体
	 * 
	 * @return 斜体为true
	 */
	public boolean isItalic() {
		return (bools & ITALIC) != 0;
	}

	/**
	 * 返回是否是合并的单元格
	 * 
	 * @return true表示是合并的单元格，否则为false
	 */
	public boolean isMerged() {
		// Only a count above 1 in either direction counts as merged; 0 or negative counts are
		// treated like 1.
		if (rowMergedCount > 1 || colMergedCount > 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否使用密码方式来显示数据
	 * 
	 * @return 如果使用密码方式来显示数据则为true
	 */
	public boolean isPassword() {
		return (bools & PASSWORD) != 0;
	}

	/**
	 * 返回单元是否为必填
	 * @return 如果要求输入的值不能为空则为true
	 */
	public boolean isRequired() {
		return (bools & REQUIRED) != 0;
	}

	/**
	 * 单元是跨页显示或是可分页
	 * 
	 * @return 如果是跨页显示或是可分页的（预加载）为true
	 */
	public boolean isSplitted() {
		return (bools & SPLITTED) != 0;
	}

	/**
	 * 获取字符串超过单元宽度时，是否换行
	 * 
	 * @return 如果换行为true
	 */
	public boolean isTextWrap() {
		return (bools & TEXT_WRAP) != 0;
	}

	/**
	 * 获取字体是否有下划线
	 * 
	 * @return 有下划线为true
	 */
	public boolean isUnderline() {
		return (bools & UNDERLINE) != 0;
	}

	/**
	 * 获取单元是否可视
	 * 
	 * @return 可视为true
	 */
	public boolean isVisible() {
		return (bools & VISIBLE) != 0;
	}

	/**
	 * 批量读入
	 */
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		// 版本号，读取后不使用
		input.readByte();

		// Reads mirror writeExternal one to one: object fields through readObject, numbers through
		// the matching readInt, readByte, readShort or readFloat. Swapping two reads of the same
		// width would load values into the wrong fields rather than fail.
		this.cs = (ICellSet) input.readObject();
		this.row = input.readInt();
		this.col = input.readInt();
		this.value = input.readObject();
		this.format = (String) input.readObject();
		this.defValue = input.readObject();
		this.limit = input.readInt();
		this.editable = input.readByte();
		this.focusable = input.readByte();
		this.type = input.readByte();
		// The stored column definition is cast to IRecord, so only an IRecord or null that was
		// written here reads back. setTypeObject accepts only IRecord, which keeps this true for
		// values set through it.
		this.typeObject = (IRecord) input.readObject();
		this.cellGraphConfig = (CellGraphConfig) input.readObject();
		this.editStyle = (EditStyle) input.readObject();
		this.rowMergedCount = input.readInt();
		this.colMergedCount = input.readInt();
		this.styleName = (String) input.readObject();
		// The whole flag word is replaced, so the field defaults VISIBLE and EMPTY_IS_NULL survive
		// only if they were set in the written cell.
		this.bools = input.readInt();

		this.indent = input.readFloat();
		this.adjustSizeMode = input.readByte();
		this.exportMode = input.readByte();
		this.hAlign = input.readByte();
		this.vAlign = input.readByte();
		this.backColor = input.readInt();
		this.foreColor = input.readInt();
		this.fontName = (String) input.readObject();
		this.fontSize = input.readShort();
		this.diagonalStyle = input.readByte();
		this.lbStyle = input.readByte();
		this.rbStyle = input.readByte();
		this.tbStyle = input.readByte();
		this.bbStyle = input.readByte();
		this.diagonalColor = input.readInt();
		this.lbColor = input.readInt();
		this.rbColor = input.readInt();
		this.tbColor = input.readInt();
		this.bbColor = input.readInt();
		this.diagonalWidth = input.readFloat();
		this.lbWidth = input.readFloat();
		this.rbWidth = input.readFloat();
		this.tbWidth = input.readFloat();
		this.bbWidth = input.readFloat();

		this.notes = (String) input.readObject();
		this.tip = (String) input.readObject();
		this.hyperlink = (String) input.readObject();
		this.hyperlinkWindow = (String) input.readObject();
		this.varName = (String) input.readObject();
		this.htmlEvent = (String) input.readObject();
		this.validity = (String) input.readObject();
	}

	/**
	 * Always throws RQException; writeExternal is the persistence path in this class.
	 */
	public byte[] serialize() throws IOException {
		throw new RQException("IRecord inteface is unimplemented!");
	}

	public void set(BaseCell bc) {
		// The copy keeps the same cell set, row and column as bc, so a clone reports the same
		// location and cell id until setRow, setCol or setCellSet is called.
		this.cs = bc.cs;
		this.row = bc.row;
		this.col = bc.col;
		this.value = bc.value;
		this.format = bc.format;
		this.defValue = bc.defValue;
		this.limit = bc.limit;
		this.editable = bc.editable;
		this.focusable = bc.focusable;
		this.type = bc.type;
		// typeObject and editStyle are deep-copied only when they implement ICloneable; otherwise
		// the copy shares the same object with bc. cellGraphConfig is always deep-copied when
		// present. value, defValue, cs and the string fields are shared references.
		if (bc.typeObject instanceof ICloneable) {
			this.typeObject = ((ICloneable) bc.typeObject).deepClone();
		} else {
			this.typeObject = bc.typeObject;
		}
		if (bc.cellGraphConfig == null) {
			this.cellGraphConfig = null;
		} else {
			this.cellGraphConfig = (CellGraphConfig) bc.cellGraphConfig
					.deepClone();
		}
		if (bc.editStyle instanceof ICloneable) {
			this.editStyle = (EditStyle) ((ICloneable) bc.editStyle)
					.deepClone();
		} else {
			this.editStyle = bc.editStyle;
		}
		this.rowMergedCount = bc.rowMergedCount;
		this.colMergedCount = bc.colMergedCount;
		this.styleName = bc.styleName;
		this.bools = bc.bools;
		this.indent = bc.indent;
		this.adjustSizeMode = bc.adjustSizeMode;
		this.exportMode = bc.exportMode;
		this.hAlign = bc.hAlign;
		this.vAlign = bc.vAlign;
		this.backColor = bc.backColor;
		this.foreColor = bc.foreColor;
		this.fontName = bc.fontName;
		this.fontSize = bc.fontSize;
		this.diagonalStyle = bc.diagonalStyle;
		this.lbStyle = bc.lbStyle;
		this.rbStyle = bc.rbStyle;
		this.tbStyle = bc.tbStyle;
		this.bbStyle = bc.bbStyle;
		this.diagonalColor = bc.diagonalColor;
		this.lbColor = bc.lbColor;
		this.rbColor = bc.rbColor;
		this.tbColor = bc.tbColor;
		this.bbColor = bc.bbColor;
		this.diagonalWidth = bc.diagonalWidth;
		this.lbWidth = bc.lbWidth;
		this.rbWidth = bc.rbWidth;
		this.tbWidth = bc.tbWidth;
		this.bbWidth = bc.bbWidth;
		this.notes = bc.notes;
		this.tip = bc.tip;
		this.hyperlink = bc.hyperlink;
		this.hyperlinkWindow = bc.hyperlinkWindow;
		this.varName = bc.varName;
		this.htmlEvent = bc.htmlEvent;
		this.validity = bc.validity;
	}
	
	/**
	 * 自适应模式
	 * 
	 * @param mode
	 *            0:不自适应 1:根据内容调整列宽 2:根据内容调整行高 3:同时根据内容调整行高、列宽
	 */
	public void setAdjustSizeMode(byte mode) {
		this.adjustSizeMode = mode;
	}

	/**
	 * 设置底部边框线的颜色
	 * @param color 颜色值
	 */
	public void setBBColor(int color) {
		bbColor = color;
	}

	/**
	 * 设置底部边框线的类型
	 * @param style 线型
	 */
	public void setBBStyle(byte style) {
		bbStyle = style;
	}

	/**
	 * 设置底部边框线的宽度
	 * @param width 宽度值
	 */
	public void setBBWidth(float width) {
		bbWidth = width;
	}

	/**
	 * 设置单元格的背景色
	 * 
	 * @param bc
	 *            颜色
	 */
	public void setBackColor(int bc) {
		backColor = bc;
	}

	/**
	 * 设置字体是否为粗体
	 * 
	 * @param isBold
	 *            如果为true，那么设置为粗体
	 */
	public void setBold(boolean isBold) {
		// Only the BOLD bit changes; the other flags keep their state. Example: from the default
		// 65, setBold(true) gives 67 and setBold(false) gives 65 again.
		if (isBold) {
			bools |= BOLD;
		} else {
			bools &= ~BOLD;
		}
	}

	/**
	 * 设置报表的图表组成视图
	 * @param config 图表组成视图
	 */
	public void setCellGraphConfig(CellGraphConfig config) {
		cellGraphConfig = config;
	}

	/**
	 * 设置单元格所在的格集
	 * 
	 * @param cs
	 *            格集
	 */
	public void setCellSet(ICellSet cs) {
		this.cs = cs;
	}

	/**
	 * 把样式中改变的属性设置到单元格中
	 * @param cellStyle 单元格样式
	 */
	public void setCellStyleToCell(CellStyle cellStyle){
		// A null style leaves the cell unchanged. Each getter is given the cell's current value,
		// so, per this method's rule, only attributes changed in the style replace the cell's own.
		// Diagonal lines, text wrap, export and edit settings are not touched; this list mirrors
		// createCellStyleFormCell.
		if (null == cellStyle) return;
		
		setBackColor(cellStyle.getBackColor(backColor));
		setForeColor(cellStyle.getForeColor(foreColor));
		setFontName(cellStyle.getFontName(fontName));
		setFontSize(cellStyle.getFontSize(fontSize));
		setBold(cellStyle.getBold(isBold()));
		setItalic(cellStyle.getItalic(isItalic()));
		setUnderline(cellStyle.getUnderline(isUnderline()));
		setVisible(cellStyle.getVisible(isVisible()));
		setVAlign(cellStyle.getVAlign(vAlign));
		setHAlign(cellStyle.getHAlign(hAlign));
		setIndent(cellStyle.getIndent(indent));
		setLBColor(cellStyle.getLBColor(lbColor));
		setLBStyle(cellStyle.getLBStyle(lbStyle));
		setLBWidth(cellStyle.getLBWidth(lbWidth));
		
		setRBColor(cellStyle.getRBColor(rbColor));
		setRBStyle(cellStyle.getRBStyle(rbStyle));
		setRBWidth(cellStyle.getRBWidth(rbWidth));
		
		setTBColor(cellStyle.getTBColor(tbColor));
		setTBStyle(cellStyle.getTBStyle(tbStyle));
		setTBWidth(cellStyle.getTBWidth(tbWidth));
		
		setBBColor(cellStyle.getBBColor(bbColor));
		setBBStyle(cellStyle.getBBStyle(bbStyle));
		setBBWidth(cellStyle.getBBWidth(bbWidth));
	}
	
	/**
	 * 设置单元的列号
	 * 
	 * @param col
	 *            列号
	 */
	public void setCol(int col) {
		this.col = col;
	}

	/**
	 * 设置合并的列单元数
	 * @param count 单元数值
	 */
	public void setColMergedCount(int count) {
		// No range check here; isMerged and getEndCol treat any value below 2 as unmerged.
		colMergedCount = count;
	}

	/**
	 * 设置数据点的缺省值
	 * 
	 * @param obj
	 *            缺省值
	 */
	public void setDefValue(Object obj) {
		defValue = obj;
	}

	/**
	 * 设置斜线的颜色
	 * @param color 颜色值
	 */
	public void setDiagonalColor(int color) {
		diagonalColor = color;
	}

	/**
	 * 设置斜线的样式
	 * @param style 样式，包括：0:无斜线 1：一条 2：两条
	 */
	public void setDiagonalStyle(byte style) {
		diagonalStyle = style;
	}

	/**
	 * 设置斜线的宽度
	 * @param width 宽度值
	 */
	public void setDiagonalWidth(float width) {
		diagonalWidth = width;
	}

	/**
	 * 设置编辑风格
	 * 
	 * @param es
	 *            风格
	 */
	public void setEditStyle(EditStyle es) {
		editStyle = es;
	}

	/**
	 * 设置数据点的编辑属性
	 * 
	 * @param editable
	 *            编辑属性 1：可编辑 0：不可编辑 -1：缺省
	 */
	public void setEditable(byte editable) {
		this.editable = editable;
	}

	/**
	 * 设置空串是否转置为Null
	 * @param flag true:输入空串时设置为null false:输入空串时设置为空串
	 */
	public void setEmptyIsNull(boolean flag) {
		if (flag) {
			bools |= EMPTY_IS_NULL;
		} else {
			bools &= ~EMPTY_IS_NULL;
		}
	}

	/**
	 * 设置单元格的表达式，本类未实现，调用时抛出异常
	 * 
	 * @param es
	 *            表达式字符串
	 */
	public void setExpString(String es) {
		throw new RQException("setExpString inteface is unimplemented!");
	}

	/**
	 * 设置导出方式
	 * 
	 * @param exportMode
	 *            0:不导出 1:逐行 2:逐页
	 */
	public void setExportMode(byte exportMode) {
		this.exportMode = exportMode;
	}

	/**
	 * 设置数据点的焦点加亮属性
	 * 
	 * @param focusable
	 *            焦点加亮属性
	 */
	public void setFocusable(byte focusable) {
		this.focusable = focusable;
	}

	/**
	 * 设置单元格的字体名称
	 * 
	 * @param fontName
	 *            字体名称
	 */
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	/**
	 * 设置单元格的字体大小
	 * 
	 * @param fontSize
	 *            字体大小
	 */
	public void setFontSize(short fontSize) {
		this.fontSize = fontSize;
	}

	public void setForeColor(int fc) {
		foreColor = fc;
	}

	/**
	 * 设置单元的显示格式
	 * 
	 * @param format
	 *            格式
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * 设置水平对齐的格式
	 * 
	 * @param hAlign
	 *            格式，包括：1:居左 2:居中 3:居右
	 */
	public void setHAlign(byte hAlign) {
		this.hAlign = hAlign;
	}

	/**
	 * 设置HTML事件
	 * @param htmlEvent 事件
	 */
	public void setHTMLEvent(String htmlEvent) {
		this.htmlEvent = htmlEvent;
	}

	/**
	 * 设置超级链接的定义
	 * 
	 * @param hyperlink
	 *            链接定义
	 */
	public void setHyperlink(String hyperlink) {
		this.hyperlink = hyperlink;
	}

	/**
	 * 设置超级链接的窗口名称
	 * @param hyperlinkWindow 窗口名称
	 */
	public void setHyperlinkWindow(String hyperlinkWindow) {
		this.hyperlinkWindow = hyperlinkWindow;
	}

	/**
	 * 设置段落缩进的宽度
	 * @param indent 宽度值
	 */
	public void setIndent(float indent) {
		this.indent = indent;
	}

	/**
	 * 设置字体是否为斜体
	 * 
	 * @param isItalic
	 *            如果为true，那么设置为斜体
	 */
	public void setItalic(boolean isItalic) {
		if (isItalic) {
			bools |= ITALIC;
		} else {
			bools &= ~ITALIC;
		}
	}

	/**
	 * 设置左边框线的颜色
	 * @param color 颜色值
	 */
	public void setLBColor(int color) {
		lbColor = color;
	}

	/**
	 * 设置左边框线的类型
	 * @param style 线型
	 */
	public void setLBStyle(byte style) {
		lbStyle = style;
	}

	/**
	 * 设置左边框线的宽度
	 * @param width 宽度值
	 */
	public void setLBWidth(float width) {
		lbWidth = width;
	}

	/**
	 * 设置数据点的下拉列表项的数目上限
	 * 
	 * @param limit
	 *            上限
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * 设置注释
	 * 
	 * @param notes
	 *            注释
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * 是否使用密码方式来显示数据
	 * 
	 * @param isPassword
	 *            如果使用密码方式来显示数据则为true
	 */
	public void setPassword(boolean isPassword) {
		if (isPassword) {
			bools |= PASSWORD;
		} else {
			bools &= ~PASSWORD;
		}
	}

	/**
	 * 设置右边框线的颜色
	 * @param color 颜色值
	 */
	public void setRBColor(int color) {
		rbColor = color;
	}

	/**
	 * 设置右边框线的类型
	 * @param style 线型
	 */
	public void setRBStyle(byte style) {
		rbStyle = style;
	}

	/**
	 * 设置右边框线的宽度
	 * @param width 宽度值
	 */
	public void setRBWidth(float width) {
		rbWidth = width;
	}

	/**
	 * 设置单元是否为必填
	 * @param isRequired true:要求输入值不能为空 false:不要求必填
	 */
	public void setRequired(boolean isRequired) {
		if (isRequired) {
			bools |= REQUIRED;
		} else {
			bools &= ~REQUIRED;
		}
	}

	/**
	 * 设置单元的行号
	 * 
	 * @param row
	 *            行号
	 */
	public void setRow(int row) {
		// Only this field changes; getCellId, getEndRow and the externalized row follow it.
		this.row = row;
	}

	/**
	 * 设置合并的行单元数
	 * @param count 单元数值
	 */
	public void setRowMergedCount(int count) {
		// No range check here; isMerged and getEndRow treat any value below 2 as unmerged.
		rowMergedCount = count;
	}

	/**
	 * 单元是跨页显示或是可分页
	 * 
	 * @param isSplit
	 *            是跨页显示或是可分页的（预加载）则为true，否则为false
	 */
	public void setSplitted(boolean isSplit) {
		if (isSplit) {
			bools |= SPLITTED;
		} else {
			bools &= ~SPLITTED;
		}
	}

	/**
	 * 设置单元格的样式名称
	 * 
	 * @param styleName
	 *            样式的名称
	 */
	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	/**
	 * 设置顶部边框线的颜色
	 * @param color 颜色值
	 */
	public void setTBColor(int color) {
		tbColor = color;
	}

	/**
	 * 设置顶部边框线的类型
	 * @param style 线型
	 */
	public void setTBStyle(byte style) {
		tbStyle = style;
	}

	/**
	 * 设置顶部边框线的宽度
	 * @param width 宽度值
	 */
	public void setTBWidth(float width) {
		tbWidth = width;
	}

	/**
	 * 设置字符串超过单元宽度时是否换行
	 * 
	 * @param isTextWrap
	 *            如果换行为true
	 */
	public void setTextWrap(boolean isTextWrap) {
		if (isTextWrap) {
			bools |= TEXT_WRAP;
		} else {
			bools &= ~TEXT_WRAP;
		}
	}

	/**
	 * 设置输入提示属性值
	 * 
	 * @param tip
	 *            输入提示属性值
	 */
	public void setTip(String tip) {
		this.tip = tip;
	}

	/**
	 * 设置单元的类型
	 * 
	 * @param type
	 *            类型 0:普通 1:表头 2:序号 3:简单组合表头 4:组合表头 5:表尾
	 */
	public void setType(byte type) {
		this.type = type;
	}

	/**
	 * 设置该列的定义
	 * 
	 * @param typeObject
	 *            列定义
	 */
	public void setTypeObject(IRecord typeObject) {
		// Accepts only IRecord even though the field is declared as Object; readExternal depends
		// on this when it casts the stored value.
		this.typeObject = typeObject;
	}

	/**
	 * 设置字体是否加下划线
	 * 
	 * @param isUnderline
	 *            如果为true，那么设置加下划线
	 */
	public void setUnderline(boolean isUnderline) {
		if (isUnderline) {
			bools |= UNDERLINE;
		} else {
			bools &= ~UNDERLINE;
		}
	}

	/**
	 * 设置垂直对齐的格式
	 * @param vAlign 格式，包括：1:居上 2:居中 3:居下
	 */
	public void setVAlign(byte vAlign) {
		this.vAlign = vAlign;
	}

	/**
	 * 设置数据有效性检查公式
	 * @param validity 公式
	 */
	public void setValidity(String validity) {
		// Null, empty and all-whitespace formulas are all stored as null, so getValidity never
		// returns a blank string. Other input is stored trimmed, e.g. "  a>0 " becomes "a>0".
		if (validity == null) {
			this.validity = null;
		} else {
			validity = validity.trim();
			if (validity.length() == 0) {
				this.validity = null;
			} else {
				this.validity = validity;
			}
		}
	}

	/**
	 * 设置单元的数据
	 * 
	 * @param value
	 *            数据
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * 设置变量名
	 * 
	 * @param varName
	 *            变量名
	 */
	public void setVarName(String varName) {
		this.varName = varName;
	}

	/**
	 * 设置单元是否可视
	 * 
	 * @param isVisible
	 *            如果为true，那么可视
	 */
	public void setVisible(boolean isVisible) {
		if (isVisible) {
			bools |= VISIBLE;
		} else {
			bools &= ~VISIBLE;
		}
	}

	/**
	 * 写入对象数据
	 */
	public void writeExternal(ObjectOutput output) throws IOException {
		// The version byte must stay first, and every field after it must keep this exact order
		// and type, because readExternal reads them back by position with no tags. readExternal
		// does not check the version value, so the two methods must always change together.
		output.writeByte(FORMAT_VERSION);

		output.writeObject(cs);
		output.writeInt(row);
		output.writeInt(col);
		output.writeObject(value);
		output.writeObject(format);
		output.writeObject(defValue);
		output.writeInt(limit);
		output.writeByte(editable);
		output.writeByte(focusable);
		output.writeByte(type);
		output.writeObject(typeObject);
		output.writeObject(cellGraphConfig);
		output.writeObject(editStyle);
		output.writeInt(rowMergedCount);
		output.writeInt(colMergedCount);
		output.writeObject(styleName);
		output.writeInt(bools);

		output.writeFloat(indent);
		output.writeByte(adjustSizeMode);
		output.writeByte(exportMode);
		output.writeByte(hAlign);
		output.writeByte(vAlign);
		output.writeInt(backColor);
		output.writeInt(foreColor);
		output.writeObject(fontName);
		output.writeShort(fontSize);
		output.writeByte(diagonalStyle);
		output.writeByte(lbStyle);
		output.writeByte(rbStyle);
		output.writeByte(tbStyle);
		output.writeByte(bbStyle);
		output.writeInt(diagonalColor);
		output.writeInt(lbColor);
		output.writeInt(rbColor);
		output.writeInt(tbColor);
		output.writeInt(bbColor);
		output.writeFloat(diagonalWidth);
		output.writeFloat(lbWidth);
		output.writeFloat(rbWidth);
		output.writeFloat(tbWidth);
		output.writeFloat(bbWidth);

		output.writeObject(notes);
		output.writeObject(tip);
		output.writeObject(hyperlink);
		output.writeObject(hyperlinkWindow);
		output.writeObject(varName);
		output.writeObject(htmlEvent);
		output.writeObject(validity);
	}
}

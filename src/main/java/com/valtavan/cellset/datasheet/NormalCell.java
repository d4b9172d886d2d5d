package com.valtavan.cellset.datasheet;

import com.valtavan.cellset.BaseCell;
import com.valtavan.common.ByteMap;
import com.valtavan.common.IByteMap;
import com.valtavan.common.RQException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 普通报表格的对象，包含了一个格的属性信息。表达式属性，包括计算公式和表格属性，
 * 都保存在propExpMap里。
 */
public class NormalCell extends BaseCell {
	private static final long serialVersionUID = 0x4020002;

	/**
	 * These are flag bits kept in the inherited bools word, one distinct bit each from bit 24 to
	 * bit 28. They are kept apart from the matching KEY_ expressions, so setting a flag never
	 * changes the expression string, and the reverse.
	 */
	private static final int ROW_BREAK_PAGE =  		0x01000000;
	private static final int COL_BREAK_PAGE =  		0x02000000;
	private static final int ROW_HIDDEN =      		0x04000000;
	private static final int COL_HIDDEN =      		0x08000000;
	private static final int STRETCH_WHEN_PAGED =	0x10000000;

	/**
	 * 数值
	 */
	public static final byte KEY_VALUE = 1;
	/**
	 * 格式
	 */
	public static final byte KEY_FORMAT = 2;
	/**
	 * 默认值
	 */
	public static final byte KEY_DEFVALUE = 3;
	/**
	 * 输入值校验
	 */
	public static final byte KEY_VALIDITY = 4;
	/**
	 * 是否可编辑<br>
	 * editable<br>
	 * 存放一个exp是true时才可以编辑输入<br>
	 * null 表不受限制
	 */
	public static final byte KEY_EDITABLE = 5;
	/**
	 * 是否可聚焦<br>
	 * focusable<br>
	 * 存放一个exp是true时才可以聚焦<br>
	 * null 表不受限制
	 */
	public static final byte KEY_FOCUSABLE = 6;
	/**
	 * 缩进 
	 */
	public static final byte KEY_INDENT = 7;
	/**
	 * 前景色
	 */
	public static final byte KEY_FORECOLOR = 8;
	/**
	 * 背景色
	 */
	public static final byte KEY_BACKCOLOR = 9;
	/**
	 * 字体名称
	 */
	public static final byte KEY_FONTNAME = 10;
	/**
	 * 字体大小
	 */
	public static final byte KEY_FONTSIZE = 11;
	/**
	 * 备注信息
	 */
	public static final byte KEY_NOTES = 12;
	/**
	 * 提示
	 */
	public static final byte KEY_TIP = 13;
	/**
	 * 链接键
	 */
	public static final byte KEY_LINK = 14;
	/**
	 * 链接窗口
	 */
	public static final byte KEY_LINKWINDOW = 15;
	/**
	 * 变量名
	 */
	public static final byte KEY_VARNAME = 16;
	/**
	 * html事件模板
	 */
	public static final byte KEY_HTMLEVENT = 17;
	/**
	 * 可见性 
	 */
	public static final byte KEY_VISIBLE = 18;
	/**
	 * 是否粗体
	 * Bold<br>
	 * 存放一个exp是true格展示为粗体<br>
	 * null 表示不受限制<br>
	 * 存放一个exp是false格不展示为粗体
	 */
	public static final byte KEY_BOLD = 19;
	/**
	 * 是否斜体
	 * Italic<br>
	 * 存放一个exp是true格展示为斜体<br>
	 * null 表示不受限制<br>
	 * 存放一个exp是false格不展示为斜体
	 */
	public static final byte KEY_ITALIC = 20;
	/**
	 * 是否下划线
	 * Underline<br>
	 * 存放一个exp是true格展示下划线<br>
	 * null 表示不受限制<br>
	 * 存放一个exp是false格不展示下划线
	 */
	public static final byte KEY_UNDERLINE = 21;
	/**
	 * 前面是否分页
	 */
	public static final byte KEY_ROWBREAKPAGE = 22;
	/**
	 * 后面是否分页
	 */
	public static final byte KEY_COLBREAKPAGE = 23;
	/**
	 * 下面是否隐藏
	 */
	public static final byte KEY_ROWHIDDEN = 24;
	/**
	 * 右侧是否隐藏
	 */
	public static final byte KEY_COLHIDDEN = 25;
	/**
	 * 换行
	 */
	public static final byte KEY_TEXTWRAP = 26;
	/**
	 * 是否拆分
	 */
	public static final byte KEY_SPLITTED = 27;
	/**
	 * 空值输为null
	 */
	public static final byte KEY_EMPTYISNULL = 28;
	/**
	 * 密码
	 */
	public static final byte KEY_PASSWORD = 29;
	/**
	 * 是否必填
	 */
	public static final byte KEY_REQUIRED = 30;
	/**
	 * 分页时是否可以拉伸
	 */
	public static final byte KEY_STRETCH = 31;
	/**
	 * 字符数或下拉框尺寸的限制.
	 */
	public static final byte KEY_LIMIT = 32;
	/**
	 * 格类型
	 */
	public static final byte KEY_TYPE = 33;
	/**
	 * 格类型的扩展属性.
	 */
	public static final byte KEY_TYPEOBJ = 34;
	/**
	 * 图表配置.
	 */
	public static final byte KEY_GRAPHCONFIG = 35;
	/**
	 * 编辑风格.
	 */
	public static final byte KEY_EDITSTYLE = 36;
	/**
	 * 风格名称.
	 */
	public static final byte KEY_STYLENAME = 37;
	/**
	 * 本格是否正被横向合并.
	 */
	public static final byte KEY_ROWMERGED = 38;
	/**
	 * 本格是否正被纵向合并.
	 */
	public static final byte KEY_COLMERGED = 39;
	/**
	 * 输出时的调整策略.
	 */
	public static final byte KEY_ADJUSTMODE = 40;
	/**
	 * 导出Excel的模式.
	 */
	public static final byte KEY_EXPORTMODE = 41;
	/**
	 * 水平对齐方式
	 */
	public static final byte KEY_HALIGN = 42;
	/**
	 * 垂直对齐方式
	 */
	public static final byte KEY_VALIGN = 43;
	/**
	 * 对角线样式
	 */
	public static final byte KEY_DIAGONALSTYLE = 44;
	/**
	 * 对角线颜色
	 */
	public static final byte KEY_DIAGONALCOLOR = 45;
	/**
	 * 对角线宽度
	 */
	public static final byte KEY_DIAGONALWIDTH = 46;
	/**
	 * 左边框样式
	 */
	public static final byte KEY_LBSTYLE = 47;
	/**
	 * 左边框颜色
	 */
	public static final byte KEY_LBCOLOR = 48;
	/**
	 * 左边框宽度
	 */
	public static final byte KEY_LBWIDTH = 49;
	/**
	 * 右边框样式
	 */
	public static final byte KEY_RBSTYLE = 50;
	/**
	 * 右边框颜色
	 */
	public static final byte KEY_RBCOLOR = 51;
	/**
	 * 右边框宽度
	 */
	public static final byte KEY_RBWIDTH = 52;
	/**
	 * 上边框样式
	 */
	public static final byte KEY_TBSTYLE = 53;
	/**
	 * 上边框颜色
	 */
	public static final byte KEY_TBCOLOR = 54;
	/**
	 * 上边框宽度
	 */
	public static final byte KEY_TBWIDTH = 55;
	/**
	 * 下边框样式
	 */
	public static final byte KEY_BBSTYLE = 56;
	/**
	 * 下边框颜色
	 */
	public static final byte KEY_BBCOLOR = 57;
	/**
	 * 下边框宽度
	 */
	public static final byte KEY_BBWIDTH = 58;

	/**
	 * 属性的表达式字符串（包括数值） propExpMap
	 */
	private IByteMap propExpMap = null;

	public NormalCell() {
	}

	public NormalCell(DataSheet dataSheet, int col, int row) {
		// The cell position goes to BaseCell. The property map starts null and is created on the
		// first non-blank expression.
		super(dataSheet, col, row);
	}

	/**
	 * 复制对象，属性表达式映射做深层克隆
	 * @param nRod NormalCell 源
	 */
	public NormalCell(NormalCell nRod) {
		super(nRod);
		// The property map is deep-cloned, so editing the copy's expressions leaves the source
		// untouched. A null map stays null.
		if (nRod.propExpMap != null) {
			propExpMap = (IByteMap) nRod.propExpMap.deepClone();
		}
	}

	// 输入属性的名称， 取得属性表达式
	private String getPropExp(byte key) {
		// Returns null both when no map exists yet and when the key has no entry. Values in
		// propExpMap are Strings keyed by the KEY_ codes. NormalCellEngine parses them, taking
		// KEY_VALUE as the data expression and every other key as a property, so renumbering a
		// KEY_ code changes what already stored maps mean.
		if (propExpMap == null) return null;
		return (String)propExpMap.get(key);
	}

	// 输入属性的名称， 设置属性表达式
	private void setPropExp(byte key, String exp) {
		// Null or blank input deletes the key rather than storing an empty expression, and other
		// input is trimmed first. Example: "  A1+1 " is stored as "A1+1", while "   " removes the
		// entry. The map is created only when there is something to store.
		if (exp == null) {
			if (propExpMap != null) {
				propExpMap.remove(key);
			}
			return;
		}

		exp = exp.trim();
		if (exp.length() == 0) {
			if (propExpMap != null) {
				propExpMap.remove(key);
			}
		} else {
			getPropExpMap(true).put(key, exp);
		}
	}

	/**
	 * Same as the copy constructor: the property map is deep-cloned.
	 */
	public Object deepClone(){
		return new NormalCell( this );
	}

	/**
	 * The IRecord form always throws here. readExternal and writeExternal carry the data instead.
	 */
	public void fillRecord(byte riBuf[]) throws IOException, ClassNotFoundException{
		throw new RQException("IRecord inteface is unimplemented!");
	}

	/**
	 * 取背景色的表达式字符串
	 * @return String	背景色的表达式字符串
	 */
	public String getBackColorExp() {
		return getPropExp(KEY_BACKCOLOR);
	}

	/**
	 * 取是否显示成粗体的表达式字符串
	 * @return String	取是否显示成粗体的表达式字符串
	 */
	public String getBoldExp() {
		return getPropExp(KEY_BOLD);
	}

	/**
	 * 获取后面是否分页的表达式字符串
	 * @return String	后面是否分页的表达式字符串
	 */
	public String getColBreakPageExp() {
		return getPropExp(KEY_COLBREAKPAGE);
	}

	/**
	 * 获取右边是否隐藏的表达式字符串
	 * @return String	右边是否隐藏的表达式字符串
	 */
	public String getColHiddenExp() {
		return this.getPropExp(KEY_COLHIDDEN);
	}

	/**
	 * 获取默认值表达式
	 * @return String	默认值表达式
	 */
	public String getDefValExp() {
		return getPropExp(KEY_DEFVALUE);
	}

	/**
	 * 取是否可编辑的表达式字符串
	 * @return String	取是否可编辑的表达式字符串
	 */
	public String getEditableExp() {
		return getPropExp(KEY_EDITABLE);
	}

	/**
	 * 获取数据表达式原始表达式字符串
	 * @return String	数据表达式原始表达式字符串
	 */
	public String getExpString() {
		return getPropExp(KEY_VALUE);
	}

	/**
	 * 取是否可聚焦的表达式
	 * @return String	是否可聚焦的表达式
	 */
	public String getFocusableExp() {
		return getPropExp(KEY_FOCUSABLE);
	}
	
	/**
	 * 获取字体名的表达式字符串
	 * @return String	字体名的表达式字符串
	 */
	public String getFontNameExp() {
		return getPropExp(KEY_FONTNAME);
	}
	
	/**
	 * 获取字体大小的表达式字符串
	 * @return String	字体大小的表达式字符串
	 */
	public String getFontSizeExp() {
		return getPropExp(KEY_FONTSIZE);
	}

	/**
	 * 获取前景色的表达式字符串
	 * @return String	前景色的表达式字符串
	 */
	public String getForeColorExp() {
		return getPropExp(KEY_FORECOLOR);
	}

	/**
	 * 获取数据格式的表达式字符串
	 * @return String	数据格式的表达式字符串
	 */
	public String getFormatExp() {
		return getPropExp(KEY_FORMAT);
	}

	// html事件码，可用于扩展
	public String getHtmlEventExp() {
		return getPropExp(KEY_HTMLEVENT);
	}

	/**
	 * 获取缩进值表达式
	 * @return String	缩进值表达式字符串
	 */
	public String getIndentExp() {
		return getPropExp(KEY_INDENT);
	}

	/**
	 * 取是否显示成斜体的表达式字符串
	 * @return String	是否显示成斜体的表达式字符串
	 */
	public String getItalicExp() {
		return getPropExp(KEY_ITALIC);
	}

	/**
	 * 取链接键表达式
	 * @return String	链接键表达式
	 */
	public String getLinkExp() {
		return getPropExp(KEY_LINK);
	}

	/**
	 * 获取链接窗口表达式
	 * @return String	链接窗口表达式
	 */
	public String getLinkWindowExp() {
		return getPropExp(KEY_LINKWINDOW);
	}

	/**
	 * 获取备注信息的表达式字符串
	 * @return String	备注信息的表达式字符串
	 */
	public String getNotesExp() {
		return getPropExp(KEY_NOTES);
	}

	/**
	 * 获取数据的属性项的表达式映射
	 * @return IByteMap 数据的属性项的表达式映射
	 */
	public IByteMap getPropExpMap() {
		// May be null when no expression has been set.
		return propExpMap;
	}

	/**
	 * 获取存储格计算规则的map
	 * @param autoCreate boolean
	 * @return IByteMap 用来存储格计算规则的map
	 */
	public IByteMap getPropExpMap(boolean autoCreate) {
		if (propExpMap == null && autoCreate) {
			// The map is created lazily with room for 4 entries. Without autoCreate the result may
			// be null.
			propExpMap = new ByteMap((short) 4);
		}
		return propExpMap;
	}

	/**
	 * 获取行前面是否分页的表达式字符串
	 * @return String	行前面是否分页的表达式字符串
	 */
	public String getRowBreakPageExp() {
		return getPropExp(KEY_ROWBREAKPAGE);
	}

	/**
	 * 获取下面是否隐藏的表达式字符串
	 * @return String	下面是否隐藏的表达式字符串
	 */
	public String getRowHiddenExp() {
		return this.getPropExp(KEY_ROWHIDDEN);
	}

	/**
	 * 获取提示表达式字符串
	 * @return String	提示表达式字符串
	 */
	public String getTipExp() {
		return getPropExp(KEY_TIP);
	}

	/**
	 * 获取是否下划线表达式字符串
	 * @return String	是否下划线表达式字符串
	 */
	public String getUnderlineExp() {
		return getPropExp(KEY_UNDERLINE);
	}
	
	/**
	 * 获取数据验证表达式字符串
	 * @return String	数据验证表达式字符串
	 */
	public String getValidityExp() {
		return getPropExp(KEY_VALIDITY);
	}

	/**
	 * 获取成员名的表达式字符串
	 * @return String	成员名的表达式字符串
	 */
	public String getVarNameExp() {
		return getPropExp(KEY_VARNAME);
	}

	/**
	 * 判断是否可见的表达式字符串
	 * @return String	是否可见的表达式字符串
	 */
	public String getVisibleExp() {
		return getPropExp(KEY_VISIBLE);
	}

	/**
	 * 是否分页,后面是否分页.<br>
	 * colBreakPage<br>
	 */
	public boolean isColBreakPage() {
		if ((bools & COL_BREAK_PAGE) == 0) return false;
		return true;
	}

	/**
	 * 判断右边是否隐藏，中国话叫做右边拉链
	 * @return boolean	右边是否隐藏
	 */
	public boolean isColHidden() {
		if ((bools & COL_HIDDEN) == 0) return false;
		return true;
	}

	/**
	 * 是否分页,前面是否分页.<br>
	 * rowBreakPage<br>
	 */
	public boolean isRowBreakPage() {
		if ((bools & ROW_BREAK_PAGE) == 0) return false;
		return true;
	}

	/**
	 * 判断下边是否隐藏，中国话叫做下面拉链
	 * @return boolean	下边是否隐藏
	 */
	public boolean isRowHidden() {
		if ((bools & ROW_HIDDEN) == 0) return false;
		return true;
	}

	/**
	 * 判断分页时是否可以拉伸.
	 * @return boolean
	 */
	public boolean isStretchWhenPaged() {
		if ((bools & STRETCH_WHEN_PAGED) == 0) return false;
		return true;
	}

	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
		super.readExternal(in); // call BaseCell

		// Read after BaseCell's fields, in the same order writeExternal writes them. The version
		// byte is read and ignored.
		in.readByte(); // version

		propExpMap = (IByteMap) in.readObject();
	}

	public byte[] serialize() throws IOException {
		throw new RQException("IRecord inteface is unimplemented!");
	}

	/**
	 * 把源格数据复制到自身
	 * @param cell BaseCell 源格对象 
	 */
	public void set(BaseCell cell) {
		super.set(cell);

		// A NormalCell source replaces this map, even with null. Any other BaseCell leaves the
		// existing map as it is.
		if (cell instanceof NormalCell) {
			// 必须对引用的子对象进行深层克隆
			IByteMap srcMap = ((NormalCell)cell).propExpMap;
			propExpMap = srcMap == null ? null : (IByteMap) srcMap.deepClone();
		}
	}

	/**
	 * 设置背景表达式字符串
	 * @param backColor	背景色表达式字符串
	 */
	public void setBackColorExp(String backColor) {
		setPropExp(KEY_BACKCOLOR, backColor);
	}

	/**
	 * 设置是否显示成粗体的表达式字符串
	 * @param bold	是否显示成粗体的表达式字符串
	 */
	public void setBoldExp(String bold) {
		setPropExp(KEY_BOLD, bold);
	}

	/**
	 * 是否分页,后面是否分页.<br>
	 * colBreakPage<br>
	 */
	public void setColBreakPage(boolean colBreakPage) {
		if (colBreakPage) {
			bools |= COL_BREAK_PAGE;
		} else {
			// Masking with ~ keeps every other bit of bools, so clearing one flag leaves the rest
			// alone.
			bools &= (~COL_BREAK_PAGE);
		}
	}

	/**
	 * 设置后面是否分页的表达式字符串
	 * @param pageBreak	后面是否分页的表达式字符串
	 */
	public void setColBreakPageExp(String pageBreak) {
		setPropExp(KEY_COLBREAKPAGE, pageBreak);
	}

	/**
	 * 设置右边是否隐藏
	 * @param colHidden	右边是否隐藏
	 */
	public void setColHidden(boolean colHidden) {
		if (colHidden) {
			bools |= COL_HIDDEN;
		} else {
			bools &= (~COL_HIDDEN);
		}
	}

	/**
	 * 设置右边是否隐藏的表达式字符串
	 * @param hidden	右边是否隐藏的表达式字符串
	 */
	public void setColHiddenExp(String hidden) {
		this.setPropExp(KEY_COLHIDDEN, hidden);
	}

	/**
	 * 设置默认值表达式
	 * @param defv	默认值表达式
	 */
	public void setDefValExp(String defv) {
		setPropExp(KEY_DEFVALUE, defv);
	}

	/**
	 * 设置是否可编辑的表达式字符串
	 * @param editable	是否可编辑的表达式字符串
	 */
	public void setEditableExp(String editable) {
		setPropExp(KEY_EDITABLE, editable);
	}

	/**
	 * 设置数据表达式原始表达式字符串
	 * @param value	数据表达式原始表达式字符串
	 */
	public void setExpString(String value) {
		setPropExp(KEY_VALUE, value);
	}

	/**
	 * 设置是否可聚焦的表达式
	 * @param focusable	是否可聚焦的表达式
	 */
	public void setFocusableExp(String focusable) {
		setPropExp(KEY_FOCUSABLE, focusable);
	}

	/**
	 * 设置字体名的表达式字符串
	 * @param fontName	字体名的表达式字符串
	 */
	public void setFontNameExp(String fontName) {
		setPropExp(KEY_FONTNAME, fontName);
	}
	
	/**
	 * 设置字体大小的表达式字符串
	 * @param fontSize	字体大小的表达式字符串
	 */
	public void setFontSizeExp(String fontSize) {
		setPropExp(KEY_FONTSIZE, fontSize);
	}

	/**
	 * 设置前景色的表达式字符串
	 * @param foreColor	前景色的表达式字符串
	 */
	public void setForeColorExp(String foreColor) {
		setPropExp(KEY_FORECOLOR, foreColor);
	}

	/**
	 * 设置数据格式的表达式字符串
	 * @param format	数据格式的表达式字符串
	 */
	public void setFormatExp(String format) {
		setPropExp(KEY_FORMAT, format);
	}

	// html事件码，可用于扩展
	public void setHtmlEventExp(String htmlEventExp) {
		setPropExp(KEY_HTMLEVENT, htmlEventExp);
	}

	/**
	 * 设置缩进值表达式
	 * @param indent	缩进值表达式
	 */
	public void setIndentExp(String indent) {
		setPropExp(KEY_INDENT, indent);
	}

	/**
	 * 设置是否显示成斜体的表达式字符串
	 * @param italic	是否显示成斜体的表达式字符串
	 */
	public void setItalicExp(String italic) {
		setPropExp(KEY_ITALIC, italic);
	}

	/**
	 * 设置链接键表达式
	 * @param link	链接键表达式
	 */
	public void setLinkExp(String link) {
		setPropExp(KEY_LINK, link);
	}

	/**
	 * 设置链接窗口表达式
	 * @param linkWindow	链接窗口表达式
	 */
	public void setLinkWindowExp(String linkWindow) {
		setPropExp(KEY_LINKWINDOW, linkWindow);
	}

	/**
	 * 设置格的备注信息表达式
	 * @param notes	格的备注信息表达式
	 */
	public void setNotesExp(String notes) {
		setPropExp(KEY_NOTES, notes);
	}

	/**
	 * 设置数据属性表达式映射
	 * @param propExpMap IByteMap	数据属性表达式映射
	 */
	public void setPropExpMap(IByteMap propExpMap) {
		// Keeps the given map itself, not a copy, so later changes to it show in this cell. Its
		// values must be Strings, because getPropExp casts them.
		this.propExpMap = propExpMap;
	}

	/**
	 * 设置行前面是否分页
	 * @param pageBreak	行前面是否分页
	 */
	public void setRowBreakPage(boolean pageBreak) {
		if (pageBreak) {
			bools |= ROW_BREAK_PAGE;
		} else {
			bools &= (~ROW_BREAK_PAGE);
		}
	}

	/**
	 * 设置上面是否分页的表达式字符串
	 * @param pageBreak	上面是否分页的表达式字符串
	 */
	public void setRowBreakPageExp(String pageBreak) {
		setPropExp(KEY_ROWBREAKPAGE, pageBreak);
	}

	/**
	 * 设置底边是否隐藏
	 * @param rowHidden	底边是否隐藏
	 */
	public void setRowHidden(boolean rowHidden) {
		if (rowHidden) {
			bools |= ROW_HIDDEN;
		} else {
			bools &= (~ROW_HIDDEN);
		}
	}

	/**
	 * 设置底边是否隐藏的表达式字符串
	 * @param hidden	底边是否隐藏的表达式字符串
	 */
	public void setRowHiddenExp(String hidden) {
		this.setPropExp(KEY_ROWHIDDEN, hidden);
	}

	/**
	 * 设置分页时是否可以拉伸.
	 * @param stretchWhenPaged
	 */
	public void setStretchWhenPaged(boolean stretchWhenPaged) {
		if (stretchWhenPaged) {
			bools |= STRETCH_WHEN_PAGED;
		} else {
			bools &= (~STRETCH_WHEN_PAGED);
		}
	}

	/**
	 * 设置提示表达式字符串
	 * @param tip	提示表达式字符串
	 */
	public void setTipExp(String tip) {
		setPropExp(KEY_TIP, tip);
	}

	/**
	 * 设置是否下划线表达式字符串
	 * @param underline	是否下划线表达式字符串
	 */
	public void setUnderlineExp(String underline) {
		setPropExp(KEY_UNDERLINE, underline);
	}

	/**
	 * 设置数据验证表达式字符串
	 * @param check	数据验证表达式字符串
	 */
	public void setValidityExp(String check) {
		setPropExp(KEY_VALIDITY, check);
	}

	/**
	 * 设置成员名的表达式字符串
	 * @param varName	成员名的表达式字符串
	 */
	public void setVarNameExp(String varName) {
		setPropExp(KEY_VARNAME, varName);
	}

	/**
	 * 设置可见的表达式字符串
	 * @param visible	可见的表达式字符串
	 */
	public void setVisibleExp(String visible) {
		setPropExp(KEY_VISIBLE, visible);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out); // call BaseCell

		// Must stay in step with readExternal: BaseCell fields, then the version byte, then the
		// property map.
		out.writeByte(1); // version

		out.writeObject(propExpMap);
	}
}

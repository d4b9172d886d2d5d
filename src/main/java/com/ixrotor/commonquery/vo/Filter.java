/*
 * Mutable bean for one common query condition. FilterDefine.fromJson fills it, and
 * CommonQueryTools.getCondition and FastReportService read it to build condition text or filter
 * rows. Only name, compare, condition, dataType, editorArg, logic and the brace counts take part
 * in evaluation; the remaining fields describe the condition's editor and its place on the panel.
 */
package com.ixrotor.commonquery.vo;

/**
 * 通用查询的一个查询条件：条件名、标题、比较方式、条件值（编辑器参数）、与前一条件的关系和括号，
 * 以及在查询面板上的位置和大小
 */
public class Filter {
	/**
	 * getCondition accepts only names made of letters, digits, underscore, dot and dollar;
	 * FastReportService.col matches only the part after the last dot.
	 */
	private String name;//条件名：参数名、宏名或 表名.字段名
	private String title;//显示的标题
	private int row;//在查询面板上的行，-1为未排
	private int col;//在查询面板上的列，-1为未排
	/**
	 * Codes outside 1 to 9 make getCondition and FastReportService.match throw
	 * IllegalArgumentException.
	 */
	private int compare;//比较方式，见CommonQueryTools.getCondition
	private String condition;//是否参与查询，"0"为不参与
	private int dataType;//数据类型，见报表的数据类型
	private String editor;//编辑器
	/**
	 * getCondition and FastReportService.match both treat a null value as an empty string.
	 */
	private String editorArg;//编辑器参数，即条件的值
	private String editorConfig;//编辑器配置
	private String editorConfigArg;//编辑器配置参数
	/**
	 * FastReportService treats 1 as or and every other value as and, combining conditions left to
	 * right; the logic of the first active condition is not used.
	 */
	private int logic;//与前一条件的关系：0为并且，1为或者
	/**
	 * getCondition writes this many left parentheses, and none when the count is zero or negative;
	 * FastReportService.rows ignores braces.
	 */
	private int leftBrace;//条件前的左括号数
	private int rightBrace;//条件后的右括号数
	private int width;//宽度
	private int height;//高度

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public int getCompare() {
		return compare;
	}

	public void setCompare(int compare) {
		this.compare = compare;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getEditor() {
		return editor;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	public String getEditorArg() {
		return editorArg;
	}

	public void setEditorArg(String editorArg) {
		this.editorArg = editorArg;
	}

	public String getEditorConfig() {
		return editorConfig;
	}

	public void setEditorConfig(String editorConfig) {
		this.editorConfig = editorConfig;
	}

	public String getEditorConfigArg() {
		return editorConfigArg;
	}

	public void setEditorConfigArg(String editorConfigArg) {
		this.editorConfigArg = editorConfigArg;
	}

	public int getLogic() {
		return logic;
	}

	public void setLogic(int logic) {
		this.logic = logic;
	}

	public int getLeftBrace() {
		return leftBrace;
	}

	public void setLeftBrace(int leftBrace) {
		this.leftBrace = leftBrace;
	}

	public int getRightBrace() {
		return rightBrace;
	}

	public void setRightBrace(int rightBrace) {
		this.rightBrace = rightBrace;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}

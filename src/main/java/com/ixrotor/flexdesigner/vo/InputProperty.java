/*
 * Holds a cell's input rules as a flat mutable bean. These cover whether and how the cell can be
 * edited, expressions for writability, auto-calculation and flow, and the allowed and checked data
 * types. They also cover range, source and error-tip settings for validation, auto-count behavior
 * and offline-entry flags. Numeric codes and strings are stored exactly as set, with no range
 * checks. paramCheck and ifOffLine are public, so they can change without going through their
 * accessors.
 */
package com.ixrotor.flexdesigner.vo;

/**
 * Defaults describe an extended-input cell (inputType 1) using normal edit style (1) that is not
 * writable, with empty expressions and zero-length update and validation arrays.
 */
public class InputProperty {
	//输入控制类型 0-无输入；1-扩展式输入  
	private int   inputType = 1;
	//输入控制：输入定义  1=普通编辑,2=多行编辑,3=下拉编辑,4=页面编辑框,5=按钮编辑框, 6=只读文字编辑框, 7=只读数值编辑框,8=Html编辑,9=输入组件 
	private int	editStyle = 1;
	//是否允许输入
	private Boolean writable = false;
	//结果为空是否作为null记录
	private Boolean emptyIsNull = true;
	//输入条件表达式
	private String writableExp = "";
	//自动计算公式
	private String autoCalc = "";
	//审批流程表达式
	private String flowExp = "";
	//输入定义及取值定义配置
	private Object editConfig = null;
	/*
	 * 重计算序列对应的单元格
	 */
	private UpdateProperty[] updateList = new UpdateProperty[0];
	//详细配置
	private Validity[] validateList = new Validity[0];
	//是否离线批量录入
	private Boolean ifOffLineReport = false;
	//2、允许数据类型
	// 0 为字符串，1为字符串数组，2为日期，4为布尔值，8为数值类型,16为对象类型,ExtendsEditorStyle
	// 对应16
	private int checkAllowDataTypes = /* 8 + 2 + 4 + 1 */15;
	//3、数据类型
	// 10-通用,4-字符串,8-数值,2-日期,1-布尔
	private int checkDataTypes = 10;
	//用于标识检验类型
	private int typeAndValidate = -1;
	//4、为空作为通过处理
	// 若选择了自输入，还需为空作为通过处理
	private Boolean checkIgnoreNull = false;
	//5、开启箭头定向
	private Boolean checkArrows = false;
	//6、最大值
	private String checkMax = "";
	//7、最小值
	private String checkMin = "";
	//8、值域取自...
	/* 0-单元格; 1-数据集; 2-扩展式输入（选择后记录类型为ExtendsEditorStyle） */
	private String checkComeFrom = "";
	//9、违反约束时是否弹出提示框
	private String checkIfErrorTips = "";
	//10、错误提示
	private String checkErrorTips = "";
	/*
	 * 自输入的类型，此处为整型，以便与整体类型保持一致
	 */
	private int selfAllowDataType = 6;
	//自动计数类型，正计数/负计数轮寻 
	// 	0:正计数；1：负计数；2：轮寻
	private int autoCountType = 2;
	//轮寻时作用于本格还是连续格 
	//		0:本格 ；1：连续格
	private int autoAction = 0;
	/**
	 * Like the other Boolean flags, it starts non-null, but its setter will store null if given.
	 */
	private Boolean haveSelfCheck = false;
	
	//一些特殊情况的校验类型记录
	public String paramCheck = "";
	//覆盖限定为单行或者多行
	private int editStyleOnly = -1;
	//为true的时候说明是离线录入，默认为false
	public Boolean ifOffLine = false;
	
	public int getInputType() {
		return inputType;
	}
	public void setInputType(int inputType) {
		this.inputType = inputType;
	}
	/**
	 * Returns whichever int was last set. Codes outside the listed 1 to 9 are kept without
	 * complaint.
	 */
	public int getEditStyle() {
		return editStyle;
	}
	public void setEditStyle(int editStyle) {
		this.editStyle = editStyle;
	}
	public Boolean getWritable() {
		return writable;
	}
	public void setWritable(Boolean writable) {
		this.writable = writable;
	}
	public Boolean getEmptyIsNull() {
		return emptyIsNull;
	}
	public void setEmptyIsNull(Boolean emptyIsNull) {
		this.emptyIsNull = emptyIsNull;
	}
	public String getWritableExp() {
		return writableExp;
	}
	public void setWritableExp(String writableExp) {
		this.writableExp = writableExp;
	}
	public String getAutoCalc() {
		return autoCalc;
	}
	public void setAutoCalc(String autoCalc) {
		this.autoCalc = autoCalc;
	}
	public String getFlowExp() {
		return flowExp;
	}
	public void setFlowExp(String flowExp) {
		this.flowExp = flowExp;
	}
	/**
	 * Typed as Object, so any configuration class can be stored. Callers must know which type was
	 * put here before casting.
	 */
	public Object getEditConfig() {
		return editConfig;
	}
	public void setEditConfig(Object editConfig) {
		this.editConfig = editConfig;
	}
	/**
	 * Returns the stored array itself, which is zero-length by default and never null unless a
	 * setter passed null.
	 */
	public UpdateProperty[] getUpdateList() {
		return updateList;
	}
	public void setUpdateList(UpdateProperty[] updateList) {
		this.updateList = updateList;
	}
	/**
	 * Same ownership rule as updateList: the caller's array is shared, not copied, in both
	 * directions.
	 */
	public Validity[] getValidateList() {
		return validateList;
	}
	public void setValidateList(Validity[] validateList) {
		this.validateList = validateList;
	}
	/**
	 * The default 15 is the sum 8+2+4+1 noted beside the field. Adding the 16 listed for object
	 * type would give 31.
	 */
	public int getCheckAllowDataTypes() {
		return checkAllowDataTypes;
	}
	public void setCheckAllowDataTypes(int checkAllowDataTypes) {
		this.checkAllowDataTypes = checkAllowDataTypes;
	}
	/**
	 * Defaults to 10, which the field comment lists as the general type. Other codes listed there
	 * are 4, 8, 2 and 1.
	 */
	public int getCheckDataTypes() {
		return checkDataTypes;
	}
	public void setCheckDataTypes(int checkDataTypes) {
		this.checkDataTypes = checkDataTypes;
	}
	public Boolean getCheckIgnoreNull() {
		return checkIgnoreNull;
	}
	public void setCheckIgnoreNull(Boolean checkIgnoreNull) {
		this.checkIgnoreNull = checkIgnoreNull;
	}
	public Boolean getCheckArrows() {
		return checkArrows;
	}
	public void setCheckArrows(Boolean checkArrows) {
		this.checkArrows = checkArrows;
	}
	/**
	 * Minimum and maximum are strings and are never compared here, so a minimum above the maximum
	 * is stored as given.
	 */
	public String getCheckMax() {
		return checkMax;
	}
	public void setCheckMax(String checkMax) {
		this.checkMax = checkMax;
	}
	public String getCheckMin() {
		return checkMin;
	}
	public void setCheckMin(String checkMin) {
		this.checkMin = checkMin;
	}
	/**
	 * The source codes 0, 1 and 2 from the field comment are kept as strings, so "1" and 1 are not
	 * interchangeable for readers.
	 */
	public String getCheckComeFrom() {
		return checkComeFrom;
	}
	public void setCheckComeFrom(String checkComeFrom) {
		this.checkComeFrom = checkComeFrom;
	}
	public String getCheckIfErrorTips() {
		return checkIfErrorTips;
	}
	public void setCheckIfErrorTips(String checkIfErrorTips) {
		this.checkIfErrorTips = checkIfErrorTips;
	}
	public String getCheckErrorTips() {
		return checkErrorTips;
	}
	public void setCheckErrorTips(String checkErrorTips) {
		this.checkErrorTips = checkErrorTips;
	}
	public int getSelfAllowDataType() {
		return selfAllowDataType;
	}
	public void setSelfAllowDataType(int selfAllowDataType) {
		this.selfAllowDataType = selfAllowDataType;
	}
	/**
	 * Defaults to 2, the round-robin mode in the field comment. autoAction then chooses between
	 * this cell (0, the default) and consecutive cells (1).
	 */
	public int getAutoCountType() {
		return autoCountType;
	}
	public void setAutoCountType(int autoCountType) {
		this.autoCountType = autoCountType;
	}
	public int getAutoAction() {
		return autoAction;
	}
	public void setAutoAction(int autoAction) {
		this.autoAction = autoAction;
	}
	public Boolean getHaveSelfCheck() {
		return haveSelfCheck;
	}
	public void setHaveSelfCheck(Boolean haveSelfCheck) {
		this.haveSelfCheck = haveSelfCheck;
	}
	/**
	 * The field is public, so its value may also have been set directly without calling this
	 * setter.
	 */
	public String getParamCheck() {
		return paramCheck;
	}
	public void setParamCheck(String paramCheck) {
		this.paramCheck = paramCheck;
	}
	/**
	 * A separate field from ifOffLine. Setting one leaves the other unchanged.
	 */
	public Boolean getIfOffLineReport() {
		return ifOffLineReport;
	}
	public void setIfOffLineReport(Boolean ifOffLineReport) {
		this.ifOffLineReport = ifOffLineReport;
	}
	/**
	 * Defaults to -1 and, like typeAndValidate, keeps that value until a setter changes it.
	 */
	public int getEditStyleOnly() {
		return editStyleOnly;
	}
	public void setEditStyleOnly(int editStyleOnly) {
		this.editStyleOnly = editStyleOnly;
	}
	/**
	 * The lowercase "if" in these accessor names differs from the other getters. ifOffLine is also
	 * public, so it can be read or written directly.
	 */
	public Boolean getifOffLine() {
		return ifOffLine;
	}
	public void setifOffLine(Boolean ifOffLine) {
		this.ifOffLine = ifOffLine;
	}
	public int getTypeAndValidate() {
		return typeAndValidate;
	}
	public void setTypeAndValidate(int typeAndValidate) {
		this.typeAndValidate = typeAndValidate;
	}
	
}

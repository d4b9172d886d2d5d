package com.ixrotor.flexdesigner.vo;

import java.io.Serializable;

/**
 * All properties are public fields and also have getters and setters. Writing a field directly
 * bypasses the setter, and both paths change the same value.
 */
public class BarCodeVO implements Serializable {
	/**
	 * Keep this fixed. Changing it makes previously serialized barcode settings fail to load.
	 */
	private static final long serialVersionUID = 8487272349675528169L;
	public String barCodeType=""; //条形码类型
	public String types="";//码制名  
	public String fontFam="";  //字体
	/**
	 * Sizes, widths and gaps are held as text, not numbers. Any consumer must parse them and
	 * handle the "" default.
	 */
	public String heights="";  //高 
	public String wordSize="";    //字体大小

	public String  rotations="";  //旋转方向 
	public String  moduleWidth="";    //模块宽 
	public String  character="";//字符
	public String  silentZone="";    //空白区 
	public String  checkModule="";   //校验码	

	/**
	 * These switches are strings rather than booleans, and they default to "".
	 */
	public String  showCheck="";//显示校验码
	public String  showStartStop=""; //显示停止符
	public String  widthCoefficient=""; //宽窄系数
	public String  charactorGap="";  //字符间隔 
	public String  shortHeight="";   //短柱高度

	public String baseLineStation="";//基线位置
	public String  dataValues="";   //数据源
	
	//图片
	public String  picFormat="";//图片源格式

	//自定义码制
	public String  selfBarcodeType = "";  //自定义码制类型
	/**
	 * Together with selfBarcodeType, this holds the custom symbology settings. The setters take
	 * parameters named barcodeType and barcodeParam, not the field names.
	 */
	public String  selfBarcodeParam = ""; //自定义码制参数
	
	//码制属性
	public String barCodeWidth = "";  //码制宽度
	/**
	 * The default is "", not a number, so reading it as a size needs a fallback when unset.
	 */
	public String barCodeHeight = ""; // 码制高度
	/**
	 * barCodeChatactor and contend carry the same existing comment. The names should be kept as
	 * they are, because they form the getter and setter names.
	 */
	public String barCodeChatactor = "";  // 绑定的码盘单元格
	public String contend = "";  // 绑定的码盘单元格内容
	/**
	 * @return the barCodeType
	 */
	public String getBarCodeType() {
		return barCodeType;
	}
	/**
	 * @param barCodeType the barCodeType to set
	 */
	public void setBarCodeType(String barCodeType) {
		this.barCodeType = barCodeType;
	}
	/**
	 * @return the types
	 */
	public String getTypes() {
		return types;
	}
	/**
	 * @param types the types to set
	 */
	public void setTypes(String types) {
		this.types = types;
	}
	/**
	 * @return the fontFam
	 */
	public String getFontFam() {
		return fontFam;
	}
	/**
	 * @param fontFam the fontFam to set
	 */
	public void setFontFam(String fontFam) {
		this.fontFam = fontFam;
	}
	/**
	 * @return the heights
	 */
	public String getHeights() {
		return heights;
	}
	/**
	 * @param heights the heights to set
	 */
	public void setHeights(String heights) {
		this.heights = heights;
	}
	/**
	 * @return the wordSize
	 */
	public String getWordSize() {
		return wordSize;
	}
	/**
	 * @param wordSize the wordSize to set
	 */
	public void setWordSize(String wordSize) {
		this.wordSize = wordSize;
	}
	/**
	 * @return the rotations
	 */
	public String getRotations() {
		return rotations;
	}
	/**
	 * @param rotations the rotations to set
	 */
	public void setRotations(String rotations) {
		this.rotations = rotations;
	}
	/**
	 * @return the moduleWidth
	 */
	public String getModuleWidth() {
		return moduleWidth;
	}
	/**
	 * @param moduleWidth the moduleWidth to set
	 */
	public void setModuleWidth(String moduleWidth) {
		this.moduleWidth = moduleWidth;
	}
	/**
	 * @return the character
	 */
	public String getCharacter() {
		return character;
	}
	/**
	 * @param character the character to set
	 */
	public void setCharacter(String character) {
		this.character = character;
	}
	/**
	 * @return the silentZone
	 */
	public String getSilentZone() {
		return silentZone;
	}
	/**
	 * @param silentZone the silentZone to set
	 */
	public void setSilentZone(String silentZone) {
		this.silentZone = silentZone;
	}
	/**
	 * @return the checkModule
	 */
	public String getCheckModule() {
		return checkModule;
	}
	/**
	 * @param checkModule the checkModule to set
	 */
	public void setCheckModule(String checkModule) {
		this.checkModule = checkModule;
	}
	/**
	 * @return the showCheck
	 */
	public String getShowCheck() {
		return showCheck;
	}
	/**
	 * @param showCheck the showCheck to set
	 */
	public void setShowCheck(String showCheck) {
		this.showCheck = showCheck;
	}
	/**
	 * @return the showStartStop
	 */
	public String getShowStartStop() {
		return showStartStop;
	}
	/**
	 * @param showStartStop the showStartStop to set
	 */
	public void setShowStartStop(String showStartStop) {
		this.showStartStop = showStartStop;
	}
	/**
	 * @return the widthCoefficient
	 */
	public String getWidthCoefficient() {
		return widthCoefficient;
	}
	/**
	 * @param widthCoefficient the widthCoefficient to set
	 */
	public void setWidthCoefficient(String widthCoefficient) {
		this.widthCoefficient = widthCoefficient;
	}
	/**
	 * @return the charactorGap
	 */
	public String getCharactorGap() {
		return charactorGap;
	}
	/**
	 * @param charactorGap the charactorGap to set
	 */
	public void setCharactorGap(String charactorGap) {
		this.charactorGap = charactorGap;
	}
	/**
	 * @return the shortHeight
	 */
	public String getShortHeight() {
		return shortHeight;
	}
	/**
	 * @param shortHeight the shortHeight to set
	 */
	public void setShortHeight(String shortHeight) {
		this.shortHeight = shortHeight;
	}
	/**
	 * @return the baseLineStation
	 */
	public String getBaseLineStation() {
		return baseLineStation;
	}
	/**
	 * @param baseLineStation the baseLineStation to set
	 */
	public void setBaseLineStation(String baseLineStation) {
		this.baseLineStation = baseLineStation;
	}
	/**
	 * @return the dataValues
	 */
	public String getDataValues() {
		return dataValues;
	}
	/**
	 * @param dataValues the dataValues to set
	 */
	public void setDataValues(String dataValues) {
		this.dataValues = dataValues;
	}
	/**
	 * @return the picFormat
	 */
	public String getPicFormat() {
		return picFormat;
	}
	/**
	 * @param picFormat the picFormat to set
	 */
	public void setPicFormat(String picFormat) {
		this.picFormat = picFormat;
	}
	/**
	 * @return the selfBarcodeType
	 */
	public String getSelfBarcodeType() {
		return selfBarcodeType;
	}
	/**
	 * @param barcodeType the selfBarcodeType to set
	 */
	public void setSelfBarcodeType(String barcodeType) {
		this.selfBarcodeType = barcodeType;
	}
	/**
	 * @return the selfBarcodeParam
	 */
	public String getSelfBarcodeParam() {
		return selfBarcodeParam;
	}
	/**
	 * @param barcodeParam the selfBarcodeParam to set
	 */
	public void setSelfBarcodeParam(String barcodeParam) {
		this.selfBarcodeParam = barcodeParam;
	}
	/**
	 * @return the barCodeWidth
	 */
	public String getBarCodeWidth() {
		return barCodeWidth;
	}
	/**
	 * @param barCodeWidth the barCodeWidth to set
	 */
	public void setBarCodeWidth(String barCodeWidth) {
		this.barCodeWidth = barCodeWidth;
	}
	/**
	 * @return the barCodeHeight
	 */
	public String getBarCodeHeight() {
		return barCodeHeight;
	}
	/**
	 * @param barCodeHeight the barCodeHeight to set
	 */
	public void setBarCodeHeight(String barCodeHeight) {
		this.barCodeHeight = barCodeHeight;
	}
	/**
	 * @return the barCodeChatactor
	 */
	public String getBarCodeChatactor() {
		return barCodeChatactor;
	}
	/**
	 * @param barCodeChatactor the barCodeChatactor to set
	 */
	public void setBarCodeChatactor(String barCodeChatactor) {
		this.barCodeChatactor = barCodeChatactor;
	}
	/**
	 * @return the contend
	 */
	public String getContend() {
		return contend;
	}
	/**
	 * @param contend the contend to set
	 */
	public void setContend(String contend) {
		this.contend = contend;
	}
	
	
}

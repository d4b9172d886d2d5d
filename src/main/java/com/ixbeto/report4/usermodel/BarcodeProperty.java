/*
 * Serializable bean holding the settings of a barcode cell: what to encode (value or QR content),
 * how to encode it (type codes, encoder type, checksum and code set choices, custom class and
 * parameter) and how to render it (sizes, widths, gaps, font, angle, image format, text and
 * baseline positions). Setters store values as given with no range or consistency checks. Unset
 * fields keep the Java defaults of zero, false or null.
 */
package com.ixbeto.report4.usermodel;

import java.io.Serializable;

/**
 * 条形码属性
 */
public class BarcodeProperty implements Serializable {
	/**
	 * Fixed, so serialized barcode settings stay readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The byte codes here (type, baseLinePosition, checkSumMode, code128CodeSet, imageFormat,
	 * textPosition) are stored raw; this class checks none of them against a set of allowed
	 * values.
	 */
	private byte type;
	private String value;
	private String encoderType;
	/**
	 * Any int is accepted, including negative values or values beyond 360.
	 */
	private int angle;
	private byte baseLinePosition;
	/**
	 * The size fields (charGapWidth, fontSize, height, moduleWidth, quietZone, shortBarHeight,
	 * wideFactor) are doubles whose unit is not fixed here, and they may be zero or negative.
	 */
	private double charGapWidth;
	private byte checkSumMode;
	private byte code128CodeSet;
	/**
	 * customClassName and customParam are kept side by side and read separately; nothing here
	 * requires one when the other is set.
	 */
	private String customClassName;
	private String customParam;
	private boolean displayCheckSum;
	private boolean displayStartStop;
	private String fontName;
	private double fontSize;
	private double height;
	private byte imageFormat;
	private double moduleWidth;
	/**
	 * Held apart from value, so a barcode may carry both strings.
	 */
	private String qrContent;
	private double quietZone;
	private double shortBarHeight;
	private byte textPosition;
	private double wideFactor;

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getEncoderType() {
		return encoderType;
	}

	public void setEncoderType(String encoderType) {
		this.encoderType = encoderType;
	}

	public int getAngle() {
		return angle;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public byte getBaseLinePosition() {
		return baseLinePosition;
	}

	public void setBaseLinePosition(byte baseLinePosition) {
		this.baseLinePosition = baseLinePosition;
	}

	public double getCharGapWidth() {
		return charGapWidth;
	}

	public void setCharGapWidth(double charGapWidth) {
		this.charGapWidth = charGapWidth;
	}

	public byte getCheckSumMode() {
		return checkSumMode;
	}

	public void setCheckSumMode(byte checkSumMode) {
		this.checkSumMode = checkSumMode;
	}

	public byte getCode128CodeSet() {
		return code128CodeSet;
	}

	public void setCode128CodeSet(byte code128CodeSet) {
		this.code128CodeSet = code128CodeSet;
	}

	public String getCustomClassName() {
		return customClassName;
	}

	public void setCustomClassName(String customClassName) {
		this.customClassName = customClassName;
	}

	public String getCustomParam() {
		return customParam;
	}

	public void setCustomParam(String customParam) {
		this.customParam = customParam;
	}

	public boolean isDisplayCheckSum() {
		return displayCheckSum;
	}

	public void setDisplayCheckSum(boolean displayCheckSum) {
		this.displayCheckSum = displayCheckSum;
	}

	public boolean isDisplayStartStop() {
		return displayStartStop;
	}

	public void setDisplayStartStop(boolean displayStartStop) {
		this.displayStartStop = displayStartStop;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public double getFontSize() {
		return fontSize;
	}

	public void setFontSize(double fontSize) {
		this.fontSize = fontSize;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public byte getImageFormat() {
		return imageFormat;
	}

	public void setImageFormat(byte imageFormat) {
		this.imageFormat = imageFormat;
	}

	public double getModuleWidth() {
		return moduleWidth;
	}

	public void setModuleWidth(double moduleWidth) {
		this.moduleWidth = moduleWidth;
	}

	public String getQRContent() {
		return qrContent;
	}

	public void setQRContent(String qrContent) {
		this.qrContent = qrContent;
	}

	public double getQuietZone() {
		return quietZone;
	}

	public void setQuietZone(double quietZone) {
		this.quietZone = quietZone;
	}

	public double getShortBarHeight() {
		return shortBarHeight;
	}

	public void setShortBarHeight(double shortBarHeight) {
		this.shortBarHeight = shortBarHeight;
	}

	public byte getTextPosition() {
		return textPosition;
	}

	public void setTextPosition(byte textPosition) {
		this.textPosition = textPosition;
	}

	public double getWideFactor() {
		return wideFactor;
	}

	public void setWideFactor(double wideFactor) {
		this.wideFactor = wideFactor;
	}
}

/*
 * Mutable style record of font, alignment, indent and border strings, with defaults set in the
 * constructor. Three kinds of getter normalise the value on read and write the result back to the
 * field: getIndent turns "NaN" into "0", and getBc, getFc and getBc2 left-pad with zeros to six
 * characters, with getBc2 skipping its "-1" sentinel. Because the result is stored, repeated reads
 * agree until a setter replaces the value.
 */
package com.ixrotor.flexdesigner.vo;

public class ReportStyleXML {
	/**
	 * text and both alignment fields get no value here or in the constructor, so they stay null
	 * until set.
	 */
	private String text;
	private String reportStyleName;

	private String fontName;

	private String fontSize;

	private String horizontalAlign;
	private String verticalAlign;

	private String fontBold;

	private String fontItalic;

	private String fontUnderline;

	private String indent;

	private String bc;
	private String bc2 = "-1";
	private String fc;
	/**
	 * The twelve bl, bt, br and bb strings start empty rather than null and have plain accessors.
	 */
	private String blStyle = "";
	private String blColor = "";
	private String blWidth = "";
	private String btStyle = "";
	private String btColor = "";
	private String btWidth = "";
	private String brStyle = "";
	private String brColor = "";
	private String brWidth = "";
	private String bbStyle = "";
	private String bbColor = "";
	private String bbWidth = "";

	/**
	 * Fields not assigned here keep their declared initialisers, so bc2 stays "-1" and the border
	 * strings stay empty.
	 */
	public ReportStyleXML() {
		// 初始化值
		this.reportStyleName = "";
		this.fontName = "Dialog";
		this.fontSize = "12";
		this.fontBold = "0";
		this.fontItalic = "0";
		this.fontUnderline = "0";
		this.indent = "0";
		this.bc = "#FFFFFF";
		this.fc = "#000000";
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public String getFontBold() {
		return fontBold;
	}

	public void setFontBold(String fontBold) {
		this.fontBold = fontBold;
	}

	public String getFontItalic() {
		return fontItalic;
	}

	public void setFontItalic(String fontItalic) {
		this.fontItalic = fontItalic;
	}

	public String getFontUnderline() {
		return fontUnderline;
	}

	public void setFontUnderline(String fontUnderline) {
		this.fontUnderline = fontUnderline;
	}

	public String getIndent() {
		// The field itself is overwritten, so the substitution lasts beyond this call. Any other
		// text, including an empty string, is returned as stored.
		if (indent.equals("NaN")) {
			this.indent = "0";
		}
		return indent;
	}

	public void setIndent(String indent) {
		this.indent = indent;
	}

	public String getBc() {
		// Num is how many characters bc lacks from six, and each pass of the loop prepends one
		// zero to the field. For example, "FF" gives Num 4 and becomes "0000FF". The default
		// "#FFFFFF" has seven characters, so Num is -1 and the loop never runs.
		int Num = 6 - bc.length();
		for (int i = 0; i < Num; i++) {
			bc = "0" + bc;
		}
		return bc;
	}

	public void setBc(String bc) {
		this.bc = bc;
	}

	public String getFc() {
		// Same padding as getBc: "0" gives Num 5 and becomes "000000", while the seven-character
		// default "#000000" passes through unchanged.
		int Num = 6 - fc.length();
		for (int i = 0; i < Num; i++) {
			fc = "0" + fc;
		}
		return fc;
	}

	public void setFc(String fc) {
		this.fc = fc;
	}

	public String getReportStyleName() {
		return reportStyleName;
	}

	public void setReportStyleName(String reportStyleName) {
		this.reportStyleName = reportStyleName;
	}

	public String getBlStyle() {
		return blStyle;
	}

	public void setBlStyle(String blStyle) {
		this.blStyle = blStyle;
	}

	public String getBlColor() {
		return blColor;
	}

	public void setBlColor(String blColor) {
		this.blColor = blColor;
	}

	public String getBlWidth() {
		return blWidth;
	}

	public void setBlWidth(String blWidth) {
		this.blWidth = blWidth;
	}

	public String getBtStyle() {
		return btStyle;
	}

	public void setBtStyle(String btStyle) {
		this.btStyle = btStyle;
	}

	public String getBtColor() {
		return btColor;
	}

	public void setBtColor(String btColor) {
		this.btColor = btColor;
	}

	public String getBtWidth() {
		return btWidth;
	}

	public void setBtWidth(String btWidth) {
		this.btWidth = btWidth;
	}

	public String getBrStyle() {
		return brStyle;
	}

	public void setBrStyle(String brStyle) {
		this.brStyle = brStyle;
	}

	public String getBrColor() {
		return brColor;
	}

	public void setBrColor(String brColor) {
		this.brColor = brColor;
	}

	public String getBrWidth() {
		return brWidth;
	}

	public void setBrWidth(String brWidth) {
		this.brWidth = brWidth;
	}

	public String getBbStyle() {
		return bbStyle;
	}

	public void setBbStyle(String bbStyle) {
		this.bbStyle = bbStyle;
	}

	public String getBbColor() {
		return bbColor;
	}

	public void setBbColor(String bbColor) {
		this.bbColor = bbColor;
	}

	public String getBbWidth() {
		return bbWidth;
	}

	public void setBbWidth(String bbWidth) {
		this.bbWidth = bbWidth;
	}

	public String getHorizontalAlign() {
		return horizontalAlign;
	}

	public void setHorizontalAlign(String horizontalAlign) {
		this.horizontalAlign = horizontalAlign;
	}

	public String getVerticalAlign() {
		return verticalAlign;
	}

	public void setVerticalAlign(String verticalAlign) {
		this.verticalAlign = verticalAlign;
	}

	public String getBc2() {
		// Checking the sentinel first keeps "-1" from being padded to "0000-1". Any other value is
		// padded as in getBc, so "ABC" becomes "000ABC".
		if (!"-1".equals(bc2)) {
			int Num = 6 - bc2.length();
			for (int i = 0; i < Num; i++) {
				bc2 = "0" + bc2;
			}
		}
		return bc2;
	}

	public void setBc2(String bc2) {
		this.bc2 = bc2;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}

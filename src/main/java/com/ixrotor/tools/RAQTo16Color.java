/*
 * Converts between six-digit hex colour strings and opaque ARGB integers.
 */
package com.ixrotor.tools;

/**
 * 设计器的十六进制颜色串（如"FF0000"）与报表中颜色值（不透明的ARGB整数）之间的转换
 */
public class RAQTo16Color {

	/**
	 * 十六进制颜色串转为报表的颜色值
	 * @param color 六位十六进制RGB，可带前缀"#"或"0x"
	 * @return 不透明的ARGB颜色值
	 */
	public static int getRAQColorNum(String color) {
		String hex = color.trim();
		if (hex.startsWith("#")) {
			hex = hex.substring(1);
		} else if (hex.startsWith("0x") || hex.startsWith("0X")) {
			hex = hex.substring(2);
		}
		// OR-ing in full alpha makes the colour opaque: "#FF0000" gives 0xFFFF0000. Text that is
		// not hex throws NumberFormatException.
		return 0xFF000000 | Integer.parseInt(hex, 16);
	}

	/**
	 * 报表的颜色值转为设计器的六位十六进制颜色串（大写，不含透明度）
	 * @param color ARGB颜色值
	 */
	public static String get16Color(int color) {
		// Alpha is masked off and the result is left-padded to six digits: 0xFF0000FF gives
		// "0000FF".
		String hex = Integer.toHexString(color & 0xFFFFFF).toUpperCase();
		while (hex.length() < 6) {
			hex = "0" + hex;
		}
		return hex;
	}
}

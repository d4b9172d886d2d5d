package com.valtavan.app.common;

import com.valtavan.common.Types;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * 界面显示格子时公用的转换
 */
public class AppUtil {
	private AppUtil() {
	}

	/**
	 * 格子中保存的颜色值(含透明度的ARGB，同Color.getRGB)转为颜色
	 */
	public static Color getColor(int argb) {
		return new Color(argb, true);
	}

	/**
	 * 按数据类型取显示格式：数值类型用DecimalFormat，日期时间类型用SimpleDateFormat
	 * @param format 格式串
	 * @param dataType 数据类型，见Types
	 * @return 格式串为空、不合法或类型既非数值也非日期时返回null，按原值显示
	 */
	public static Format getFormatter(String format, byte dataType) {
		if (format == null || format.trim().length() == 0) return null;
		try {
			if (Types.isNumberType(dataType)) return new DecimalFormat(format);
			if (Types.isDateType(dataType)) return new SimpleDateFormat(format);
		} catch (IllegalArgumentException e) {
			// A pattern the format class rejects shows the plain value.
		}
		return null;
	}
}

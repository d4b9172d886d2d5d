package com.valtavan.app.common;

import com.valtavan.common.Types;
import com.valtavan.util.Variant;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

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
	 * @return 格式串为空、不合法或类型既非数值也非日期时返回null，按原值显示；不指定类型时
	 * 按值的类型格式化数值和日期
	 */
	public static Format getFormatter(final String format, byte dataType) {
		if (format == null || format.trim().length() == 0) return null;
		try {
			if (Types.isNumberType(dataType)) return new DecimalFormat(format);
			if (Types.isDateType(dataType)) return new SimpleDateFormat(format);
		} catch (IllegalArgumentException e) {
			// A pattern the format class rejects shows the plain value.
		}
		if (dataType != Types.DT_DEFAULT) return null;
		return new Format() {
			public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
				// Other values are refused as the format classes refuse them, and show plainly.
				if (!(obj instanceof Number || obj instanceof Date)) throw new IllegalArgumentException();
				return toAppendTo.append(Variant.format(obj, format));
			}

			public Object parseObject(String source, ParsePosition pos) {
				return null;
			}
		};
	}
}

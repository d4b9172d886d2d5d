package com.valtavan.expression.function.datetime;

import com.valtavan.common.Types;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;

/**
 * 返回日期（java.sql.Date，不含时间）
 * date(x) x为日期时间、像日期的串或者毫秒数
 * date(s,fmt) 按SimpleDateFormat的格式解析串
 * date(y,m,d) 由年、月、日组成
 */
public class ToDate extends Function {
	public Object calculate(Context ctx) {
		// The time of day is dropped, so date(f)==date("2024-05-01") compares whole days.
		return ToTime.toDateValue("date", param, Types.DT_DATE, ctx);
	}
}

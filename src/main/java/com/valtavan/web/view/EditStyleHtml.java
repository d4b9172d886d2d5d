/*
 * Turns the edit style of the session description named by fieldName into a short text code for
 * page scripts: input by default, calendar, checkbox with its on and off values, or select with
 * code|display pairs.
 */
package com.valtavan.web.view;

import com.valtavan.dm.Calendar;
import com.valtavan.dm.CheckBox;
import com.valtavan.dm.Description;
import com.valtavan.dm.EditStyle;
import com.valtavan.dm.RadioBox;
import com.valtavan.web.view.web.SessionContext;

import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * 字段值在页面上的编辑方式，取自会话语义空间中同名描述的编辑风格：
 * input输入框，calendar日历，checkbox:选中值,未选值，select:代码|显示值,代码|显示值……
 * 结果可直接放在单引号括起的脚本串中
 */
public class EditStyleHtml {
	private EditStyleHtml() {
	}

	public static String getViewStyle(HttpSession session, String fieldName) {
		Description des = SessionContext.getDescription(session, fieldName);
		EditStyle es = des == null ? null : des.getEditStyle();
		String style = "input";
		if (es instanceof Calendar) {
			style = "calendar";
		} else if (es instanceof CheckBox) {
			CheckBox cb = (CheckBox) es;
			style = "checkbox:" + cb.getOnValue() + "," + cb.getOffValue();
		} else if (es instanceof RadioBox) {
			RadioBox rb = (RadioBox) es;
			List codes = rb.getCodes(), disps = rb.getDispValues();
			StringBuffer sb = new StringBuffer("select:");
			// Each code pairs with the display value at the same index and falls back to the code
			// itself, so codes [A,B] with display values [Alpha] give select:A|Alpha,B|B.
			for (int i = 0; codes != null && i < codes.size(); i++) {
				if (i > 0) sb.append(",");
				sb.append(codes.get(i)).append("|").append(disps == null || i >= disps.size() ? codes.get(i) : disps.get(i));
			}
			style = sb.toString();
		}
		// 去掉破坏脚本串的字符
		return style.replaceAll("['\"\\\\<>\\r\\n]", "");
	}
}

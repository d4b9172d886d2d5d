/*
 * Stores the conditional-appearance rules for a value cell on the cell's template as a JSON
 * string. HtmlOlap.condStyle reads them back when the table is regenerated.
 */
package com.valtavan.web.view.olap;

import com.valtavan.olap.model.CubeCell;
import com.valtavan.olap.model.CubeModel;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;

/**
 * 条件外观：参数cid为值格的格名，exps为条件的JSON数组，每项为
 * {exp:条件表达式（x为格值）, font:字体, size:字号, b:粗体, i:斜体, u:下划线, color:颜色, bg:背景色}，
 * 颜色形如#RRGGBB；条件存在单元格所用的模板上，同类的值格共用
 */
public class OlapCondAppearAction extends OlapAction {
	protected String getName() {
		return "设置交叉分析条件外观";
	}

	protected String execute(HttpServletRequest request, CubeModel model) throws Throwable {
		CubeCell cc = getCell(request, model);
		String exps = request.getParameter("exps");
		// Blank input or an empty array clears the conditions; malformed JSON throws here, so
		// nothing is stored and the page gets an error.
		if (exps == null || exps.trim().length() == 0 || new JSONArray(exps).length() == 0) {
			exps = null;
		}
		// 没有自己模板的单元格先取得缺省模板的拷贝，条件不加到缺省模板上
		cc.setFormat(cc.getFormat());
		cc.getTemplet().setExps(exps);
		model.setConfig(model.getConfig());
		return null;
	}
}

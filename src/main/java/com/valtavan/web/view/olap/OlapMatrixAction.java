/*
 * Rebuilds the analysis config with a new matrix filter and resets the undo history.
 */
package com.valtavan.web.view.olap;

import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.olap.model.TopHistory;
import com.valtavan.web.view.web.SessionContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * 设置矩阵的过滤条件：参数filter为过滤表达式，为空时取消过滤。
 * 分析按新的过滤条件重新读入，过滤后不存在的维和测度去掉，改变过滤时切片和置顶清除
 */
public class OlapMatrixAction extends OlapAction {
	protected String getName() {
		return "设置交叉分析矩阵过滤";
	}

	protected String execute(HttpServletRequest request, CubeModel model) throws Throwable {
		String filter = request.getParameter("filter");
		// A blank filter becomes null, which removes the filter.
		if (filter != null && filter.trim().length() == 0) filter = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		// The config is written to bytes and read back into a new BaseConfig, which applies the
		// filter while reading; the old config is left unchanged.
		model.getConfig().write(oos);
		oos.close();
		BaseConfig config = new BaseConfig();
		config.setContext(SessionContext.getContext(request.getSession()));
		config.read(new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())), filter, true);
		model.setConfig(config);
		// The history is reset to one entry for the new config, because earlier states refer to
		// the layout before the filter changed.
		model.historys.clear();
		model.historys.add(new TopHistory(config));
		model.currHistory = 0;
		return null;
	}
}

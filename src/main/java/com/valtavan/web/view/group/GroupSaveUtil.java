/*
 * Reads a pivot file and keeps the resulting GroupModel in the HTTP session. The file's object
 * stream fills a GroupModelConfig, which is bound to the session's Context and attached to a new
 * model. The model is stored under the key held in the request attribute pajId.
 */
package com.valtavan.web.view.group;

import com.valtavan.common.Logger;
import com.valtavan.dm.Context;
import com.valtavan.olap.model.GroupModel;
import com.valtavan.olap.model.GroupModelConfig;
import com.valtavan.web.view.web.SessionContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 数据透视文件（.paj）的打开
 */
public class GroupSaveUtil {
	private GroupSaveUtil() {
	}

	/**
	 * 读入数据透视文件，建立数据透视模型放入会话，属性名为请求属性pajId的值
	 * @param request 请求，属性pajId为数据透视标识
	 * @param file .paj文件，内容为GroupModelConfig.write写出的配置
	 */
	public static void open(HttpServletRequest request, File file) throws Exception {
		// A number from 0 to 999 that tags the start and end log lines of this call; two calls can
		// draw the same number.
		int operationId = new Double(Math.random() * 1000).intValue();
		Logger.info("ID:" + operationId + ";  " + "操作:开始打开文件" + file.getPath() + ";");
		HttpSession session = request.getSession();
		String pajId = (String) request.getAttribute("pajId");
		FileInputStream fis = new FileInputStream(file);
		try {
			ObjectInputStream ois = new ObjectInputStream(fis);
			Context ctx = SessionContext.getContext(session);
			GroupModelConfig config = new GroupModelConfig();
			config.read(ois);
			config.setContext(ctx);
			// The model's dataChanged is overridden to do nothing, so this model reacts to no
			// data-change notification.
			GroupModel gm = new GroupModel() {
				public void dataChanged() {
				}
			};
			gm.setContext(ctx);
			gm.setGroupModelConfig(config);
			// setAttribute replaces any model already stored under the same pajId, so opening a
			// file again starts that pivot afresh.
			session.setAttribute(pajId, gm);
		} finally {
			// Closing in finally releases the file even when reading the config throws.
			fis.close();
			Logger.info("ID:" + operationId + ";  " + "操作:结束打开文件" + file.getPath() + ";");
		}
	}
}

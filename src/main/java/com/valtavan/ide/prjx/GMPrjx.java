/*
 * Static helpers for the project IDE. executeCmd sends a menu id to the global tab, the
 * application frame or a dialog, and passes any other id to the active sheet. dialogRQExpFilter
 * chooses one of two filter dialogs from a config flag. prepareParentContext builds an evaluation
 * Context from the shared session, the space manager and the open data sources. The feature checks
 * combine the innerUser flag with function points, and most methods read GV and GVPrjx static
 * fields, which must be set before the calls.
 */
package com.valtavan.ide.prjx;

import com.valtavan.common.RalnetiaConfig;
import com.valtavan.common.Sentence;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.EditRefList;
import com.valtavan.dm.Env;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Space;
import com.valtavan.dm.SpaceManager;
import com.valtavan.dm.Table;
import com.valtavan.dm.Where;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.DataSource;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.dialog.DialogAbout;
import com.valtavan.ide.common.dialog.DialogArgument;
import com.valtavan.ide.common.dialog.DialogConsole;
import com.valtavan.ide.common.dialog.DialogDataSource;
import com.valtavan.ide.common.dialog.DialogEditConst;
import com.valtavan.ide.common.dialog.DialogExpRow;
import com.valtavan.ide.common.dialog.DialogMemory;
import com.valtavan.ide.common.dialog.DialogOptions;
import com.valtavan.ide.common.dialog.DialogRQExpFree;
import com.valtavan.ide.prompt.PROMPT;
import com.valtavan.olap.model.GroupUtils;

import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class GMPrjx extends GM {

	/**
	 * 查询value的功能是否已定义
	 * @param type byte
	 * @param pt int
	 * @return boolean
	 */
	private static boolean isFunctionEnabled(byte type, int pt) {
		// Asks Sequence for function point pt under the given type byte; every check in this class
		// uses type 1.
		return Sequence.getFunctionPoint(type, pt);
	}

	/**
	 * 查询功能是否已定义
	 * @param pt int
	 * @return boolean
	 */
	private static boolean isFunctionEnabled(int pt) {
		return isFunctionEnabled((byte) 1, pt);
	}

	/**
	 * 判断是否可以粘贴
	 * @return ，可以返回true，不可以返回false
	 */
	public static boolean canPaste() {
		// Paste is possible with a held cell selection, or else when the clipboard text is a valid
		// string.
		if (GV.cellSelection != null)
			return true;
		String str = GM.clipBoard();
		if (StringUtils.isValidString(str))
			return true;
		else
			return false;
	}

	/**
	 * 打开有关数据筛选的表达式定义对话框
	 * @param conitionExp Object
	 * @param pmt Sequence
	 * @param colNames String[]
	 * @return Object
	 */
	public static Object dialogRQExpFilter(Object conitionExp,
			Sequence pmt, String[] colNames) {
		// When the flag is false, the free-text dialog runs and returns a String; when it is true,
		// the row dialog runs and returns a Where. A cancel returns Boolean.FALSE in both cases,
		// so callers must tell it apart by its type.
		boolean newExpOpened = ConfigOptions.bRowExp;
		if (!newExpOpened) {
			DialogRQExpFree diag = new DialogRQExpFree();
			if (conitionExp instanceof Where) {
				try {
					// If reading the Where's text throws, the trace is printed and the dialog
					// still opens.
					diag.setExpression(((Where) conitionExp)
							.getExpress());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				// A null condition becomes the empty string. Any other value that is not a Where
				// is cast to String, so another type throws ClassCastException.
				if (conitionExp == null) {
					conitionExp = "";
				}
				diag.setExpression((String) conitionExp);
			}
			diag.setColNames(colNames);
			diag.init();
			diag.show();
			if (diag.getOption() != JOptionPane.OK_OPTION) {
				return Boolean.FALSE;
			} else {
				return diag.getExpression();
			}
		} else {
			DialogExpRow innerDialog = new DialogExpRow();
			// Building the parent context also points the shared session at the current space
			// manager.
			innerDialog.setContext(GMPrjx.prepareParentContext());
			innerDialog.setSpaceManager(GVPrjx.tabGlobal.
					getSpaceManager());
			innerDialog.setPmt(pmt);
			innerDialog.setColNames(colNames);
			if (conitionExp instanceof Where) {
				innerDialog.setWhere((Where) conitionExp);
			}
			innerDialog.init();
			innerDialog.show();
			if (innerDialog.getOption() != JOptionPane.OK_OPTION) {
				return Boolean.FALSE;
			} else {
				return innerDialog.getWhere();
			}
		}
	}

	/**
	 * 执行一个命令
	 *
	 * @param menuId 命令的标识号
	 * @throws Exception
	 */
	public static void executeCmd(short menuId) throws Exception {
		// The fixed cases are handled here. Any other id, including every module-specific one,
		// falls to the default and goes to the active sheet.
		switch (menuId) {
		// 文件
		case 5: // 新建
			GVPrjx.tabGlobal.newGrid();
			break;
		case 10: // 打开
			GVPrjx.tabGlobal.open();
			break;
		case 50: // 退出
			GV.appFrame.quit();
			break;
			// 查看
		case 110: { // 选项
			DialogOptions dlg = new DialogOptions();
			dlg.show();
			break;
		}
		case 115: // 控制台
			DialogConsole win = new DialogConsole(GV.appFrame,
					GV.consoleTextArea);
			win.show();
			break;
			// 窗口
		case 205:
		// The four window-arrangement ids share one handler, which receives the id itself.
		case 210:
		case 215:
		case 220:
			GV.appFrame.arrangeSheet(menuId);
			break;
			// 帮助
		case 305: { // 关于
			DialogAbout dlg = new DialogAbout(true);
			dlg.show();
			break;
		}
		case 310: { // 内存
			if (GV.dialogMemory == null)
				GV.dialogMemory = new DialogMemory();
			GV.dialogMemory.show();
			break;
		}
			// 工程级
			// 顶级
		case GCPrjx.iFILE_CLOSE:
			if (GVPrjx.appSheet != null) {
				GV.appFrame.closeSheet(GVPrjx.appSheet);
			}
			break;
		case GCPrjx.iFILE_CLOSE_ALL:
			GV.appFrame.closeAll();
			break;
		case GCPrjx.iFILE_SAVE:
			GVPrjx.tabGlobal.save();
			break;
		case GCPrjx.iFILE_SAVEAS:
			GVPrjx.tabGlobal.saveAs();
			break;
		case GCPrjx.iFILE_SAVEALL:
			GVPrjx.tabGlobal.saveAll();
			break;
		case GCPrjx.iFILE_DELETE:
			GVPrjx.tabGlobal.remove();
			break;
		case GCPrjx.iFILE_REOPEN:
			GVPrjx.tabGlobal.reopen();
			break;
			// 工程
		case GCPrjx.iPROJECT_NEW:
			GVPrjx.tabGlobal.newProject();
			break;
		case GCPrjx.iPROJECT_OPEN:
			GVPrjx.tabGlobal.openProject();
			break;
		case GCPrjx.iPROJECT_CLOSE:
			GVPrjx.tabGlobal.closeProject();
			break;
		case GCPrjx.iPROJECT_PARAM: {
			// Parameter and constant edits start from the session's parameter list and write it
			// back only when the dialog ends with OK.
			DialogArgument dialog = new DialogArgument(null);
			dialog.setParameter(GVPrjx.session.getParamList());
			dialog.show();
			if (dialog.getOption() == JOptionPane.OK_OPTION) {
				GVPrjx.session.setParamList(dialog.getParameter());
			}
			break;
		}
		case GCPrjx.iPROJECT_CONST: {
			DialogEditConst dec = new DialogEditConst();
			dec.setParamList(GVPrjx.session.getParamList());
			dec.setSpaceManager(GVPrjx.tabGlobal.getSpaceManager());
			dec.show();
			if (dec.getOption() == JOptionPane.OK_OPTION) {
				GVPrjx.session.setParamList(dec.getParamList());
			}
			break;
		}
			// 环境
		case GCPrjx.iVAR_VISIBLE:
			GVPrjx.tabGlobal.varVisible();
			break;
		case GCPrjx.iSPACE_VISIBLE:
			GVPrjx.tabGlobal.spaceVisible();
			break;
		case GCPrjx.iSPACE_LOCAL:
			GVPrjx.tabGlobal.openSpace(false);
			break;
		case GCPrjx.iSPACE_CLOSE:
			GVPrjx.tabGlobal.closeSpace();
			break;
		case GCPrjx.iSPACE_PARAM:
			GVPrjx.tabGlobal.spaceParam();
			break;
		case GCPrjx.iDATA_SOURCE: {
			DialogDataSource dlgDs = new DialogDataSource(GV.dsModel);
			dlgDs.show();
			break;
		}
		case GCPrjx.iSPACE_EDITOR:
			GVPrjx.tabGlobal.spaceEditor();
			break;
		case GCPrjx.iSWAP_LEFTTAB:
			((PRJX) GV.appFrame).swapLeftTab();
			break;
		case GCPrjx.iSWAP_RIGHTTAB:
			((PRJX) GV.appFrame).swapRightTab();
			break;

		default:
			// Unmatched ids need an active sheet in GVPrjx.appSheet.
			GVPrjx.appSheet.executeCmd(menuId);
		}
	}

	/**
	 * 取相对路径
	 *
	 * @param file File
	 * @return String
	 */
	public static String getAbsolutePath(File file) {
		// Strips the main-path prefix and returns the rest. With main path /data, file
		// /data/a/b.dfx passes because the next character is a separator and gives /a/b.dfx, while
		// /database/x keeps its full path because the character after /data is 'b'. If there is no
		// valid main path, the absolute path is returned unchanged.
		String fp = file.getAbsolutePath();
		String mp = Env.getMainPath();
		if (StringUtils.isValidString(mp)) {
			if (fp.startsWith(mp) && (fp.length() == mp.length()
					|| mp.endsWith(File.separator)
					|| fp.charAt(mp.length()) == File.separatorChar)) {
				fp = fp.substring(mp.length());
			}
		}
		return fp;
	}

	/**
	 * 拼接路径与文件名
	 *
	 * @param path String
	 * @param fileName String
	 * @return String
	 */
	public static String getFilePath(String path, String fileName) {
		// Both slash kinds are changed to the platform separator, and one separator is appended if
		// missing, so path x/y and file a.dfx give x, y and a.dfx joined by separators.
		path = Sentence.replace(path, "\\", File.separator, 0);
		path = Sentence.replace(path, "/", File.separator, 0);
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}
		return (path + fileName);
	}

	/**
	 * 得到总体变量的引用关系表
	 * @param totalEditRefList EditRefList
	 * @return EditRefList
	 */
	public static EditRefList getTotalEditRefList(
			EditRefList totalEditRefList) {
		// Records are appended to the list the caller passes in, so passing the same list twice
		// adds each space's records again.
		if (totalEditRefList == null) {
			totalEditRefList = new EditRefList();
		}
		SpaceManager spaceMgr = GVPrjx.tabGlobal.getSpaceManager();
		if (spaceMgr != null) {
			int spaceCount = spaceMgr.count();
			// Copies records in space order and then in record order, skipping null spaces and
			// null lists; with no space manager, the list comes back as it was passed.
			for (int i = 0; i < spaceCount; i++) {
				Space space = spaceMgr.get(i);
				if (space != null) {
					EditRefList editRefList = space.getEditRefList();
					if (editRefList != null) {
						int recordCount = editRefList.count();
						for (int recordIndex = 0; recordIndex <
								recordCount; recordIndex++) {
							totalEditRefList.add(editRefList.get(recordIndex));
						}
					}
				}
			}
		}
		return totalEditRefList;
	}

	/**
	 * 调用报表模块分组汇总
	 * @param table Table
	 * @param fileName String
	 * @param ctx Context
	 */
	public static void groupAnalyze(Table table, String fileName, Context ctx) {
		// The conversion runs before the try, so a failure there propagates to the caller. Any
		// Throwable from opening the maximized PROMPT window is only shown.
		Sequence sequence = GroupUtils.createSimpleTable(table, ctx);
		try {
			PROMPT promptFrame = new PROMPT(null, null, false);
			promptFrame.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			promptFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
			promptFrame.setVisible(true);
			promptFrame.openSheetGroup(sequence, fileName);
		} catch (Throwable ex) {
			GM.showException(ex);
		}
	}

	/**
	 * 初始化编辑器
	 * @param textArea JTextArea
	 */
	public static void initTextEditor(JTextArea textArea) {
		// Gives a read-only, word-wrapping viewer with tab width 4; with focus traversal keys off,
		// Tab key events reach the area instead of moving focus.
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setEditable(false);
		textArea.setTabSize(4);
		textArea.setFocusTraversalKeysEnabled(false);
	}

	/**
	 * 扩展功能：是否有绘图功能
	 *
	 * @return boolean
	 */
	public static boolean isGraphEnabled() {
		// Inner users always get graphing. For anyone else, report integration turns it off, and
		// only outside that mode does point 2 decide.
		if (GVPrjx.innerUser) {
			return true;
		}
		if (isReportIntegration()) {
			return false;
		}
		return isFunctionEnabled(2);
	}

	/**
	 * 扩展功能：是否有口令保护功能
	 *
	 * @return boolean
	 */
	public static boolean isPasswordEnabled() {
		if (isReportIntegration()) {
			return false;
		}
		return isFunctionEnabled(3);
	}

	/**
	 * 是否报表嵌入模式
	 * @return
	 */
	public static boolean isReportIntegration() {
		// Inner users count as report integration, so for them isPasswordEnabled and isTestVersion
		// return false while isGraphEnabled still returns true. For others, point 62 decides.
		if (GVPrjx.innerUser) {
			return true;
		}
		return isFunctionEnabled(62);
	}

	/**
	 * 测试版本
	 * @return
	 */
	public static boolean isTestVersion() {
		if (isReportIntegration()) {
			return false;
		}
		return isFunctionEnabled(61);
	}

	/**
	 * 准备父上下文
	 * @return Context
	 */
	public static Context prepareParentContext() {
		// Each call builds a new Context, but it also changes the shared session's space manager,
		// even if the context is then discarded.
		Context ctx = new Context();
		GVPrjx.session.setSpaceManager(GVPrjx.tabGlobal.getSpaceManager());
		for (int i = 0; i < GV.dsModel.size(); i++) {
			DataSource ds = (DataSource) GV.dsModel.getElementAt(i);
			// Null or closed sources are skipped and Ralnetia configurations get no DB session. A
			// failure on one source is shown and the loop goes on.
			if (ds == null || ds.isClosed()) {
				continue;
			}
			if (!(ds.getDBInfo() instanceof RalnetiaConfig)) {
				try {
					ctx.setDBSession(ds.getName(), ds.getDBSession());
				} catch (Throwable ex) {
					GM.showException(ex);
				}
			}
		}
		ctx.setSession(GVPrjx.session);
		return ctx;
	}
}

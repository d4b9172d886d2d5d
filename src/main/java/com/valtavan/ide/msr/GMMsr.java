/*
 * Static helpers for the matrix designer. They turn menu and toolbar codes into actions, build
 * check-box trees from leveled sequences, and collect candidate sequences from the parameter list
 * and from spaces. They also read table metadata from data sources and serialize designer objects
 * to files. Most methods read shared state from GV and GVMsr, so GV.dsModel, GV.appFrame and
 * GVMsr.tabAddons must be set before these methods are called. executeCmd handles frame-level
 * commands itself and forwards the rest to GVMsr.appSheet, and calcHSeries evaluates string
 * expressions in the context that prepareParentContext builds.
 */
package com.valtavan.ide.msr;

import com.valtavan.app.common.Section;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.ComputeTable;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Env;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Space;
import com.valtavan.dm.SpaceManager;
import com.valtavan.expression.Expression;
import com.valtavan.ide.common.AppFrame;
import com.valtavan.ide.common.DataSource;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.dialog.DialogAbout;
import com.valtavan.ide.common.dialog.DialogConsole;
import com.valtavan.ide.common.dialog.DialogDataSource;
import com.valtavan.ide.common.dialog.DialogMemory;
import com.valtavan.ide.msr.base.CheckTreeNode;
import com.valtavan.ide.msr.dialog.DialogConvert;
import com.valtavan.ide.msr.dialog.DialogOptionsMsr;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtx.PlusMatrixLogger;
import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.Measure;
import com.valtavan.olap.mtxg.MtxgMatrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.tree.DefaultMutableTreeNode;

public class GMMsr extends GM {
	/**
	 * Each counter is post-incremented only by its own getter and is never reset in this class.
	 * Being short, a counter wraps to negative after 32767.
	 */
	private static short msrNameIndex = 0, mtxNameIndex = 0, mtxgNameIndex = 0;
	
	/**
	 * Find the next level of the specified level
	 * @param levelName
	 * @param seq
	 * @return
	 */
	private static String findNextLevel(String levelName, Sequence seq) {
		String []levels = seq.getLevelInfo();
		String nextLevel = null;
		for (int i = 0; i < levels.length; i++) {
			if ( levels[i].equals(levelName) ) {
				// Null is returned both when levelName is the last level and when it is not among
				// the levels at all; addChildNode treats null as having reached the leaf level.
				if (i != levels.length - 1) {
					nextLevel = levels[i + 1];
					break;
				} else {
					break;	// 本身就是最后一层了，寻找的是子成员，因此退出
				}
			}
		}
		
		return nextLevel;
	}
	
	/**
	 * Collects the levels that precede levelName in level order: levels [region, city, shop] with
	 * "shop" give [region, city]. Returns null when levelName is the first level; if the name is
	 * absent, every level is returned.
	 */
	private static String [] findLevelsBefore(String levelName, Sequence seq) {
		Section levelSec = new Section();
		
		String []levels = seq.getLevelInfo();
		for (int i = 0; i < levels.length; i++) {
			if ( levels[i].equals(levelName) ) {
				break;
			}
			
			levelSec.addSection(levels[i]);
		}
		
		if (levelSec.size() == 0) {
			return null;
		}
		return levelSec.toStringArray();
	}
	
	/**
	 * Add child nodes of the specified node of given level
	 * @param levelName The given level
	 * @param node The node whose child should be added
	 * @param seq The sequence
	 */
	public static void addChildNode(String levelName, DefaultMutableTreeNode node, Sequence seq) {
		// Entries are 1-based record positions into seq, and each one is resolved to its record
		// below.
		Sequence curLevel = seq.plevel(levelName);
		
		for (int i = 1; i <= curLevel.length(); i++) {
			int recordNum = ((Number) curLevel.get(i)).intValue();
			
			Record r = (Record) seq.get(recordNum);
			
			String []levelsBefore = findLevelsBefore(levelName, seq);
			Object [] obs;
			// A child must match every ancestor value already held in the parent's user object.
			// With levels [region, city], a parent holding {North} accepts only city records whose
			// region is North, and city A becomes {North, A}. Parents that are not CheckTreeNodes,
			// and the first level, start a one-element path instead.
			if ( node instanceof CheckTreeNode && levelsBefore != null ) {
				Object [] oldObs = ((Object [])node.getUserObject());
				
				boolean isSameParent = true;
				for (int k = 0; k < levelsBefore.length; k++) {
					Object fValue = r.getFieldValue(levelsBefore[k]);
					if (!oldObs[k].equals(fValue)) {
						isSameParent = false;
						break;
					}
				}
				
				if (!isSameParent) {
					continue;
				}
				
				obs = new Object[oldObs.length + 1];
				System.arraycopy(oldObs, 0, obs, 0, oldObs.length);
				obs[oldObs.length] = r.getFieldValue(levelName);
			} else {
				obs = new Object[] { r.getFieldValue(levelName) };
			}
			
			CheckTreeNode n = new CheckTreeNode(obs);
			node.add(n);	// 必须先加，否则节点路径&也就是设置上去的userObject会不正确。
			
			// Recursion continues until the last level, so only leaf nodes carry the position of
			// their row in seq.
			String nextLevel = findNextLevel(levelName, seq);
			if ( nextLevel != null ) {
				addChildNode(nextLevel, n, seq);
			} else {
				n.setPos(recordNum);	// Set the record number
			}
		}
	}
	
	public static Sequence calcHSeries(Object obj) {
		Sequence hseries = null;
		// A string is evaluated as an expression against every open SQL data source and the add-on
		// session, and its result must be a Sequence. Any other argument that is not a Sequence,
		// including null, yields null.
		if (obj instanceof String) {
			Context ctx = prepareParentContext();
			Expression exp = new Expression(ctx, (String)obj);
			Object v = exp.calculate(ctx);
			if (!(v instanceof Sequence)) {
				throw new RuntimeException(IdeMsrMessage.get().getMessage("gmmsr.hserieserror", obj));
			} else {
				hseries = (Sequence)v;
			}
		} else if (obj instanceof Sequence) {
			hseries = (Sequence)obj;
		}
		return hseries;
	}

	public static void checkHSeries(Sequence seq, String hseriesName) {
		MessageManager mm = IdeMsrMessage.get();
		
		// Each check throws a localized RuntimeException that names hseriesName, covering a null
		// sequence, a missing data structure, no primary key and no level info, in that order.
		if ( seq == null ) {
			throw new RuntimeException(mm.getMessage("gmmsr.hseriesempty", hseriesName));
		}

		DataStruct ds = seq.dataStruct();
		if ( ds == null ) {
			throw new RuntimeException(mm.getMessage("gmmsr.hseriestype", hseriesName));
		}
		
		String []pks = null;
		if ( (pks = ds.getPrimary()) == null ) {
			throw new RuntimeException(mm.getMessage("gmmsr.hseriespk", hseriesName));
		}
		
		String [] levelInfo = seq.getLevelInfo();
		if ( levelInfo == null ) {
			throw new RuntimeException(mm.getMessage("gmmsr.hserieslevel", hseriesName));
		}
		
		if ( seq.getLevelInfo() != null ) {
			try {
				// Any exception raised while re-applying the sequence's own level info is appended
				// to the message, so the caller sees the underlying reason.
				seq.setLevelInfo(seq.getLevelInfo(), "1");	// 为了进行检查
			} catch (Exception e) {
				throw new RuntimeException(mm.getMessage("gmmsr.hseriescheck", hseriesName) + e.getMessage());
			}
		}
	}

	/**
	 * 检测计划矩阵是否正处于sql更新矩阵的过程中，如果是，继续更新
	 * @return
	 */
	public static boolean continueSqlUpdateMtx() {
		boolean isContinued = false;
		try {
			// Progress of an interrupted update is read from the properties file in the designer's
			// tmp folder; if no file name is recorded, there is nothing to resume.
			PlusMatrixLogger logger = new PlusMatrixLogger(GM.getAbsolutePath("/designer/tmp/plus.properties"));
			
			String fileName = logger.getMsrFileName();
			
			if (fileName == null) {
				return false;
			}
			
			boolean isFinished = logger.isPlusFinished();
			// The method returns true only when the sheet is reopened and its execute command is
			// issued without throwing; any Throwable is shown and gives false.
			if (!isFinished) {	// 为false就继续更新
				IMsrSheet sheet = (IMsrSheet)((MSR)GV.appFrame).openSheetFile(fileName);	// 打开既有的更新矩阵(.msr或.msrg)
				isContinued = true;
				GVMsr.appSheet = sheet;	// 窗口激活的处理稍后才设置当前窗口，旧格式的更新要用它的文件名
				sheet.executeCmd(GCMsr.iFILE_EXECUTE);
			}
		} catch (Throwable t) {
			GM.showException(t);
			isContinued = false;
		}
		return isContinued;
	}
	
	public static void executeCmd(short sc) throws Exception {
		// Frame-level codes are handled here. The new-sheet and update codes create a sheet and
		// then pass the same code to GVMsr.appSheet when it is set. Any code that matches no case
		// goes to the current sheet through the default branch.
		switch (sc) {
		case 50:	// exit
			GV.appFrame.quit();
		break;
			
		case 110:	// options
			new DialogOptionsMsr().show();
			break;

		case 115:	// console
			(new DialogConsole(GV.appFrame, GV.consoleTextArea)).show();
		break;
		
		case AppFrame.CMD_CASCADE:	// arrange sheets
		case AppFrame.CMD_TILE_HORIZONTAL:
		case AppFrame.CMD_TILE_VERTICAL:
		case AppFrame.CMD_ARRANGE_ICONS:
			GV.appFrame.arrangeSheet(sc);
		break;
		
		case 305:	// about
			(new DialogAbout()).show();
		break;

		case 310:	// memory
			if (GV.dialogMemory == null) {
				GV.dialogMemory = new DialogMemory();
			}
			GV.dialogMemory.show();
		break;
		
		case GCMsr.iNEW_MTXG:
			((MSR)GV.appFrame).newSheetMtxg();
			if (GVMsr.appSheet != null)
				GVMsr.appSheet.executeCmd(sc);
		break;
		
		case GCMsr.iNEW_EXPORT:
			((MSR)GV.appFrame).newSheetExport();
			if (GVMsr.appSheet != null)
				GVMsr.appSheet.executeCmd(sc);
		break;

		case GCMsr.iUPDATE_SQL:
			((MSR)GV.appFrame).newSheetUpdateSql();
			if (GVMsr.appSheet != null)
				GVMsr.appSheet.executeCmd(sc);
		break;
		
		case GCMsr.iUPDATE_TABLE:
			((MSR)GV.appFrame).newSheetUpdateTable();
			if (GVMsr.appSheet != null)
				GVMsr.appSheet.executeCmd(sc);
		break;
		
		case GCMsr.iUPDATE_MTX:
			((MSR)GV.appFrame).newSheetUpdateMatrix();
			if (GVMsr.appSheet != null)
				GVMsr.appSheet.executeCmd(sc);
		break;
		
		case GCMsr.iFILE_OPEN: {
			File[] files;
			// A cancelled chooser returns from the method. An error while opening one file stops
			// the remaining files and is shown rather than thrown.
			if ((files = GM.dialogSelectFiles("msrg,mtxg")) == null) return;
			try {
				for (int i=0; i<files.length; i++) {
					GV.appFrame.openSheetFile(files[i].getAbsolutePath());
				}
			} catch (Throwable t) {
				GM.showException(t);
			}
		}
		break;
		
		case GCMsr.iFILE_CLOSE:
			((MSR)GV.appFrame).closeSheet(GVMsr.appSheet);
		break;
		
		case GCMsr.iFILE_CLOSE_ALL:
			((MSR)GV.appFrame).closeAll();
		break;
		
		case GCMsr.iFILE_SAVE:
			GVMsr.appSheet.save();
		break;
		
		case GCMsr.iFILE_SAVEAS:
			GVMsr.appSheet.saveAs();
		break;
		
		case GCMsr.iFILE_SAVEALL:
			((MSR)GV.appFrame).saveAll();
		break;
		
		case GCMsr.iNEW_MTX_SQL:
			((MSR)GV.appFrame).newSheetMtxSql();
			break;
			
		case GCMsr.iNEW_MTX_EXPORT:
			((MSR)GV.appFrame).newSheetMtxExport();
			break;
		
		case GCMsr.iNEW_MSR_EMPTY:
			((MSR)GV.appFrame).newSheetMsrEmpty();
			break;
			
		case GCMsr.iNEW_MSR_L_TABLE:
			((MSR)GV.appFrame).newSheetMsrLTable();
			break;
			
		case GCMsr.iNEW_MSR_SQL:
			((MSR)GV.appFrame).newSheetMsrSql();
			break;
			
		case GCMsr.iNEW_MSR_P_TABLE:
			((MSR)GV.appFrame).newSheetMsrPTable();
			break;
			
		case GCMsr.iNEW_MSR_MTX:
			((MSR)GV.appFrame).newSheetMsrMtx();
			break;
			
		case GCMsr.iNEW_MSR_MDX:
			break;
		
		case GCMsr.iSPACE_LOCAL:
			GVMsr.tabAddons.openSpace(false);
			break;
			
		case GCMsr.iSPACE_CLOSE:
			GVMsr.tabAddons.closeSpace();
		break;
		
		case GCMsr.iSPACE_PARAM:
			GVMsr.tabAddons.spaceParam();
		break;
		
		case GCMsr.iSPACE_LOGIN:
			GVMsr.tabAddons.login();
		break;
	
		case GCMsr.iSPACE_LOGOUT:
			GVMsr.tabAddons.logout();
		break;
		
		case GCMsr.iSPACE_EDITOR:
			GVMsr.tabAddons.spaceEditor();
		break;
		
		case GCMsr.iLOAD_DEX:
			GVMsr.tabAddons.openDexFile();
		break;
		
		case GCMsr.iSAVE_DEX:
			GVMsr.tabAddons.saveDexFile();
		break;
		
		case GCMsr.iDATA_SOURCE:
			DialogDataSource ds = new DialogDataSource(GV.dsModel);
			ds.show();
			
			// After the dialog's show call returns, every open sheet's environment is refreshed
			// from the data-source model.
			refreshSheetEnv();
			break;
			
		case GCMsr.iOPEN_OLD: {
			// Same flow as iFILE_OPEN, but offering files with the msr and mtx extensions.
			File []files = GM.dialogSelectFiles("msr,mtx");
			if (files == null) {
				return;
			}
			try {
				for (int i = 0; i < files.length; i++) {
					GV.appFrame.openSheetFile(files[i].getAbsolutePath());
				}
			} catch (Throwable t) {
				GM.showException(t);
			}
		}
			break;
			
		case GCMsr.iCONVERT:
			DialogConvert dc = new DialogConvert();
			dc.show();
			break;
			
		default:
			if (GVMsr.appSheet != null)
				GVMsr.appSheet.executeCmd(sc);
		break;
		}

	}
	
	/**
	 * 返回去掉prjPath前的文件绝对路径
	 * @param f
	 * @return
	 */
	public static String getAbsolutePath(File f) {
		// Strips the main path by plain string prefix: with main path /p, the file /p/a.msrg
		// becomes /a.msrg. An invalid main path leaves the absolute path unchanged.
		String file = f.getAbsolutePath();
		
		String prjPath = Env.getMainPath();
		if (StringUtils.isValidString(prjPath)) {
			if (file.startsWith(prjPath)) {
				file = file.substring(prjPath.length());
			}
		}
		
		return file;
	}
	
	/**
	 * 获取当前应用程序运行时文件上下文环境中所有可作为层次序列的表达式和参数名
	 * @return
	 */
	public static Vector[] getHSeries() {
		// names and values are parallel vectors, so names[i] pairs with values[i]. Parameter-list
		// entries store the Sequence itself, while space entries store the parameter name as their
		// value; calcHSeries accepts either form.
		Vector names = new Vector();
		Vector values = new Vector();
		
		ParamList plist = GVMsr.tabAddons.getParamList();
		for (int i = 0; i < plist.count(); i++) {
			if (plist.get(i).getValue() instanceof Sequence &&
				((Sequence) plist.get(i).getValue()).getLevelInfo() != null) {
				Sequence seq = (Sequence)plist.get(i).getValue();
				// A sequence bound under several names is listed once, under the first name
				// reached.
				if (values.contains(plist.get(i).getValue())) {
					continue;
				}
				
				try {
					// Trial re-application of the level info; sequences that throw here are
					// skipped silently.
					seq.setLevelInfo(seq.getLevelInfo(), "1");
					
					names.add(plist.get(i).getName());
					values.add(seq);
				} catch (Exception e) {
				}
			}
		}
		
		SpaceManager otherSpaces = GVMsr.tabAddons.getSpaceManager();
		
		if (otherSpaces != null) {
			for (int i = 0; i < otherSpaces.count(); i++) {
				Space space = otherSpaces.get(i);
				ParamList pList = new ParamList();
				space.getAllExpParams(pList);
				
				for (int j = 0; j < pList.count(); j++) {
					// Expression parameters qualify when their edit value is a ComputeTable with
					// at least one level; constants qualify further down when they are Sequences
					// with level info.
					if (pList.get(j).getKind() == Param.EXP) {	// expression parameter
						if (pList.get(j).getEditValue() instanceof ComputeTable) {
							ComputeTable hseries = (ComputeTable) pList.get(j).getEditValue();
							if (hseries.getLevels() != null && hseries.getLevels().length > 0) {
								names.add(pList.get(j).getName());
								values.add(pList.get(j).getName());
							}
						}
					}
				}
				
				pList = new ParamList();
				space.getAllConsts(pList);
				
				for (int j = 0; j < pList.count(); j++) {
					if (pList.get(j).getKind() == Param.CONST) {	// constant
						if (pList.get(j).getValue() instanceof Sequence) {
							Sequence hseries = (Sequence) pList.get(j).getValue();
							if (hseries.getLevelInfo() != null) {
								names.add(pList.get(j).getName());
								values.add(pList.get(j).getName());
							}
						}
					}
				}
				
			}			
		}
		return new Vector[] {names, values};
	}
	
	/**
	 * 数据源中的表和视图名
	 * @param dbName 数据源名
	 * @return 数据源不存在或未连接时没有成员
	 */
	public static Vector getSrcTables(Object dbName) {
		if (GV.dsModel == null || !StringUtils.isValidString(dbName)) {
			return new Vector();
		}
		DataSource ds = GV.dsModel.getDataSource((String) dbName);
		return GM.listTableNames(ds, false, null, true);
	}
	
	/**
	 * 表的字段名，按表中的顺序；表名可以带模式名，如"s.t"
	 * @param dbName 数据源名
	 * @param table 表名
	 * @return 数据源未连接、没有该表或出错时没有成员
	 */
	public static Vector getTableFields(Object dbName, Object table) {
		Vector fields = new Vector();
		if (GV.dsModel == null || !StringUtils.isValidString(dbName) || !StringUtils.isValidString(table)) {
			return fields;
		}
		DataSource ds = GV.dsModel.getDataSource((String) dbName);
		if (ds == null || ds.isClosed() || ds.isOLAP()) {
			return fields;
		}
		Object sess = ds.getDBSession().getSession();
		if (!(sess instanceof Connection)) {
			return fields;
		}
		// The split happens at the last dot, so "a.b.t" gives schema a.b and table t. A leading
		// dot (dot == 0) stays part of the name.
		String name = ((String) table).trim(), schema = null;
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			schema = name.substring(0, dot);
			name = name.substring(dot + 1);
		}
		try {
			Connection con = (Connection) sess;
			DatabaseMetaData md = con.getMetaData();
			// Names are stored in the database's own case; an exact match is tried first.
			String[] tries = {name, name.toUpperCase(), name.toLowerCase()};
			// The loop stops at the first case variant that returns columns: "Sales" tries Sales,
			// then SALES, then sales. An exception is shown, and whatever columns were gathered
			// are returned.
			for (int i = 0; i < tries.length && fields.isEmpty(); i++) {
				ResultSet rs = md.getColumns(con.getCatalog(), schema, tries[i], null);
				try {
					while (rs.next()) {
						fields.add(rs.getString("COLUMN_NAME"));
					}
				} finally {
					rs.close();
				}
			}
		} catch (Exception e) {
			GM.showException(e);
		}
		return fields;
	}
	
	public static String getNewMsrName() {
		return GCMsr.PRE_NEWMSR + (msrNameIndex++);
	}
	
	public static String getNewMtxName() {
		return GCMsr.PRE_NEWMTX + (mtxNameIndex++);
	}
	
	public static String getNewMtxgName() {
		return GCMsr.PRE_NEWMTXG + (mtxgNameIndex++);
	}
	
	/**
	 * 获取除mtx之外的所有矩阵的指标名称
	 * @param mtxg
	 * @param mtx
	 * @return
	 */
	public static Vector getOtherMeasureTitles(MtxgMatrix mtxg, MTX mtx) {
		// Gathers the measure titles of every matrix except mtx, compared by identity; a null mtx
		// includes all matrices. Returns null rather than an empty vector when mtxg has no
		// matrices, and keeps duplicate titles.
		MTX []mtxs = mtxg.getMatrixs();
		
		if (mtxs == null || mtxs.length == 0) {
			return null;
		}
		
		Vector measureNames = new Vector();
		
		for (int i = 0; i < mtxs.length; i++) {
			if (mtx != null && mtxs[i] == mtx) {
				continue;
			}
			
			Measure []measures = mtxs[i].getMeasures();
			for (int j = 0; j < measures.length; j++) {
				measureNames.add(measures[j].getTitle());
			}
		}
		
		return measureNames;
	}
	
	/**
	 * 获取当前应用程序运行时文件上下文环境中所有可作为序列
	 * @return Vector[]
	 */
	public static Vector[] getPSeries() {
		// Counterpart of getHSeries for sequences without level info. Space entries are not
		// filtered by levels: every ComputeTable expression parameter and every Sequence constant
		// is listed, with its name as the value.
		Vector names = new Vector();
		Vector values = new Vector();
		
		ParamList plist = GVMsr.tabAddons.getParamList();
		for (int i = 0; i < plist.count(); i++) {
			if (plist.get(i).getValue() instanceof Sequence &&
					((Sequence) plist.get(i).getValue()).getLevelInfo() == null) {
				if (values.contains(plist.get(i).getValue())) {
					continue;
				}
				
				names.add(plist.get(i).getName());
				values.add(plist.get(i).getValue());
			}
		}
		
		SpaceManager otherSpaces = GVMsr.tabAddons.getSpaceManager();
		
		if (otherSpaces != null) {
			for (int i = 0; i < otherSpaces.count(); i++) {
				Space space = otherSpaces.get(i);
				ParamList pList = new ParamList();
				space.getAllExpParams(pList);
				
				for (int j = 0; j < pList.count(); j++) {
					if (pList.get(j).getKind() == Param.EXP) {	// expression parameter
						if (pList.get(j).getEditValue() instanceof ComputeTable) {
							names.add(pList.get(j).getName());
							values.add(pList.get(j).getName());
						}
					}
				}
				
				pList = new ParamList();
				space.getAllConsts(pList);
				
				for (int j = 0; j < pList.count(); j++) {
					if (pList.get(j).getKind() == Param.CONST) {	// constant
						if (pList.get(j).getValue() instanceof Sequence) {
							names.add(pList.get(j).getName());
							values.add(pList.get(j).getName());
						}
					}
				}
				
			}			
		}
		
		return new Vector[] {names, values};
	}
	
	/**
	 * Reads a serialized object from the file
	 * @param fileName
	 * @return
	 */
	public static Object loadMsr(String fileName) {
		// Returns null after showing the error when the file cannot be opened or deserialized.
		// Both streams are closed, and close failures are ignored.
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		
		Object obj = null;
		
		try {
			fis = new FileInputStream(fileName);
			ois = new ObjectInputStream(fis);
			obj = ois.readObject();
		} catch (Throwable t) {
			GM.showException(t);
		} finally {
			if (ois != null) {
				try { ois.close(); } catch (IOException e) {
				}
			}
			if (fis != null) {
				try { fis.close(); } catch (IOException e) {
				}
			}			
		}
		
		return obj;
	}
	
	public static Context prepareParentContext() {
		// Registers the DB session of each open non-OLAP data source under its name. A failure on
		// one source is shown and the remaining sources are still registered; GV.dsModel must not
		// be null.
		Context ctx = new Context();
		
		for (int i = 0; i < GV.dsModel.size(); i++) {
			DataSource ds = (DataSource) GV.dsModel.getElementAt(i);
			// OLAP sign-ons (DB type 101, the RalnetiaConfig kind) hold no SQL session and are skipped.
			if (ds != null && !ds.isClosed() && !ds.isOLAP()) {
				try {
					String dbName = ds.getName();
					ctx.setDBSession(dbName, ds.getDBSession());
				} catch (Throwable t) {
					GM.showException(t);
				}
			}
		}
		
		ctx.setSession(GVMsr.tabAddons.getSession());
		
		return ctx;
	}
	
	public static void refreshSheetEnv() {
		// Acts only when the frame is the designer frame, and then only on internal frames that
		// are IMsrSheets.
		if (GV.appFrame instanceof MSR) {
			JInternalFrame []sheets = ((MSR)GV.appFrame).getAllInternalFrames();
			if (sheets == null) {
				return;
			}
			
			for (int i = 0; i < sheets.length; i++) {
				if (sheets[i] instanceof IMsrSheet) {
					((IMsrSheet)sheets[i]).refreshEnv();
				}
			}
		}
	}
	
	/**
	 * Writes the object serialized to the file
	 * @param fileName
	 * @param obj
	 * @throws Exception
	 */
	public static void writeMsr(String fileName, Object obj) throws Exception {
		// Unlike loadMsr, errors propagate to the caller. The file is created or overwritten, and
		// the streams are closed even when writing fails.
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		
		try {
			fos = new FileOutputStream(fileName);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
		} finally {
			if (oos != null) {
				oos.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}
}

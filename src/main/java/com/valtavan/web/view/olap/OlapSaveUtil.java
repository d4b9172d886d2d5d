/*
 * Loads and saves OLAP analysis configurations as serialized .maj files, and keeps an
 * application-wide cache of their middle matrices that sessions share. The open methods
 * deserialize a BaseConfig, may register its matrix through addMtx, wrap it in a CubeModel with a
 * one-entry history and store that model in the session under the caller's id. save writes the
 * config back and, when keepMiddleMtx is set, copies the matrix into a companion file named with
 * an extra "d". The cache lives in two ServletContext attributes keyed by the config's matrix
 * string: _MTX_CACHE_ holds matrices, _MTX_USERS_ the ids of sessions using each, and
 * refreshMtxCache drops entries no live session uses.
 */
package com.valtavan.web.view.olap;

import com.valtavan.common.Logger;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Env;
import com.valtavan.dm.FileMatrix;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.dm.MatrixUtil;
import com.valtavan.dm.NumericMatrix;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.olap.model.TopHistory;
import com.valtavan.web.view.DMServlet;
import com.valtavan.web.view.web.SessionContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class OlapSaveUtil {
	
	/**
	 * Registers the session as a user of cmc's middle matrix. It reuses a cached matrix with the
	 * same key, else loads the .majd file at majd when keepMiddleMtx is on and the file exists,
	 * else takes cmc's own matrix. A new matrix is cached only if it fits two limits: total nodes
	 * in the cache against maxMtxSizeInLicense, and total nodes times fields against maxMtxSize.
	 * Example: cache total 900 plus a 200-node matrix against a limit of 1000 gives 1100, so
	 * RQException is thrown and the session is not recorded.
	 */
	public static synchronized void addMtx(BaseConfig cmc, HttpSession session,  String majd) throws Throwable{
		// 清理已失效的中间矩阵cache
		refreshMtxCache(session);
		
		ServletContext application = session.getServletContext(); 
		// 初始化
		Object obj = application.getAttribute("_MTX_CACHE_");
		HashMap<String,Object>mtxes = null;
		// Creates and publishes the map on first use, so later calls and the size totals work on
		// the same instance.
		if(obj!=null && obj instanceof HashMap<?,?>){
			mtxes = (HashMap<String,Object>)obj;
		}else{
			mtxes = new HashMap<String,Object>();
			application.setAttribute("_MTX_CACHE_", mtxes);
		}
		
		obj = application.getAttribute("_MTX_USERS_");
		HashMap<String,Object>users = null;
		if(obj!=null && obj instanceof HashMap<?,?>){
			users = (HashMap<String,Object>)obj;
		}else{
			users = new HashMap<String,Object>();
			application.setAttribute("_MTX_USERS_", users);
		}
		
		// 从缓存中获取当前的中间矩阵。
		String key = cmc.generateMtxStr();
		// Matrices and user sets share this key, so configs that produce the same string share one
		// cached matrix.
		Object rs = mtxes.get(key);
		Object ur = users.get(key);
		HashSet<Object> set = null;
		if(ur!=null && ur instanceof HashSet<?>){
			set = (HashSet<Object>)ur;
		}else{
			set = new HashSet<Object>();
			users.put(key, set);
		}
		
		INumericMatrix im = null;
		// A cache hit skips the size checks, because that matrix is already counted in the totals.
		if(rs!=null && rs instanceof INumericMatrix){
			cmc.setMiddleMatrix((INumericMatrix)rs);
		}
		else{
			// 磁盘中存在中间矩阵文件时直接读取，不重新计算
			if(DMServlet.keepMiddleMtx && (new File(majd).exists())){
				FileMatrix fm = new FileMatrix(majd);
				char[] chs = fm.getCollectSign();
				String[] fieldsSigns = new String[chs.length];
				for (int i = 0; i < chs.length; i++) fieldsSigns[i] = chs[i]+"";
				
				// Builds an in-memory NumericMatrix with the file's dimension sizes, field names,
				// decimal digits and collect signs, each sign char turned into a one-character
				// string.
				NumericMatrix result = new NumericMatrix(fm.getDimensionSize(), 
						fm.getFieldNames(), fieldsSigns, fm.getDecimalDigits());
				// Targets dimensions 1..n in order, each with its full position list 1..size; e.g.
				// sizes {3,2} give series [1,2,3] and [1,2], so MatrixUtil.plus is given every
				// position of the file matrix.
				int[] targetDimensionIndexes = new int[fm.getDimensionCount()];
				Sequence[] targerPosSeries = new Sequence[fm.getDimensionCount()];
				for (int i = 0; i < fm.getDimensionCount(); i++) {
					targetDimensionIndexes[i] = i + 1;
					targerPosSeries[i] = new Sequence();
					for (int j = 1; j <= fm.getDimensionSize()[i]; j++) {
						targerPosSeries[i].add(new Integer(j));
					}
				}
				MatrixUtil.plus(result, fm, targetDimensionIndexes, targerPosSeries, fm.getFieldNames(), "");
				
				cmc.setMiddleMatrix(result);
				im = result;
			}
			else{
				im = cmc.getMiddleMatrix();
			}
			
			// Totals are taken before this matrix is added, so each check is existing total plus
			// the new matrix against the limit.
			long len = getMatrixLenTotal(session);
			if(len + im.getMatrixLen() > DMServlet.maxMtxSizeInLicense){
				Logger.debug("current matrix length is ["+len+"], ");
				throw new RQException("矩阵节点数将超过授权数量，无法继续打开！");
			}
			len = getMatrixFieldLenTotal(session);
			if(len + im.getMatrixLen() * im.getFieldCount() > DMServlet.maxMtxSize){
				Logger.debug("current matrix contain field length is ["+len+"]");
				throw new RQException("矩阵节点数将超过用户配置数量，无法继续打开！");
			}
			mtxes.put(key, im);
		}
		
		// Recorded on a cache hit as well, so refreshMtxCache keeps the entry while this session
		// is listed.
		set.add(session.getId());
	}
	
	/**
	 * Returns the session's folder under the web root, read from the session attribute named by
	 * filePathInSession. Falls back to /files/ when no attribute name is configured or the
	 * attribute is absent. Callers append file names straight onto the returned string.
	 */
	public static String getCurrUserPath(HttpSession session){
		if(DMServlet.filePathInSession==null) return "/files/";
		
		Object obj = session.getAttribute(DMServlet.filePathInSession);
		if(obj==null){
			return "/files/";
		}
		
		return obj.toString();
	}
	
	/**
	 * Returns the base names of the .maj files in the user folder as one comma-separated string,
	 * in the order listFiles gives them, cutting the four-character extension; e.g. a.maj, b.maj
	 * and c.txt give "a,b". A missing folder gives an empty string.
	 */
	public static String getFiles(HttpServletRequest request) {
		HttpSession session = request.getSession();
		ServletContext application = session.getServletContext();
		String files = "";
		File path = new File(application.getRealPath(getCurrUserPath(session)));
		if (path.exists()) {
			File[] array = path.listFiles();
			for (int i = 0; i < array.length; i++) {
				if (array[i].getPath().endsWith(".maj")) {
					if (files.length() == 0) {
						files += array[i].getName().substring(0,
								array[i].getName().length() - 4);
					} else {
						files += "," + array[i].getName().substring(0,
								array[i].getName().length() - 4);
					}
				}
			}
		}
		return files;
	}
	
	// 获取当前缓存中所有矩阵长度之和
	private static long getMatrixLenTotal(HttpSession session){
		ServletContext application = session.getServletContext(); 
		// 初始化
		Object obj = application.getAttribute("_MTX_CACHE_");
		HashMap<String,Object>mtxes = null;
		if(obj!=null && obj instanceof HashMap<?,?>){
			mtxes = (HashMap<String,Object>)obj;
		}else{
			mtxes = new HashMap<String,Object>();
			application.setAttribute("_MTX_CACHE_", mtxes);
		}
		
		// Entries that are not INumericMatrix are skipped; an empty or newly created cache gives
		// 0.
		Iterator<String> iter = mtxes.keySet().iterator();
		long length = 0;
		while(iter.hasNext()){
			String key = iter.next();
			Object value = mtxes.get(key);
			if(!(value instanceof INumericMatrix)) continue;
			
			INumericMatrix mtx = (INumericMatrix)value;
			length += mtx.getMatrixLen();
		}
		
		return length;
	}
	
	// 获取当前缓存中所有矩阵长度与字段数乘积之和
	private static long getMatrixFieldLenTotal(HttpSession session){
		ServletContext application = session.getServletContext(); 
		// 初始化
		Object obj = application.getAttribute("_MTX_CACHE_");
		HashMap<String,Object>mtxes = null;
		if(obj!=null && obj instanceof HashMap<?,?>){
			mtxes = (HashMap<String,Object>)obj;
		}else{
			mtxes = new HashMap<String,Object>();
			application.setAttribute("_MTX_CACHE_", mtxes);
		}
		
		// Sums nodes times fields; e.g. a 100-node matrix with 4 fields plus a 50-node one with 2
		// fields gives 500.
		Iterator<String> iter = mtxes.keySet().iterator();
		long length = 0;
		while(iter.hasNext()){
			String key = iter.next();
			Object value = mtxes.get(key);
			if(!(value instanceof INumericMatrix)) continue;
			
			INumericMatrix mtx = (INumericMatrix)value;
			length += mtx.getMatrixLen() * mtx.getFieldCount();
		}
		
		return length;
	}

	/**
	 * Evaluates a fixed expression in a fresh Context and casts the result to Sequence, so any
	 * other result type throws ClassCastException.
	 */
	public static Sequence getSeries() {
		
		String exp = "file(\"C:\\\u9500\u552e\u989d.txt\").import@t()";
		Context ctx = new Context();
		Expression expr = new Expression(null, ctx, exp);
		Object result = expr.calculate(ctx);
		return (Sequence)result;
	}

	/**
	 * Reads a configuration from the given file with no folder check and stores the CubeModel in
	 * the session under olapId. The attribute is cleared first, so after any failure the session
	 * holds no model for olapId and the error is rethrown. str and chg are passed to
	 * BaseConfig.read, and chg also skips matrix caching.
	 */
	public static void open(HttpServletRequest request, File file,
			String olapId, String str, boolean chg) throws Throwable {
		BaseConfig.setMTX_ROOT_PATH(Env.getMainPath()+File.separator);
		// A random number from 0 to 999 tags the start and end log lines of this call so they can
		// be paired; it is not unique.
		int operationId = new Double(Math.random()*1000).intValue();
		Logger.info("ID:"+operationId+";  "+"操作:开始打开文件" + file.getPath() +";");
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			HttpSession session = request.getSession();
			session.setAttribute(olapId, null);
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			Context ctx = SessionContext.getContext(session);
			
			BaseConfig cmc = new BaseConfig();
			cmc.setContext(ctx);
			cmc.read(ois, str, chg);
			// The matrix file is the config path with "d" appended, e.g. report.maj gives
			// report.majd, the same name save writes.
			if(DMServlet.cacheMtx && !chg) addMtx(cmc, session, file.getPath() + "d");
			
			// Anonymous subclass whose dataChanged is empty, so change notifications do nothing
			// here.
			CubeModel cm = new CubeModel(cmc) {
				public void dataChanged() {
				}
			};
			cm.setContext(ctx);
			
			// History starts with a single TopHistory of the loaded config at index 0, and
			// currHistory points at it.
			cm.historys = new Vector<TopHistory>();
			cm.currHistory = 0;
			cm.historys.add(0, new TopHistory(cmc));

			session.setAttribute(olapId, cm);
		} catch (Throwable e) {
			e.printStackTrace();
			throw e;
		}
		finally{
			Logger.info("ID:"+operationId+";  "+"操作:结束打开文件" + file.getPath() +";");
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e1) {

				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {

				}
			}
		}
	}

	/**
	 * Resolves filePath plus ".maj" under the user folder as a context resource. isInFolder
	 * compares canonical paths and rejects names such as "../x" that leave the folder, throwing
	 * RQException with the name. The matrix file comes from getRealPath of the same resource plus
	 * "d".
	 */
	public static void open(HttpServletRequest request, String filePath,
			String olapId, String str, boolean chg) throws Throwable {
		BaseConfig.setMTX_ROOT_PATH(Env.getMainPath()+File.separator);
		int operationId = new Double(Math.random()*1000).intValue();
		Logger.info("ID:"+operationId+";  "+"操作:开始打开文件" + filePath +".maj;");
		ObjectInputStream ois = null;
		InputStream fis = null;
		try {
			HttpSession session = request.getSession();
			session.setAttribute(olapId, null);
			ServletContext application = session.getServletContext();
			String contextPath = getCurrUserPath(session) + filePath + ".maj";
			if (!isInFolder(new File(getCurrUserPath(session)), new File(contextPath))) {
				throw new RQException(filePath + ".maj");
			}
			// getResourceAsStream returns null for a missing resource, which then fails in the
			// ObjectInputStream constructor and is rethrown.
			fis = application.getResourceAsStream(contextPath);
			ois = new ObjectInputStream(fis);
			Context ctx = SessionContext.getContext(session);
			BaseConfig cmc = new BaseConfig();
			cmc.setContext(ctx);
			cmc.read(ois, str, chg);
			
			if(DMServlet.cacheMtx && !chg) addMtx(cmc, session, application.getRealPath(contextPath + "d"));
			
			CubeModel cm = new CubeModel(cmc) {
				public void dataChanged() {
				}
			};
			
			cm.historys = new Vector<TopHistory>();
			cm.currHistory = 0;
			cm.historys.add(0, new TopHistory(cmc));
			cm.setContext(ctx);
			session.setAttribute(olapId, cm);

			fis.close();
		} catch (Throwable e) {
			e.printStackTrace();
			throw e;
		}finally{
			Logger.info("ID:"+operationId+";  "+"操作:结束打开文件" + filePath +".maj;");
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e1) {

				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {

				}
			}
		}
	}

	/**
	 * 检查并清理中间矩阵的Cache.
	 * @param session
	 */
	public static synchronized void refreshMtxCache(HttpSession session){
		ServletContext application = session.getServletContext(); 
		// 初始化
		Object obj = application.getAttribute("_MTX_CACHE_");
		HashMap<String,Object>mtxes = null;
		if(obj!=null && obj instanceof HashMap<?,?>){
			mtxes = (HashMap<String,Object>)obj;
		}else{
			mtxes = new HashMap<String,Object>();
			application.setAttribute("_MTX_CACHE_", mtxes);
		}
		
		obj = application.getAttribute("_MTX_USERS_");
		HashMap<String,Object>users = null;
		if(obj!=null && obj instanceof HashMap<?,?>){
			users = (HashMap<String,Object>)obj;
		}else{
			users = new HashMap<String,Object>();
			application.setAttribute("_MTX_USERS_", users);
		}
		
		HashSet<?>sessions = (HashSet<?>)application.getAttribute("_SESSION_LIST_");
		// Without a _SESSION_LIST_ attribute no cache entry is removed.
		if(sessions==null) return;
		
		HashSet<String> mySet = new HashSet<String>();
		HashSet<Object> all;
		// Copies the list while holding its lock so the iteration below does not run while the
		// shared set is changing.
		synchronized (sessions) {
			all = new HashSet<Object>(sessions);
		}
		Iterator<?> iter = all.iterator();
		while(iter.hasNext()){
			Object value = iter.next();
			if(value==null || !(value instanceof HttpSession))
				continue;
			
			HttpSession curr = (HttpSession)value;
			// If getId throws, that session is logged and left out of the live id set.
			try{
				mySet.add(curr.getId());
			}
			catch(Exception e){
				Logger.warn(e);
			}
		}
		
		// 找出不存在于set中的key
		iter = users.keySet().iterator();
		// Narrows each user set to live ids in place and collects the keys left empty, removing
		// them only after the loop so keySet is not changed while it is iterated. E.g. users
		// {k1:[s1,s2], k2:[s3]} with live {s1} leaves k1:[s1] and removes k2 from both maps.
		ArrayList<String> al = new ArrayList<String>();
		while(iter.hasNext()){
			String configKey = iter.next().toString();
			HashSet<String> set = (HashSet<String>)users.get(configKey);
			set.retainAll(mySet);
			if(set.size() == 0) al.add(configKey);
		}
		
		for(int i=0;i<al.size();i++){
			users.remove(al.get(i));
			mtxes.remove(al.get(i));
		}
	}
	
	/**
	 * Deletes fileName.maj from the user folder and does nothing if the name resolves outside it;
	 * only the .maj file is deleted.
	 */
	public static void remove(HttpServletRequest request, String fileName) {
		HttpSession session = request.getSession();
		ServletContext application = session.getServletContext();
		File path = new File(application.getRealPath(getCurrUserPath(session)));
		try{
			File f = new File(path.getPath() + File.separator + fileName + ".maj");
			if (!isInFolder(path, f)) return;
			f.delete();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the config of the session's CubeModel under olapId to file, creating parent folders
	 * first. Returns false when no model is stored or any step throws, otherwise true. With
	 * keepMiddleMtx the middle matrix is also copied into a FileMatrix at the file path plus "d",
	 * which addMtx reads on a later open.
	 */
	public static boolean save(HttpServletRequest request, File file,
			String olapId) {
		HttpSession session = request.getSession();
		
		file.getParentFile().mkdirs();

		Object obj = session.getAttribute(olapId);
		if (obj != null) {
			OutputStream out = null;
			ObjectOutputStream oos = null;
			CubeModel model = (CubeModel) obj;
			try {
				out = new FileOutputStream(file);
				oos = new ObjectOutputStream(out);
				model.getConfig().write(oos);
				// 将中间矩阵存入磁盘
				if(DMServlet.keepMiddleMtx){
					INumericMatrix srcMtx = model.getConfig().getMiddleMatrix();
					// Same full-range index lists as in addMtx, here with the file matrix as
					// target and the in-memory matrix as source.
					int[] targetDimensionIndexes = new int[srcMtx.getDimensionCount()];
					Sequence[] targerPosSeries = new Sequence[srcMtx.getDimensionCount()];
					for (int i = 0; i < srcMtx.getDimensionCount(); i++) {
						targetDimensionIndexes[i] = i + 1;
						targerPosSeries[i] = new Sequence();
						for (int j = 1; j <= srcMtx.getDimensionSize()[i]; j++) {
							targerPosSeries[i].add(new Integer(j));
						}
					}
					char[] chs = srcMtx.getCollectSign();
					String[] fieldsSigns = new String[chs.length];
					for (int i = 0; i < chs.length; i++) fieldsSigns[i] = chs[i]+"";
					
					FileMatrix fm = new FileMatrix(srcMtx.getDimensionSize(), 
							srcMtx.getFieldNames(), fieldsSigns, 
							srcMtx.getDecimalDigits(), file.getPath() + "d");
					
					MatrixUtil.plus(fm, model.getConfig().getMiddleMatrix(), 
							targetDimensionIndexes, targerPosSeries, srcMtx.getFieldNames(), "");
				}
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
			finally{
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException e1) {

					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e1) {

					}
				}
			}
			
			return true;
		}
		return false;
	}

	/**
	 * Saves by name into the user folder. A name that resolves outside it returns false before
	 * anything is written, though the folder itself is created first.
	 */
	public static boolean save(HttpServletRequest request, String fileName,
			String olapId) {
		HttpSession session = request.getSession();
		ServletContext application = session.getServletContext();
		File path = new File(application.getRealPath(getCurrUserPath(session)));
		path.mkdirs();
		File f = new File(path.getPath() + File.separator + fileName + ".maj");
		if (!isInFolder(path, f)) return false;
		return save(request, f, olapId);
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved. The separator
	 * appended to the base stops a sibling such as /files2/x from matching base /files. An
	 * IOException from either path counts as outside.
	 */
	private static boolean isInFolder(File base, File f) {
		try {
			String b = base.getCanonicalPath();
			if (!b.endsWith(File.separator)) b += File.separator;
			return f.getCanonicalPath().startsWith(b);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Reads a BaseConfig straight from f, stores it in a CubeModel under a new id, removes
	 * oldOlapId from the session and redirects to setDimension.jsp with the new id and the page to
	 * show. Read errors are printed and the redirect still happens; the id then has no model in
	 * the session.
	 */
	public static void showOlap(HttpServletRequest request, HttpServletResponse response, File f, String showJsp, String oldOlapId) throws Exception {
		String cp = request.getContextPath();
		if (oldOlapId != null) {
			request.getSession().removeAttribute(oldOlapId);
		}
		// The id is the current time in milliseconds, so two calls in the same millisecond get the
		// same id.
		String olapId = "olap" + (new Date()).getTime();
		try {
			FileInputStream fis = new FileInputStream(f);
			try {
				ObjectInputStream ois = new ObjectInputStream(fis);
				BaseConfig pmc = (BaseConfig) ois.readObject();
				request.getSession().setAttribute(olapId, new CubeModel(pmc) {
					public void dataChanged() {
					}
				});
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		response.sendRedirect(cp + "/dm/jsp/setDimension.jsp?window=0&olapId=" + olapId + "&showOlapJsp=" + cp + "/" + showJsp);
	}
}

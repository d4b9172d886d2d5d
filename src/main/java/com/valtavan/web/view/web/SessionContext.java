/*
 * Static helpers that keep one user's state in the HTTP session. The state is a lazily built
 * Context under "__dm_sessionctx__" and a map of space names to opened spaces under
 * "___spaceMap___". userLogin, modifyUserPwd and openSpace each write one serialized request
 * object to "<url prefix>/remoteDMServer" and read one response object back. userLogin must run
 * first, because it creates the space map that openSpace, closeSpace and isSpaceOpened read. A
 * successful openSpace adds the space both to that map and to the Context's SpaceManager, and
 * closeSpace undoes both. The static dataMap is shared by every session.
 */
package com.valtavan.web.view.web;

import com.valtavan.common.DBConfig;
import com.valtavan.common.DBInfo;
import com.valtavan.common.DBSession;
import com.valtavan.common.DBSessionFactory;
import com.valtavan.common.Sentence;
import com.valtavan.dm.Context;
import com.valtavan.dm.Description;
import com.valtavan.dm.Dictionary;
import com.valtavan.dm.Env;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Session;
import com.valtavan.dm.Space;
import com.valtavan.dm.SpaceManager;
import com.valtavan.expression.Expression;
import com.valtavan.server.remote.ModifyPwdResponse;
import com.valtavan.server.remote.ModifyUserPwdRequest;
import com.valtavan.server.remote.OpenRequest;
import com.valtavan.server.remote.OpenResponse;
import com.valtavan.server.remote.Response;
import com.valtavan.server.remote.UserLoginRequest;
import com.valtavan.server.remote.UserLoginResponse;
import com.valtavan.util.EnvUtil;
import com.valtavan.web.view.DMServlet;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionContext {
	
	/**
	 * Holds entries for all sessions at once; setDataSeries replaces it, and getDataEntry looks
	 * values up by "dataName:dic" keys.
	 */
	private static Map dataMap = null;
	private SessionContext() {
	}
	
	/**
	 * Removes the named param from the session Context's own list, so that later lookups no longer
	 * see a session-level copy.
	 */
	public static void clearExpParamValue(HttpSession session, String param) {
        Context ctx = getContext(session);
        ctx.removeParam(param);
	}
	
	public static void clearExpParamValueByVarParam(HttpSession session, String varParam) {
		// 本会话及其空间中表达式用到该参数的表达式参数清除算出的值，下次取值时按新值重算
		Context ctx = getContext(session);
		ParamList pl = new ParamList();
		// A context with no param list of its own is skipped, but the params of every space are
		// still collected into pl.
		if (ctx.getParamList() != null) ctx.getParamList().getAllExpParams(pl);
		for (int i = 0; i < ctx.getSemantics().count(); i++) ctx.getSemantics().get(i).getAllExpParams(pl);
		for (int i = 0; i < pl.count(); i++) {
			Param p = pl.get(i);
			// Only String-valued params are scanned, because their value is the expression text
			// that might mention varParam.
			if (p.getValue() instanceof String && Sentence.indexOf((String) p.getValue(),
					varParam, 0, Sentence.ONLY_PHRASE + Sentence.IGNORE_QUOTE) >= 0) {
				p.setCalcValue(null);
			}
		}
    }
	
	/**
	 * Requires the space map created at login. Nothing happens when the space is not currently
	 * opened.
	 */
	public static void closeSpace(HttpServletRequest request,String spaceName) throws Exception{
		HttpSession session = request.getSession();
		HashMap spaceMap = (HashMap) session.getAttribute("___spaceMap___");
		Space space = (Space) spaceMap.get(spaceName);
		if (space!=null){
			ParamList pl = new ParamList();
			space.getAllExpParams(pl);
			for (int i=0;i<pl.count();i++){
				// Each expression param of the closing space loses its session-level copy, so
				// values computed in this session do not outlive the space.
				clearExpParamValue(session,pl.get(i).getName());
			}
			getSemantics(session).remove(space);
			// Stores null rather than removing the key, so getSpaceNames still lists the name
			// while isSpaceOpened reports false.
			spaceMap.put(spaceName,null);
		}
	}
	
	 /**
	  * Builds the Context on first use and returns the cached one afterwards. One DBSession is
	  * opened per registered factory. A factory that fails is printed and skipped, while the
	  * others are still attached.
	  */
	 public static Context getContext(HttpSession session){
	        Context ctx = (Context)session.getAttribute("__dm_sessionctx__");
	        if (ctx == null) {
	            ctx = new Context();
	            try {
	    			if(Env.getDBSessionFactories()!=null && Env.getDBSessionFactories().size()>0){
	    				Object[] keys = Env.getDBSessionFactories().keySet().toArray();
	    				DBSession[] dbses = new DBSession[keys.length];
	    				for(int i=0;i<dbses.length;i++){
	    					try {
	    						String dbName = keys[i].toString();
	    						DBSession dbSession=Env.getDBSessionFactory(dbName).getSession();
	    			    		dbses[i]=dbSession;
	    			    		ctx.setDBSession(dbName,dbSession);
							} catch (Exception e) {
								e.printStackTrace();
							}
	    				}
	    			}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	            // With the global context as parent, names this session does not define fall back
	            // to global values.
	            ctx.setParent(DMServlet.globalCtx);
	            // 会话有自己的空间管理器：启动时装入的空间（参数取本会话的复本，算出的值只在本会话），再加上本会话打开的空间
	            Session s = new Session();
	            // Read before setSession, so this returns the spaces the context had before the
	            // session's own manager was attached. Cloned spaces still share the original edit
	            // ref list and dictionary, and spaces without a param list are added as the same
	            // object.
	            SpaceManager gsm = ctx.getSemantics();
	            for (int i = 0; gsm != null && i < gsm.count(); i++) {
	            	Space sp = gsm.get(i);
	            	s.getSpaceManager().add(sp.getParamList() == null ? sp
	            			: new Space((ParamList) sp.getParamList().deepClone(), sp.getEditRefList(), sp.getDictionary()));
	            }
	            ctx.setSession(s);
	            // Stored only after all setup, so later calls reuse this Context rather than
	            // building a new one.
	            session.setAttribute("__dm_sessionctx__", ctx);
	        }
	        return ctx;
	    }
	 
	 public static Sequence getCurrSeries(HttpSession session){
	    	return (Sequence)session.getAttribute("_curr_series_");
	    }
	 
	 /**
	  * The key joins both names with a colon; for example, ("sales", "d1") looks up "sales:d1".
	  * Returns null until setDataSeries has been called.
	  */
	 public static Object getDataEntry(String dataName,String dic) throws Exception{
			if(dataMap!=null){
				return dataMap.get(dataName+":"+dic);
			}else{
				return null;
			}
		}
	
	 /**
	  * Searches spaces in manager order and each dictionary in its own order, returning the first
	  * description whose name matches ignoring case, or null. name must not be null.
	  */
	 public static Description getDescription(HttpSession session, String name){
	    	Context ctx = getContext(session);
	    	SpaceManager ss = ctx.getSemantics();
	    	int spcount = ss.count();
	    	Space space=null;
	    	for(int i=0;i<spcount;i++){
	    		space = ss.get(i);
	    		Dictionary dic = space.getDictionary();
	    		int count = dic.count();
	    		for(int j=0;j<count;j++){
	    			Description des = dic.get(j);
	    			if(name.equalsIgnoreCase(des.getName())){
	    				return des;
	    			}
	    		}
	    	}
	        return null;
	    } 
	 
    /**
     * When nothing is stored, a new empty list is returned but not saved, so changes to it are
     * lost unless setExpParamList is called.
     */
    public static ArrayList getExpParamList(HttpSession session){
    	Object obj = session.getAttribute("_ExpParamList_");
    	if(obj==null){
    		return new ArrayList();
    	}else{
    		return (ArrayList)obj ;
    	}
    }
   
    public static Object getExpParamValue(HttpSession session,String name){
        //通过name 获取exp值
        return EnvUtil.getExpParamValue(name, getContext(session));
    }
	 
	 public static Map getHSeries(HttpSession session){
	    	return (Map)session.getAttribute("_H_series_");
	    }
	 
	    public static Param getParam(HttpSession session,String param){
	    	Context ctx = getContext(session);
	    	Param p = EnvUtil.getParam(param, ctx);
	    	// A param found outside the session Context's own list, for example in the global
	    	// parent or a space, is copied into that list. Later changes then stay in this
	    	// session; a param already in the list is returned as is.
	    	if(p!=null && (ctx.getParamList()==null || !ctx.getParamList().contains(p))){
	    		p = new Param(p);
	    		ctx.addParam(p);
	    	}
	        return p;
	    }
	    
	    public static SpaceManager getSemantics(HttpSession session){
	    	Context ctx = getContext(session);
	    	return ctx.getSemantics();
	    }
	 
	 /**
	  * Evaluates exp in a child of the session Context. A fresh DBSession is opened only for
	  * database names that occur in exp as substrings, so "db1" also matches inside "db10". Those
	  * sessions are closed in finally, and null is returned on any exception.
	  */
	 public static Sequence getSeriesByExp(HttpSession session,String exp){
	    	Context context=new Context(getContext(session));
			DBSession[] dbses = null;
			int dbsLen = 0;
			try {
				Expression expresion;
				Object[] keys = Env.getDBSessionFactories().keySet().toArray();
				for(int i=0;i<keys.length;i++){
					String name = keys[i].toString();
					if(exp.indexOf(name)!=-1){
						DBSession dbSession=Env.getDBSessionFactory(name).getSession();
						if(dbses==null){
							// The first match is at index i, so at most keys.length - i names can
							// still match; with 5 keys and a first match at 2, the array holds 3.
							dbses=new DBSession[keys.length-i];
						}
			    		dbses[dbsLen++]=dbSession;
			    		context.setDBSession(name,dbSession);
					}
				}
				expresion = new Expression(context,exp);
				return (Sequence) expresion.calculate(context);
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if(dbses!=null){
					for(int i=0;i<dbsLen;i++){
						dbses[i].close();
					}
				}
			}
			return null;
		}
	 
	 /**
	  * Names come back in HashMap order and include spaces that are not opened.
	  */
	 public static ArrayList getSpaceNames(HttpSession session){
	    	HashMap hm = (HashMap)session.getAttribute("___spaceMap___");
	    	ArrayList spaceNames=new ArrayList();
	    	if(hm==null){
	    		return spaceNames;
	    	}
	    	Iterator iterator=hm.keySet().iterator();
	    	while(iterator.hasNext()){
	    		spaceNames.add(iterator.next());
	    	}
	    	return spaceNames;
	    }
	 
	 public static boolean isSpaceOpened(HttpSession session, String name){
	    	HashMap spaceMap = (HashMap) session.getAttribute("___spaceMap___");
	    	// A name that is unknown and a name that was closed both give null here, so both
	    	// report false.
	    	if(spaceMap.get(name)==null){
	    		return false;
	    	}else{
	    		return true;
	    	}
	    }
	 
	 /**
	  * The user id is the one userLogin stored in the session. A failed response is rethrown with
	  * the server's clause as its message.
	  */
	 public static void modifyUserPwd(HttpServletRequest request, String oldPwd, String password) throws Exception {
	    	HttpSession session = request.getSession();
	        String userId = (String) session.getAttribute("dm__userId");
	        String host = DMServlet.getUrlPrefix(request);
	        //连接远程服务器
	        URL url = new URL(host+"/remoteDMServer");
	        URLConnection conn = url.openConnection();
	        conn.setDoInput(true);
	        conn.setDoOutput(true);
	        //构建请求消息
	        ModifyUserPwdRequest cmdreq = new ModifyUserPwdRequest();
	        cmdreq.userId = userId;
	        cmdreq.password = password;
	        cmdreq.oldPwd = oldPwd;
	        //向服务器发送消息
	        OutputStream os = conn.getOutputStream();
	        ObjectOutputStream oos = null;
	        InputStream in = null;
	        ObjectInputStream ois = null;
	        ModifyPwdResponse cmdres;
	        try {
	        	oos = new ObjectOutputStream(os);
	        	oos.writeObject(cmdreq);
	        	//从服务器接收执行结果
	        	in = conn.getInputStream();
	        	ois = new ObjectInputStream(in);
	        	cmdres = (ModifyPwdResponse) ois.readObject();
	        } finally {
	        	// Closing the object stream also closes the stream it wraps, so the raw stream is
	        	// closed directly only when the wrapper was never created.
	        	if (ois != null) ois.close(); else if (in != null) in.close();
	        	if (oos != null) oos.close(); else os.close();
	        }
	        //判断执行结果
	        if (cmdres.state == Response.STATE_FAILED) {
	            throw new Exception(cmdres.clause);
	        }
	    }
	 
	 public static void openSpace(HttpServletRequest request, String spaceName) throws Exception {
		 HttpSession session = request.getSession();
		 String userId = (String)session.getAttribute("dm__userId");
	     HashMap spaceMap = (HashMap) session.getAttribute("___spaceMap___");
	     Space space = (Space) spaceMap.get(spaceName);
	     // Calling this again for a space that is already opened does nothing, so no second
	     // request is sent.
	     if (space == null) {
	         String host = DMServlet.getUrlPrefix(request);
	         //连接远程服务器
	         URL url = new URL(host+"/remoteDMServer");
	         URLConnection conn = url.openConnection();
	         conn.setDoInput(true);
	         conn.setDoOutput(true);
	         //构建open空间请求信息
	         OpenRequest cmdreq = new OpenRequest();
	         cmdreq.userId = userId;
	         cmdreq.spaceName = spaceName;
	         //向服务器发送消息
	         OutputStream os = conn.getOutputStream();
	         ObjectOutputStream oos = null;
	         InputStream in = null;
	         ObjectInputStream ois = null;
	         OpenResponse cmdres;
	         try {
	         	oos = new ObjectOutputStream(os);
	         	oos.writeObject(cmdreq);
	         	//从服务器接收执行结果
	         	in = conn.getInputStream();
	         	ois = new ObjectInputStream(in);
	         	cmdres = (OpenResponse) ois.readObject();
	         } finally {
	         	if (ois != null) ois.close(); else if (in != null) in.close();
	         	if (oos != null) oos.close(); else os.close();
	         }
	         //判断执行结果
	         if (cmdres.state == Response.STATE_FAILED) {
	             throw new Exception(cmdres.clause);
	         }
	         //将本次打开的空间存入session
	         Space sp = cmdres.space;
	         // Both stores are needed: the map drives isSpaceOpened and closeSpace, while the
	         // SpaceManager makes the space visible to getDescription and getContext's users.
	         spaceMap.put(spaceName, sp);
	         //将打开的空间存入session中的space管理器
	         SpaceManager ss = getSemantics(session);
	         ss.add(sp);
	     }
	 }
	 
	 /**
	  * Replaces the whole map, with every name mapped to null, meaning not opened. Duplicate names
	  * collapse into one key.
	  */
	 public static void putSpaceNames(HttpSession session,ArrayList spaceNames){
	    	HashMap hm = new HashMap(spaceNames.size());
	    	for(int i=0;i<spaceNames.size();i++){
	    		hm.put(spaceNames.get(i),null);
	    	}
	    	session.setAttribute("___spaceMap___",hm);
	    }
	 
	 public static void setCurrSeries(HttpSession session, Sequence series){
	        session.setAttribute("_curr_series_", series);
	    }
	 
	 /**
	  * Affects every session, because dataMap is static.
	  */
	 public static void setDataSeries(Map data) {
			dataMap = data;
	}
	 
	 public static void setExpParamList(HttpSession session,ArrayList expList){
			session.setAttribute("_ExpParamList_", expList);
	}
	 
	    public static void setHSeries(HttpSession session,Map series){
	        session.setAttribute("_H_series_", series);
    }
	    
	    /**
	     * Sends the credentials. On success, records the user id and a per-user path under
	     * /WEB-INF/savedFiles/, then returns the space names the server sent.
	     */
	    public static ArrayList userLogin(HttpServletRequest request, String userId, String password) throws Exception {
	        HttpSession session = request.getSession();
	        String host = DMServlet.getUrlPrefix(request);
	        //连接远程服务器
	        URL url = new URL(host+"/remoteDMServer");
	        URLConnection conn = url.openConnection();
	        conn.setDoInput(true);
	        conn.setDoOutput(true);
	        //构建登录请求信息
	        UserLoginRequest cmdreq = new UserLoginRequest();
	        cmdreq.userId = userId;
	        cmdreq.password = password;
	        //向服务器发送消息
	        OutputStream os = conn.getOutputStream();
	        ObjectOutputStream oos = null;
	        InputStream in = null;
	        ObjectInputStream ois = null;
	        UserLoginResponse cmdres;
	        try {
	        	oos = new ObjectOutputStream(os);
	        	oos.writeObject(cmdreq);

	        	//从服务器接收执行结果
	        	in = conn.getInputStream();
	        	ois = new ObjectInputStream(in);
	        	cmdres = (UserLoginResponse) ois.readObject();
	        } finally {
	        	if (ois != null) ois.close(); else if (in != null) in.close();
	        	if (oos != null) oos.close(); else os.close();
	        }
	        //判断执行结果
	        if (cmdres.state == Response.STATE_FAILED) {
	            throw new Exception(cmdres.clause);
	        }
	        session.setAttribute("dm__userId", userId);
	        session.setAttribute("userPath", "/WEB-INF/savedFiles/" + userId + "/");
	        ArrayList spaceNames = cmdres.spaceNames;
	        ArrayList dbNames = cmdres.dbNames;
	        // Each returned DBConfig gets a factory and an open session registered on the Context.
	        // getContext may build the Context at this point, which first opens sessions for the
	        // Env-registered factories.
	        if(dbNames!=null){
	           Context ctx = getContext(session);
	           for(int i=0;i<dbNames.size();i++){
	        	   DBInfo dbCfg = (DBConfig)dbNames.get(i);
	        	   DBSessionFactory dbSesFac = new DBSessionFactory((DBConfig)dbNames.get(i));
	        	   ctx.setDBSessionFactory(dbCfg.getName(),dbSesFac);
	        	   DBSession dbSession=dbSesFac.getSession();
	    		   ctx.setDBSession(dbCfg.getName(), dbSession);
	           }
	        }
	        //将登录后服务器返回的空间名存入session中
	        putSpaceNames(session, spaceNames);
	        return spaceNames;
	    }

}

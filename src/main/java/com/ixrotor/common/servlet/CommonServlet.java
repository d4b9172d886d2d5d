/*
 * Front servlet that hosts a registry of sub-servlets and routes each GET or POST to one of them
 * by the gezTarget request parameter. At init it loads entries from SourceUtil, orders them by
 * sort value, instantiates each one, stores it in a static map keyed by name and initialises it
 * with this servlet's own config. Servlets derived from AbstractGezServlet receive their entry
 * before init so they can read their params. Destroy tears down every registered servlet.
 */
package com.ixrotor.common.servlet;

import com.ixrotor.common.loadresource.SourceUtil;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommonServlet extends HttpServlet {
	private static final long serialVersionUID = 4154992742189403725L;
	
	/**
	 * Static, so every instance of this class shares it; it is filled during init and read on each
	 * request.
	 */
	private static Map<String,HttpServlet> servletMap = new HashMap<String,HttpServlet>();

	public void init(ServletConfig config) throws ServletException {
		//初始化业务组件，提供业务支撑
		initServlets(config);
		GEZLoggerManager.log("MODULE_COMMON", GEZLoggerManager.LOGLEVEL_DEBUG, "通用组件servlets初始化完毕");
	}
	
    /**
     * 对servlet类型排序
     * @param servlets servlet配置实体
     * @return servlet映射实体的有序集合
     */
    private List sortServlets(Map<String,GezServletEntry> servlets) {
        List<GezServletEntry> result = new ArrayList<GezServletEntry>();
        Set<Map.Entry<String,GezServletEntry>> entrys = servlets.entrySet();
        Iterator<Map.Entry<String,GezServletEntry>> iter = entrys.iterator();
        //将servlets的Map集合转化为List集合
        while (iter.hasNext()) {
        	Map.Entry<String,GezServletEntry> entry = iter.next();
            GezServletEntry gse = entry.getValue();
            result.add(gse);
        }
        // Selection sort, ascending by getSort: entries 3,1,2 become 1,3,2 after the first pass
        // and 1,2,3 after the second. The strict comparison keeps the earliest of equal minima, so
        // ties follow the map's iteration order.
        int count = result.size();
        for (int i = 0; i < count; i++) {
        	GezServletEntry gse = result.get(i);
            int minSortIndex = i;
            int minSortValue = gse.getSort();
            for (int j = i + 1; j < count; j++) {
            	GezServletEntry candidate = result.get(j);
                if (candidate.getSort() < minSortValue) {
                    minSortIndex = j;
                    minSortValue = candidate.getSort();
                }
            }
            if (minSortIndex != i) {
            	GezServletEntry tmp = result.get(i);
                result.set(i, result.get(minSortIndex));
                result.set(minSortIndex, tmp);
            }
        }
        return result;
    }

	
	/**
	 * 初始化业务组件
	 */
	private void initServlets(ServletConfig config)
	{
		Map<String,GezServletEntry> servlets = SourceUtil.loadServletProp();
		List servletsSort = sortServlets(servlets);
		//取得应用名
		String appName = "";
		if(PathUtils.getAppPhyPath()!=null && !"".equals(PathUtils.getAppPhyPath())){
			// Takes the text after the last slash, so "/srv/apps/report" gives "report"; it is
			// used only in the log message.
			appName = PathUtils.getAppPhyPath().substring(PathUtils.getAppPhyPath().lastIndexOf("/")+1);
		}

		Iterator<GezServletEntry> iter = servletsSort.iterator();
		while(iter.hasNext())
		{
			GezServletEntry gse = iter.next();
			String name = gse.getName();
			try
			{
				String className = gse.getClassName();
				GEZLoggerManager.log("MODULE_COMMON", GEZLoggerManager.LOGLEVEL_DEBUG, appName+"<加载servlet配置>" + name);

				Class clz = Class.forName(className);
				Constructor constructor = clz.getDeclaredConstructor();
				HttpServlet obj = (HttpServlet)constructor.newInstance();
				
				// The servlet is stored before init runs, so one whose init throws is still
				// registered and reachable by requests.
				servletMap.put(name, obj);
				//通用类产品定制servlet接口处理
				if (obj instanceof AbstractGezServlet)
				{
					((AbstractGezServlet)obj).setGezServletEntry(gse);
				}

				// All hosted servlets share this front servlet's ServletConfig.
				obj.init(config);
			}catch(Exception e)
			{
				// The failure is logged and skipped so the remaining servlets still load.
				GEZLoggerManager.log("MODULE_COMMON", GEZLoggerManager.LOGLEVEL_DEBUG,  "系统初始化SERVLET为" + name + "时发生错误:" + e.getMessage());
			}
		}
	}

	/* 通用组件destroy方法，进行反初始化工作
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	public void destroy() {
		destroyServlets();
	}
	
	/**
	 * 业务组件反初始化
	 */
	private void destroyServlets(){
		Set<Map.Entry<String,HttpServlet>> entrys = servletMap.entrySet();
		Iterator<Map.Entry<String,HttpServlet>> iter = entrys.iterator();
		while(iter.hasNext())
		{
			Map.Entry<String,HttpServlet> entry = iter.next();
			try{
				HttpServlet ags = entry.getValue();
				// Each destroy is guarded so one failing servlet does not stop the rest.
				ags.destroy();
			}catch(Exception e)
			{
				GEZLoggerManager.log("通用组件", GEZLoggerManager.LOGLEVEL_DEBUG, "系统销毁SERVLET为" + entry.getKey() +"时发生错误:"+e.getMessage());
			}
		}
	}
	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// This must come before the first getParameter call, or the parameters are already decoded
		// with the container default.
		req.setCharacterEncoding("UTF-8");
		// 设置禁止缓存
		resp.setHeader("Pragma", "No-cache");
		resp.setHeader("Cache-Control", "no-cache");
		
		// Only a response already marked text/xml gets its charset forced to UTF-8; others are
		// left as they are.
		if(resp.getContentType() != null && resp.getContentType().indexOf("text/xml") != -1)
		{
			resp.setContentType("text/xml;charset=UTF-8");
		}
		
		String gezTarget = req.getParameter("gezTarget");
		if (PathUtils.getAppName() == null)
		{
			PathUtils.setAppName(req.getContextPath());
		}		
		GEZLoggerManager.log("MODULE_COMMON", GEZLoggerManager.LOGLEVEL_DEBUG, "请求的servlet为:>" + gezTarget);
		try {
			// Every target ending in .url shares the single registry key ".url".
			if(gezTarget.endsWith(".url")){
				gezTarget = ".url";
			}
			// An absent gezTarget fails on the line above, and an unknown name leaves obj null.
			// Both end in the RuntimeException below, which carries only the message.
			HttpServlet obj =servletMap.get(gezTarget);

			if(obj instanceof AbstractGezServlet){
				((AbstractGezServlet)obj).execute(req,resp);
			}else{
				obj.service((ServletRequest) req, (ServletResponse) resp);
			}
			return;
		} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
		}
	}
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req,resp);
	}
}

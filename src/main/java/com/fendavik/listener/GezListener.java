/*
 * Boots the web application's feature modules when the servlet context starts and shuts them down
 * when it stops. A fixed, ordered list of class names is instantiated by reflection into an
 * insertion-ordered map, and then each instance's init runs with the servlet context. Extra
 * classes named in a properties file are then loaded and initialised once. A timer calls execute
 * on every map entry each minute; on shutdown the timer is cancelled, each entry's destory runs,
 * and both the map and the shared name list are emptied.
 */
package com.fendavik.listener;

import com.fendavik.config.utils.GezClassUtil;
import com.fendavik.config.utils.GezConfigUtil;
import com.fendavik.initializers.DefaultInitializer;
import com.fendavik.initializers.IInitializer;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 应用启动装载监听类
 */
public class GezListener implements ServletContextListener {

	/**
	 * Order matters: entries are created and initialised in this sequence, and the LinkedHashMap
	 * keeps that order. The list is static, so every listener instance in this class loader shares
	 * it, and contextDestroyed clears it.
	 */
	private static final List<String> initializerClassNames = new ArrayList<String>();
	
	
	/**
	 * The timer is created with the listener, so its background thread exists from construction.
	 * contextInitialized schedules on it and contextDestroyed cancels it.
	 */
	private Timer timer = new Timer();
	
	static {
		initializerClassNames.add("com.ixrotor.common.upload.SWFUploadServlet");
		initializerClassNames.add("com.fendavik.initializers.DefaultInitializer");// 默认初始化程序
		initializerClassNames.add("com.fendavik.initializers.DataSetCacheManagerInitializer");// 数据集缓存管理初始化程序
		initializerClassNames.add("com.fendavik.initializers.AliasManagerInitializer");// 别名管理初始化程序
		initializerClassNames.add("com.fendavik.initializers.CombineReportInitializer");// 联合报表初始化程序
		initializerClassNames.add("com.fendavik.initializers.CombineReportDesignerInitializer");// 联合报表报表设计器初始化程序
		initializerClassNames.add("com.fendavik.initializers.CommonQueryInitializer");// 简单查询初始化程序
		initializerClassNames.add("com.fendavik.initializers.DashBoardInitializer");// 仪表盘初始化程序
		initializerClassNames.add("com.fendavik.initializers.DataManagerInitializer");// NGR数据管理初始化程序
		initializerClassNames.add("com.fendavik.initializers.FastPivotInitializer");// 快速报表初始化程序
		initializerClassNames.add("com.fendavik.initializers.FlexDesignerInitializer");// Flex设计器初始化程序
		initializerClassNames.add("com.fendavik.initializers.GraphDesignerInitializer");// 图表设计器初始化程序
		initializerClassNames.add("com.fendavik.initializers.LinkManagerInitializer");// 链接管理初始化
		initializerClassNames.add("com.fendavik.initializers.MobileServerInitializer");// 移动服务初始化
		initializerClassNames.add("com.fendavik.initializers.NetMonitorInitializer");// 网络监听初始化
		initializerClassNames.add("com.fendavik.initializers.NoticeManagerInitializer");// 通知管理初始化
		initializerClassNames.add("com.fendavik.initializers.ParamManagerInitializer");// 参数管理初始化
		initializerClassNames.add("com.fendavik.initializers.RQLibraryInitializer");// RQLibrary
		initializerClassNames.add("com.fendavik.initializers.StyleManagerInitializer");// 样式管理初始化程序
		initializerClassNames.add("com.fendavik.initializers.UORManagerInitializer");// 权限管理初始化程序
		initializerClassNames.add("com.fendavik.initializers.ViewReportInitializer");// 报表查看初始化程序
		initializerClassNames.add("com.fendavik.initializers.GezConfigManagerInitializer");// 配置管理初始化程序
		initializerClassNames.add("com.fendavik.initializers.ScheduleInitializer");// 任务调度初始化程序
		initializerClassNames.add("com.fendavik.initializers.TableManagerInitializer");//数据表管理初始化程序
		initializerClassNames.add("com.fendavik.initializers.WorkFlowInitializer");//工作流设计程序
		initializerClassNames.add("com.fendavik.initializers.MDAInitializer");//多维分析程序
		initializerClassNames.add("com.fendavik.initializers.SecurityInitializer");//授权认证 
		// This entry is loaded only when the message service class can be found; see
		// loadInitializers.
		initializerClassNames.add("com.fendavik.mobile.task.SendTokenMessages");
	}

	public GezListener() {

	}

	/**
	 * Built-in initializers are loaded before custom ones. The timer is scheduled last, so its
	 * first run, after a 60 000 ms delay and then every 60 000 ms, sees the fully populated map.
	 */
	public void contextInitialized(ServletContextEvent sce) {
		ServletContext servletContext = sce.getServletContext();

		this.loadInitializers(servletContext);//装载初始化类
		this.loadCustomInitializers(servletContext);//装载自定义初始化类
		timer.schedule( new TimerTask(){
			public void run() {
				 // Only the built-in initializers stored in the map are executed; custom ones are
				 // not kept and never run here. An exception from one initializer is logged and
				 // the loop goes on to the next.
				 for (IInitializer initializer : initializers.values()) {
					 try {
						 initializer.execute();	
					 } catch(Exception e) {
						 GEZLoggerManager.log("INITIALIZER",
								 GEZLoggerManager.LOGLEVEL_ERROR, 
								 "初始化程序" + initializer
										 + "执行时出错：" + e.getMessage());
					 }
				 }
			}
			
		}, 60 * 1000, 60 * 1000);
	}
	
	public void contextDestroyed(ServletContextEvent sce) {
		// The timer is cancelled first so that no periodic execute runs against initializers while
		// they are being destroyed.
		timer.cancel();
		for (IInitializer initializer : initializers.values()) {
			try {
				initializer.destory();
			} catch (Exception e) {
				GEZLoggerManager.log("INITIALIZER",
						GEZLoggerManager.LOGLEVEL_ERROR, "初始化程序" + initializer
								+ "销毁时出错：" + e.getMessage());
			}
		}
		initializers.clear();
		// This also empties the shared static list, so a later loadInitializers in this class
		// loader would find no class names.
		initializerClassNames.clear();
	}

	/**
	 * 初始化功能列表
	 */
	private Map<String, IInitializer> initializers = new LinkedHashMap<String, IInitializer>();

	/**
	 * 装载初始化类
	 * 
	 * @param servletContext
	 */
	private void loadInitializers(ServletContext servletContext) {
		// The absolute path is registered before any initializer is created, since their init
		// calls run after this.
		PathUtils.setAppAbsPath(servletContext);// 增加绝对路径
		for (String s : initializerClassNames) {
			try {
				// This entry is skipped, with an error logged, unless the message service class is
				// on the classpath.
				if(s.equals("com.fendavik.mobile.task.SendTokenMessages")){
					try {
						Class.forName("com.fendavik.message.service.MessageService");
					} catch (ClassNotFoundException e) {
						GEZLoggerManager.log("INITIALIZER", GEZLoggerManager.LOGLEVEL_ERROR, "初始化时出错，没有找到类：com.fendavik.message.service.MessageService");
						continue;
					}
				}
				// createInitializer never returns null: a class that cannot be created yields a
				// DefaultInitializer. The key is the instance's real class name, so such a
				// fallback goes under the DefaultInitializer key. It replaces the entry already
				// there, and that key keeps its original position in the map.
				IInitializer initializerInstance = createInitializer(s);

				initializers.put(initializerInstance.getClass().getName(),
						initializerInstance);
			} catch (Throwable t) {
				t.printStackTrace();// 捕获构造器抛出的异常
			}

		}
		// All instances are created before any init runs, and init follows map order. A failing
		// init is logged and does not stop the rest.
		for (IInitializer initializer : initializers.values()) {
			try {
				initializer.init(servletContext);
			} catch (Exception e) {
				GEZLoggerManager.log("INITIALIZER",
						GEZLoggerManager.LOGLEVEL_ERROR, "初始化程序" + initializer
								+ "初始化时出错：" + e.getMessage());
			}
		}
	}

	/**
	 * 初始化自定义类
	 */
	private void loadCustomInitializers(ServletContext servletContext){
		try{
			// A null result means there is no custom initializer file, so nothing more is done.
			Properties props = GezConfigUtil.loadProperties("mis2/custom/init/initializers.properties");
			if(props == null	)
				return;
			
			URL url = Thread.currentThread().getContextClassLoader().getResource("/");
			if (url != null)
				url = new File(url.getFile()).getParentFile().getParentFile().toURL();
			
			// Custom classes are loaded through this loader rather than the application's own. If
			// the utility returns another loader type, the cast fails and the outer catch logs it.
			URLClassLoader classLoader = (URLClassLoader)GezClassUtil.getClassLoader("mis2/custom/init/classes");
			
			Set<Object> propKeys = props.keySet();
			List<String> keys = new ArrayList<String>();
			for(Object propKey:propKeys){
				keys.add((String)propKey);
			}
			// Keys are sorted as strings, so properties 1, 2 and 10 run in the order 1, 10, 2.
			Collections.sort(keys);

			for(String key:keys){
				String className = props.getProperty(key);
				// Entries whose value is missing or blank are skipped.
				if(className == null || "".equals(className.trim()))
					continue;
				
				IInitializer customInitializerInstance = null;
				try {
					customInitializerInstance = (IInitializer)classLoader.loadClass(className).newInstance();
				} catch (Throwable e) {
					GEZLoggerManager.log("", GEZLoggerManager.LOGLEVEL_WARNING, 
							"客户初始化程序加载失败：" + e.getMessage());
				}
				
				// Exceptions thrown by init are not caught here; they reach the outer catch and
				// stop every later custom initializer. Custom instances are not stored, so they
				// never get execute or destory calls.
				if(customInitializerInstance != null)
					customInitializerInstance.init(servletContext);
			}
		}catch(Exception e){
			GEZLoggerManager.log("INITIALIZER", GEZLoggerManager.LOGLEVEL_ERROR, "初始化自定义程序时出错：" + e.getMessage());
		}
	}
	
	/**
	 * 创建初始化程序对象
	 * 
	 * @param className
	 *            初始化类名
	 * @return 初始化对象
	 */
	private IInitializer createInitializer(String className) {
		// Any Exception from lookup, construction or the cast is logged and replaced by a
		// DefaultInitializer below, so callers always get a usable instance.
		IInitializer initializer = null;
		try {
			initializer = (IInitializer) Class.forName(className).newInstance();
		} catch (Exception e) {
			GEZLoggerManager.log("INITIALIZER", GEZLoggerManager.LOGLEVEL_ERROR,
					"初始化程序" + className + "创建时出错：" + e.getMessage());
		}
		if (initializer == null)
			initializer = new DefaultInitializer();

		return initializer;
	}
}

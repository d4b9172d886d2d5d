/*
 * Holds one application: a .rm XML file plus users.dex, roles.dex, datasource.xml and a spaceFiles
 * folder, all found in the folder that contains the .rm file. One constructor creates that layout
 * for a new application, and the other opens an existing one and loads its users into the shared
 * UserManager instance and its roles into a new RoleRight. initApp must run after the instance is
 * stored in ROLE.APP. It fills the main window with the tree and right panel and adds the app to
 * the recent list. refreshRight rebuilds the right side for a tree node, and save writes the XML,
 * users, roles and one .dsm file per space.
 */
package com.valtavan.ide.role;

import com.valtavan.common.Logger;
import com.valtavan.dm.Space;
import com.valtavan.ide.common.AppFrame;
import com.valtavan.ide.common.ConfigFile;
import com.valtavan.ide.common.LookAndFeelManager;
import com.valtavan.ide.dsm.DSM;
import com.valtavan.ide.olap.OLAP;
import com.valtavan.ide.role.tree.RmTree;
import com.valtavan.server.RoleRight;
import com.valtavan.server.UserManager;
import com.valtavan.util.SpaceUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Element;

public class RmApp {
	public File appFile; //当前打开或创建的报表应用文件
	public String appName; //报表应用名
	public Element appXml; //应用的根元素
	private File spaceFilesDir; //区域文件目录
	public String spaceFilesPath; //区域文件目录路径名
	public File dsFile; //数据源
	public DSM dsm; //数据源IDE
	public OLAP olap; //区域IDE
	public File usersFile; //用户配置文件
	public UserManager users; //用户数据
	public File rolesFile; //角色配置文件
	public RoleRight roles; //角色数据

	public RightPanel rightPanel; //右主面板
	public RmTree tree; //树面板
	public JSplitPane splitPane = new JSplitPane();
	
	public static String FRAME_MAIN_TITLE;
	
	/**
	 * 构造函数----新建报表应用
	 * @param appName String 新报表应用文件名
	 * @param path String 新报表应用文件路径
	 * @param appRootName String 新报表应用根名
	 */
	public RmApp(String appName, String path, String appRootName) {
		this.appName = appName;
		// For appName "sales" and path "/work", the application folder is /work/sales and the
		// spaces go in /work/sales/spaceFiles.
		String rootPath = path+File.separator+appName;
		spaceFilesPath = rootPath+File.separator+"spaceFiles";
		
		File temp = new File(spaceFilesPath);
		// mkdirs also creates the application folder, which must exist before the .rm file is
		// written into it.
		temp.mkdirs();
		spaceFilesDir = new File(spaceFilesPath); //区域文件目录
		
		appFile = new File(rootPath+File.separator+appName+".rm");//创建新的应用文件
		Element root = new Element("rm");
		root.setAttribute("name", appRootName);//设置应用程序名
		appXml = root;
		Utils.writeXml(appFile, root);
		
		dsFile = new File(rootPath+File.separator+"datasource.xml"); //数据源文件
		
		users = UserManager.getInstance();
		// UserManager is a shared instance, so users from a previously open application are
		// cleared here.
		users.clearUsers();
		usersFile = new File(rootPath+File.separator+"users.dex"); //用户列表
		
		roles = new RoleRight();
		rolesFile = new File(rootPath+File.separator+"roles.dex"); //角色列表
		
		ButtonFactory.changeBut(ButtonFactory.iSAVE, false);
		
		Logger.debug(rolesFile.getPath());
		Logger.debug(usersFile.getPath());
	}
	
	/**
	 * 构造函数----打开已有的报表应用文件
	 * @param f File 应用文件
	 */
	public RmApp(File f) {
		try{
			appFile = f;
			appXml = Utils.getXmlRoot(appFile);
			// Only a trailing ".rm" is removed: "sales.rm" gives "sales", while "a.rm.bak" is
			// unchanged.
			appName = f.getName().replaceAll("\\.rm$","");
			// The folder is everything before the last separator in the path.
			String rootPath = f.getPath().substring(0, f.getPath().lastIndexOf(File.separator));
			spaceFilesPath = rootPath+File.separator+"spaceFiles";
			spaceFilesDir = new File(spaceFilesPath); //区域文件目录
			
			dsFile = new File(rootPath+File.separator+"datasource.xml"); //数据源文件
			
			users = UserManager.getInstance();
			usersFile = new File(rootPath+File.separator+"users.dex"); //用户列表
			if(usersFile.exists())users.load(usersFile.getPath());
			else users.clearUsers();
			
			roles = new RoleRight();
			rolesFile = new File(rootPath+File.separator+"roles.dex"); //角色列表
			if(rolesFile.exists())roles.load(rolesFile.getPath());
			
			ButtonFactory.changeBut(ButtonFactory.iSAVE, false);
		
		}catch(Exception ex){
			ex.printStackTrace();
			// Any failure is printed and thrown again unchecked, so the caller never gets a
			// half-built application.
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * 得到区域文件默认保存目录
	 * @param f File
	 * @return File
	 */
	public File getDefaultDirectory(File f) {
		// An existing file moves the default folder to that file's parent; otherwise the previous
		// folder is returned.
		if(f != null && f.exists()) {
			spaceFilesDir = new File(f.getParent()); 
		}
		return spaceFilesDir;
	}
	
	/**
	 * 设置区域文件默认保存目录
	 * @param f File
	 */
	public void setDefaultDirectory(File f){
		if(f != null && f.exists()) {
			spaceFilesDir = new File(f.getParent()); 
		}
	}
	
	public void initApp(){
		initFrameMain();
		// The previous application's view is removed before the new split pane is added.
		ROLE.CURR.contentPanel.removeAll();		
		tree = new RmTree();
		splitPane.setLeftComponent(new JScrollPane(tree));
		// A null node gives a right panel with an empty role panel.
		rightPanel = new RightPanel(null);
		splitPane.setRightComponent(new JScrollPane(rightPanel));
		splitPane.setOneTouchExpandable(true);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(6);
		splitPane.setDividerLocation(200);
		splitPane.setContinuousLayout(true);
		ROLE.CURR.contentPanel.add(splitPane);
		ROLE.CURR.show();
		// This reads ROLE.APP, which is why callers store this instance there before calling
		// initApp.
		ROLE.CURR.updateLatests();	
	}
	
	public void initFrameMain() { //初始化olap
    	// The config file must point at this application's datasource.xml before OLAP and DSM are
    	// built.
    	ConfigFile.setFileName(dsFile.getPath()); //olap使用ejoin的数据源文件
	    AppFrame.resetInstallDirectories(); //olap使用读取的ejoin的配置文件
	    LookAndFeelManager.setLookAndFeel((byte) 10);
	    //初始化OLAP主窗口
	    try{
			olap = new OLAP(null, null);
			//描绘好main界面再设置title
			if (FRAME_MAIN_TITLE == null)
				FRAME_MAIN_TITLE = olap.getTitle();
			else
				olap.setTitle(FRAME_MAIN_TITLE);
	    	dsm = new DSM(null, false);//非模式窗口
	    }catch(Exception ex){
	    	// Errors are only printed, so olap and dsm may stay unset.
	    	ex.printStackTrace();
	    }
	}

	/**
	 * 切换到主界面
	 * @param node DMutableTreeNode
	 */
	public void refreshRight(DefaultMutableTreeNode node){
		// With no node given, the tree's current selection is used.
		if(node==null)node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
		if(rightPanel!=null){
			// The outgoing main panel saves its table before the panel is discarded.
			rightPanel.mainPanel.saveTable();
		}
		rightPanel = new RightPanel(node);
		splitPane.setRightComponent(rightPanel);
		splitPane.setDividerLocation(200);		
		ROLE.CURR.show();		
	}
	
	/**
	 * 保存报表应用，并更新当前的配置文件
	 *
	 */
	public void save() {
		try{
			Utils.writeXml(appFile, appXml);
			// Users and roles are written before the spaces, so a failure in the space loop leaves
			// these files already saved.
			roles.save(rolesFile.getPath());
			users.save(usersFile.getPath());
			//保存区域参数文件
			File f = new File(spaceFilesPath);
			f.mkdirs();
			// One .dsm is rewritten per space in the tree, then every other file in spaceFiles is
			// deleted, so spaces removed from the tree are not kept.
			HashSet written = new HashSet();
			HashMap hm = tree.getSpaces();
			Iterator iter = hm.keySet().iterator();
			while(iter.hasNext()){
				String name = iter.next().toString();
				Space space = (Space)hm.get(name);
				SpaceUtil.serializeSe(space, spaceFilesPath+File.separator+name+".dsm");
				written.add(name+".dsm");
			}
			File[] spaces = f.listFiles();
			for(int i=0; i<spaces.length; i++){
				// Files of any kind in spaceFiles that were not written in this save are deleted.
				if(spaces[i].exists() && !written.contains(spaces[i].getName())){
					spaces[i].delete();
				}
			}
			// Only a complete save disables the save button.
			ButtonFactory.changeBut(ButtonFactory.iSAVE, false);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}

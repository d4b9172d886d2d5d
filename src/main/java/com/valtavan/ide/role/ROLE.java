/*
 * Builds and runs the main window of a role and user manager, and keeps the open application in
 * the static fields CURR and APP so that other classes can reach it. The constructor loads the XML
 * config from rootPath/config/rmConfig.xml, adds the menu bar, the toolbar and a content panel,
 * then reopens the application whose path the config stores under "default". Closing the window
 * goes through exit, which first asks about unsaved changes. exit then stores the open
 * application's path as the new default, writes the config back and ends the JVM. updateLatests
 * keeps the recent-applications list in the same config element.
 */
package com.valtavan.ide.role;

import com.valtavan.common.Logger;
import com.valtavan.ide.common.AppFrame;
import com.valtavan.ide.common.Console;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.LookAndFeelManager;
import com.valtavan.ide.olap.GVOLAP;
import com.valtavan.ide.role.resources.RmMsg;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

import org.jdom.Element;

public class ROLE extends AppFrame {
	/**
	 * When GM gives null or a path containing "null", the constructor falls back to the user's
	 * home directory, so the config folder then sits under home.
	 */
	public static String rootPath = GM.getAbsolutePath("designer");//设计器根目录
	public JPanel toolPanel = new JPanel(); //工具条
	public JPanel contentPanel = new JPanel(); //内容
	public String pwd; //用户输入的服务器密码
	public boolean loginServer; //是否已登录服务器
	/**
	 * Set by the constructor before anything that uses it runs; RmApp.initApp adds its view to
	 * CURR.contentPanel.
	 */
	public static ROLE CURR; //单例
	/**
	 * Replaced by newApp, openApp and the start-up reopen; the old application is not closed
	 * first.
	 */
	public static RmApp APP; //当前打开的报表应用	
	public Element confElement; //配置正文
	
	/**
	 * 构造函数
	 */
	public ROLE(){ 
		GVOLAP.consoleTextArea = new JTextArea();
		Console console = new Console(GV.consoleTextArea);
		Logger.debug("start report manager!");
		try{
			if(rootPath==null || rootPath.indexOf("null")>=0){
				rootPath = System.getProperty("user.home");//指定系统的当前用户目录的路径名称
			}
			CURR = this;	
			loadConfig(); //装载主配置文件
			this.setTitle(RmMsg.getMessage("rf_1"));
			contentPanel.setLayout(new BorderLayout());
			//设置菜单
			this.setJMenuBar(new MenuBar());
			//设置顶端工具栏
			this.getContentPane().add(new ToolBar(), BorderLayout.NORTH);
			
			this.getContentPane().add(contentPanel, BorderLayout.CENTER);
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			// A stored path that no longer exists is skipped, and a failure while opening is only
			// printed, so the window still starts with no application.
			if(Utils.getChildElement(confElement, "default").getText().trim().length() > 0){
				try {
					File f = new File(confElement.getChildText("default"));
					if(f.exists()){
						APP = new RmApp(f);
						APP.initApp();//初始化显示报表应用
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ButtonFactory.refreshButStatus();
		}catch(Throwable e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(CURR, e.getMessage());
			System.exit(0);
		}
		Logger.debug("report manager started successfully!");
		ButtonFactory.refreshButStatus();
	}
	
	/**
	 * 改变菜单和工具条
	 * @param menu JMenuBar
	 * @param toolBar JToolBar
	 */
	public void changeMenuAndToolBar(JMenuBar menu, JToolBar toolBar){
	}
	
	/**
	 *关闭所有应用文档窗口
	 */
	public boolean closeAll(){
		return false;
	}
	
	/**
	 * 关闭当前应用
	 */
	public boolean closeApp(){
		// The prompt appears only when an application is open and ButtonFactory reports unsaved
		// changes; otherwise closing goes ahead.
		if(APP!=null && ButtonFactory.needSave()){
			Object[] buttons={RmMsg.getMessage("up_1"), RmMsg.getMessage("rf_3"), RmMsg.getMessage("up_2")};
			int value = JOptionPane.showOptionDialog(this,RmMsg.getMessage("rf_4"), RmMsg.getMessage("up_1"),JOptionPane.DEFAULT_OPTION,JOptionPane.PLAIN_MESSAGE,null,buttons,buttons[0]);
			// showOptionDialog returns the index of the button pressed: index 0 saves and then
			// closes, index 1 closes without saving, and the third button or closing the dialog
			// (-1) cancels.
			if (value==JOptionPane.YES_OPTION)
				APP.save();
			else if (value==JOptionPane.NO_OPTION)
				;//如果用户选择了“否”， 则关闭	
			else
				return false;
		}
		return true;
	}
	
	/**
	 * 关闭当前打开的帮助文件和电子表格文件
	 */
	public boolean closeSheet(Object obj){
		return false;
	}
	
	public boolean exit(){
		if(!closeApp()){
			return false;
		}
		//记录当前打开的应用
		if(APP!=null){
			// The stored path is read back by the constructor on the next start.
			Element dft = Utils.getChildElement(confElement, "default");
			dft.setText(APP.appFile.getPath());
		}		
		//保存主配置文件
		Utils.writeXml(new File(rootPath+File.separator+"config"+File.separator+"rmConfig.xml"), confElement);
		System.exit(0);		  
		return true;
	}
	
	public static void main(String[] args) throws Throwable{
		startFrame(args);
	}

	// Starts a new Frame.
	private static ROLE startFrame(String[] args) throws Throwable{
		LookAndFeelManager.setLookAndFeel((byte) 1);
		String javaVersion = System.getProperty("java.version");
		String javaHome = System.getProperty("java.home");
		// The version strings are compared character by character, and an older runtime gets an
		// error dialog before any frame is built.
		if(javaVersion.compareTo("1.4.1") < 0) {
			JOptionPane.showMessageDialog(CURR, RmMsg.get().getMessage("rf_5", javaVersion, javaHome), RmMsg.getMessage("rf_6"), JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		ROLE frame = new ROLE();
		int iWid = 1024;
		int iHei = 768;
		frame.setSize(iWid, iHei);
		frame.setLocation(Utils.getLeftPos(iWid), Utils.getTopPos(iHei));
		frame.show();
		return frame;
	}
	
	/**
	 * 创建新的应用
	 * @param appName String 新报表应用文件名
	 * @param path String 新报表应用文件路径
	 * @param appRootName String 新报表应用根名
	 */
	public void newApp(String appName, String path, String appRootName){
		APP = new RmApp(appName, path, appRootName);
		APP.initApp();
	}
	
	/**
	 * 从文件中打开应用
	 * @param f File 应用文件
	 */
	public void openApp(File f){
		if(!f.exists()){//选取的文件不存在
			JOptionPane.showMessageDialog(this, RmMsg.getMessage("rf_2"));
			return;
		}
		APP = new RmApp(f);
		APP.initApp();//初始化显示报表应用
	}
	
	/**
	 * 打开文档文件
	 * @param fileName String
	 */
	public JInternalFrame openSheetFile(String fileName){
		return null;
	}
	
	/**
	 * 打开区域文件
	 * @param fileName String
	 * @param isRemote boolean
	 */
	public JInternalFrame openSpace(String fileName, boolean isRemote){
		return null;
	}
	
	/**
	 * A close request is not passed to the superclass, so a cancelled save prompt keeps the window
	 * open instead of letting DISPOSE_ON_CLOSE dispose it.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			exit();
		} else {
			super.processWindowEvent(e);
		}
	}
	
	/**
	 * 退出所有应用文档窗口
	 */	  
	public void quit(){
		
	}
	
	/**
	 * 装载主配置文件
	 *
	 */
	private void loadConfig(){
		File confFile = new File(rootPath+File.separator+"config"+File.separator+"rmConfig.xml");
		if(!confFile.exists()){
			// On first run only the folder is created; the new empty root is written later by
			// exit.
			new File(confFile.getParent()).mkdirs();
			confElement = new Element("rmConfig");
		}else{
			confElement = Utils.getXmlRoot(confFile);
		}
	}

	/**
	 * 更新最近的使用应用
	 */
	public void updateLatests(){
		// Does nothing when no application is open.
		if(APP==null){
			return;
		}
		String curr = APP.appFile.getPath();
		Element latestRoot = Utils.getChildElement(confElement, "latests");
		List latests = latestRoot.getChildren("app");
		List newLatests = new ArrayList();
		Element first = new Element("app");
		first.setText(curr);
		newLatests.add(first);		
		// Moves the current path to the front and drops its older copies, keeping at most five
		// entries: for [A,B,C,D,E] with current C, the result is [C,A,B,D,E].
		for(int i=0; i<latests.size(); i++){
			Element app = (Element)latests.get(i);
			if(app.getText().equals(curr))continue;
			newLatests.add(app);
			if(newLatests.size()==5)break;
		}
		// The old app children are removed and the kept elements are added again in the new order.
		latestRoot.removeChildren("app");
		for(int i=0; i<newLatests.size(); i++){
			latestRoot.addContent((Element)newLatests.get(i));
		}
		MenuBar.refreshLatestDisplay();		
	}
}

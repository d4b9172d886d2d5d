/*
 * Builds and drives the command layer of a role and user management window: each menu item or
 * toolbar button is identified by a short command id, and getActionListener maps that id to an
 * action on the shared ROLE.CURR frame and ROLE.APP document. Actions add or delete roles, users
 * and records, open, copy, close or delete application folders, and exchange roles, users, spaces
 * and data source settings with a server. They do this by writing one serialized request object to
 * the configured server URL and reading back one response. After every command, refreshButStatus
 * recomputes which menu items and buttons are enabled. The iSAVE menu item's enabled flag doubles
 * as the unsaved-changes marker that needSave reads.
 */
package com.valtavan.ide.role;

import com.valtavan.common.DBConfig;
import com.valtavan.common.DBInfo;
import com.valtavan.common.Logger;
import com.valtavan.ide.common.AppFrame;
import com.valtavan.ide.common.DataSource;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.dialog.DialogConsole;
import com.valtavan.ide.common.dialog.DialogDataSource;
import com.valtavan.ide.common.dialog.DialogMemory;
import com.valtavan.ide.role.dialog.LoginServer;
import com.valtavan.ide.role.dialog.NewApp;
import com.valtavan.ide.role.dialog.UpdatePwd;
import com.valtavan.ide.role.resources.RmMsg;
import com.valtavan.ide.role.tree.RmTree;
import com.valtavan.ide.role.tree.SpaceTreeNode;
import com.valtavan.server.Role;
import com.valtavan.server.User;
import com.valtavan.server.remote.DownloadAppRequest;
import com.valtavan.server.remote.DownloadAppResponse;
import com.valtavan.server.remote.DownloadUserRequest;
import com.valtavan.server.remote.DownloadUserResponse;
import com.valtavan.server.remote.Response;
import com.valtavan.server.remote.UploadAppRequest;
import com.valtavan.server.remote.UploadAppResponse;
import com.valtavan.server.remote.UploadUserRequest;
import com.valtavan.server.remote.UploadUserResponse;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Element;

public class ButtonFactory {
  /**
   * Command ids shared by the menu and toolbar maps, getIcon and the listener switch. Each value
   * must stay distinct, because it is both a switch case and, as a decimal string, a map key.
   */
  public static final short iNEW = 1;
  public static final short iOPEN = 2;
  public static final short iCLOSE = 3;
  public static final short iSAVEAS = 4;
  public static final short iREFRESH = 5;
  public static final short iUPLOAD_USER = 6;
  public static final short iEXIT = 7;
  public static final short iUPPER = 8;
  public static final short iDOWNER = 9;
  public static final short iTOP = 10;
  public static final short iBUTTOM = 11;
  public static final short iADD = 12;
  public static final short iDELETE_NODE = 13;
  public static final short iDELETE_RECORD = 14;
  public static final short iLOGIN = 15;
  public static final short iLOGOUT = 16;
  public static final short iUPDATE_PWD = 17;
  public static final short iDS = 18;
  public static final short iCONSOLE = 19;
  public static final short iABOUT = 20;
  public static final short iCLEAR = 21;
  public static final short iDELETE = 22;
  public static final short iSAVE = 23;
  public static final short iDOWNLOAD_USER = 24;  // 从服务器下载用户、权限
  public static final short iUPLOAD_APP = 25;		// 同步所有应用到服务器
  public static final short iDOWNLOAD_APP = 26;		// 从服务器下载所有应用


  /**
   * Menu items and toolbar buttons keyed by command id as a string, e.g. "23" for iSAVE. This
   * class only reads them, so an id with no entry is silently skipped by changeBut.
   */
  public static Map menus = new HashMap();
  public static Map tools = new HashMap();

  /**
   * Adds an entry under the selected tree node: a new role under the role node, a new user under
   * the user node, or, for other space nodes, delegates to the right panel's add button. It then
   * marks the document as needing a save.
   */
  public static void actionAdd(){
    Object node = ROLE.APP.tree.getLastSelectedPathComponent();

    // With no selection there is nothing to add to, and the save flag is left untouched.
    if( node == null ) return;

    if( RmTree.NODE_ROLE.equals( node.toString())){
      Role r = new Role();
      ArrayList roles = ROLE.APP.roles.getRoles().getRoles();
      // Next id is one above the highest numeric suffix among "role_N" ids. Non-numeric suffixes
      // are skipped by the catch. Example: role_1, role_3, role_x gives maxId 3, so the new role
      // is role_4.
      int maxId = 0;
      for(int i=0; i<roles.size(); i++){
        Role temp = (Role)roles.get(i);
        if(temp.getRoleId().startsWith("role_")){
          try{
            int m = Integer.parseInt(temp.getRoleId().replaceAll("role_", ""));
            if(m > maxId){
              maxId = m;
            }
          }catch(NumberFormatException ex){;}
        }
      }
      r.setRoleId("role_" + (maxId+1));
      // The role is added to the live list returned by the role container, so refreshRight shows
      // it without any copy step.
      roles.add(r);
      ROLE.APP.refreshRight( null );
    }

    if( RmTree.NODE_USER.equals( node.toString())){
      ArrayList users = ROLE.APP.users.getUsers();

      // One counter covers both id and name suffixes, so a new user never reuses either. Example:
      // UserId_2 with UserName_5 gives maxId 5, and the new user is UserId_6 / UserName_6.
      int maxId = 0;
      for(int i=0; i<users.size(); i++){
        User temp = (User)users.get(i);
        if(temp.getUserId().startsWith("UserId_")){
          try{
            int m = Integer.parseInt(temp.getUserId().replaceAll("UserId_", ""));
            if(m > maxId){
              maxId = m;
            }
          }catch(NumberFormatException ex){;}
        }
        if(temp.getUserName().startsWith("UserName_")){
          try{
            int m = Integer.parseInt(temp.getUserName().replaceAll("UserName_", ""));
            if(m > maxId){
              maxId = m;
            }
          }catch(NumberFormatException ex){;}
        }
      }
      maxId++;
      User u = new User( "UserId_" + maxId);
      u.setUserName("UserName_" + maxId);
      users.add(u);
      ROLE.APP.refreshRight( null );
    }else if( node instanceof SpaceTreeNode){
      SpaceTreeNode stn = (SpaceTreeNode) node;
      // Space nodes of type 0 or 4 get no add action here; other types forward the click so the
      // panel's own add logic runs.
      if( stn.type != 4 && stn.type != 0)
        ROLE.APP.rightPanel.mainPanel.addBut.doClick();
    }
    
    // Enabling iSAVE is what needSave later reports as unsaved changes.
    changeBut( ButtonFactory.iSAVE, true );
  }

  /**
   * After a yes/no warning dialog, deletes the whole folder that contains the application file,
   * detaches the current application from the frame and drops the first entry of the recent-apps
   * list.
   */
  public static void actionDeleteApp(){
    int i = JOptionPane.showConfirmDialog( ROLE.CURR, RmMsg.getMessage( "bf_3" ), RmMsg.getMessage( "bf_4" ), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
    if( i == JOptionPane.YES_OPTION ){
      File f = new File( ROLE.APP.appFile.getParent());
      // The parent directory is removed, not only the application file, so everything stored
      // beside it is deleted too.
      Utils.deleteFile( f );

      ROLE.CURR.APP = null;
      ROLE.CURR.contentPanel.removeAll();
      ROLE.CURR.repaint();

      // Failures while updating the recent list are printed and ignored, so the button refresh
      // below still runs.
      try{
        Element latests = ROLE.CURR.confElement.getChild( "latests" );
        latests.getChildren( "app" ).remove(0);
        MenuBar.refreshLatestDisplay();
      }catch( Exception ex ){
        ex.printStackTrace();
      }

      refreshButStatus();
    }
  }

  /**
   * Removes the row selected in the role or user table from the model, or forwards to the panel's
   * delete button for other space nodes, then marks the document unsaved.
   */
  public static void actionDeleteRecord(){
    Object obj = ROLE.APP.tree.getLastSelectedPathComponent();
    if( obj == null ) return;

    if( RmTree.NODE_ROLE.equals( obj.toString())){
      JTable table = ROLE.APP.rightPanel.mainPanel.roleTable;
      // No selected row means nothing is removed and the method returns before the save flag is
      // set.
      if( table.getSelectedRow() < 0 ) return;
      // Column 3 of the role table model holds the Role object itself, so it can be removed from
      // the list by identity.
      Role role = (Role) table.getModel().getValueAt( table.getSelectedRow(), 3 );

      ROLE.APP.roles.getRoles().getRoles().remove( role );

      ROLE.APP.refreshRight( null );
    }
    if( RmTree.NODE_USER.equals( obj.toString())){
      JTable table = ROLE.APP.rightPanel.mainPanel.userTable;
      if( table.getSelectedRow() < 0 ) return;
      // Column 5 of the user table model holds the User object that removeUser takes.
      User user = (User) table.getModel().getValueAt( table.getSelectedRow(), 5 );

      ROLE.APP.users.removeUser(user);

      ROLE.APP.refreshRight( null );
    }else if( obj instanceof SpaceTreeNode ){
      SpaceTreeNode stn = (SpaceTreeNode) obj;
      if( stn.type != 4 && stn.type != 0)
        ROLE.APP.rightPanel.mainPanel.delBut.doClick();
    }
    
    changeBut( ButtonFactory.iSAVE, true );
  }

  /**
   * Sets the enabled state of both the menu item and the toolbar button registered for cmdId. The
   * int is turned into a string key, so 23 becomes "23".
   */
  public static void changeBut( short cmdId, boolean enable ){
    if( menus.get( cmdId + "" ) != null ){
      JMenuItem menu = (JMenuItem) menus.get( cmdId + "" );
      menu.setEnabled( enable );
    }

    if( tools.get( cmdId + "" ) != null ){
      JButton but = (JButton) tools.get( cmdId + "" );
      but.setEnabled( enable );
    }
  }


  /**
   * Saves the current document, then replaces roles, users, spaces and same-named data sources
   * with the server's copies.
   */
  private static void downloadApp() {
    ROLE.APP.save();
    ObjectOutputStream oos = null;
    ObjectInputStream ois = null;
    try{
      Element server = Utils.getChildElement( ROLE.CURR.confElement, "server");
      // The endpoint is the server element's url attribute with "/remoteDMServer" appended.
      URL url = new URL( server.getAttributeValue("url")+"/remoteDMServer");
      URLConnection uc = url.openConnection();
      uc.setDoInput(true);
      uc.setDoOutput(true);
      // The request object is fully written before getInputStream is called, because reading the
      // reply is what completes the exchange.
      oos = new ObjectOutputStream( uc.getOutputStream() );
      DownloadAppRequest req = new DownloadAppRequest();

      oos.writeObject( req );
      ois = new ObjectInputStream( uc.getInputStream());
      DownloadAppResponse res = (DownloadAppResponse) ois.readObject();

      if( res.state == Response.STATE_OK ) {
        // The downloaded objects replace the document's references outright; nothing from the
        // local copy is merged in.
        ROLE.APP.roles = res.roleRight;
        ROLE.APP.users = res.userManager;
        ROLE.APP.tree.refreshSpaces( res.spaces );

        ArrayList dbs = res.dbConfigs;
        Logger.debug("dbs size = " + dbs.size());
        for(int i=0; i<dbs.size(); i++){
          DBConfig info = (DBConfig) dbs.get(i);
          // A data source with the same name is removed first, so each name appears once in the
          // shared model after the download.
          if(GV.dsModel.existDSName(info.getName())){
            GV.dsModel.removeElement(GV.dsModel.getDataSource(info.getName()));
          }
          DataSource ds = new DataSource( info );
          GV.dsModel.addElement( ds );
        }
        // If nothing is selected, the spaces root is selected so the right panel has a node to
        // show.
        if( ROLE.APP.tree.getLastSelectedPathComponent() == null )
          ROLE.APP.tree.getSelectionModel().setSelectionPath( new TreePath( ROLE.APP.tree.spaces.getPath()));
        
        ROLE.APP.refreshRight( null );
        // The downloaded state differs from what is on disk, so Save is enabled.
        changeBut( ButtonFactory.iSAVE, true );
        JOptionPane.showMessageDialog( ROLE.CURR, RmMsg.getMessage( "bf_11" ));
      }else{
        JOptionPane.showMessageDialog( ROLE.CURR, RmMsg.getMessage( "bf_12" ));
      }
      // Returning here means the message after the finally block is shown only when an exception
      // was thrown.
      return;
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      // Both streams are closed whatever the outcome. Close errors are swallowed so they cannot
      // hide the result already shown.
      try{
        if( oos != null ) oos.close();
        if( ois != null ) ois.close();
      }catch(IOException ex){}
    }

    JOptionPane.showMessageDialog( ROLE.CURR, RmMsg.getMessage( "bf_" ));
  }

  /**
   * Replaces only the user manager with the server's copy, leaving roles and spaces as they are.
   */
  private static void downloadUser() {
    ObjectOutputStream oos = null;
    ObjectInputStream ois = null;
    try{
      Element server = Utils.getChildElement( ROLE.CURR.confElement, "server");
      URL url = new URL( server.getAttributeValue("url")+"/remoteDMServer");
      URLConnection uc = url.openConnection();
      uc.setDoInput(true);
      uc.setDoOutput(true);
      oos = new ObjectOutputStream( uc.getOutputStream() );
      DownloadUserRequest req = new DownloadUserRequest();

      oos.writeObject( req );
      ois = new ObjectInputStream( uc.getInputStream());
      DownloadUserResponse res = (DownloadUserResponse) ois.readObject();

      if( res.state == Response.STATE_OK ) {
        ROLE.APP.users = res.userManager;
        changeBut( ButtonFactory.iSAVE, true );
        
        // The right panel is refreshed only when a user table exists, that is, when the user view
        // is currently built.
        if( ROLE.APP.rightPanel.mainPanel.userTable != null )
          ROLE.APP.refreshRight( null );
        JOptionPane.showMessageDialog( ROLE.CURR, RmMsg.getMessage( "bf_7" ));
      }else{
        JOptionPane.showMessageDialog( ROLE.CURR, RmMsg.getMessage( "bf_8" ));
      }
      return;
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      try{
        if( oos != null ) oos.close();
        if( ois != null ) ois.close();
      }catch(IOException ex){}
    }

    JOptionPane.showMessageDialog( ROLE.CURR, RmMsg.getMessage( "ls_11" ));
  }

  /**
   * Returns a listener bound to one command id. Every action ends with refreshButStatus, so
   * enabled states always follow the latest change.
   */
  public static ActionListener getActionListener( short cmdId ){
    return new ActionListener(){
      private final short command = cmdId;
      public void actionPerformed( ActionEvent e ){
        // Some shared dialogs use GV.appFrame as their owner, so it is pointed at this frame for
        // those dialogs and restored afterwards.
        AppFrame bakFrame = GV.appFrame;
        switch( command ){
          case iNEW:
            // closeApp returning false keeps the current application open and skips the action.
            if( ROLE.CURR.closeApp()){
              NewApp newApp = new NewApp( ROLE.CURR );
            }
            break;
          case iOPEN:
            if( ROLE.CURR.closeApp()){
              JFileChooser chooser = new JFileChooser();
              // The chooser starts in the apps folder under rootPath and offers a filter for .rm
              // files.
              chooser.setCurrentDirectory( new File( ROLE.rootPath + File.separator + "apps" ));
              chooser.addChoosableFileFilter( Utils.getFileFilter( new String[]{ ".rm" }, "Report Manager File(*.rm)" ));
              int state = chooser.showOpenDialog( null );
              if( state == JFileChooser.APPROVE_OPTION ){
                ROLE.CURR.openApp( chooser.getSelectedFile());
              }
            }
            break;
          case iCLOSE:
            if( ROLE.CURR.closeApp()){
              ROLE.CURR.APP = null;
              ROLE.CURR.contentPanel.removeAll();
              ROLE.CURR.repaint();
            }
            break;
          case iSAVEAS:
            if( ROLE.CURR.closeApp()){
              // Save-as copies the current app folder into the chosen directory, then opens the
              // copy. Example: app file demo.rm and chosen dir D gives D + separator + demo.rm.
              JFileChooser chooser = new JFileChooser( ROLE.rootPath + File.separator + "apps" );
              chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
              chooser.setDialogTitle( RmMsg.getMessage( "bf_1" ));
              chooser.setApproveButtonText( RmMsg.getMessage( "bf_1" ));
              int state = chooser.showOpenDialog( null );
              if( state == JFileChooser.APPROVE_OPTION ){
                //先复制，后打开。
                Utils.copyFolder( ROLE.APP.appFile.getParent(), chooser.getSelectedFile().getPath());
                File newApp = new File( chooser.getSelectedFile().getPath() + File.separator + ROLE.APP.appFile.getName());
                ROLE.CURR.openApp( newApp );
              }
            }
            break;
          case iREFRESH:
            ROLE.APP.tree.refresh();
            break;
          case iUPLOAD_USER:
            uploadUser();
            break;
          case iEXIT:
            ROLE.CURR.exit();
            break;
          case iADD:
            actionAdd();
            break;
          case iCLEAR:
            // The memory dialog is created once, then reused on later clicks.
            GV.appFrame = ROLE.CURR;
            if( GV.dialogMemory == null ){
              GV.dialogMemory = new DialogMemory();
            }
            GV.dialogMemory.show();
            GV.appFrame = bakFrame;
            break;
          case iDS:
            GV.appFrame = ROLE.CURR;
            DialogDataSource dds = new DialogDataSource( GV.dsModel );
            dds.show();
            GV.appFrame = bakFrame;
            break;
          case iCONSOLE:
            new DialogConsole( ROLE.CURR, GV.consoleTextArea).show();
            break;
          case iDELETE:
            actionDeleteApp();
            break;
          case iDELETE_RECORD:
            actionDeleteRecord();
            break;
          case iLOGIN:
            new LoginServer();
            break;
          case iLOGOUT:
            // Logging out only clears the stored password and login flag on the client; no request
            // is sent to the server.
            ROLE.CURR.pwd = "";
            ROLE.CURR.loginServer = false;
            JOptionPane.showMessageDialog( ROLE.CURR, RmMsg.getMessage( "bf_2" ));
            break;
          case iUPDATE_PWD:
            new UpdatePwd();
            break;
          case iDOWNLOAD_USER:
            downloadUser();
            break;
          case iDOWNLOAD_APP:
            downloadApp();
            break;
          case iSAVE:
            ROLE.APP.save();
            break;
          case iUPLOAD_APP:
            uploadApp();
            break;
        }
        refreshButStatus();
      }
    };
  }

  /**
   * Loads toolbar images relative to RmMsg's package. Commands without an image, including any id
   * not listed, get null.
   */
  public static ImageIcon getIcon( short cmdId ){
    // The instance is used only to reach its class for getResource.
    RmMsg rm = new RmMsg();
    switch( cmdId ){
      case iNEW:
        return new ImageIcon( rm.getClass().getResource( "new.gif" ));
      case iOPEN:
        return new ImageIcon( rm.getClass().getResource( "open.gif" ));
      case iCLOSE:
        return null;
      case iSAVEAS:
        return new ImageIcon( rm.getClass().getResource( "m_saveas.gif" ));
      case iREFRESH:
        return new ImageIcon( rm.getClass().getResource( "m_refresh.gif" ));
      case iEXIT:
        return null;
      case iUPPER:
        return new ImageIcon( rm.getClass().getResource( "m_shiftup.gif" ));
      case iDOWNER:
        return new ImageIcon( rm.getClass().getResource( "m_shiftdown.gif" ));
      case iTOP:
        return new ImageIcon( rm.getClass().getResource( "m_up.gif" ));
      case iBUTTOM:
        return new ImageIcon( rm.getClass().getResource( "m_down.gif" ));
      case iADD:
        return new ImageIcon( rm.getClass().getResource( "add.gif" ));
      case iDELETE_NODE:
        return new ImageIcon( rm.getClass().getResource( "deletenode.gif" ));
      case iDELETE_RECORD:
        return new ImageIcon( rm.getClass().getResource( "m_delete.gif" ));
      case iLOGIN:
        return null;
      case iLOGOUT:
        return null;
      case iDS:
        return new ImageIcon( rm.getClass().getResource( "datasource.gif" ));
      case iCONSOLE:
        return null;
      case iABOUT:
        return null;
      case iCLEAR:
        return null;
      case iDELETE:
        return null;
      case iSAVE:
        return new ImageIcon( rm.getClass().getResource( "m_save.gif" ));
    }
    return null;
  }

  /**
   * Uses the Save menu item's enabled state as the dirty flag. The item must already be in menus
   * under "23", the key for iSAVE.
   */
  public static boolean needSave(){
    JMenuItem save = (JMenuItem)menus.get( "23" );
    return save.isEnabled();
  }

  /**
   * First disables every button that depends on state, then re-enables each one whose condition
   * holds. Stale enabled states therefore never survive a refresh.
   */
  public static void refreshButStatus(){
    changeBut( iCLOSE, false );
    changeBut( iSAVEAS, false );
    changeBut( iDELETE, false );
    changeBut( iADD, false );
    changeBut( iDELETE_RECORD, false );
    changeBut( iDS, false );
    changeBut( iREFRESH, false );

    if( ROLE.CURR.APP != null ){
      changeBut( iCLOSE, true );
      changeBut( iSAVEAS, true );
      changeBut( iDELETE, true );
      changeBut( iDS, true );

      DefaultMutableTreeNode node = (DefaultMutableTreeNode) ROLE.CURR.APP.tree.getLastSelectedPathComponent();
      // Add is available on the role or user nodes, or whenever the right panel's own add button
      // is enabled.
      if( node != null && ( RmTree.NODE_ROLE.equals( node.toString()) || RmTree.NODE_USER.equals( node.toString()))){
        changeBut( iADD, true );
      }
      if( ROLE.CURR.APP.rightPanel.mainPanel.addBut != null && ROLE.CURR.APP.rightPanel.mainPanel.addBut.isEnabled() ){
        changeBut( iADD, true );
      }

      MainPanel mp = ROLE.CURR.APP.rightPanel.mainPanel;
      // Record delete needs rows in the role or user table, but the values table additionally
      // needs a selected row.
      if(( mp.roleTable != null && mp.roleTable.getRowCount() > 0 ) ||
        ( mp.userTable != null && mp.userTable.getRowCount() > 0 ) ||
        ( mp.valuesTable != null && mp.valuesTable.getRowCount() > 0 &&
        mp.valuesTable.getSelectedRows().length > 0 )){
        changeBut( iDELETE_RECORD, true );
      }

      if( node instanceof SpaceTreeNode ){
        SpaceTreeNode stn = (SpaceTreeNode) node;
        // Refresh is offered only on space nodes of type 0.
        if( stn.type == 0 )
          changeBut( iREFRESH, true );
      }
    }

    changeBut( iLOGIN, false );
    changeBut( iLOGOUT, false );
    changeBut( iUPDATE_PWD, false );
    changeBut( iUPLOAD_USER, false );
    changeBut( iDOWNLOAD_USER, false );
    changeBut( iUPLOAD_APP, false );
    changeBut( iDOWNLOAD_APP, false );
    // Server commands follow the login flag: Login only while logged out, and the transfer and
    // password commands only while logged in.
    if( ROLE.CURR.loginServer ){
      changeBut( iLOGOUT, true );
      changeBut( iUPDATE_PWD, true );
      changeBut( iUPLOAD_USER, true );
      changeBut( iDOWNLOAD_USER, true );
      changeBut( iUPLOAD_APP, true );
      changeBut( iDOWNLOAD_APP, true );
    }else{
      changeBut( iLOGIN, true );
    }
  }

  /**
   *与服务器端同步。
   */
  private static void uploadApp(){
    ObjectOutputStream oos = null;
    ObjectInputStream ois = null;
    try{
      Element server = Utils.getChildElement( ROLE.CURR.confElement, "server");
      URL url = new URL( server.getAttributeValue("url")+"/remoteDMServer");
      URLConnection uc = url.openConnection();
      uc.setDoInput(true);
      uc.setDoOutput(true);
      oos = new ObjectOutputStream( uc.getOutputStream() );
      UploadAppRequest req = new UploadAppRequest();
      req.roleRight = ROLE.APP.roles;
      req.userManager = ROLE.APP.users;
      req.spaces = ROLE.APP.tree.getSpaces();

      //收集数据源配置
      ArrayList dbs = new ArrayList();
      Vector v = GV.dsModel.listNames();
      for(int i=0; i<v.size(); i++){
        DataSource ds = GV.dsModel.getDataSource(v.get(i).toString());
        DBInfo info = ds.getDBInfo();
        if( info instanceof DBConfig  ){
          dbs.add(info);
        }
      }
      req.dbConfigs = dbs;

      oos.writeObject( req );
      ois = new ObjectInputStream( uc.getInputStream() );
      // The response is cast to UploadAppResponse. Any other reply type raises an exception, which
      // leads to the message after the finally block.
      UploadAppResponse res = (UploadAppResponse) ois.readObject();

      if( res.state == Response.STATE_OK ) {
        JOptionPane.showMessageDialog( ROLE.CURR, RmMsg.getMessage( "bf_9" ));
      }else{
        JOptionPane.showMessageDialog( ROLE.CURR, RmMsg.getMessage( "bf_10" ));
      }
      return;
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      try{
        if( oos != null ) oos.close();
        if( ois != null ) ois.close();
      }catch(IOException ex){}
    }

    JOptionPane.showMessageDialog( ROLE.CURR, RmMsg.getMessage( "ls_11" ));
  }

  /**
   * Sends only the current user manager to the server and reports success or failure in a dialog.
   */
  private static void uploadUser(){
    ObjectOutputStream oos = null;
    ObjectInputStream ois = null;
    try{
      Element server = Utils.getChildElement( ROLE.CURR.confElement, "server");
      URL url = new URL( server.getAttributeValue("url")+"/remoteDMServer");
      URLConnection uc = url.openConnection();
      uc.setDoInput(true);
      uc.setDoOutput(true);
      oos = new ObjectOutputStream( uc.getOutputStream() );
      UploadUserRequest req = new UploadUserRequest();
      req.userManager = ROLE.APP.users;

      oos.writeObject( req );
      ois = new ObjectInputStream( uc.getInputStream() );
      UploadUserResponse res = (UploadUserResponse) ois.readObject();

      if( res.state == Response.STATE_OK ) {
        JOptionPane.showMessageDialog( ROLE.CURR, RmMsg.getMessage( "bf_5" ));
      }else{
        JOptionPane.showMessageDialog( ROLE.CURR, RmMsg.getMessage( "bf_6" ));
      }
      return;
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      try{
        if( oos != null ) oos.close();
        if( ois != null ) ois.close();
      }catch(IOException ex){}
    }

    // Reached only when the exchange threw an exception, since both normal outcomes return inside
    // the try block.
    JOptionPane.showMessageDialog( ROLE.CURR, RmMsg.getMessage( "ls_11" ));
  }
}

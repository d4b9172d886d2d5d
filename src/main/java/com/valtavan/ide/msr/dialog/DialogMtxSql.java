/*
 * Modal dialog for editing a matrix whose data comes from a database table or view, filtered by an
 * optional where clause, with dimensions, measures and detail settings on three tabs. setMtx loads
 * an existing MTX into the controls, and getMtx writes the current inputs back into that same MTX
 * as a fresh DataBaseMatrix source. Choosing a database reloads the table list, and choosing a
 * table reloads the column lists of the dimension and measure panels. The inRefresh flag stops
 * those listener cascades while refreshDbNames runs them itself. getOption reports OK only after
 * checkInput passes, and small adapter classes forward Swing events to the package-private
 * handlers.
 */
package com.valtavan.ide.msr.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.dialog.DialogSQLExpFree;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.msr.GMMsr;
import com.valtavan.ide.msr.base.PanelGDetail;
import com.valtavan.ide.msr.base.PanelGDimSql;
import com.valtavan.ide.msr.base.PanelGMeaSql;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtxg.DataBaseMatrix;
import com.valtavan.olap.mtxg.Dimension;
import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.Measure;
import com.valtavan.olap.mtxg.MtxDimension;
import com.valtavan.olap.mtxg.MtxMapTable;
import com.valtavan.olap.mtxg.MtxMeasure;
import com.valtavan.olap.mtxg.MtxSrcSql;
import com.valtavan.olap.mtxg.MtxUtil;
import com.valtavan.olap.mtxg.MtxgMatrix;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

public class DialogMtxSql extends JDialog implements IDialogMtx{
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JButton jBOK = new JButton();
  JButton jBCancel = new JButton();
  /**
   * Starts as CANCEL and changes only in jBOK_actionPerformed after validation, so closing by
   * Cancel or the window frame reports cancel.
   */
  private int option = JOptionPane.CANCEL_OPTION;
  private MessageManager msg = IdeMsrMessage.get();
  private JComboBoxEx comboDb = new JComboBoxEx();
  private JComboBoxEx comboTable = new JComboBoxEx();
  private JTextField textWhere = new JTextField();
  private PanelGDimSql panelDim = new PanelGDimSql();
  private PanelGMeaSql panelMea = new PanelGMeaSql();
  private PanelGDetail panelDetail = new PanelGDetail();
  private MTX mtx;
  private MtxgMatrix mtxg;
  private JTabbedPane tabDefine = new JTabbedPane();
  /**
   * These indices must match the order the tabs are added in initUI: dimension 0, measure 1,
   * detail 2.
   */
  private final byte tabMeasureIndex = 1;
  private final byte tabDetailIndex = 2;
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  /**
   * True while refreshDbNames repopulates the combos, so the combo action handlers return at once
   * instead of reloading tables and fields a second time.
   */
  private boolean inRefresh = false;

  public DialogMtxSql() {
    // Modal and owned by the application frame; any exception during setup is shown to the user,
    // and the dialog is still created.
    super(GV.appFrame, "\u6570\u636e\u5e93\u77e9\u9635", true);
    try {
      initUI();
      initData();
      GM.setWindowToolSize(this);
      GM.setDialogDefaultButton(this, jBOK, jBCancel);
    } catch (Exception e) {
      GM.showException(e);
    }
  }

  /**
   * Checks run in order and stop at the first failure; the empty database and empty table cases
   * show a message, while a measure or detail failure also switches to that tab.
   */
  private boolean checkInput(){
    if(!StringUtils.isValidString(comboDb.getSelectedItem())){
      JOptionPane.showMessageDialog(GV.appFrame, msg.getMessage("sheetmsr.emptydb"));
      return false;
    }
    if(!StringUtils.isValidString(comboTable.getSelectedItem())){
      JOptionPane.showMessageDialog(GV.appFrame, msg.getMessage("sheetmsr.emptytable"));
      return false;
    }
    if(!panelDim.checkData()){
      return false;
    }
    if(!panelMea.checkData()){
      tabDefine.setSelectedIndex(tabMeasureIndex);
      return false;
    }
    if(!panelDetail.checkData()){
      tabDefine.setSelectedIndex(tabDetailIndex);
      return false;
    }
    return true;
  }
  
  private void close() {
    // Saves the window size before disposing, and every exit path (OK, Cancel, window close)
    // passes through here.
    GM.setWindowDimension(this);
    this.dispose();
  }

  /**
   * Needs setMtx to have supplied mtxg and a non-null mtx, because names are resolved against mtxg
   * and the result is written into mtx. Any previous source on mtx is replaced by a new
   * DataBaseMatrix.
   */
  public MTX getMtx(){
    DataBaseMatrix dbMatrix = new DataBaseMatrix();
    mtx.setIMatrix(dbMatrix);
    MtxSrcSql mss = new MtxSrcSql();
    mss.setDBName((String)comboDb.getSelectedItem());
    mss.setTable((String)comboTable.getSelectedItem());
    mss.setWhere(textWhere.getText());
    // One map table is shared by the source, the dimension panel and the measure panel, and each
    // panel adds its own mappings to it.
    MtxMapTable map = new MtxMapTable();
    mss.setMapTable(map);
    dbMatrix.setMtxSrcSql(mss);

    String []dims = panelDim.getDimNames();
    MtxDimension []mds = new MtxDimension[dims.length];
    for(int i=0; i<dims.length; i++){
      mds[i] = new MtxDimension();
      // Each chosen dimension name is looked up among the matrix-wide dimensions from mtxg.
      mds[i].setDimension(MtxUtil.getDimensionByName(mtxg.getDimensions(), dims[i]));
    }
    mtx.setMtxDimensions(mds);
    // The map is already attached to the source, so filling it here still reaches the saved
    // source.
    panelDim.getMtxMapTable(map);

    Measure []meas = panelMea.getMeasures();
    MtxMeasure []mms = new MtxMeasure[meas.length];
    for(int i=0; i<meas.length; i++){
      mms[i] = new MtxMeasure();
      mms[i].setMeasure(meas[i]);
    }
    mtx.setMtxMeasures(mms);
    panelMea.getMtxMapTable(map);
    
    panelDetail.getDetail(mtx);
    
    return mtx;
  }

  public int getOption(){
    return option;
  }

  /**
   * Uses whatever the two editable combos currently hold, which may be typed text or null.
   */
  private Vector getTableFields(){
    return GMMsr.getTableFields(comboDb.getSelectedItem(), comboTable.getSelectedItem());
  }
  
  private void initData(){
    // Editable, so the user can type database or table names that are not in the lists.
    comboDb.setEditable(true);
    comboTable.setEditable(true);
    refreshDbNames();
  }
  
  void jBCancel_actionPerformed(ActionEvent e) {
    close();
  }

  void jBOK_actionPerformed(ActionEvent e) {
    if(!checkInput()) return;
    option = JOptionPane.OK_OPTION;
    close();
  }

  void jCBDb_actionPerformed(ActionEvent e) {
    // Ignored during refreshDbNames, which reloads the tables itself.
    if(inRefresh) return;
    refreshTables();
  }

  void jCBTable_actionPerformed(ActionEvent e) {
    if(inRefresh) return;
    refreshFields();
  }

  private void initUI() throws Exception {
    jPanel2.setLayout(verticalFlowLayout1);
    jBOK.setMnemonic('O');
    jBOK.setText("\u786e\u5b9a(O)");
    jBOK.addActionListener(new DialogMtxSql_jBOK_actionAdapter(this));
    jBCancel.setMnemonic('C');
    jBCancel.setText("\u53d6\u6d88(C)");
    jBCancel.addActionListener(new DialogMtxSql_jBCancel_actionAdapter(this));
    this.addWindowListener(new DialogMtxSql_this_windowAdapter(this));
    comboDb.addActionListener(new DialogMtxSql_jCBDb_actionAdapter(this));
    comboTable.addActionListener(new DialogMtxSql_jCBTable_actionAdapter(this));
    tabDefine.addChangeListener(new DialogMtxSql_tabDefine_changeAdapter(this));
    textWhere.addMouseListener(new DialogMtxSql_textWhere_mouseAdapter(this));
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    this.getContentPane().add(jPanel2, BorderLayout.EAST);
    jPanel2.add(jBOK, null);
    jPanel2.add(jBCancel, null);
    // Closing is routed through this_windowClosing and close so the window size is saved and
    // option stays CANCEL.
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    jPanel1.setLayout(new GridBagLayout());
    JLabel labelConnect = new JLabel(msg.getMessage("sheetmsr.db"));
    JLabel labelSql = new JLabel(msg.getMessage("sheetmsr.tableview"));
    JLabel labelWhere = new JLabel();
    labelWhere.setText(msg.getMessage("sheetmsr.where"));
    jPanel1.add(labelConnect, GM.getGBC(1,1));
    jPanel1.add(comboDb,      GM.getGBC(1,2,true));
    jPanel1.add(labelSql,     GM.getGBC(1,3));
    jPanel1.add(comboTable,   GM.getGBC(1,4,true));
    jPanel1.add(labelWhere,   GM.getGBC(2,1));
    GridBagConstraints gbc = GM.getGBC(2,2,true);
    // The where field spans three grid columns, and the tab pane below spans four and grows in
    // both directions.
    gbc.gridwidth = 3;
    jPanel1.add(textWhere,    gbc);

    tabDefine.add(msg.getMessage("sheetmsr.dimension"), panelDim);
    tabDefine.add(msg.getMessage("sheetmsr.measure"), panelMea);
    tabDefine.add(msg.getMessage("sheetmsr.detail"), panelDetail);
    gbc = GM.getGBC(3,1,true,true);
    gbc.gridwidth = 4;
    jPanel1.add(tabDefine, gbc);
  }

  private void refreshDbNames(){
    // With no data source model, the combos stay empty.
    if(GV.dsModel == null) return;
    try{
      panelDetail.refreshEnv();
      inRefresh = true;
      Vector dbNames = GV.dsModel.listNames();
      Object temp = comboDb.getSelectedItem();
      comboDb.x_setData(dbNames, dbNames);
      // Keeps an earlier valid selection; otherwise it falls back to the active data source's
      // name, if there is one.
      if(!StringUtils.isValidString(temp)){
        if(GV.dsActive!=null){
          comboDb.setSelectedItem(GV.dsActive.getName());
        }
      }else{
        comboDb.setSelectedItem(temp);
      }
      refreshTables();
      refreshFields();
    }catch(Exception e){
      GM.showException(e);
      return;
    }finally{
      // Cleared in finally so a failed refresh does not leave the combo handlers disabled.
      inRefresh = false;
    }
  }

  private void refreshTables(){
    Vector tableNames = GMMsr.getSrcTables(comboDb.getSelectedItem());
    Object temp = comboTable.getSelectedItem();
    comboTable.x_setData(tableNames, tableNames);
    // Reselects the previous table entry after the list is replaced.
    comboTable.setSelectedItem(temp);
    this.repaint();
  }

  private void refreshFields(){
    // The same column vector is given to both the dimension and the measure panel.
    Vector v = getTableFields();
    panelDim.setColumns(v);
    panelMea.setColumns(v);
  }

  public void setMtx(MtxgMatrix mtxg, MTX mtx){
    this.mtxg = mtxg;
    this.mtx = mtx;
    // These two calls run before the null check, so a new matrix (mtx null) still gets the
    // dimension list and the existing measure titles.
    panelDim.setTotalDimensions(mtxg.getDimensions());
    panelMea.setExistMeasureTitles(GMMsr.getOtherMeasureTitles(mtxg, mtx));
    if(mtx == null) return;
    // The cast assumes any existing source is a DataBaseMatrix; with no source, the fields keep
    // their defaults.
    DataBaseMatrix dbMatrix = (DataBaseMatrix)mtx.getIMatrix();
    if(dbMatrix == null) return;
    MtxSrcSql src = dbMatrix.getMtxSrcSql();
    comboDb.setSelectedItem(src.getDBName());
    comboTable.setSelectedItem(src.getTable());
    textWhere.setText(src.getWhere());
    MtxDimension[] mds = mtx.getMtxDimensions();
    Dimension []dims = new Dimension[mds.length];

    for(int i=0; i<mds.length; i++){
      dims[i] = mds[i].getDimension();
    }
    MtxMapTable map = src.getMapTable();
    // Each panel receives its dimensions or measures before the shared map table.
    panelDim.setDimensions(dims);
    panelDim.setMtxMapTable(map);
    panelMea.setMeasures(mtx.getMeasures());
    panelMea.setMtxMapTable(map);
    panelDetail.setMtx(mtx);
  }

  void tabDefine_stateChanged(ChangeEvent e) {
    // Entering the detail tab builds a separate MTX from the current inputs, so the detail panel
    // sees unsaved edits while the MTX given to setMtx stays untouched.
    if (tabDefine.getSelectedIndex()!=tabDetailIndex) return;
    MTX orig = mtx;
    mtx = new MTX();
    try {
      panelDetail.setMtx(getMtx());
    } finally {
      // Restored in finally, so even if getMtx throws, the field again points at the MTX from
      // setMtx.
      mtx = orig;
    }
  }

  void textWhere_mouseClicked(MouseEvent e) {
    // Only a left double-click opens the expression editor.
    if(e.getButton()!=MouseEvent.BUTTON1 || e.getClickCount()!=2) return;
    DialogSQLExpFree dsef = new DialogSQLExpFree();
    Vector v = getTableFields();
    if(!v.isEmpty()){
      int count = v.size();
      String []cols = new String[count];
      for(int i=0; i<count; i++){
        // Each table field is cast to String for the editor's column list.
        cols[i] = (String)v.get(i);
      }
      dsef.setColumns(cols);
    }
    dsef.setWhere(textWhere.getText());
    dsef.init();
    dsef.show();
    // The where text is replaced only when the editor is confirmed with OK.
    if(dsef.getOption()==JOptionPane.OK_OPTION)textWhere.setText(dsef.getWhere());
  }

  void this_windowClosing(WindowEvent e) {
    // Leaves option unchanged, so closing the window counts as cancel.
    this.close();
  }
}

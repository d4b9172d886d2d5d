/*
 * Builds a non-modal dialog that lists the matrix files found under a configured root folder and
 * loads the one the user picks. For each dimension it shows a row with one checkbox per level, and
 * for each measure a row with one checkbox per calculation type. Each checkbox can have a rename
 * field beside it. Ticking a box calls refreshSelection, which asks the loaded matrix which
 * dimensions and measures still fit the current choice and enables or disables rows to match. Two
 * buttons convert between the checkbox state and a filter string made of "dimension=", "measure="
 * and "slice=" parts joined by "<<<". A copy button puts that string on the clipboard, and when
 * the dialog is built with change true a preview button fetches and shows the data the string
 * selects. Static helpers for tree selection states, dimension code lists and recursive file
 * listing also live here.
 */
package com.valtavan.ide.olap.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.app.common.Section;
import com.valtavan.common.Logger;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.expression.IParam;
import com.valtavan.expression.ParamParser;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.olap.GMOLAP;
import com.valtavan.ide.olap.GVOLAP;
import com.valtavan.ide.olap.OLAP;
import com.valtavan.ide.olap.SheetCube;
import com.valtavan.ide.prompt.PROMPT;
import com.valtavan.olap.model.AnalyzeType;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeTreeNode;
import com.valtavan.olap.model.CubeUtils;
import com.valtavan.olap.model.MeasureTreeNode;
import com.valtavan.olap.mtxg.Dimension;
import com.valtavan.olap.mtxg.MTXG;
import com.valtavan.olap.mtxg.Measure;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class DialogMatrixFilter extends JDialog {
    /**
     * Holds the most recently constructed dialog, because the constructor assigns it before
     * anything else.
     */
    public static DialogMatrixFilter CURR;
    
    /**
     * When true, the dialog takes the wider size and shows the rename fields and the preview
     * button. The generate button then also appends ":name" suffixes for non-empty rename fields.
     */
    private boolean changeName;
    
    /**
     * Context from GMOLAP.prepareParentContext. It is used to read each dimension's hierarchy
     * series and to fetch preview data.
     */
    Context ctx = null;
    
    JPanel jPanel1 = new JPanel();

    JPanel jPanel2 = new JPanel();
    JButton jBOK = new JButton();


    JButton jBCancel = new JButton();

    JComboBoxEx matrixFile = new JComboBoxEx();

    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
    /**
     * Stays false until the constructor finishes, so the combo box listener ignores events fired
     * during setup; initMatrixList calls loadMatrix itself once.
     */
    private boolean initialized;
    
    /**
     * Remains null until a real matrix file has been read, and refreshSelection returns early
     * while it is null.
     */
    MTXG mtx ;
    /**
     * Root path plus the relative name chosen in the combo box. The preview button reads from it.
     */
    private String matrixPath;
    
    private Sequence srcData = null;
    private int option = 2;

    /**
     * Holds one row panel per dimension and per measure, plus the slice button row. loadMatrix
     * clears and refills it on every load.
     */
    JPanel jpCenter = new JPanel();
    JPanel jpSouth = new JPanel();

    /**
     * Maps each dimension name to an ArrayList of level checkboxes in getLevelInfo order, and
     * dimNameFields keeps the matching text fields at the same indices. Because these are
     * HashMaps, the generated filter string lists dimensions in the map's iteration order, not in
     * file order.
     */
    private Map dimCheckBoxes;
    /**
     * Maps each measure title to one checkbox per calculation type. measNameFields holds the
     * rename fields at the same indices.
     */
    private Map measCheckBoxes;
    
    private Map dimNameFields;
    private Map measNameFields;
    JTextArea filterStr = new JTextArea();
    
    JTree tree = new JTree();
    /**
     * Rebuilt on every refresh to hold the names of the dimensions (dimSect) and measure titles
     * (meaSect) the matrix reports as still selectable.
     */
    Section dimSect = new Section();
    Section meaSect = new Section();
    private SheetCube sheetCube;
    
    /**
     * One null-series per dimension, in the same order as listAllDimensions. It is passed to the
     * builder of the dimension tree model.
     */
    private Sequence[] nullSeries;
    /**
     * Rebuilt on each load and handed to the slice dialog.
     */
    DefaultTreeModel treeModel;
    /**
     * Slice text taken from the slice dialog or parsed from a "slice=" part of the filter string.
     * It is reset to null on each load and before each parse.
     */
    private String slices;

    /**
     * The title depends on change. initComponents must run before initMatrixList, because
     * loadMatrix fills jpCenter and reads the combo box that initComponents sets up. Any setup
     * exception is shown to the user and the dialog is still returned.
     */
    public DialogMatrixFilter(boolean change) {
        super(GVOLAP.appFrame, change?"矩阵取数器":"矩阵过滤器", false);
        CURR = this;
        ctx = GMOLAP.prepareParentContext();
        this.changeName = change;
        try {
            initComponents();
            initMatrixList();
            // The wider size leaves room for the rename field placed after each checkbox.
            if (change) {
                setSize(750, 500);
            } else {
                setSize(600, 500);
            }            
            GM.setDialogDefaultButton(this, jBOK, jBCancel);
            // Set last, so only user changes to the combo box after construction trigger
            // loadMatrix.
            initialized = true;
        } catch (Exception ex) {
            GM.showException(ex);
        }
        this.setModal(false);
    }

    /**
     * Computes the selected dimension and measure names, either of which may be null when nothing
     * is ticked. It then asks the matrix which dimensions and measures stay compatible with them
     * and enables only those rows. Errors are printed rather than shown.
     */
    private void refreshSelection(){
        try{
	        
	        String[] dimNames = selectedDimNames();
	        String[] meaNames = selectedMeaNames();
	        
	        // The name arrays are built before this check. That works because loadMatrix creates
	        // the maps before it ever calls this method.
	        if(mtx == null){
	            return ;
	        }
	        Dimension[] dims = mtx.listDimensions(dimNames,meaNames);
	        Measure[] meas = mtx.listMeasures(dimNames,meaNames);
	        
	        updateDimEnabled(dims);
	        updateMeaEnabled(meas);
        }catch(Throwable e){
            e.printStackTrace();
        }
    }
        
    /**
     * Saves the window size and position through GM before disposing, so both the cancel path and
     * the close-box path keep it.
     */
    private void closeWindow() {
        GM.setWindowDimension(this);
        this.dispose();
    }
    
    /**
     * Finds the first top-level tree node whose column name equals dimName and walks its subtree
     * breadth first. It fills codeData with "level_seq" codes and dispData with ancestor paths
     * joined by ">". For example, a level-2 node with seq 5 labelled "Shop A" under a record node
     * "East" yields code "2_5" and display "East>Shop A". Nodes without a record add the "0_0"
     * entry at the front instead. Only the first matching dimension is processed.
     */
    public static void getDimTopSelect(DefaultTreeModel treeModel, Vector codeData, Vector dispData, String dimName) {
        Enumeration enums = ((DefaultMutableTreeNode)treeModel.getRoot()).children();
        while(enums .hasMoreElements()) {
            CubeTreeNode ctn = (CubeTreeNode)enums.nextElement();
            if (ctn.getColName().equals(dimName)) {
                Enumeration nodes = ctn.breadthFirstEnumeration();
                while(nodes.hasMoreElements()) {
                    CubeTreeNode node = (CubeTreeNode)nodes.nextElement();
                    if (node.getCubeTreeRecord() != null) {
                        String code = node.getHierarchyLevel() + "_" + node.getCubeTreeRecord().getSeq();
                        String disp = node.toString();

                        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
                        // Climbs ancestors only while they are CubeTreeNodes with records, so the
                        // path stops below the dimension's own record-less node.
                        while(parent instanceof CubeTreeNode) {
                            CubeTreeNode pCtn = (CubeTreeNode)parent;
                            if (pCtn.getCubeTreeRecord() == null) {
                                break;
                            }
                            
                            disp = parent.toString() + ">" + disp;
                            
                            parent = (DefaultMutableTreeNode) parent.getParent();
                        }                

                        codeData.add(code);
                        dispData.add(disp);
                    } else {
                        // Inserted at index 0 rather than appended, so this entry comes before any
                        // codes already collected. Breadth-first order visits the record-less
                        // dimension node first anyway.
                        codeData.insertElementAt("0_0", 0);
                        dispData.insertElementAt("维全部", 0);
                    }
                }
                break;
            }
        }
    }

    public int getOption() {
        return option;
    }
    
    public Sequence getSrcData(){
        return srcData;
    }

    /**
     * The placeholder string is always the first entry, and loadMatrix compares against it to skip
     * loading. The same vector serves as both codes and display values. If the root folder is
     * missing, only the placeholder is listed.
     */
    private void initMatrixList(){
        File folder = new File(BaseConfig.MTX_ROOT_PATH);
        Vector mtxs = new Vector();
        mtxs.add("请选择一个矩阵文件");
        if(folder.exists()){
            listMtxs(folder, mtxs, "");
        }
        matrixFile.x_setData(mtxs, mtxs);
        // Runs once directly, because the combo listener is still blocked by initialized at this
        // point.
        loadMatrix();
    }

    void jBCancel_actionPerformed(ActionEvent e) {
        this.closeWindow();
    }

    void this_windowClosing(WindowEvent e) {
        closeWindow();
    }

    void jBOK_actionPerformed(ActionEvent e) {
        
    }

    /**
     * Lays out the matrix chooser in the north, the scrollable jpCenter rows in the centre, and
     * the button bar over the filter text area in the south.
     */
    private void initComponents() throws Exception {
        jPanel2.setLayout(verticalFlowLayout1);
        jBOK.setMnemonic('O');
        jBOK.setText("确定(O)");
        jBOK.addActionListener(new DialogMatrixFilter_jBOK_actionAdapter(this));
        jBCancel.setMnemonic('C');
        jBCancel.setText("取消(C)");
        jBCancel.addActionListener(new DialogMatrixFilter_jBCancel_actionAdapter(this));
        jPanel1.setLayout(verticalFlowLayout2);
        // With DO_NOTHING_ON_CLOSE, the window adapter below is the only close path, and it routes
        // through closeWindow so the size is saved.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new DialogMatrixFilter_this_windowAdapter(this));

        this.getContentPane().add(jPanel1, BorderLayout.NORTH);
        jPanel1.add(new JLabel("选择矩阵文件"), null);
        
        JPanel tmpP = new JPanel();
        tmpP.setLayout(new BorderLayout());
        tmpP.add(matrixFile, BorderLayout.CENTER);
        matrixFile.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if(initialized){
                    loadMatrix();
                }
            }
        });
        jPanel1.add(tmpP, null);
        
        jpCenter.setLayout(new VerticalFlowLayout());
        JScrollPane jsp = new JScrollPane(jpCenter);
        JPanel tmpJP = new JPanel();
        tmpJP.setLayout(new BorderLayout());
        tmpJP.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
        tmpJP.add(jsp, BorderLayout.CENTER);
        this.getContentPane().add(tmpJP, BorderLayout.CENTER);

        jpSouth.setLayout(new VerticalFlowLayout());
        
        JButton jb = new JButton("↓生成过滤字符串");
        // For example, a Region dimension with its City level ticked and renamed "C", plus a Sales
        // measure with one type ticked, produces "dimension=Region,City:C<<<measure=Sales@X". Here
        // X is whatever AnalyzeType.getOriginCode returns for that checkbox label.
        jb.addActionListener(new ActionListener(){
            //生成过滤字符串
            public void actionPerformed(ActionEvent event) {
                // The maps are null only if no load has created them, so there is nothing to
                // build.
                if(dimCheckBoxes == null || measCheckBoxes == null) return ;
                
                String dims = null;
                Iterator iter = dimCheckBoxes.keySet().iterator();
                boolean selectAll = true;
                boolean selectNone = true;
                while(iter.hasNext()){
                    String dim = iter.next().toString();
                    ArrayList al = (ArrayList)dimCheckBoxes.get(dim);
                    ArrayList tf = (ArrayList)dimNameFields.get(dim);
                    // Each dimension part starts with the dimension name, followed by ",level" for
                    // each ticked level. A ":name" follows a level only when renaming is on and
                    // its field is non-blank.
                    String dimStr = dim;
                    boolean selectDim = false;
                    for(int i=0;i<al.size();i++){
                        JCheckBox jcb = (JCheckBox)al.get(i);
                        JTextField jtf = (JTextField)tf.get(i);
                        if(jcb.isSelected()){
                            dimStr += "," + jcb.getText();
                            if(changeName){
                                String name = jtf.getText().trim();
                                if(name.length()>0){
                                    dimStr += ":"+name;
                                    selectAll = false;
                                }
                            }
                            selectDim = true;
                            selectNone = false;
                        }else{
                            selectAll = false;
                        }
                    }
                    // A dimension with no ticked level is left out of the string entirely.
                    // Included dimensions are separated by ";".
                    if(selectDim){
	                    if(dims==null){
	                        dims = dimStr;
	                    }else{
	                        dims += ";"+dimStr;
	                    }
                    }
                }
                
                String meas = null;
                iter = measCheckBoxes.keySet().iterator();
                selectAll = true;
                while(iter.hasNext()){
                    String mea = iter.next().toString();
                    ArrayList al = (ArrayList)measCheckBoxes.get(mea);
                    ArrayList tf = (ArrayList)measNameFields.get(mea);
                    for(int i=0;i<al.size();i++){
                        JCheckBox jcb = (JCheckBox)al.get(i);
                        JTextField jtf = (JTextField)tf.get(i);
                        if(jcb.isSelected()){
                            // Measure entries are flat, one "title@code" per ticked type. Two
                            // ticked types of the same measure therefore give two ";"-separated
                            // entries.
                            if(meas==null){
                                meas = mea + "@"+ AnalyzeType.getOriginCode(jcb.getText());
                            }else{
                                meas += ";"+ mea + "@" + AnalyzeType.getOriginCode(jcb.getText());
                            }
                            if(changeName){
                                String name = jtf.getText().trim();
                                if(name.length()>0){
                                    meas += ":"+name;
                                    selectAll = false;
                                }
                            }
                        }else{
                            selectAll = false;
                        }
                    }
                }
                
                // The parts are joined with "<<<" in the order dimension, measure, slice. When
                // nothing is ticked and slices is null, exp stays null and setText clears the
                // area.
                String exp = null;
                if(dims!=null){
                    exp = "dimension="+dims;
                }
                if(meas!=null){
                    if(exp == null){
                        exp = "measure="+meas;
                    }else{
                        exp += "<<<measure="+meas;
                    }
                }
                if (slices != null) {
                    if(exp == null){
                        exp = "slice=" + slices;
                    }else{
                        exp += "<<<slice=" + slices;
                    }
                }
                filterStr.setText(exp);
            }
        });
        jb.setPreferredSize(new java.awt.Dimension(150, 28));
        jb.setMaximumSize(new java.awt.Dimension(150, 28));
        JButton jb1 = new JButton("↑显示过滤字符串");
        // Parses the filter text back into checkbox and rename-field state. Each "<<<"-separated
        // part is handled by its prefix, and the substring offsets 10, 8 and 6 equal the lengths
        // of "dimension=", "measure=" and "slice=". Unknown parts are ignored.
        jb1.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                String exp = filterStr.getText();
                String[] exps = exp.split("<<<");
                boolean dimNull = true;
                boolean meaNull = true;
                // Cleared first, so text without a "slice=" part also drops any earlier slice
                // selection.
                slices = null;
                for(int i=0;i<exps.length;i++){
                    if(exps[i].startsWith("dimension=")){
                        dimNull = false;
	                    IParam root = ParamParser.parse(exps[i].substring(10), null, null);
	                    Iterator iter = dimCheckBoxes.keySet().iterator();
	                    while (iter.hasNext()) {
	                        String dimName = iter.next().toString();
	                        ArrayList al = (ArrayList) dimCheckBoxes.get(dimName);
	                        ArrayList tf = (ArrayList) dimNameFields.get(dimName);
	                        if (root.containParam(dimName)) {
	                            IParam dimRoot = null;
	                            // With several dimensions the root is ";"-typed, so the
	                            // sub-parameter mentioning this dimension is used; if several
	                            // match, the last one wins. With a single dimension the root
	                            // itself is that part.
	                            if (root.getType() == ';') {
	                                for (int j = 0; j < root.getSubSize(); j++) {
	                                    if (root.getSub(j).containParam(dimName)) {
	                                        dimRoot = root.getSub(j);
	                                    }
	                                }
	                            } else {
	                                dimRoot = root;
	                            }
	                            for (int j = 0; j < al.size(); j++) {
	                                JCheckBox jcb = (JCheckBox) al.get(j);
	                                JTextField jtf = (JTextField) tf.get(j);
	                                
	                                // Every level is cleared before matching. A level ends up
	                                // ticked only if some sub-parameter of the dimension part
	                                // mentions its label.
	                                jtf.setText("");
	                                jcb.setSelected(false);
	                                for (int k = 0; k < dimRoot.getSubSize(); k++) {
	                                    if (dimRoot.getSub(k).containParam(jcb.getText())) {
	                                        jcb.setSelected(true);
	                                        // A non-leaf sub-parameter carries a second element,
	                                        // and its text is copied into the rename field.
	                                        if (!dimRoot.getSub(k).isLeaf()) {
	                                            jtf.setText(dimRoot.getSub(k).getSub(1).
	                                                    getLeafExpression().toString());
	                                        }
	                                        break;
	                                    }
	                                }
	                            }
	                        } else {
	                            // Dimensions that the parsed part does not mention are fully
	                            // cleared.
	                            for (int j = 0; j < al.size(); j++) {
	                                JCheckBox jcb = (JCheckBox) al.get(j);
	                                JTextField jtf = (JTextField) tf.get(j);
	                                
	                                jcb.setSelected(false);
	                                jtf.setText("");
	                            }
	                        }
	                    }
                    }else if(exps[i].startsWith("measure=")){
                        meaNull = false;
	                    IParam root = ParamParser.parse(exps[i].substring(8), null, null);
	                    Iterator iter = measCheckBoxes.keySet().iterator();
	                    while(iter.hasNext()){
	                        String meaName = iter.next().toString();
	                        ArrayList al = (ArrayList)measCheckBoxes.get(meaName);
	                        ArrayList tf = (ArrayList)measNameFields.get(meaName);
	                        for(int j=0;j<al.size();j++){
	                            JCheckBox jcb = (JCheckBox)al.get(j);
	                            JTextField jtf = (JTextField)tf.get(j);
	                            
	                            // Rebuilds the same "title@code" key the generate button writes,
	                            // so matching works on code rather than on the displayed label.
	                            String name = meaName+"@"+AnalyzeType.getOriginCode(jcb.getText());
	                            
	                            jcb.setSelected(false);
	                            jtf.setText("");
	                            
	                            // Unlike the dimension branch, every ";"-separated entry is tested
	                            // here without stopping. Each ticked type's rename text then comes
	                            // from the entry that mentions it.
	                            if(root.getType()==';'){
		                            for(int k=0;k<root.getSubSize();k++){
		                                if(root.getSub(k).containParam(name)){
		                                    jcb.setSelected(true);
		                                    if(!root.getSub(k).isLeaf()){
		                                        jtf.setText(root.getSub(k).getSub(1).getLeafExpression().toString());
		                                    }
		                                }
		                            }
	                            }else{
	                                if(root.containParam(name)){
                                        jcb.setSelected(true);
                                        if(!root.isLeaf()){
                                            jtf.setText(root.getSub(1).getLeafExpression().toString());
                                        }
	                                }
	                            }
	                        }
	                    }
                    } else if (exps[i].startsWith("slice=")) {
                        slices = exps[i].substring(6);
                    }
                }
                
                // A string with no "dimension=" part clears every dimension box and field. The
                // block after it does the same for measures.
                if(dimNull){
	                Iterator iter = dimCheckBoxes.keySet().iterator();
	                while(iter.hasNext()){
	                    String dimName = iter.next().toString();
	                    ArrayList al = (ArrayList)dimCheckBoxes.get(dimName);
	                    ArrayList tf = (ArrayList)dimNameFields.get(dimName);
	                    for(int j=0;j<al.size();j++){
	                        JCheckBox jcb = (JCheckBox)al.get(j);
	                        JTextField jtf = (JTextField)tf.get(j);
                            jcb.setSelected(false);
                            jtf.setText("");
	                    }
	                }
                }

                if(meaNull){
	                Iterator iter = measCheckBoxes.keySet().iterator();
	                while(iter.hasNext()){
	                    String measName = iter.next().toString();
	                    ArrayList al = (ArrayList)measCheckBoxes.get(measName);
	                    ArrayList tf = (ArrayList)measNameFields.get(measName);
	                    for(int j=0;j<al.size();j++){
	                        JCheckBox jcb = (JCheckBox)al.get(j);
	                        JTextField jtf = (JTextField)tf.get(j);
                            jcb.setSelected(false);
                            jtf.setText("");
	                    }
	                }
                }
            }
        });
        jb1.setPreferredSize(new java.awt.Dimension(150, 28));
        jb1.setMaximumSize(new java.awt.Dimension(150, 28));
        
        JPanel jpb = new JPanel();
        jpb.setLayout(new BorderLayout());
        jpb.add(jb, BorderLayout.WEST);
        jpb.add(jb1, BorderLayout.EAST);
        
        // Selects the whole filter text and copies it to the system clipboard through the text
        // component's copy action.
        JButton jb2 = new JButton("复制");
        jb2.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                filterStr.selectAll();
                filterStr.copy();
            }
        });
        jb2.setPreferredSize(new java.awt.Dimension(50, 28));
        jb2.setMaximumSize(new java.awt.Dimension(50, 28));
        // This local panel shadows the jpCenter field. It holds the copy button and, in rename
        // mode, the preview button, not the matrix rows.
        JPanel jpCenter = new JPanel();
        jpCenter.setLayout(new BorderLayout());
        jpCenter.add(jb2, BorderLayout.CENTER);
        
        jpb.add(jpCenter, BorderLayout.CENTER);

        JButton jb3 = new JButton("预览");
        // Fetches a Table for the current matrix path and filter text and shows it in the shared
        // OLAP.pmt window. The first time, the window is created, maximised to the screen and
        // shown. After that the existing window is brought to front and opens the table as a new
        // sheet group. Any failure is shown to the user.
        jb3.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent event) {
                try{
	                Table t = CubeUtils.fetchDataFromMatrix(matrixPath, filterStr.getText(), ctx);
	                
	                if(OLAP.pmt==null){
	                    OLAP.pmt = new PROMPT(t, null, false);
	                    OLAP.pmt.startAutoRecent();
	                    OLAP.pmt.setSize(Toolkit.getDefaultToolkit().getScreenSize());
	                    OLAP.pmt.setExtendedState(Frame.MAXIMIZED_BOTH);
	                    OLAP.pmt.toFront();
	                    OLAP.pmt.show();
	                }else{
	                    OLAP.pmt.toFront();
	                    OLAP.pmt.setExtendedState(Frame.MAXIMIZED_BOTH);
	                    OLAP.pmt.openSheetGroup(t,null);
	                    
	                    OLAP.pmt.show();
	                }
                }catch(Throwable e){
                    GM.showException(e);
                }
            }
        });
        jb3.setPreferredSize(new java.awt.Dimension(230, 28));
        jb3.setMaximumSize(new java.awt.Dimension(230, 28));
        // The preview button exists only when the dialog was constructed with change true.
        if (changeName) {
            jpCenter.add(jb3, BorderLayout.EAST);
        }
        jpSouth.add(jpb);
        
        filterStr.setRows(5);
        filterStr.setLineWrap(true);
        jpSouth.add(new JScrollPane(filterStr));
        this.getContentPane().add(jpSouth, BorderLayout.SOUTH);
    }
    
    private String[] selectedDimNames(){
        Section s = new Section();
        Iterator iter = dimCheckBoxes.keySet().iterator();
        while(iter.hasNext()){
            String dimName = iter.next().toString();
            // A dimension counts as selected when any one of its level checkboxes is checked.
            ArrayList al = (ArrayList)dimCheckBoxes.get(dimName);
            for(int i=0;i<al.size();i++){
                if(((JCheckBox)al.get(i)).isSelected()){
                    s.addSection(dimName);
                    break;
                }
            }
        }
        
        if(s.size()>0){
            return s.toStringArray();
        }else{
            return null;
        }
    }
    
    /**
     * 返回选中的度量名
     */
    private String[] selectedMeaNames(){
        // Works like selectedDimNames: each measure title counts once if any of its type boxes is
        // ticked, and null rather than an empty array is returned when none is.
        Section s = new Section();
        Iterator iter = measCheckBoxes.keySet().iterator();
        while(iter.hasNext()){
            String meaName = iter.next().toString();
            ArrayList al = (ArrayList)measCheckBoxes.get(meaName);
            for(int i=0;i<al.size();i++){
                if(((JCheckBox)al.get(i)).isSelected()){
	                s.addSection(meaName);
	                break;
                }
            }
        }
        
        if(s.size()>0){
            return s.toStringArray();
        }else{
            return null;
        }
    }
    
    /**
     * Collects the relative names of ".mtxg" files, with a case-sensitive suffix match. The first
     * pass adds a folder's own files and the second recurses into its subfolders, so a folder's
     * files precede those of its subfolders. The prefix grows by folder name plus File.separator,
     * for example "sub" + separator + "b.mtxg". That keeps each entry relative to the root, so
     * loadMatrix can append it to MTX_ROOT_PATH.
     */
    public static void listMtxs(File folder, Vector mtxs, String prefix){
        File[] mtxes = folder.listFiles();
        for(int i=0;i<mtxes.length;i++){
            String name = mtxes[i].getName();
            if(name.endsWith(".mtxg")){
	            mtxs.add(prefix + name);
            }
        }
        for(int i=0;i<mtxes.length;i++){
            String name = mtxes[i].getName();
            if(mtxes[i].isDirectory()){
                listMtxs(mtxes[i], mtxs, prefix+name+File.separator);
            }
        }
    }
    
    /**
     * Standalone entry that only tries to read one fixed matrix file and prints any error.
     */
    public static void main(String[] args) {
        try{
            MTXG.readFile("c:\\test111.mtx");
        }catch(Throwable e){
            e.printStackTrace();
        }
    }
    
    /**
     * Rebuilds every row for the selected file. The maps are replaced first, so checkboxes from an
     * earlier file are dropped even when the new selection is the placeholder or fails to load.
     * The revalidate in finally makes jpCenter show its new contents even after an error, and the
     * elapsed milliseconds are written to the debug log.
     */
    private void loadMatrix(){
        try{
        	Date startTime = new Date();
	        jpCenter.removeAll();
	        dimCheckBoxes = new HashMap();
	        measCheckBoxes = new HashMap();
            dimNameFields = new HashMap();
            measNameFields = new HashMap();
            
	        String name = matrixFile.x_getSelectedItem().toString();
	        // The placeholder and blank names skip all building, leaving empty maps;
	        // refreshSelection still runs afterwards.
	        if(!"请选择一个矩阵文件".equals(name) && name.trim().length()>0){
	        
		        matrixPath = BaseConfig.MTX_ROOT_PATH + name;
		        mtx = MTXG.readFile(matrixPath);
		
		        Dimension[] dds = mtx.listAllDimensions();
		        for(int i=0;i<dds.length;i++){
		            JPanel dim = new JPanel();
		            dim.setLayout(new FlowLayout(FlowLayout.LEFT));
		            jpCenter.add(dim);
		            dim.add(new JLabel(dds[i].getName()));
		            
		            // The dimension's hierarchy series, evaluated in ctx, supplies the level
		            // labels used as checkbox texts.
		            Sequence s = dds[i].getHSeries(ctx);
		            String[] levels = s.getLevelInfo();
		            
		            ArrayList al = new ArrayList();
		            ArrayList tf = new ArrayList();
		            for(int j=0;j<levels.length;j++){
		                JCheckBox jcb = new JCheckBox(levels[j],false);
		                jcb.addActionListener(new ActionListener(){
		                    public void actionPerformed(ActionEvent e) {
		                        refreshSelection();                    
		                    }
		                });
		                dim.add(jcb);
		                al.add(jcb);
		                
		                // A text field is created for every checkbox even when it is not added to
		                // the row. This keeps the field lists aligned by index with the checkbox
		                // lists that the generate, parse and enable code walk together.
		                JTextField jtf = new JTextField();
		                jtf.setColumns(4);
		                tf.add(jtf);
		                if (changeName) {
		                    dim.add(jtf);
		                    dim.add(new JLabel("     "));
		                }
		            }
		            // Dimensions are keyed by name and measures by title. A second entry with the
		            // same key replaces the first's lists in the map, though its row stays on
		            // screen.
		            dimCheckBoxes.put(dds[i].getName(), al);
	                dimNameFields.put(dds[i].getName(), tf);
		        }
		        
		        Measure[] ms = mtx.listAllMeasures();
		        for(int i=0;i<ms.length;i++){
		            JPanel meas = new JPanel();
		            meas.setLayout(new FlowLayout(FlowLayout.LEFT));
		            jpCenter.add(meas);
		            meas.add(new JLabel(ms[i].getTitle()));
		            
		            byte[] types = ms[i].getCalcTypes();
		            ArrayList al = new ArrayList();
		            ArrayList tf = new ArrayList();
		            for(int j=0;j<types.length;j++){
		                // Each checkbox shows the display text for its calculation-type byte. The
		                // generate and parse code turns that text back into the type code with
		                // getOriginCode.
		                JCheckBox jcb = new JCheckBox(AnalyzeType.getOriginDisp(types[j]),false);
		                jcb.addActionListener(new ActionListener(){
		                    public void actionPerformed(ActionEvent e) {
		                        refreshSelection();                    
		                    }
		                });
		                meas.add(jcb);
		                al.add(jcb);
		                JTextField jtf = new JTextField();
		                jtf.setColumns(4);
		                tf.add(jtf);
		                if (changeName) {
		                    meas.add(jtf);
		                    meas.add(new JLabel("     "));
		                }
		            }
		            measCheckBoxes.put(ms[i].getTitle(),al);
	                measNameFields.put(ms[i].getTitle(),tf);
		        }
	
	            // Calls getHSeries a second time per dimension to derive its null-series for the
	            // tree model builder.
	            nullSeries = new Sequence[dds.length];
	            for (int i = 0; i < dds.length; i++) {
	                Dimension d = dds[i];
	                Sequence hSeries = d.getHSeries(ctx);
	                Sequence mtxNullSeries = CubeUtils.getMtxNullSeries(hSeries);
	                nullSeries[i] = mtxNullSeries;
	            }
		        treeModel = CubeUtils.generateMatrixDimTreeModel(mtx, ctx, nullSeries);
	            // The slice row and its button are rebuilt with each matrix, and any slice from
	            // the previous file is discarded.
	            slices = null;
	            JPanel slice = new JPanel();
	            slice.setLayout(new FlowLayout(FlowLayout.LEFT));
	            jpCenter.add(slice);
	            JButton jb = new JButton("设置维层");
	            jb.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent e) {
	                    // Opens the slice dialog on the current tree model, pre-filled with the
	                    // current slices.
	                    DialogFilterSlice dfs = new DialogFilterSlice(treeModel, slices);
	                    dfs.show();
	                    // The slices are taken only when the dialog returns OK_OPTION. Any other
	                    // result keeps the previous value.
	                    if (dfs.getOption() == JOptionPane.OK_OPTION) {
	                        slices = dfs.getSlices();
	                    }
	                }
	            });
	            jb.setPreferredSize(new java.awt.Dimension(100, 25));
	            jb.setMaximumSize(new java.awt.Dimension(100, 25));
	            slice.add(jb);
	        }
	        
	        this.refreshSelection();
            Logger.debug("选择MTX文件【"+name+"】的时间为："+(new Date().getTime()-startTime.getTime()));
        }catch(Throwable e){
            GM.showException(e);
        }finally{
            jpCenter.revalidate();
        }
    }
    
    /**
     * 更新维是否可用
     */
    private void updateDimEnabled(Dimension[] dims){
        // Each dimension's level checkboxes and rename fields are enabled only when its name is
        // among the dims passed in, so an empty array disables them all. Disabling a box does not
        // untick it, and such boxes still feed the generated string.
        dimSect = new Section();
        for(int i=0;i<dims.length;i++){
            dimSect.addSection(dims[i].getName());
        }
        
        Iterator iter = dimCheckBoxes.keySet().iterator();
        while(iter.hasNext()){
            String dimName = iter.next().toString();
            ArrayList al = (ArrayList)dimCheckBoxes.get(dimName);
            ArrayList tf = (ArrayList)dimNameFields.get(dimName);
            for(int i=0;i<al.size();i++){
                ((JCheckBox)al.get(i)).setEnabled(dimSect.containsSection(dimName));
                ((JTextField)tf.get(i)).setEnabled(dimSect.containsSection(dimName));
            }
        }
    }
    
    /**
     * 更新度量是否可用
     */
    private void updateMeaEnabled(Measure[] meas){
        // Same rule as updateDimEnabled, but keyed by measure title, so all type boxes of one
        // measure are enabled or disabled together.
        meaSect = new Section();
        for(int i=0;i<meas.length;i++){
            meaSect.addSection(meas[i].getTitle());
        }
        
        Iterator iter = measCheckBoxes.keySet().iterator();
        while(iter.hasNext()){
            String meaName = iter.next().toString();
            ArrayList al = (ArrayList)measCheckBoxes.get(meaName);
            ArrayList tf = (ArrayList)measNameFields.get(meaName);
            for(int i=0;i<al.size();i++){
                ((JCheckBox)al.get(i)).setEnabled(meaSect.containsSection(meaName));
                ((JTextField)tf.get(i)).setEnabled(meaSect.containsSection(meaName));
            }
        }
    }
    
    /**
     * Sets the node and all its descendants to state, then walks up through MeasureTreeNode
     * ancestors. Each parent takes the largest state value among its children. If that value is
     * SELECTED while not every child is SELECTED, the parent becomes DONT_CARE instead. For
     * example, if a parent has one SELECTED child and one NOT_SELECTED child, and SELECTED is the
     * larger value, the parent becomes DONT_CARE.
     */
    public static void setSelect(MeasureTreeNode node, byte state, DefaultTreeModel model) {
        node.setSelectedState(state);
        setChildrenState(node, state);
        MeasureTreeNode tempNode = node;
        MeasureTreeNode pNode;
        while(tempNode.getParent() instanceof MeasureTreeNode) {
            byte tempState = MeasureTreeNode.NOT_SELECTED;
            pNode = (MeasureTreeNode)tempNode.getParent();
            boolean selected = true;
            for(int i = 0; i < pNode.getChildCount(); i++) {
                MeasureTreeNode subNode = (MeasureTreeNode)pNode.getChildAt(i);
                if (subNode.getSelectedState() != MeasureTreeNode.SELECTED) {
                    selected = false;
                }
                if (subNode.getSelectedState() > tempState) {
                    tempState = subNode.getSelectedState();
                }
            }
            // some but not all children selected: mark the parent as partially selected
            if ((tempState == MeasureTreeNode.SELECTED) && (!selected)) {
                tempState = MeasureTreeNode.DONT_CARE;
            }
            pNode.setSelectedState(tempState);
            tempNode = pNode;
        }
        // Notifies the model for the node's subtree so the tree redraws the new states.
        model.nodeStructureChanged(node);
    }

    /**
     * Recursively ticks or unticks every JCheckBox found in nested JPanels. Components that are
     * neither panels nor checkboxes, a scroll pane for instance, are not searched.
     */
    public static void setSelect(Component c, boolean select){
        if(c instanceof JPanel){
            JPanel jp = (JPanel)c;
            Component[] comp = jp.getComponents();
            for(int x=0;x<comp .length;x++){
                if(comp[x] instanceof JCheckBox){
                    ((JCheckBox)comp[x]).setSelected(select);
                }else{
                    setSelect(comp[x], select);
                }
            }
        }
    }

    public void setSheetCube(SheetCube sheetCube) {
        this.sheetCube = sheetCube;
    }

    /**
     * Depth-first recursion, so every descendant at any depth receives the same state.
     */
    private static void setChildrenState(MeasureTreeNode pNode, byte state) {
        for(int i = 0; i < pNode.getChildCount(); i++) {
            MeasureTreeNode subNode = (MeasureTreeNode)pNode.getChildAt(i);
            subNode.setSelectedState(state);
            setChildrenState(subNode, state);
        }
    }

}

/**
 * Routes OK button clicks to the dialog's jBOK_actionPerformed handler.
 */
class DialogMatrixFilter_jBOK_actionAdapter implements java.awt.event.ActionListener {
    DialogMatrixFilter adaptee;

    DialogMatrixFilter_jBOK_actionAdapter(DialogMatrixFilter adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jBOK_actionPerformed(e);
    }
}

/**
 * Routes Cancel clicks to the dialog, which closes through closeWindow.
 */
class DialogMatrixFilter_jBCancel_actionAdapter implements java.awt.event.ActionListener {
    DialogMatrixFilter adaptee;

    DialogMatrixFilter_jBCancel_actionAdapter(DialogMatrixFilter adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jBCancel_actionPerformed(e);
    }
}

/**
 * Needed because the dialog uses DO_NOTHING_ON_CLOSE. The close box reaches closeWindow only
 * through this adapter.
 */
class DialogMatrixFilter_this_windowAdapter extends WindowAdapter {
    private DialogMatrixFilter adaptee;
    DialogMatrixFilter_this_windowAdapter(DialogMatrixFilter adaptee) {
        this.adaptee = adaptee;
    }

    public void windowClosing(WindowEvent e) {
        adaptee.this_windowClosing(e);
    }
}

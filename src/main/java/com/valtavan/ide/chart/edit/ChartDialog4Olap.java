/*
 * Modal dialog where the user picks the category dimension, series dimension, statistic measure
 * and chart type for a cross-statistics chart stored in a BaseConfig under a given key. The
 * constructor builds the widgets and calls init, which lays out the data-source tab and the
 * OK/Cancel buttons and then calls initProps. initProps loads the existing chart, or a new one,
 * from the config's chart map and restores its selections into the two dimension trees and the
 * combos. The initialized flag is set only after that restoration, so the tree listeners that
 * forbid using one dimension for both category and series stay inactive while saved selections are
 * applied. On OK, writeDsInfo builds a new chart from the controls and it is put into the config
 * map; Cancel and closing the window only dispose, and window size and position persist in static
 * fields across instances.
 */
package com.valtavan.ide.chart.edit;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.ide.chart.report4.Report4GraphConfig;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.ColorComboBox;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.olap.chart.OlapChartConfigs;
import com.valtavan.olap.model.AnalyzeField;
import com.valtavan.olap.model.AnalyzeType;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeGraphDimension;
import com.valtavan.olap.model.CubeTreeNode;
import com.valtavan.olap.model.CubeUtils;
import com.valtavan.olap.model.OlapChart4Report4;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * 交叉统计图选择界面
 */
public class ChartDialog4Olap extends JDialog {
  /**
   * Most recently constructed dialog; assigned in the constructor and never cleared in this class.
   */
  static ChartDialog4Olap CURR;

  /**
   * Geometry shared by all instances: a zero width means no dialog has been disposed yet, so the
   * constructor applies defaults; dispose stores the last size and position here.
   */
  private static int height;
  private static int left;
  private static int top;
  private static int width;
  private ColorComboBox colorBox1;
  private JSpinner spinner1;
  private ColorComboBox colorBox2;
  private ColorComboBox colorBox3;
  private ColorComboBox colorBox4;
  /**
   * Supplies the dimensions and measures, and owns the chart map the result is written into on OK.
   */
  private BaseConfig config;
  private JTextField textField1;
  private Border border;
  private JTree cateTree;
  private JComboBoxEx comboBox1;
  private JSpinner spinner2;
  private OlapChart4Report4 chart; //相关属性：type;cate;cedu,series
  /**
   * Key of this chart in config.getCharts(), used both to load it and to store it.
   */
  private String chartKey;
  private JComboBoxEx chartTypeCombo;
  private JCheckBox checkBox1;
  private JComboBoxEx comboBox2;
  private JCheckBox checkBox2;
  private JComboBoxEx comboBox3;
  private JCheckBox checkBox3;
  private JCheckBox checkBox4;
  private JButton button1;
  private JButton button2;
  private JSpinner spinner3;
  /**
   * False until initProps finishes restoring selections; the tree listeners return at once while
   * it is false.
   */
  private boolean initialized;
  private FlowLayout leftFlow = new FlowLayout();
  private FlowLayout rightFlow = new FlowLayout();
  private JTextField textField2;
  private JPanel buttonPanel;
  private JComboBoxEx comboBox4;
  private JComboBoxEx comboBox5;
  private JCheckBox checkBox5;
  private JSpinner spinner4;
  private JComboBoxEx comboBox6;
  private JCheckBox checkBox6;
  private JCheckBox checkBox7;
  private JCheckBox checkBox8;
  private JComboBoxEx comboBox7;
  private JCheckBox checkBox9;
  private JCheckBox checkBox10;
  /**
   * Stays JOptionPane.CANCEL_OPTION unless OK is pressed; the caller reads it through getOption
   * once the modal dialog has closed.
   */
  private int option;
  private JPanel mainPanel = new JPanel();
  private JSpinner spinner5;
  private JSpinner spinner6;
  private JPanel dataPanel;
  private JComboBoxEx comboBox8;
  private JTree seriesTree;
  private ColorComboBox colorBox5;
  private JSpinner spinner7;
  private JComboBoxEx ceduCombo;
  private JTextField textField3;
  private JCheckBox checkBox11;
  private JComboBoxEx comboBox9;
  private JCheckBox checkBox12;
  private JComboBoxEx comboBox10;
  private JCheckBox checkBox13;
  private JCheckBox checkBox14;
  private JCheckBox checkBox15;

  public ChartDialog4Olap(JFrame frame, BaseConfig config,String cnInConfig) {
    // Modal, so showing the dialog blocks the caller until it is disposed.
    super(frame, true);
    buttonPanel = new JPanel();
    dataPanel = new JPanel();
    border = BorderFactory.createLineBorder(Color.gray, 1);
    checkBox15 = new JCheckBox("");
    comboBox5 = new JComboBoxEx();
    textField3 = new JTextField();
    comboBox9 = new JComboBoxEx();
    comboBox10 = GM.getFontSizes();
    checkBox11 = new JCheckBox();
    checkBox12 = new JCheckBox();
    checkBox13 = new JCheckBox();
    checkBox14 = new JCheckBox();
    colorBox1 = new ColorComboBox(false);
    spinner1 = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 100.0, 1.0));
    colorBox4 = new ColorComboBox();
    colorBox2 = new ColorComboBox();
    colorBox3 = new ColorComboBox();
    spinner2 = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 1000.0, 1.0));
    spinner6 = new JSpinner(new SpinnerNumberModel(1.0, -1000.0, 1000.0, 1.0));
    spinner5 = new JSpinner(new SpinnerNumberModel(1.0, -1000.0, 1000.0, 1.0));
    colorBox5 = new ColorComboBox(false);
    textField1 = new JTextField();
    comboBox2 = new JComboBoxEx();
    comboBox3 = GM.getFontSizes();
    checkBox1 = new JCheckBox();
    checkBox2 = new JCheckBox();
    checkBox3 = new JCheckBox();
    checkBox4 = new JCheckBox();
    comboBox6 = new JComboBoxEx();
    comboBox7 = GM.getFontSizes();
    checkBox5 = new JCheckBox();
    checkBox7 = new JCheckBox();
    checkBox9 = new JCheckBox();
    checkBox10 = new JCheckBox();
    spinner4 = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 100.0, 1.0));
    checkBox8 = new JCheckBox();
    checkBox6 = new JCheckBox();
    option = JOptionPane.CANCEL_OPTION;
    CURR = this;
    this.config = config;
    this.chartKey=cnInConfig; //在config中的名字。

    this.setTitle("交叉统计图");
    // Defaults of 680 by 610, positioned through Util4Chart, are used only for the first dialog;
    // later dialogs reuse what dispose saved.
    if(width == 0){
    	width = 680;
    	height = 610;
    	left = Util4Chart.getLeftPos(width);
    	top = Util4Chart.getTopPos(height);
    }
    this.setSize(width,height);
    this.setLocation(left,top);
    leftFlow.setAlignment(FlowLayout.LEFT);
    rightFlow.setAlignment(FlowLayout.RIGHT);
    mainPanel.setLayout(new BorderLayout());
    this.getContentPane().add(mainPanel);
    // init reads config and chartKey, so both must be assigned before this call.
    init();
  }
  
  private void restoreDsInfo(boolean dispDSInfo){
  	// init disabled this panel; it is re-enabled even when nothing is restored.
  	setEnable(this.dataPanel, true);
  	if(!dispDSInfo)return;
  	
  	this.ceduCombo.x_setSelectedCodeItem(this.chart.getCedu()); //统计测度
  	
  	if(this.chart.getCate() != null){
  		CubeGraphDimension cgd = this.chart.getCate();
  		DefaultMutableTreeNode root = (DefaultMutableTreeNode)this.cateTree.getModel().getRoot();
  		// Without a range name the saved value names a whole dimension, matched only against the
  		// root's direct children by column name; the first match is selected.
  		if(cgd.getRangeName() == null){
  			//没有范围
  			for(int i=0;i<root.getChildCount();i++){
  				CubeTreeNode dim = (CubeTreeNode)root.getChildAt(i);
  				if(dim.getColName().equals(cgd.getDimName())){
  					this.cateTree.getSelectionModel().setSelectionPath(new TreePath(dim.getPath()));
  					break;
  				}
  			}
  		}else{
  			//有范围，是层次范围
  			for(Enumeration en=root.depthFirstEnumeration();en.hasMoreElements();){
  				Object o = en.nextElement();
  				if(o instanceof CubeTreeNode){
  					CubeTreeNode node = (CubeTreeNode)o;
  					if(node.getCubeTreeRecord() == null){
  						continue;
  					}else{
  						if(node.getCubeTreeRecord().getSeq() == cgd.getRangeValue()
  								&& node.getHierarchyName().equals(cgd.getRangeName())){
  							this.cateTree.getSelectionModel().setSelectionPath(new TreePath(node.getPath()));
  							break;
  						}
  					}
  				}
  			}
  		}
  	}
  	
  	// Same restoration as above, applied to the series tree.
  	if(this.chart.getSeries() != null){
  		CubeGraphDimension cgd = this.chart.getSeries();
  		DefaultMutableTreeNode root = (DefaultMutableTreeNode)this.seriesTree.getModel().getRoot();
  		if(cgd.getRangeName() == null){
  			//没有范围
  			for(int i=0;i<root.getChildCount();i++){
  				CubeTreeNode dim = (CubeTreeNode)root.getChildAt(i);
  				if(dim.getColName().equals(cgd.getDimName())){
  					this.seriesTree.getSelectionModel().setSelectionPath(new TreePath(dim.getPath()));
  					break;
  				}
  			}
  		}else{
  			//有范围，是层次范围
  			for(Enumeration en=root.depthFirstEnumeration();en.hasMoreElements();){
  				Object o = en.nextElement();
  				if(o instanceof CubeTreeNode){
  					CubeTreeNode node = (CubeTreeNode)o;
  					if(node.getCubeTreeRecord() == null){
  						continue;
  					}else{
  						if(node.getCubeTreeRecord().getSeq() == cgd.getRangeValue()
  								&& node.getHierarchyName().equals(cgd.getRangeName())){
  							this.seriesTree.getSelectionModel().setSelectionPath(new TreePath(node.getPath()));
  							break;
  						}
  					}
  				}
  			}
  		}
  	}
  }

  public void dispose(){
	  // Remembers the final size and position in the statics so the next dialog opens the same
	  // way; fractional values are truncated by intValue.
	  width = new Double(this.getSize().getWidth()).intValue();
	  height = new Double(this.getSize().getHeight()).intValue();
	  top = new Double(this.getLocation().getY()).intValue();
	  left = new Double(this.getLocation().getX()).intValue();
	  
	  super.dispose();
	}
  
  /**
   * Produces one entry per analyze type of each analyze field, in field order, as the type name
   * followed by the field in parentheses, e.g. type sum on field amount gives "sum(amount)". A
   * null config gives an empty vector. writeDsInfo stores the selected string as the chart's cedu
   * and restoreDsInfo matches it back against these entries, so the format must stay stable.
   */
  public static Vector getCeduFields(BaseConfig config){
		Vector v = new Vector();
		if (config == null) {
			return v;
		}
		
		AnalyzeField[] fields = config.getAnalyzeFields();
		for(int i=0;i<fields.length;i++){
			AnalyzeType[] types = fields[i].getTypes();
			for (int j = 0; j < types.length; j++) {
				v.add(new StringBuffer().append(types[j].getName()).append("(").append(fields[i].getField()).append(")").toString());
			}
		}
		return v;
	}

  //getter
  public OlapChart4Report4 getChart() {
		return chart;
	}

  //生成维度选择树
  public static JTree getDimTree(BaseConfig config,boolean isCalc){
    // The flag is passed through as the category/series switch of the model builder.
    DefaultTreeModel cateTreeModel = getDimTreeModel4Olap(config, isCalc);
    JTree tree = new JTree(cateTreeModel);
    tree.setCellRenderer(new GraphTreeRender());
    return tree;
  }
  
  /**
   * Takes the sliced cube tree, labels the root for category or series use, drops the original
   * leaf nodes and clears the top flag on every other CubeTreeNode.
   */
  public static DefaultTreeModel getDimTreeModel4Olap(BaseConfig config,boolean isCate){
      DefaultTreeModel cateTreeModel = CubeUtils.generateSlicedTreeModel(config);
      DefaultMutableTreeNode root = (DefaultMutableTreeNode)cateTreeModel.getRoot();
      root.setUserObject(isCate?"选择分类":"选择系列");
      //非叶子节点的top属性设置成false，叶子节点移除
      ArrayList al = new ArrayList();
      for(Enumeration en=root.depthFirstEnumeration();en.hasMoreElements();){
        Object o = en.nextElement();
        if(o instanceof CubeTreeNode){
          CubeTreeNode node = (CubeTreeNode)o;
          if(node.isLeaf()){
            al.add(node);
          }else{
            node.setTop(false);
          }
        }
      }
      for(int i=0;i<al.size();i++){
        CubeTreeNode node = (CubeTreeNode)al.get(i);
        node.removeFromParent();
      }
      // Only the series tree gets the extra "无系列" node, appended as the root's last child.
      if(!isCate){
        CubeTreeNode node = new CubeTreeNode("无系列",null);
        cateTreeModel.insertNodeInto(node,root,root.getChildCount());
      }
      return cateTreeModel;
  }

  public int getOption() {
    return option;
  }

  //设定数据源
  private JPanel createDataSourcePanel(){
    JPanel p = new JPanel();
    p.setPreferredSize(new Dimension(578, 415));
    p.setLayout(leftFlow);

    JScrollPane jsp;
    JPanel tmpP; //临时Panel
    JPanel jp1;
    tmpP = new JPanel();
    tmpP.setLayout(leftFlow);
    tmpP.setPreferredSize(new Dimension(565, 180));

    cateTree = getDimTree(this.config,true);
    cateTree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        if(!initialized){
          return;
        }
        Object cateNode = cateTree.getLastSelectedPathComponent();
        Object seriesNode = seriesTree.getLastSelectedPathComponent();
        //分类与系列不能选同一维度
        if((cateNode != null && !(cateNode instanceof CubeTreeNode)) ||
      		  (cateNode != null && seriesNode != null && ((CubeTreeNode)cateNode).getColName().equals(((CubeTreeNode)seriesNode).getColName()))){
          cateTree.getSelectionModel().setSelectionPath(e.getOldLeadSelectionPath());
          return;
        }
      }
    });
    jsp = new JScrollPane(cateTree);
    jsp.setPreferredSize(new Dimension(200, 175));
    tmpP.add(jsp);
    
    seriesTree = getDimTree(this.config,false);
    seriesTree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        if(!initialized){
          return;
        }
        Object cateNode = cateTree.getLastSelectedPathComponent();
        Object seriesNode = seriesTree.getLastSelectedPathComponent();
        // Same rule as the category listener, checked from the series side.
        if((seriesNode != null && !(seriesNode instanceof CubeTreeNode)) ||
      		  (cateNode != null && seriesNode != null && ((CubeTreeNode)cateNode).getColName().equals(((CubeTreeNode)seriesNode).getColName()))){
          seriesTree.getSelectionModel().setSelectionPath(e.getOldLeadSelectionPath());
          return;
        }
      }
    });
    jsp = new JScrollPane(seriesTree);
    jsp.setPreferredSize(new Dimension(200, 175));
    tmpP.add(jsp);
    p.add(tmpP);
    
    tmpP = new JPanel();
    tmpP.setLayout(leftFlow);
    tmpP.setPreferredSize(new Dimension(500, 35));
    jp1 = new JPanel();
    jp1.add(new JLabel("统计测度　"));
    ceduCombo = new JComboBoxEx();
    Vector v = getCeduFields(this.config);
    // The measure strings serve as both codes and display values.
    ceduCombo.x_setData(v,v);
    ceduCombo.setPreferredSize(new Dimension(200, 25));
    jp1.add(ceduCombo);
    tmpP.add(jp1);
    p.add(tmpP);
    
    tmpP = new JPanel();
    tmpP.setLayout(leftFlow);
    tmpP.setPreferredSize(new Dimension(500, 35));
    jp1 = new JPanel();
    jp1.add(new JLabel("统计图类型"));
    this.chartTypeCombo.setPreferredSize(new Dimension(200, 25));
    jp1.add(this.chartTypeCombo);
    tmpP.add(jp1);
    p.add(tmpP);
    return p;

  }



  /**
   * Builds the buttons and the single data-source tab, then loads the chart; chartTypeCombo is
   * created first because createDataSourcePanel adds it to its panel.
   */
  public void init() {
    chartTypeCombo = new JComboBoxEx();
    buttonPanel.setLayout(new VerticalFlowLayout());
    JPanel p = new JPanel();
    p.setLayout(leftFlow);
    JButton add = new JButton("确定(O)");
    add.setMnemonic('O');
    add.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // saveDsInfo replaces chart with a new object built from the controls before it is stored
        // under chartKey, so the config's map only changes when OK is pressed.
        saveDsInfo();
        option = JOptionPane.OK_OPTION;
        config.getCharts().put(chartKey, chart);
        dispose();
      }
    });
    JButton delete = new JButton("取消(C)");
    delete.setMnemonic('C');
    delete.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    JLabel jl = new JLabel(" ");
    jl.setPreferredSize(new Dimension(5,27));
    buttonPanel.add(jl);
    buttonPanel.add(add);
    buttonPanel.add(delete);

    JTabbedPane jtp = new JTabbedPane();
    jtp.add(this.createDataSourcePanel(),"数据源设置");

    dataPanel.setLayout(leftFlow);
    dataPanel.setPreferredSize(new Dimension(605, 590));
    dataPanel.add(jtp);
    // Stays disabled until restoreDsInfo, called from initProps, re-enables it.
    setEnable(dataPanel, false);

    mainPanel.add(buttonPanel,BorderLayout.EAST);
    JPanel tmp = new JPanel();
    
    tmp.add(dataPanel);
    mainPanel.add(tmp,BorderLayout.CENTER);
    initProps();
  }



  public void initProps(){
    //恢复dataPanel
	if(this.config.getCharts() == null){
		this.config.setCharts(new HashMap());
	}
    Object o = this.config.getCharts().get(this.chartKey);
    // A missing entry, or one that is not an OlapChart4Report4, starts from an empty chart.
    if(o == null || !(o instanceof OlapChart4Report4)){
      this.chart = new OlapChart4Report4();
    }else{
      this.chart = (OlapChart4Report4)o; //浅度拷贝
    }
    //type属性
    Vector names = new Vector();
    String[] types = null;
    // The static flag chooses which chart type list fills the combo; names serve as both codes and
    // labels, and the stored type is reselected when present.
    if(BaseConfig.CHART_REPORT4){
      types = Report4GraphConfig.getTypes();
    }else{
      types = OlapChartConfigs.getChartNames();
    }
    for(int i=0;i<types.length;i++){
      names.add(types[i]);
    }
    this.chartTypeCombo.x_setData(names,names);
    if(this.chart != null && this.chart.getType() != null){
      this.chartTypeCombo.x_setSelectedCodeItem(this.chart.getType());
    }
    this.chartTypeCombo.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){

      }
    });

    // Runs before initialized is set, so selecting the saved nodes does not trigger the
    // same-dimension check in the tree listeners.
    restoreDsInfo(true);

    this.initialized = true;
  }

  protected void processWindowEvent(WindowEvent e){
    // Closing the window only disposes, leaving option at CANCEL_OPTION just like Cancel.
    if(e.getID() == WindowEvent.WINDOW_CLOSING){
      this.dispose();
    }else{
      super.processWindowEvent(e);
    }
  }


  private void saveDsInfo() {
    writeDsInfo(true);
  }


  /**
   * Builds a fresh chart from the current controls, so any properties of the loaded chart other
   * than measure, category, series and type are not carried over.
   */
  private void writeDsInfo(boolean saveDSInfo){
  	if(!saveDSInfo){
  		return;
  	}
  	this.chart = new OlapChart4Report4();

  	if(this.ceduCombo.getSelectedItem() != null){   		
  		this.chart.setCedu(this.ceduCombo.x_getSelectedItem().toString());  		
  	}

  	// Category and series are always set, as an empty CubeGraphDimension when no tree node is
  	// selected; range name and value are filled only for nodes that carry a record, which is how
  	// restoreDsInfo tells whole dimensions from ranges.
  	CubeGraphDimension cgd = new CubeGraphDimension();
  	Object o = this.cateTree.getLastSelectedPathComponent();
  	if(o != null && o instanceof CubeTreeNode){
  		CubeTreeNode node = (CubeTreeNode)o;
  		cgd.setDimName(node.getColName());
  		if(node.getCubeTreeRecord() != null){
  			cgd.setRangeName(node.getHierarchyName());
  			cgd.setRangeValue(node.getCubeTreeRecord().getSeq());
  		}
  	}
  	this.chart.setCate(cgd);
  	
  	cgd = new CubeGraphDimension();
  	o = this.seriesTree.getLastSelectedPathComponent();
  	if(o != null && o instanceof CubeTreeNode){
  		CubeTreeNode node = (CubeTreeNode)o;
  		cgd.setDimName(node.getColName());
  		if(node.getCubeTreeRecord() != null){
  			cgd.setRangeName(node.getHierarchyName());
  			cgd.setRangeValue(node.getCubeTreeRecord().getSeq());
  		}
  	}
  	this.chart.setSeries(cgd);
  	this.chart.setType(this.chartTypeCombo.x_getSelectedItem().toString());
  }


  /**
   * Recursively enables or disables the children of JPanel, JTabbedPane, JScrollPane and JViewport
   * containers; the component passed in is not changed itself, and children of other container
   * types are set but not descended into. For example, dataPanel reaches the trees through the
   * tab, panels, scroll pane and viewport.
   */
  public static void setEnable(Component c,boolean enabled){
    if (c instanceof JPanel) {
      JPanel jp = (JPanel) c;
      Component[] comp = jp.getComponents();
      for (int x = 0; x < comp.length; x++) {
        comp[x].setEnabled(enabled);
        setEnable(comp[x], enabled);
      }
    } else if (c instanceof JTabbedPane) {
      JTabbedPane jtp = (JTabbedPane) c;
      Component[] comp = jtp.getComponents();
      for (int x = 0; x < comp.length; x++) {
        comp[x].setEnabled(enabled);
        setEnable(comp[x], enabled);
      }
    }
    else if(c instanceof JScrollPane){
      JScrollPane jsp = (JScrollPane) c;
      Component[] comp = jsp.getComponents();
      for(int x = 0; x < comp.length; x++){
        comp[x].setEnabled(enabled);
        setEnable(comp[x], enabled);
      }
    }
    else if(c instanceof JViewport) {
      JViewport jvp = (JViewport) c;
      Component[] comp = jvp.getComponents();
      for (int x = 0; x < comp.length; x++) {
        comp[x].setEnabled(enabled);
        setEnable(comp[x], enabled);
      }
    }
  }

}

/*
 * Edits, in a modal Swing dialog, the list of function definitions held by the shared FuncManager.
 * initTree copies each FuncInfo into a child of a root FuncTreeNode. Selecting the root shows a
 * plain name list; selecting a child loads its FuncInfo into the name, description, type combos
 * and the options and parameters tables. Leaving a node runs buildFuncInfo to read the form back
 * into a fresh FuncInfo stored on that node, and the move is refused if that fails. save clears
 * the manager and re-adds every node's FuncInfo in tree order, while the save button's enabled
 * state serves as the unsaved-changes flag that tryClose checks.
 */
package com.valtavan.ide.common.function;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.AppFrame;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.LookAndFeelManager;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JComboBoxExRenderer;
import com.valtavan.ide.common.swing.JListEx;
import com.valtavan.ide.common.swing.JTableEx;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DialogFuncEditor extends JDialog
{
  JPanel mainPanel = new JPanel();
  JPanel buttonPanel = new JPanel();
  VerticalFlowLayout verticalLayout = new VerticalFlowLayout();
  JButton saveButton = new JButton();
  JButton closeButton = new JButton();
  BorderLayout mainLayout = new BorderLayout();
  JPanel pathPanel = new JPanel();
  JSplitPane splitPane = new JSplitPane();
  JLabel pathLabel = new JLabel();
  JTextField pathField = new JTextField();
  JPanel treePanel = new JPanel();
  BorderLayout treePanelLayout = new BorderLayout();
  JPanel treeButtonPanel = new JPanel();
  JScrollPane treeScroll = new JScrollPane();
  JButton addFuncButton = new JButton();
  JButton deleteFuncButton = new JButton();
  JButton moveFuncUpButton = new JButton();
  JButton moveFuncDownButton = new JButton();

  GridBagLayout pathLayout = new GridBagLayout();
  JLabel nameLabel = new JLabel();
  JTextField nameField = new JTextField();
  JLabel descLabel = new JLabel();
  JTextField descField = new JTextField();
  JLabel majorTypeLabel = new JLabel();
  JComboBoxEx majorTypeCombo = new JComboBoxEx();
  JLabel returnTypeLabel = new JLabel();
  JComboBoxEx returnTypeCombo = new JComboBoxEx();
  JPanel listsPanel = new JPanel();
  GridBagLayout infoLayout = new GridBagLayout();
  GridLayout listsLayout = new GridLayout();
  JPanel optionsPanel = new JPanel();
  JPanel paramsPanel = new JPanel();
  BorderLayout optionsLayout = new BorderLayout();
  BorderLayout paramsLayout = new BorderLayout();
  JPanel optionsToolPanel = new JPanel();
  JScrollPane optionsScroll = new JScrollPane();
  JPanel paramsToolPanel = new JPanel();
  JScrollPane paramsScroll = new JScrollPane();
  JLabel optionsLabel = new JLabel();
  JButton addOptionButton = new JButton();
  JButton deleteOptionButton = new JButton();
  JButton moveOptionUpButton = new JButton();
  JButton moveOptionDownButton = new JButton();
  GridBagLayout optionsToolLayout = new GridBagLayout();
  JLabel paramsLabel = new JLabel();
  JButton addParamButton = new JButton();
  JButton deleteParamButton = new JButton();
  JButton moveParamUpButton = new JButton();
  JButton moveParamDownButton = new JButton();
  GridBagLayout paramsToolLayout = new GridBagLayout();

  JTree funcTree = new JTree();
  DefaultTreeModel treeModel;
  JScrollPane listScroll = new JScrollPane();
  JListEx funcList = new JListEx();
  JPanel funcInfoPanel = new JPanel();

  /**
   * Column positions in optionsTable; byteCode4 (3) is the default-selection checkbox column
   * configured in initTables.
   */
  final byte byteCode1 = 0;
  final byte byteCode2 = 1;
  final byte byteCode3 = 2;
  final byte byteCode4 = 3;
  /**
   * Options columns 0 to 3 are index, description, option character and default flag; loadFuncInfo
   * and buildFuncInfo address them by these positions.
   */
  JTableEx optionsTable = new JTableEx("序号,描述,符号,缺省")
  {
  };

  /**
   * Column positions in paramsTable used by initTables: 3 repeatable, 4 identifier flag, 5
   * option-list button, 6 filter type.
   */
  final byte byteCode5 = 3;
  final byte byteCode6 = 4;
  final byte byteCode7 = 5;
  final byte byteCode8 = 6;
  final byte byteCode9 = 7;
  final String optionsColumnName = "options";
  /**
   * Params columns 0 to 7 are index, description, leading sign, repeatable, identifier flag,
   * option button, filter type and a hidden column holding the identifier's ArrayList of allowed
   * values.
   */
  JTableEx paramsTable = new JTableEx("序号,说明,前导符,可重复,标识符,选项,选择指向,"+optionsColumnName)
  {
  };

  final int intConst5 = 5;
  /**
   * Initial split-pane divider position in pixels.
   */
  final int intConst200 = 200;

  final byte byteCode10 = 0;
  final byte byteCode11 = 1;

  /**
   * Shared manager; save overwrites its whole function list with the tree's contents.
   */
  FuncManager funcManager = FuncManager.getManager();

  /**
   * rootNode's children are the functions in their saved order; selectedNode is the node whose
   * data the form currently shows, starting as the root.
   */
  FuncTreeNode rootNode, selectedNode, spareNode;

  /**
   * True while the form is filled by code, so listeners that would mark the dialog dirty stay
   * quiet.
   */
  boolean settingValues = false;

  FlowLayout buttonLayout = new FlowLayout();
  public DialogFuncEditor()
  {
    // Uses the application frame as owner.
    this(GV.appFrame);
  }

  public DialogFuncEditor(JFrame parent)
  {
    // Modal, so a caller's show() blocks until tryClose disposes the dialog.
    super(parent,"函数编辑",true);
    try
    {
      // initLayout must come first because initTables, through initTree and refreshView, places
      // panels into the split pane built here; failures are shown rather than thrown.
      initLayout();
      initTables();
      GM.setWindowToolSize(this);
      GM.setDialogDefaultButton(this, saveButton, closeButton);
    }
    catch (Exception ex)
    {
      GM.showException(ex);
    }
  }

  /**
   * Prefix for generated names such as func0, func1.
   */
  final String funcNamePrefix = "func";

  private void initLayout() throws Exception
  {
    buttonPanel.setLayout(verticalLayout);
    saveButton.setMnemonic('S');
    saveButton.setText("保存(S)");
    saveButton.addActionListener(new DialogFuncEditor_saveButton_actionAdapter(this));
    closeButton.setMnemonic('C');
    closeButton.setText("关闭(C)");
    closeButton.addActionListener(new DialogFuncEditor_closeButton_actionAdapter(this));
    mainPanel.setLayout(mainLayout);
    pathPanel.setLayout(pathLayout);
    pathLabel.setText("函数配置文件路径");
    treePanel.setLayout(treePanelLayout);
    treeButtonPanel.setLayout(buttonLayout);
    addFuncButton.setToolTipText("增加函数");
    deleteFuncButton.setToolTipText("删除函数");
    moveFuncUpButton.setToolTipText("向上");
    moveFuncDownButton.setToolTipText("向下");

    addFuncButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_add.gif"));
    addFuncButton.addActionListener(new DialogFuncEditor_addFuncButton_actionAdapter(this));

    deleteFuncButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_delete.gif"));
    deleteFuncButton.addActionListener(new DialogFuncEditor_deleteFuncButton_actionAdapter(this));

    moveFuncUpButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftup.gif"));
    moveFuncUpButton.addActionListener(new DialogFuncEditor_moveFuncUpButton_actionAdapter(this));

    moveFuncDownButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftdown.gif"));
    moveFuncDownButton.addActionListener(new DialogFuncEditor_moveFuncDownButton_actionAdapter(this));

    funcInfoPanel.setLayout(infoLayout);
    nameLabel.setText("名称");
    descLabel.setText("描述");
    majorTypeLabel.setText("主对象类型");
    returnTypeLabel.setText("返回值类型");
    listsPanel.setLayout(listsLayout);
    listsLayout.setColumns(1);
    listsLayout.setRows(2);
    optionsPanel.setLayout(optionsLayout);
    paramsPanel.setLayout(paramsLayout);
    optionsLabel.setText("选项");
    addOptionButton.setToolTipText("增加选项");
    deleteOptionButton.setToolTipText("删除选项");
    moveOptionUpButton.setToolTipText("向上");
    moveOptionDownButton.setToolTipText("向下");

    addOptionButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_add.gif"));
    addOptionButton.addActionListener(new DialogFuncEditor_addOptionButton_actionAdapter(this));

    deleteOptionButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_delete.gif"));
    deleteOptionButton.addActionListener(new DialogFuncEditor_deleteOptionButton_actionAdapter(this));

    moveOptionUpButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftup.gif"));
    moveOptionUpButton.addActionListener(new DialogFuncEditor_moveOptionUpButton_actionAdapter(this));

    moveOptionDownButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftdown.gif"));
    moveOptionDownButton.addActionListener(new DialogFuncEditor_moveOptionDownButton_actionAdapter(this));

    optionsToolPanel.setLayout(optionsToolLayout);
    paramsLabel.setText("参数");
    addParamButton.setToolTipText("增加参数");
    deleteParamButton.setToolTipText("删除参数");
    moveParamUpButton.setToolTipText("向上");
    moveParamDownButton.setToolTipText("向下");

    addParamButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_add.gif"));
    addParamButton.addActionListener(new DialogFuncEditor_addParamButton_actionAdapter(this));

    deleteParamButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_delete.gif"));
    deleteParamButton.addActionListener(new DialogFuncEditor_deleteParamButton_actionAdapter(this));

    moveParamUpButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftup.gif"));
    moveParamUpButton.addActionListener(new DialogFuncEditor_moveParamUpButton_actionAdapter(this));

    moveParamDownButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftdown.gif"));
    moveParamDownButton.addActionListener(new DialogFuncEditor_moveParamDownButton_actionAdapter(this));

    paramsToolPanel.setLayout(paramsToolLayout);


    funcList.addMouseListener(new DialogFuncEditor_funcList_mouseAdapter(this));
    this.addWindowListener(new DialogFuncEditor_this_windowAdapter(this));
    // Alignment 2 is FlowLayout.RIGHT, so the tree's tool buttons sit at the right.
    buttonLayout.setAlignment(2);
    // The window's close box does nothing by itself; windowClosing routes it through tryClose,
    // which may cancel.
    this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    funcTree.addMouseListener(new DialogFuncEditor_funcTree_mouseAdapter(this));
    // Each key typed in the name field renames the tree node at once, so the tree label follows
    // the typing.
    nameField.addKeyListener(new DialogFuncEditor_nameField_keyAdapter(this));
    descField.addKeyListener(new DialogFuncEditor_descField_keyAdapter(this));
    majorTypeCombo.addActionListener(new DialogFuncEditor_majorTypeCombo_actionAdapter(this));
    returnTypeCombo.addActionListener(new DialogFuncEditor_returnTypeCombo_actionAdapter(this));
    optionsTable.addMouseListener(new DialogFuncEditor_optionsTable_mouseAdapter(this));
    paramsTable.addMouseListener(new DialogFuncEditor_paramsTable_mouseAdapter(this));

    this.getContentPane().add(mainPanel, BorderLayout.CENTER);
    mainPanel.add(pathPanel,  BorderLayout.NORTH);
    pathPanel.add(pathLabel,  GM.getGBC(1, 1));
    pathPanel.add(pathField,  GM.getGBC(1, 2, true));

    mainPanel.add(splitPane,  BorderLayout.CENTER);
    getContentPane().add(buttonPanel,  BorderLayout.EAST);
    buttonPanel.add(saveButton, null);
    buttonPanel.add(closeButton, null);
    splitPane.add(treePanel, JSplitPane.LEFT);
    treePanel.add(treeButtonPanel,  BorderLayout.NORTH);
    treeButtonPanel.add(addFuncButton, null);
    treeButtonPanel.add(deleteFuncButton, null);
    treeButtonPanel.add(moveFuncUpButton, null);
    treeButtonPanel.add(moveFuncDownButton, null);
    treePanel.add(treeScroll,  BorderLayout.CENTER);
    treeScroll.getViewport().add(funcTree, null);
    splitPane.add(funcInfoPanel, JSplitPane.RIGHT);
    funcInfoPanel.add(nameLabel,      GM.getGBC(1, 1));
    funcInfoPanel.add(nameField,      GM.getGBC(1, 2, true));
    funcInfoPanel.add(descLabel,      GM.getGBC(2, 1));
    funcInfoPanel.add(descField,      GM.getGBC(2, 2, true));
    funcInfoPanel.add(majorTypeLabel,   GM.getGBC(3, 1));
    funcInfoPanel.add(majorTypeCombo,   GM.getGBC(3, 2, true));
    funcInfoPanel.add(returnTypeLabel,          GM.getGBC(4, 1));
    funcInfoPanel.add(returnTypeCombo,          GM.getGBC(4, 2, true));
    // The options and params tables span both grid columns and take all extra space.
    GridBagConstraints gbc = GM.getGBC(5, 1, true, true);
    gbc.gridwidth = 2;
    funcInfoPanel.add(listsPanel,   gbc);
    listsPanel.add(optionsPanel, null);
    optionsPanel.add(optionsToolPanel, BorderLayout.NORTH);
    optionsToolPanel.add(optionsLabel, GM.getGBC(1, 1, true));
    optionsToolPanel.add(addOptionButton, GM.getGBC(1, 2));
    optionsToolPanel.add(deleteOptionButton, GM.getGBC(1, 3));
    optionsToolPanel.add(moveOptionUpButton, GM.getGBC(1, 4));
    optionsToolPanel.add(moveOptionDownButton, GM.getGBC(1, 5));
    optionsPanel.add(optionsScroll, BorderLayout.CENTER);
    optionsScroll.getViewport().add(optionsTable, null);
    listsPanel.add(paramsPanel, null);
    paramsPanel.add(paramsToolPanel, BorderLayout.NORTH);
    paramsToolPanel.add(paramsLabel, GM.getGBC(1, 1, true));
    paramsToolPanel.add(addParamButton, GM.getGBC(1, 2));
    paramsToolPanel.add(deleteParamButton, GM.getGBC(1, 3));
    paramsToolPanel.add(moveParamUpButton, GM.getGBC(1, 4));
    paramsToolPanel.add(moveParamDownButton, GM.getGBC(1, 5));
    paramsPanel.add(paramsScroll, BorderLayout.CENTER);
    paramsScroll.getViewport().add(paramsTable, null);

    splitPane.setDividerSize(5);
    splitPane.setDividerLocation(intConst200);
    // listScroll is not placed here; refreshView swaps it into the right pane when the root is
    // selected.
    listScroll.getViewport().add(funcList, null);
  }

  private void loadFuncInfo(FuncInfo func)
  {
    // Blocks markDirty while the combos fire action events for the programmatic selection below.
    settingValues = true;
    nameField.setText(func.getName());
    descField.setText(func.getDesc());
    // The combos select by Byte code, matching majorTypeCodes.
    majorTypeCombo.x_setSelectedCodeItem(new Byte(func.getMajorType()));
    returnTypeCombo.x_setSelectedCodeItem(new Byte(func.getReturnType()));

    //load options
    optionsTable.data.setRowCount(0);
    // Both tables are emptied before loading so no rows from the previously shown function remain.
    int row;
    ArrayList list = func.getOptions();
    if (list!=null)
    {
      for (int i=0; i<list.size(); i++)
      {
        FuncOption option = (FuncOption)list.get(i);
        // addRow returns the new row's index; column 0 is the index column set up by setIndexCol.
        row = optionsTable.addRow();
        optionsTable.data.setValueAt(option.getDescription(), row, 1);
        optionsTable.data.setValueAt(option.getOptionChar(), row, 2);
        optionsTable.data.setValueAt(new Boolean(option.isDefaultSelect()), row, 3);
      }
    }

    //load param
    paramsTable.data.setRowCount(0);
    list = func.getParams();
    if (list!=null)
    {
      for (int i=0; i<list.size(); i++)
      {
        FuncParam param = (FuncParam)list.get(i);
        paramsTable.addRow();
        paramsTable.data.setValueAt(param.getDesc(), i, 1);
        // The leading sign char becomes a String to match the items of the leading-sign dropdown.
        paramsTable.data.setValueAt(String.valueOf(param.getPreSign()), i, 2);
        paramsTable.data.setValueAt(new Boolean(param.isRepeatable()), i, 3);
        paramsTable.data.setValueAt(new Boolean(param.isIdentifierOnly()), i, 4);
        // Only identifier-only params carry an option list and filter type; other rows leave
        // columns 6 and 7 empty, which the renderers show as blank and a hollow mark.
        if (param.isIdentifierOnly())
        {
          paramsTable.data.setValueAt(param.getOptions(), i, 7);
          paramsTable.data.setValueAt(new Byte(param.getFilterType()), i, 6);
        }
      }
    }

    settingValues = false;
  }

  /**
   * Commits the form to the node being left, then selects node; returns false and keeps the
   * current selection when buildFuncInfo rejects the form. Selecting the already current node
   * still commits the form but skips refreshView.
   */
  private boolean selectNode(FuncTreeNode node)
  {
    //save the data of the node being left
    if (!selectedNode.isRoot())
    {
      // The root holds no FuncInfo, so leaving it commits nothing.
      FuncInfo func = buildFuncInfo();
      if (func==null)
      {
        //カレントノードにフォーカスを当てる
        TreeNode[] path = selectedNode.getPath();
        funcTree.setSelectionPath(new TreePath(path));
        funcTree.scrollPathToVisible(new TreePath(path));
        return false;
      }
      // The node now owns a newly built FuncInfo, replacing the one it held.
      selectedNode.setUserObject(func);
    }

    // Refreshes the target node's display before it is selected and scrolled into view.
    treeModel.nodeStructureChanged(node);
    TreeNode[] path = node.getPath();
    funcTree.setSelectionPath(new TreePath(path));
    funcTree.scrollPathToVisible(new TreePath(path));
    funcTree.repaint();

    if (selectedNode.equals(node)) return true;

    selectedNode = node;
    refreshView();
    return true;
  }

  /**
   * Appends an empty option row for the user to fill in.
   */
  void addOptionRow(ActionEvent e)
  {
    optionsTable.addRow();
    markDirty();
  }

  void nameTyped(KeyEvent e)
  {
    selectedNode.setName(nameField.getText());
    treeModel.nodeStructureChanged(selectedNode);
    if (!settingValues) markDirty();
  }

  /**
   * Acts only on double-clicks; the list is built from rootNode's children in order, so the list
   * index equals the child index.
   */
  void listDoubleClicked(MouseEvent e)
  {
    if (e.getClickCount()!=2) return;
    int index = funcList.getSelectedIndex();
    if (index<0) return;

    FuncTreeNode node = (FuncTreeNode)rootNode.getChildAt(index);
    selectNode(node);
  }

  /**
   * Reached because the dialog's default close operation does nothing.
   */
  void windowClosing(WindowEvent e)
  {
    tryClose();
  }

  /**
   * Makes the tool buttons 20 by 20 pixels and disables all of them when the manager is read-only.
   */
  private void styleButton(JButton button)
  {
    Dimension dim = new Dimension(20, 20);
    button.setPreferredSize(dim);
    button.setMaximumSize(dim);
    button.setEnabled(!funcManager.readOnly());
  }

  /**
   * Codes pair by position with majorTypeLabels, so code 101 shows the third label; both type
   * combos use this pair.
   */
  private Vector majorTypeCodes()
  {
    Vector vector = new Vector();
    vector.add(new Byte((byte) 1));
    vector.add(new Byte((byte) 2));
    vector.add(new Byte((byte) 101));
    vector.add(new Byte((byte) 102));
    return vector;
  }

  /**
   * Removes the selected function and selects a neighbour: deleting index 3 selects the new index
   * 2, deleting index 0 selects the new first child, and an emptied tree selects the root.
   */
  void deleteFunc(ActionEvent e)
  {
    FuncTreeNode node = currentNode();
    if (node==null)
    {
      JOptionPane.showMessageDialog(this, "请选择要删除的函数。");
      return;
    }
    int index = rootNode.getIndex(node);
    rootNode.remove(node);
    treeModel.nodeStructureChanged(rootNode);
    if (rootNode.getChildCount() == 0)
    {
      selectNode(rootNode);
    }
    else
    {
      int buress = 0;
      if (index>0) buress=index-1;
      node = (FuncTreeNode)rootNode.getChildAt(buress);
      selectNode(node);
    }
    markDirty();
  }

  //3：常数集、1：主对象的字段、2：第一个参数的字段、0：空（无过滤参数）
  private Vector filterTypeLabels()
  {
    // Order must match filterTypeCodes so each label maps to the code at the same position.
    Vector vector = new Vector();
    vector.add("常数集");
    vector.add("主对象的字段");
    vector.add("第一个参数的字段");
    vector.add("空");

    return vector;
  }

  /**
   * Swaps the selected function with its previous sibling using two inserts, each of which takes
   * the node out of its old place: with A,B,C and C selected, B goes to index 2, then C to index
   * 1, giving A,C,B.
   */
  void moveFuncUp(ActionEvent e)
  {
    FuncTreeNode node = currentNode();
    if (node==null)
    {
      JOptionPane.showMessageDialog(this, "请选择要上移的函数。");
      return;
    }

    int index = rootNode.getIndex(selectedNode);
    // The first child (index 0) cannot move up, and the root's own index of -1 is rejected too.
    if (index<1 || index>rootNode.getChildCount()-1) return;

    rootNode.insert((FuncTreeNode)rootNode.getChildAt(index-1), index);
    rootNode.insert(selectedNode, index-1);

    // Both moved nodes are refreshed before the selection is restored on the moved function.
    treeModel.nodeStructureChanged(selectedNode);
    treeModel.nodeStructureChanged(rootNode.getChildAt(index-1));

    TreeNode[] path = selectedNode.getPath();
    funcTree.setSelectionPath(new TreePath(path));
    funcTree.scrollPathToVisible(new TreePath(path));
    markDirty();
  }

  private Vector filterTypeCodes()
  {
    Vector vector = new Vector();
    vector.add(new Byte((byte) 3));
    vector.add(new Byte((byte) 1));
    vector.add(new Byte((byte) 2));
    vector.add(new Byte((byte) 0));

    return vector;
  }

  /**
   * Mirror of moveFuncUp: with A,B,C and A selected, B is inserted at 0 and A at 1, giving B,A,C.
   */
  void moveFuncDown(ActionEvent e)
  {
    FuncTreeNode node = currentNode();
    if (node==null)
    {
      JOptionPane.showMessageDialog(this, "请选择要下移的函数。");
      return;
    }

    int index = rootNode.getIndex(selectedNode);
    // The last child (index count-1) cannot move down.
    if (index<0 || index>rootNode.getChildCount()-2) return;

    rootNode.insert((FuncTreeNode)rootNode.getChildAt(index+1), index);
    rootNode.insert(selectedNode, index+1);

    treeModel.nodeStructureChanged(selectedNode);
    treeModel.nodeStructureChanged(rootNode.getChildAt(index+1));

    TreeNode[] path = selectedNode.getPath();
    funcTree.setSelectionPath(new TreePath(path));
    funcTree.scrollPathToVisible(new TreePath(path));
    markDirty();
  }

  /**
   * Returns the single selected node, which may be the root, or null when nothing is selected.
   */
  private FuncTreeNode currentNode()
  {
    if (funcTree.isSelectionEmpty()) return null;
    return (FuncTreeNode)funcTree.getSelectionPath().getLastPathComponent();
  }

  void onSave(ActionEvent e)
  {
    save();
  }

  /**
   * Returns the smallest funcN not used by any function; with func0 and func2 present it tries
   * func0, finds it taken, and returns func1.
   */
  private String nextFuncName()
  {
    int funcCount = rootNode.getChildCount();
    HashSet funcSet = new HashSet();
    for (int i=0; i<funcCount; i++)
    {
      FuncTreeNode node = (FuncTreeNode)rootNode.getChildAt(i);
      funcSet.add(node.getName());
    }

    int idx = 0;
    StringBuffer sb = new StringBuffer(funcNamePrefix);
    while (funcSet.contains(sb.append(idx).toString()))
    {
      idx++;
      // Cuts the buffer back to the bare prefix so the next number replaces the previous one
      // instead of being appended to it.
      sb.setLength(funcNamePrefix.length());
    }

    return sb.toString();
  }

  void onClose(ActionEvent e)
  {
    tryClose();
  }

  /**
   * Commits the current form through selectNode first; if the form is rejected, nothing in the
   * manager changes. The save button is disabled only after a successful write, so a failed write
   * still counts as unsaved.
   */
  private boolean save()
  {
    FuncTreeNode node = currentNode();
    if (node!= null)
    {
      if (!selectNode(node))
      {
        return false;
      }
    }

    // The manager is rebuilt from scratch so deletions and reordering in the tree carry over.
    funcManager.clear();
    int count = rootNode.getChildCount();
    for (int i=0; i<count; i++)
    {
      node = (FuncTreeNode)rootNode.getChildAt(i);
      FuncInfo func = (FuncInfo)node.getUserObject();
      funcManager.addFunc(func);
    }

    if (funcManager.save())
    {
      saveButton.setEnabled(false);
      return true;
    }

    return false;
  }

  void onMajorTypeChanged(ActionEvent e)
  {
    if (!settingValues) markDirty();
  }

  /**
   * With unsaved changes, Yes closes only if save succeeds, No closes and drops the edits, and
   * Cancel or dismissing the prompt keeps the dialog open.
   */
  private void tryClose()
  {
    if (saveButton.isEnabled())
    {
      int r = JOptionPane.showConfirmDialog(null,
                                            "您有未保存的信息，是否保存后关闭？",
                                            "关闭",
                                            JOptionPane.YES_NO_CANCEL_OPTION);
      if (r == JOptionPane.YES_OPTION)
      {
        if (!save()) return;
      }
      else if (r == JOptionPane.CANCEL_OPTION)
      {
        return;
      }
      else if (r == JOptionPane.CLOSED_OPTION) {
        return;
      }
    }

    // Window size is stored before the dialog is disposed.
    GM.setWindowDimension(this);
    this.dispose();
  }

  void onReturnTypeChanged(ActionEvent e)
  {
    if (!settingValues) markDirty();
  }

  /**
   * Runs with settingValues set so filling the combos and tables does not enable saving; in
   * read-only mode every edit control is disabled as well.
   */
  private void initTables()
  {
    settingValues = true;
    styleButton(addFuncButton);
    styleButton(deleteFuncButton);
    styleButton(moveFuncUpButton);
    styleButton(moveFuncDownButton);
    styleButton(addOptionButton);
    styleButton(deleteOptionButton);
    styleButton(moveOptionUpButton);
    styleButton(moveOptionDownButton);
    styleButton(addParamButton);
    styleButton(deleteParamButton);
    styleButton(moveParamUpButton);
    styleButton(moveParamDownButton);
    if (funcManager.readOnly()) {
      nameField.setEditable(false);
      descField.setEditable(false);
      majorTypeCombo.setEnabled(false);
      returnTypeCombo.setEnabled(false);
      optionsTable.setEnabled(false);
      paramsTable.setEnabled(false);
    }
    // The dialog opens with no unsaved changes.
    saveButton.setEnabled(false);
    pathField.setEditable(false);
    pathField.setText(FuncManager.getFileName());

    TableColumn col;

    // initTree ends with the root selected, so no function is loaded into the form yet.
    initTree();
    //主对象类型和返回值类型
    majorTypeCombo.x_setData(majorTypeCodes(), majorTypeLabels());
    returnTypeCombo.x_setData(majorTypeCodes(), majorTypeLabels());

    //选项表格
    optionsTable.setIndexCol(0);
    optionsTable.setRowHeight(20);
    col = optionsTable.getColumn(2);
    col.setMaxWidth(50);
    col.setPreferredWidth(50);
    // Column 3 holds Boolean default flags shown as a fixed 40-pixel checkbox column.
    optionsTable.setColumnCheckBox(byteCode4);
    TableColumn col1 = optionsTable.getColumn(byteCode4);
    col1.setMaxWidth(40);
    col1.setMinWidth(40);
    col1.setPreferredWidth(40);

    //参数表格
    paramsTable.setIndexCol(0);
    paramsTable.setRowHeight(20);
    // Leading-sign column offers the separatorItems values under the separatorLabels captions.
    paramsTable.setColumnDropDown(2, separatorItems(), separatorLabels());

    //可重复列
    paramsTable.setColumnCheckBox(byteCode5);
    TableColumn col2 = paramsTable.getColumn(byteCode5);
    col2.setMaxWidth(40);
    col2.setMinWidth(40);
    col2.setPreferredWidth(40);

    //标识符
    paramsTable.setColumnCheckBox(byteCode6);
    col2 = paramsTable.getColumn(byteCode6);
    col2.setMaxWidth(40);
    col2.setMinWidth(40);
    col2.setPreferredWidth(40);

    //Options
    paramsTable.setColumnVisible(optionsColumnName, false);
    // Filter type column 6 stores the Byte codes from filterTypeCodes.
    paramsTable.setColumnDropDown(byteCode8, filterTypeCodes(), filterTypeLabels());
    col = paramsTable.getColumn(byteCode7);
    col.setMaxWidth(40);
    col.setMinWidth(40);
    col.setPreferredWidth(40);
    // Column 5 is edited through a button that opens the option-list prompt, not by typing.
    col.setCellEditor(new MyEditor1());
    col.setCellRenderer(new TableCellRenderer()
    {
      public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus,
                                                     final int row, final int column)
      {
        JTextField view = new JTextField();
        view.setHorizontalAlignment(JTextField.CENTER);

        // The mark reflects whether the hidden column 7 holds a list: a filled diamond in blue
        // when it does, a hollow one in red when it does not.
        Object value = paramsTable.data.getValueAt(row, 7);
        if (value != null)
        {
          view.setForeground(Color.BLUE);
          view.setText("◆");
        }
        else
        {
          view.setForeground(Color.RED);
          view.setText("◇");
          }
        view.setBorder(BorderFactory.createEmptyBorder());
        if (isSelected)
          view.setBackground(table.getSelectionBackground());
        else
          view.setBackground(table.getBackground());

        // The cell looks editable only for rows whose identifier flag in column 4 is set.
        value = paramsTable.data.getValueAt(row, 4);
        view.setEditable( (value!=null) && ((Boolean) value).booleanValue());
        return view;
      }
    });
    // Filter type is drawn as a combo only for identifier rows.
    col = paramsTable.getColumn(6);
    col.setCellRenderer(new FilterTypeRenderer());
    settingValues = false;
  }

  /**
   * Removes the selected option rows and marks the dialog dirty.
   */
  void deleteSelectedOptions(ActionEvent e)
  {
    optionsTable.deleteSelectedRows();
    markDirty();
  }

  void descTyped(KeyEvent e)
  {
    if (!settingValues) markDirty();
  }

  /**
   * Uses the closest path, so a click in empty space below the last row picks the nearest node;
   * selectNode may refuse and keep the old one.
   */
  void treeClicked(MouseEvent e)
  {
    TreePath path = funcTree.getClosestPathForLocation(e.getX(), e.getY());
    FuncTreeNode newNode = (FuncTreeNode)path.getLastPathComponent();
    selectNode(newNode);
  }

  private void initTree()
  {
    // The root is the initial selection and never carries a FuncInfo.
    rootNode = new FuncTreeNode("函数列表");
    selectedNode = rootNode;

    int count = funcManager.size();
    for (int i=0; i<count; i++)
    {
      FuncInfo func = funcManager.getFunc(i);
      FuncTreeNode node = new FuncTreeNode(func);
      rootNode.add(node);
    }

    treeModel = new DefaultTreeModel(rootNode);
    funcTree.setModel(treeModel);
    funcTree.setCellRenderer(new FuncTreeCellRenderer());
    DefaultTreeSelectionModel ts = new DefaultTreeSelectionModel();
    // Single selection keeps currentNode to one node.
    ts.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    funcTree.setSelectionModel(ts);

    refreshView();
  }

  void moveOptionUp(ActionEvent e)
  {
    int row = optionsTable.getSelectedRow();
    if (row<0) return;
    optionsTable.shiftRowUp(row);
    markDirty();
  }

  void paramsMouse(MouseEvent e)
  {
    paramsTable.acceptText();
  }

  /**
   * Swaps the right pane to match selectedNode: for the root it disables the move and delete
   * buttons and shows the list of function names; for a function it enables them unless read-only
   * and loads its data into the form.
   */
  private void refreshView()
  {
    if (selectedNode.isRoot())
    {
      //只剩下函数名称列表
      moveFuncUpButton.setEnabled(false);
      moveFuncDownButton.setEnabled(false);
      deleteFuncButton.setEnabled(false);

      int count = rootNode.getChildCount();
      String funcName;
      Vector list = new Vector();
      for (int i=0; i<count; i++)
      {
        FuncTreeNode node = (FuncTreeNode)rootNode.getChildAt(i);
        funcName = node.getName();
        list.add(funcName);
      }
      funcList.setListData(list);
      // Adding with JSplitPane.RIGHT replaces whatever component was on the right.
      splitPane.add(listScroll, JSplitPane.RIGHT);
    }
    else
    {
      //选择指定函数
      if (!funcManager.readOnly())
      {
        moveFuncUpButton.setEnabled(true);
        moveFuncDownButton.setEnabled(true);
        deleteFuncButton.setEnabled(true);
      }

      loadFuncInfo((FuncInfo)selectedNode.getUserObject());
      splitPane.add(funcInfoPanel, JSplitPane.RIGHT);
    }

    // Re-applying the current location keeps the divider in place after the right component is
    // swapped.
    splitPane.setDividerLocation(splitPane.getDividerLocation());
  }

  void moveOptionDown(ActionEvent e)
  {
    int row = optionsTable.getSelectedRow();
    if (row<0) return;
    optionsTable.shiftRowDown(row);
    markDirty();
  }

  void optionsMouse(MouseEvent e)
  {
    optionsTable.acceptText();
  }

  /**
   * The save button's enabled state is the only dirty flag; in read-only mode it is never set, so
   * closing never prompts.
   */
  final void markDirty()
  {
    if (!funcManager.readOnly()) saveButton.setEnabled(true);
  }

  void addParamRow(ActionEvent e)
  {
    paramsTable.addRow();
    markDirty();
  }

  /**
   * Offers an insert item only for a right-click while a function is selected.
   */
  void treePopup(MouseEvent e)
  {
    // No menu is shown while the root is selected.
    if (e.getButton()!=MouseEvent.BUTTON3) return;
    if (selectedNode.isRoot()) return;

    JPopupMenu menu = new JPopupMenu();
    JMenuItem item = new JMenuItem("插入函数");
    item.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        // The new function takes the selected one's index, pushing the selected function down by
        // one.
        int index = rootNode.getIndex(selectedNode);
        FuncInfo func = new FuncInfo();
        func.setName(nextFuncName());
        FuncTreeNode node = new FuncTreeNode(func);
        rootNode.insert(node, index);
        treeModel.nodeStructureChanged(rootNode);
        selectNode(node);
        markDirty();
      }
    });
    menu.add(item);
    menu.show(e.getComponent(), e.getX(), e.getY());
  }

  /**
   * Reads the form into a new FuncInfo, or shows a message and returns null when the name is not a
   * valid string or the option-symbol column fails its check. Columns are read by the positions
   * set up in the table definitions.
   */
  private FuncInfo buildFuncInfo()
  {
    String name = nameField.getText();
    if (!StringUtils.isValidString(name))
    {
      JOptionPane.showMessageDialog(this, "函数名称不能为空。");
      return null;
    }
    if (!optionsTable.verifyColumnData(2, "符号")) return null;
    paramsTable.acceptText();

    FuncInfo func = new FuncInfo();
    func.setName(name);
    func.setDesc(descField.getText());
    // The combos are expected to hold Byte codes.
    func.setMajorType(((Byte)majorTypeCombo.x_getSelectedItem()).byteValue());
    func.setReturnType(((Byte)returnTypeCombo.x_getSelectedItem()).byteValue());

    //options
    int count = optionsTable.getRowCount();
    ArrayList options = new ArrayList();
    for (int i=0; i<count; i++)
    {
      FuncOption option = new FuncOption();
      option.setOptionChar((String)optionsTable.data.getValueAt(i, 2));
      if (optionsTable.data.getValueAt(i, 1)!=null)
        option.setDescription((String)optionsTable.data.getValueAt(i, 1));
      else
        option.setDescription(null);
      if (optionsTable.data.getValueAt(i, 3)!=null)
        option.setDefaultSelect(((Boolean)optionsTable.data.getValueAt(i, 3)).booleanValue());
      options.add(option);
    }
    func.setOptions(options);

    //params
    count = paramsTable.getRowCount();
    ArrayList params = new ArrayList();
    for (int i=0; i<count; i++)
    {
      FuncParam param = new FuncParam();
      if (paramsTable.data.getValueAt(i, 1)!=null)
        param.setDesc((String)paramsTable.data.getValueAt(i, 1));
      else
        param.setDesc(null);

      // Only the first character of the leading-sign cell is kept; a missing or invalid cell
      // stores a space.
      if (paramsTable.data.getValueAt(i, 2)!=null && StringUtils.isValidString(paramsTable.data.getValueAt(i, 2)))
      {
        char preSign = ((String)paramsTable.data.getValueAt(i, 2)).charAt(0);
        param.setPreSign(preSign);
        // A colon sign also marks the parameter as a sub-parameter.
        param.setSubParam(preSign==':');
      }
      else
      {
        param.setPreSign(' ');
      }

      if (paramsTable.data.getValueAt(i, 3)!=null)
        param.setRepeatable(((Boolean)paramsTable.data.getValueAt(i, 3)).booleanValue());

      // Stays false when the identifier cell is empty, so such rows drop their option list and
      // filter type, matching what loadFuncInfo reloads.
      boolean identifierOnly = false;
      if (paramsTable.data.getValueAt(i, 4)!=null)
      {
        identifierOnly = ((Boolean)paramsTable.data.getValueAt(i, 4)).booleanValue();
        param.setIdentifierOnly(identifierOnly);
      }

      if (identifierOnly)
      {
        if (paramsTable.data.getValueAt(i, 7)!=null)
          param.setOptions((ArrayList)paramsTable.data.getValueAt(i, 7));
        else
          param.setOptions(null);
        if (paramsTable.data.getValueAt(i, 6)!=null)
          param.setFilterType(((Byte)paramsTable.data.getValueAt(i, 6)).byteValue());
      }
      else
      {
        param.setOptions(null);
      }
      params.add(param);
    }
    func.setParams(params);
    return func;
  }

  void deleteSelectedParams(ActionEvent e)
  {
    paramsTable.deleteSelectedRows();
    markDirty();
  }

  //前导符的取值，与separatorLabels一一对应
  private Vector separatorItems()
  {
    Vector vector = new Vector();
    vector.add("");
    vector.add(";");
    vector.add(",");
    vector.add(":");
    return vector;
  }

  /**
   * Moves the selected parameter row up one place and marks the dialog dirty.
   */
  void moveParamUp(ActionEvent e)
  {
    int row = paramsTable.getSelectedRow();
    if (row<0) return;
    paramsTable.shiftRowUp(row);
    markDirty();
  }

  private Vector separatorLabels()
  {
    Vector vector = new Vector();
    vector.add("无");
    vector.add("分号");
    vector.add("逗号");
    vector.add("冒号");
    return vector;
  }

  void moveParamDown(ActionEvent e)
  {
    int row = paramsTable.getSelectedRow();
    if (row<0) return;
    paramsTable.shiftRowDown(row);
    markDirty();
  }

  /**
   * Captions paired by position with majorTypeCodes.
   */
  private Vector majorTypeLabels()
  {
    Vector vector = new Vector();
    vector.add("数据库");
    vector.add("文件");
    vector.add("其他");
    vector.add("无");
    return vector;
  }

  /**
   * Appends a function with a generated name at the end and selects it, committing the current
   * form first.
   */
  void addFunc(ActionEvent e)
  {
    FuncInfo func = new FuncInfo();
    func.setName(nextFuncName());
    FuncTreeNode node = new FuncTreeNode(func);
    rootNode.add(node);
    treeModel.nodeStructureChanged(rootNode);
    selectNode(node);
    markDirty();
  }

  public static void main(String[] args)
  {
    // Prepares install directories and look-and-feel so the editor can run on its own.
    AppFrame.resetInstallDirectories();
    LookAndFeelManager.setLookAndFeel((byte) 10);
    new DialogFuncEditor(null).show();
    // The modal dialog returns once closed; the standalone tool then ends.
    System.exit(0);
  }

  //编辑标识符参数的可选值列表（保存在隐藏的options列中）
  class MyEditor1 extends AbstractCellEditor implements TableCellEditor
  {
    /**
     * The row being edited is remembered because the button click that uses it arrives after
     * getTableCellEditorComponent returns; -1 until the first edit.
     */
    JButton button = new JButton();
    int editingRow = -1;

    public MyEditor1()
    {
      button.setBorder(BorderFactory.createEmptyBorder());
      button.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          editOptions();
        }
      });
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 int row, int column)
    {
      editingRow = row;
      // The button shows the same filled or hollow mark as the column's renderer.
      button.setText(paramsTable.data.getValueAt(row, 7) != null ? "◆" : "◇");
      return button;
    }

    public Object getCellEditorValue()
    {
      // The edited list is written straight into column 7 by editOptions, so column 5 only ever
      // receives null.
      return null;
    }

    /**
     * Prompts for the row's allowed values as comma-separated text; non-identifier rows and a
     * cancelled prompt end the edit with no change. The reply " a, ,b" becomes the list [a, b],
     * and a reply with no items stores null.
     */
    private void editOptions()
    {
      Object identifier = paramsTable.data.getValueAt(editingRow, 4);
      if (identifier == null || !((Boolean) identifier).booleanValue())
      {
        cancelCellEditing();
        return;
      }

      ArrayList options = (ArrayList) paramsTable.data.getValueAt(editingRow, 7);
      StringBuffer text = new StringBuffer();
      if (options != null)
      {
        for (int i = 0; i < options.size(); i++)
        {
          if (i > 0) text.append(',');
          text.append(options.get(i));
        }
      }

      String input = JOptionPane.showInputDialog(DialogFuncEditor.this, "选项", text.toString());
      if (input == null)
      {
        cancelCellEditing();
        return;
      }

      ArrayList list = new ArrayList();
      String[] items = input.split(",");
      for (int i = 0; i < items.length; i++)
      {
        String item = items[i].trim();
        if (item.length() > 0) list.add(item);
      }
      paramsTable.data.setValueAt(list.isEmpty() ? null : list, editingRow, 7);
      markDirty();
      stopCellEditing();
    }
  }

  /**
   * Draws the filter type combo only for identifier rows and an empty panel for all other rows.
   */
  class EachFilterRender implements TableCellRenderer
  {
    TableCellRenderer filterRender;

    public EachFilterRender()
    {
      JComboBoxEx passType = new JComboBoxEx();
      passType.x_setData(filterTypeCodes(), filterTypeLabels());
      filterRender = new JComboBoxExRenderer(passType);
    }

    public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, final int row,
                                                   final int col)
    {
      Object value = paramsTable.data.getValueAt(row, 4);
      boolean idf = (value != null) && ( ( (Boolean) value).booleanValue() == true);

      if (idf == false) return new JPanel();
      return filterRender.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, col);
    }
  }

  class FilterTypeRenderer implements TableCellRenderer
  {
    TableCellRenderer filterRender;
    public FilterTypeRenderer()
    {
      // The combo is used only so the renderer can show each Byte code's label.
      JComboBoxEx passType = new JComboBoxEx();
      passType.x_setData(filterTypeCodes(), filterTypeLabels());
      filterRender = new JComboBoxExRenderer(passType);
    }

    public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, final int row, final int col)
    {
      Object value = paramsTable.data.getValueAt(row, 4);
      boolean idf = (value != null) && (((Boolean) value).booleanValue() == true);

      // Non-identifier rows show an empty panel, hiding whatever code the cell holds.
      if (!idf) return new JPanel();
      return filterRender.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, col);
    }
  }
}

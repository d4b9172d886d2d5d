/*
 * Shows opened data spaces as a Swing tree inside a scroll pane. Each space node is named by its
 * file path and has one child per space parameter, and some parameters get a further level of
 * column names. openSpace reads a file, registers the space in a SpaceManager created on first use
 * and builds its subtree. closeSpace and spaceParam act on the selected space node and clear that
 * space's parameter names from the session. Mouse presses select the nearest row and sync the
 * application's space menu, right-button releases open a popup of cloned menu items, and dragging
 * a parameter node copies either its value or a formula string.
 */
package com.valtavan.ide.prjx.base;

import com.valtavan.app.common.Section;
import com.valtavan.common.MessageManager;
import com.valtavan.dm.ComputeTable;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Space;
import com.valtavan.dm.SpaceManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.ParamTreeNode;
import com.valtavan.ide.common.control.ParamTreeRender;
import com.valtavan.ide.common.control.TransferableObject;
import com.valtavan.ide.common.dialog.DialogInputArgument;
import com.valtavan.ide.dfx.GVDfx;
import com.valtavan.ide.dfx.SheetDfx;
import com.valtavan.ide.prjx.GCPrjx;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.PrjxAppMenu;
import com.valtavan.ide.prjx.resources.IdePrjxMessage;
import com.valtavan.util.SpaceUtil;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class JTreeSpace extends JScrollPane {
  /**
   * Field initializers run in declaration order, so messages must be set before title reads from
   * it, and title before rootNode is built with it as its label.
   */
  private MessageManager messages = IdePrjxMessage.get();
  private final String title = messages.getMessage("jtreespace.space");
  /**
   * Stays null until the first successful openSpace, which is why refreshMenu checks for null
   * before counting.
   */
  private SpaceManager spaceManager;
  private JTree tree = new JTree();
  private DefaultTreeModel treeModel;
  private ParamTreeNode rootNode = new ParamTreeNode(title);
  private boolean dragEnabled = true;

  public JTreeSpace() {
    try {
      this.getViewport().add(tree, null);
      // getSpaceTreeRoot returns this same field, so the model wraps the root already built from
      // title.
      rootNode = getSpaceTreeRoot();
      treeModel = new DefaultTreeModel(rootNode);
      tree.setModel(treeModel);
      tree.setCellRenderer(new ParamTreeRender());
      initTreeListeners();
    } catch (Exception e) {
      // Failures are shown in a dialog rather than thrown, so the pane can still be constructed
      // without a model or listeners.
      GM.showException(e);
    }
  }

  /**
   * Appends one leaf per name, in array order, under the given parameter node; a null or empty
   * array adds nothing.
   */
  private static void addChildNodes(ParamTreeNode parent, String[] colNames) {
    if(colNames == null) return;

    for (int i = 0; i < colNames.length; i++) {
      ParamTreeNode child = new ParamTreeNode(colNames[i], (byte) 2);
      parent.add(child);
    }
  }

  /**
   * 关闭已连接的数据空间
   */
  public void closeSpace() {
    ParamTreeNode node = getSelectedNode();
    // Only a node holding a Space can be closed; the root, parameter and column nodes get a
    // message instead.
    if (node == null || !(node.getValue() instanceof Space)) {
      JOptionPane.showMessageDialog(GV.appFrame,
          messages.getMessage("jtreespace.closespace"));
      return;
    }
    Space space = (Space) node.getValue();
    // Session parameters are removed while the space's parameter list is still at hand, then the
    // space leaves the manager and its node leaves the tree.
    removeSpaceParams(space);
    spaceManager.remove(space);
    rootNode.remove(node);
    // Firing nodeStructureChanged on the root makes the JTree rebuild its rows; without it the
    // closed space would stay visible.
    treeModel.nodeStructureChanged(rootNode);
  }

  /**
   * Space nodes are named with the path given to addSpaceNode, so this is an exact string match;
   * opening the same path twice finds the first node and openSpace refuses the second.
   */
  private boolean hasSpace(String fileName) {
    ParamTreeNode node;
    for (int i = 0; i < rootNode.getChildCount(); ++i) {
      node = (ParamTreeNode) rootNode.getChildAt(i);
      if (node.getName().equals(fileName))
        return true;
    }
    return false;
  }

  private ParamTreeNode getSelectedNode() {
    TreePath tp = tree.getSelectionPath();
    if (tp == null) return null;
    return (ParamTreeNode) tp.getLastPathComponent();
  }

  public SpaceManager getSpaceManager() {
    return spaceManager;
  }

  public ParamTreeNode getSpaceTreeRoot() {
    return rootNode;
  }

  /**
   * 树的事件处理
   */
  private void initTreeListeners() {
    tree.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // The closest row is used, so a press beside or below the rows still selects the nearest
        // one.
        TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
        if (path == null) return;

        tree.setSelectionPath(path);
        refreshMenu();

        //传递参数ParamTable
        ParamTreeNode selectedNode = getSelectedNode();
        if (selectedNode != null && selectedNode.getType() == ParamTreeNode.TYPE_PARAM) {
          Object val = selectedNode.getValue();
          if (val != null && val instanceof Param) {
            // The pressed parameter's value goes into the shared table value only while the active
            // sheet is a SheetDfx.
            if (GVPrjx.appSheet instanceof SheetDfx) {
              GVDfx.tableValue.setValue(((Param) val).getValue());
            }
          }
        }
      }

      public void mouseReleased(MouseEvent e) {
        // Only the right button opens the popup; other buttons keep the selection made on press.
        if (e.getButton() != MouseEvent.BUTTON3) return;
        TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
        if (path == null) return;

        this.mouseClicked(e);
        tree.setSelectionPath(path);
        // The space menu is refreshed for the new selection before its items are cloned into the
        // popup.
        refreshMenu();

        JPopupMenu pop = new JPopupMenu();
        JMenuItem openFile = ((PrjxAppMenu) GV.appMenu).cloneMenuItem(GCPrjx.iSPACE_LOCAL);
        pop.add(openFile);

        JMenuItem closeSpace = ((PrjxAppMenu) GV.appMenu).cloneMenuItem(GCPrjx.iSPACE_CLOSE);
        pop.add(closeSpace);

        JMenuItem param = ((PrjxAppMenu) GV.appMenu).cloneMenuItem(GCPrjx.iSPACE_PARAM);
        pop.add(param);

        JMenuItem visible = ((PrjxAppMenu) GV.appMenu).cloneMenuItem(GCPrjx.iSPACE_VISIBLE);
        pop.add(visible);

        pop.addSeparator();

        JMenuItem editor = ((PrjxAppMenu) GV.appMenu).cloneMenuItem(GCPrjx.iSPACE_EDITOR);
        pop.add(editor);
        pop.add(GV.appMenu.getRecentSpaces());
        pop.show(e.getComponent(), e.getX(), e.getY());
      }
    });

    // 树拖曳功能
    DragGestureListener dgl = new DragGestureListener() {
      public void dragGestureRecognized(DragGestureEvent dge) {
        try {
          if (!dragEnabled) return;

          ParamTreeNode node = getSelectedNode();
          // Only parameter nodes start a drag; space and column nodes are ignored.
          if (node == null || node.getType() != ParamTreeNode.TYPE_PARAM) return;

          Object data = null;
          // With Ctrl held, the Param object itself is transferred; otherwise the text "=" plus
          // the name, e.g. "=total" for a parameter named total.
          if (dge.getTriggerEvent().isControlDown()) {
            data = node.getValue();
          } else {
            data = "=" + node.getName();
          }

          Transferable tf = new TransferableObject(data);
          if (tf != null) dge.startDrag(GM.getDndCursor(), tf);
        } catch (Exception x) {
          GM.showException(x);
        }
      }
    };

    DragSource ds = DragSource.getDefaultDragSource();
    ds.createDefaultDragGestureRecognizer(
        tree, DnDConstants.ACTION_COPY, dgl);
  }

  /**
   * 不带任何弹出式对话窗口次数 则直接open
   */
  public boolean openSpace(String fileName, boolean isRemote) {
    try {
      // The file is read before the duplicate check; a read error is shown through the catch and
      // yields false.
      Space space = SpaceUtil.readSpace(fileName);
      if (space == null || hasSpace(fileName)) {
        return false;
      } else {
        if (spaceManager == null) {
          spaceManager = new SpaceManager();
        }
        spaceManager.add(space);
        addSpaceNode(fileName, space);
        // Remote opens leave the recent-spaces list unchanged.
        if (!isRemote)
          GV.appMenu.refreshRecentSpace(fileName);
        return true;
      }
    } catch (Exception e) {
      GM.showException(e);
      return false;
    }
  }

  public boolean openSpace(boolean isRemote) {
    // The chosen file's absolute path becomes the space node's name and its duplicate key.
    File file = GM.dialogSelectFile("dsm");
    if (file == null) return false;
    String fileName = file.getAbsolutePath();
    this.openSpace(fileName, isRemote);
    return true;
  }


  private void addSpaceNode(String filePath, Space space) {
    // Space nodes carry the file path as name and the Space as value, which is how closeSpace,
    // spaceParam and refreshMenu recognize them.
    ParamTreeNode spaceNode = new ParamTreeNode(filePath, space, (byte) 0);
    rootNode.add(spaceNode);
    ParamList pl = space.getParamList();
    // A space without parameters still gets its node, and the model is refreshed before returning.
    if (pl == null) {
      treeModel.nodeStructureChanged(rootNode);
      return;
    }
    for (int i = 0; i < pl.count(); ++i) {
      Param p = pl.get(i);
      ParamTreeNode childNode = new ParamTreeNode(p.getName(), p);
      switch (p.getKind()) {
        case 2:
          Object value = p.getEditValue();
          if (value != null && value instanceof ComputeTable) {
            ComputeTable ct = (ComputeTable) value;
            // Column nodes list the table's normal names followed by its alias names, in the order
            // Section returns them from toStringArray.
            Section s = new Section(ct.getNormalNames());
            String[] aliasNames = ct.getAliasNames();
            if (aliasNames != null) {
              for (int j = 0; j < aliasNames.length; j++) {
                s.addSection(aliasNames[j]);
              }
            }
            addChildNodes(childNode, s.toStringArray());
          }
          break;
        case 3:
          if (p.getValue() instanceof Sequence) {
            Sequence s = (Sequence) p.getValue();
            // Field names are listed only for a Sequence where isPmt holds and a data structure
            // exists; otherwise the parameter node has no children.
            if (s.isPmt() && s.dataStruct() != null) {
              addChildNodes(childNode, s.dataStruct().getAllFieldNames());
            }
          }
          break;
        default:
          break;
      }
      spaceNode.add(childNode);
    }
    treeModel.nodeStructureChanged(rootNode);
  }

  public void refreshMenu() {
    // isVisible is false until some space is open; spaceSelected is true only for a space node,
    // matching the check in closeSpace and spaceParam.
    boolean isVisible = spaceManager!=null && spaceManager.count() > 0;
    ParamTreeNode node = getSelectedNode();
    boolean spaceSelected = node != null && node.getValue() instanceof Space;
    ((PrjxAppMenu)GVPrjx.appMenu).refreshSpaceMenu(isVisible,spaceSelected);
  }

  private void removeSpaceParams(Space space) {
    ParamList pl = space.getParamList();
    if (pl != null) {
      // Removal is by parameter name; a null parameter list removes nothing.
      for (int i = 0; i < pl.count(); ++i)
        GVPrjx.session.removeParam(pl.get(i).getName());
    }
  }

  public void spaceParam() {
    ParamTreeNode node = getSelectedNode();
    if (node == null || !(node.getValue() instanceof Space)) {
      JOptionPane.showMessageDialog(GV.appFrame,
          messages.getMessage("jtreespace.selectspace"));
      return;
    }
    Space space = (Space) node.getValue();
    DialogInputArgument dia = new DialogInputArgument(spaceManager, GMPrjx.prepareParentContext());
    dia.setEditable(true);
    ParamList paras = new ParamList();
    // The space's arguments are gathered into a fresh ParamList, which is what the dialog edits.
    space.getAllArguments(paras);
    dia.setParam(paras);
    dia.show();

    // Cancelling or closing the dialog leaves every parameter unchanged.
    if (dia.getOption() != JOptionPane.OK_OPTION) return;

    HashMap values = dia.getParamValue();
    Iterator it = values.keySet().iterator();
    while (it.hasNext()) {
      String paraName = (String) it.next();
      String value = (String) values.get(paraName);
      Param param = paras.get(paraName);
      // Each returned value is set as a String on the parameter of the same name in the gathered
      // list.
      param.setValue(value);
    }
    // After the new values are set, the space's parameter names are cleared from the session, the
    // same step closeSpace takes.
    removeSpaceParams(space);
  }
}

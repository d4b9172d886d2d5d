/*
 * Lets the user map each member of a source dimension to a member of a target dimension, shown as
 * a target tree on the left and a checkable source tree on the right. The mapping lives in a
 * position sequence that the subclass supplies through getPosSeries and stores through
 * setPosSeries: entry i holds the 1-based target position that source member i maps to, and 0
 * means unmapped. Clicking a target leaf checks the source leaves mapped to it. Toggling a source
 * check box rewrites their entries. The match button rebuilds the whole sequence automatically
 * from chosen level fields. After every edit the subclass is notified through isChanged.
 */
package com.valtavan.ide.msr.base;

import com.valtavan.common.MessageManager;
import com.valtavan.dm.Context;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.msr.GMMsr;
import com.valtavan.ide.msr.dialog.DialogMapMatch;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtxg.Dimension;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public abstract class PanelGDimMap extends JPanel {
	private JButton matchButton;
	private MessageManager messages = IdeMsrMessage.get();
	
	/**
	 * Both dimensions are set only by reset. The match action does nothing while either one is
	 * null.
	 */
	private Dimension srcDim;
	private Dimension tarDim;
	
	/**
	 * The trees are built at field initialisation, before the constructor body runs, so initLayout
	 * can already place them in scroll panes.
	 */
	private JTreeSrc srcTree = new JTreeSrc();
	private JTreeTar tarTree = new JTreeTar();
	
	public PanelGDimMap() {
		// The button has to exist before initLayout, which attaches its listener and places it.
		matchButton = new JButton();
		initLayout();
		initMatchButton();
	}
	
	/**
	 * Returns the 1-based index of the first record whose level fields equal vals one by one,
	 * pairing level j with vals[j]; a null field matches only a null value. Returns 0 when no
	 * record matches, the same value that marks an unmapped entry.
	 */
	private int findMatchIndex(Sequence hSeries, Object[] vals) {
		String []layers = hSeries.getLevelInfo();
		int count = hSeries.length();
		
		for (int i = 1; i <= count; i++) {
			Record r = (Record)hSeries.get(i);
			boolean matched = true;
			for (int j = 0; j < layers.length; j++) {
				Object temp = r.getFieldValue(layers[j]);
				if (temp == null) {
					if (vals[j] != null) {
						matched = false;
						break;
					}
				} else if (!temp.equals(vals[j])) {
					matched = false;
					break;
				}
			}
			
			if (matched) {
				return i;
			}
		}
		
		return 0;
	}	

	/**
	 * Supplies the mapping sequence that the tree handlers read and change in place.
	 */
	public abstract Sequence getPosSeries();
	
	private void initMatchButton() {
		matchButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_colwidth.gif"));
		java.awt.Dimension d = new java.awt.Dimension(22, 22);
		matchButton.setPreferredSize(d);
		matchButton.setMaximumSize(d);
		matchButton.setMinimumSize(d);
		matchButton.setToolTipText(messages.getMessage("paneldimmap.match"));
	}
	
	/**
	 * Called after any change to the mapping so the subclass can react.
	 */
	public abstract void isChanged();

	void jBMatch_actionPerformed(ActionEvent e) {
		if (srcDim == null || tarDim == null) {
			return;
		}
		
		// Both hierarchy series are computed in the same parent context, so their record positions
		// line up with the tree node positions.
		Context ctx = GMMsr.prepareParentContext();
		Sequence hSrc = srcDim.calcHSeries(ctx);
		Sequence hTar = tarDim.calcHSeries(ctx);
		if (hSrc == null || hTar == null) return;
		
		DialogMapMatch dmm = new DialogMapMatch();
		dmm.setMatch(hTar.getLevelInfo(), hSrc.getLevelInfo());
        dmm.show();
        // A cancelled dialog leaves the existing mapping untouched.
        if (dmm.getOption() != JOptionPane.OK_OPTION) return;
        
        String []matchLayers = dmm.getMatchCols();
        int count = hSrc.length();
        // One buffer is reused for every source record; each pass overwrites all its slots.
        Object []vals = new Object[matchLayers.length];
        Sequence posSeries = new Sequence();
        for (int i = 1; i <= count; i++) {
        	Record r = (Record)hSrc.get(i);
        	for (int j = 0; j < matchLayers.length; j++) {
        		vals[j] = r.getFieldValue(matchLayers[j]);
        	}
        	
        	// Entry i records where source record i landed. For example, if source record 3's
        	// match fields equal target record 5's, entry 3 becomes 5; a source record with no
        	// match gets 0.
        	posSeries.add(new Integer(findMatchIndex(hTar, vals)));
        }

        setPosSeries(posSeries);
        JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("panelmsr.matchfinish"));
        isChanged();
	}
	private void initLayout() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		this.setLayout(gridBagLayout);
		
		JPanel panelMapTop = new JPanel();
		panelMapTop.setLayout(new GridLayout(1, 2));
		matchButton.addActionListener(new PanelGDimMap_jBMatch_actionAdapter(this));
		panelMapTop.add(new JLabel(messages.getMessage("panelmsr.tarlayer")));		
		JPanel panelSrcTop = new JPanel();
		panelSrcTop.setLayout(new BorderLayout());
		panelSrcTop.add(new JLabel(messages.getMessage("panelmsr.srclayer")), BorderLayout.CENTER);
		panelSrcTop.add(matchButton, BorderLayout.EAST);
		panelMapTop.add(panelSrcTop);
		// Header row: the target label on the left, and the source label with the match button on
		// the right, above the matching trees.
		this.add(panelMapTop, GM.getGBC(1, 1, true));		
		JPanel panelMapBottom = new JPanel();
		panelMapBottom.setLayout(new GridLayout(1, 2));
		panelMapBottom.add(new JScrollPane(tarTree));
		panelMapBottom.add(new JScrollPane(srcTree));
		this.add(panelMapBottom, GM.getGBC(2, 1, true, true));
	}	
	
	public void reset(Dimension srcDim, Dimension tarDim) {
		this.srcDim = srcDim;
		this.tarDim = tarDim;
		
		srcTree.reset(srcDim);
		tarTree.reset(tarDim);
		// The source tree stays disabled until a target leaf is clicked, because checking a source
		// leaf needs a selected target leaf to map to.
		srcTree.setEnabled(false);
	}
	
	public abstract void setPosSeries(Sequence posSeries);
	
	class JTreeTar extends JTree {
		private DefaultTreeModel treeModel;
		private DefaultMutableTreeNode rootNode;
		
		public JTreeTar() {
			rootNode = new DefaultMutableTreeNode();
			treeModel = new DefaultTreeModel(rootNode);
			setModel(treeModel);
			
			addMouseListener(new MouseAdapter() {
				private final JTreeTar tree = JTreeTar.this;
				public void mouseClicked(MouseEvent e) {
					if ( e.getButton() !=  MouseEvent.BUTTON1 ) return;
					
					if ( tree.getPathForLocation(e.getX(), e.getY()) == null ) {
						return;
					}
					
					Object node = tree.getPathForLocation(e.getX(), e.getY()).getLastPathComponent();
					tarTree.setSelectionPath(tree.getPathForLocation(e.getX(), e.getY()));
					// Only a CheckTreeNode carries a position; clicking the root selects it and
					// does nothing else.
					if ( !(node instanceof CheckTreeNode) ) {
						return;
					}
					
					CheckTreeNode activeNode = (CheckTreeNode)node;
					// Mapping works only between leaves. Choosing a branch locks the source tree
					// and clears its checks by asking for the positions mapped to -1.
					if (activeNode.isLeaf() == false) {
						srcTree.setEnabled(false);
						srcTree.resetPos(-1);
					} else {
						srcTree.setEnabled(true);
						srcTree.resetPos(activeNode.getPos());
					}
				}				
			});
		}
		
		public void reset(Dimension dim) {
			rootNode.removeAllChildren();
			rootNode.setUserObject("");
			// With no dimension the tree shows just an empty root.
			if (dim == null) {
				treeModel.nodeStructureChanged(rootNode);
				return;
			}
			
			try {
				Context ctx = GMMsr.prepareParentContext();
				Sequence hSeries = dim.calcHSeries(ctx);
				rootNode.setUserObject(dim.getName());
				GMMsr.addChildNode(hSeries.getLevelInfo()[0], rootNode, hSeries);
				treeModel.nodeStructureChanged(rootNode);	
			} catch (Exception x) {
				treeModel.nodeStructureChanged(rootNode);
				JOptionPane.showMessageDialog(GV.appFrame, x.toString());
			}
		}	
	}
	
	class JTreeSrc extends JTree {
		private DefaultTreeModel treeModel;
		private DefaultMutableTreeNode rootNode;
		
		public JTreeSrc() {
			rootNode = new DefaultMutableTreeNode();
			treeModel = new DefaultTreeModel(rootNode);
			setModel(treeModel);
			setCellRenderer(new CheckTreeRender());
			
			addMouseListener(new MouseAdapter() {
				private final JTreeSrc tree = JTreeSrc.this;
				public void mouseClicked(MouseEvent e) {
					// A disabled tree still receives mouse events, so the flag has to be checked
					// by hand.
					if (srcTree.isEnabled() == false) return;
					if ( e.getButton() !=  MouseEvent.BUTTON1 ) return;
					
					if ( tree.getPathForLocation(e.getX(), e.getY()) == null ) {
						return;
					}
					
					Object node = tree.getPathForLocation(e.getX(), e.getY()).getLastPathComponent();
					srcTree.setSelectionPath(tree.getPathForLocation(e.getX(), e.getY()));					
					if ( !(node instanceof CheckTreeNode) ) {
						return;
					}
					
					// only a click on the check box area (left of the label) toggles the state
					TreePath tPath = srcTree.getPathForLocation(e.getX()-18, e.getY());
					if ( tPath != null ) return;
					
					CheckTreeNode activeNode = (CheckTreeNode)node;
					byte oldState = activeNode.getSelectedState();
					byte newState;
					// Unchecked turns checked. Partly checked (2) and checked (1) both turn
					// unchecked.
					switch (oldState) {
						case 0:
							newState = 1;
							break;
						case 2:
							newState = 0;
							break;
						default:
							newState = 0;
					}
					
					activeNode.setSelectedState(newState);
					// Descendants are updated first, so the ancestors are then recomputed from
					// up-to-date children.
					updateChildStates(activeNode, newState);
					updateParentStates(activeNode);
					
					((DefaultTreeModel)(srcTree.getModel())).nodeStructureChanged(activeNode);
					isChanged();
				}
				
			});
		}
		
		public void reset(Dimension dim) {
			rootNode.removeAllChildren();
			rootNode.setUserObject("");
			if (dim == null) {
				treeModel.nodeStructureChanged(rootNode);
				return;
			}
			
			try {
				Context ctx = GMMsr.prepareParentContext();
				Sequence hSeries = dim.calcHSeries(ctx);
				rootNode.setUserObject(dim.getName());
				GMMsr.addChildNode(hSeries.getLevelInfo()[0], rootNode, hSeries);
				treeModel.nodeStructureChanged(rootNode);	
			} catch (Exception x) {
			}
		}
			
		/**
		 * Checks every source leaf whose entry in the mapping equals pos and unchecks all the
		 * others, then scrolls to the first checked leaf in depth-first order.
		 */
		public void resetPos(int pos) {
			try {
				Sequence posSeries = getPosSeries();
			    // The result is used as the set of source positions mapped to pos. It may be null,
			    // which checks no leaves.
			    Sequence s = (Sequence)posSeries.pos(new Integer(pos), "a");
	
			    CheckTreeNode selectedNode = null;
			    Enumeration e = rootNode.depthFirstEnumeration();
			    while ( e.hasMoreElements() ) {
			    	Object temp = e.nextElement();
			    	if (temp instanceof CheckTreeNode) {
			    		CheckTreeNode node = (CheckTreeNode)temp;
			    		if (node.isLeaf() == false) continue;
			    		if ( s != null && s.contains(new Integer(node.getPos()), true)) {
				    		node.setSelectedState((byte) 1);
				    		if (selectedNode == null) selectedNode = node;
			    		} else {
			    			node.setSelectedState((byte) 0);
			    		}

			    		// Ancestor states are refreshed per leaf, so branches end up consistent
			    		// however the leaves are ordered.
			    		updateParentStates(node);
			    	}
			    }
			    treeModel.nodeStructureChanged(rootNode);
			    if (selectedNode != null) {
			    	srcTree.scrollPathToVisible(new TreePath(selectedNode.getPath()));
			    }
			} catch (Exception x) {
			}
		}
			
		/**
		 * Walks up to the first ancestor that is not a CheckTreeNode, such as the plain root. Each
		 * parent takes the highest child state, except that checked children mixed with others
		 * give 2. For example, children 1 and 0 give 2, children 2 and 0 give 2, and all children
		 * at 1 give 1.
		 */
		private void updateParentStates(CheckTreeNode tempNode) {
			while ( tempNode.getParent() instanceof CheckTreeNode ) {
				CheckTreeNode pNode = (CheckTreeNode)tempNode.getParent();

				byte tempState = 0;
				boolean allSelected = true;
				CheckTreeNode subNode;
				for ( int i = 0 ; i < pNode.getChildCount() ; i++ ) {
					subNode = (CheckTreeNode)pNode.getChildAt(i);
					if (subNode.getSelectedState() != 1)
						allSelected = false;
					
					if (subNode.getSelectedState() > tempState) {
						tempState = subNode.getSelectedState();
					}
				}
				
				if (tempState == 1 && allSelected == false) {
					tempState = 2;
				}
				pNode.setSelectedState(tempState);
				
				tempNode = pNode;
			}			
		}
		
		/**
		 * 更新该节点下面子节点的显示状态
		 * @param pNode Check
		 * @param state byte
		 */
		private void updateChildStates(DefaultMutableTreeNode pNode, byte state) {
			// Only leaves own mapping entries; branches just pass the state down to them.
			if (pNode.isLeaf() && pNode instanceof CheckTreeNode) {
				Sequence posSeries = getPosSeries();
				
				switch (state) {
				case 0:
					posSeries.set(((CheckTreeNode)pNode).getPos(), new Integer(0));
					break;
				case 1:
					// Relies on a target leaf being selected, which holds because the source tree
					// is enabled only after such a click.
					CheckTreeNode tarNode = (CheckTreeNode)tarTree.getSelectionPath().getLastPathComponent();
					posSeries.set(((CheckTreeNode)pNode).getPos(), new Integer(tarNode.getPos()));
					break;
				}
			}
			for (int i=0; i<pNode.getChildCount(); i++) {
				CheckTreeNode subNode = (CheckTreeNode)pNode.getChildAt(i);
				subNode.setSelectedState(state);
				updateChildStates(subNode, state);
			}
		}
	}	
}

/*
 * Modal dialog where the user picks which columns to group by, sets their order and chooses the
 * grouping options. The constructor turns the given column numbers into names with
 * CellLocation.toCol and fills the left list. The arrow buttons, double-clicks and Up/Down move
 * names into the right list and reorder them there. OK is accepted only when the right list passes
 * its check, and every way of closing goes through close(). Once the modal call returns, the
 * caller reads getOption, getGroupColumns (names parsed back to numbers in list order), getLayer
 * and the three checkbox getters.
 */
package com.valtavan.ide.gex2.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.app.common.Section;
import com.valtavan.common.CellLocation;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.swing.JListEx;
import com.valtavan.ide.gex2.resources.IdeGexMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * 分组对话框。选取分组列，选取分组层次
 *
 */
public class DialogCalcGroup extends JDialog {
	JButton jBOK = new JButton();
	JButton jBCancel = new JButton();
	JPanel jPanel2;
	JPanel jPanel1;
	JButton jBUp = new JButton();
	JButton jBDown = new JButton();
	/**
	 * Stays CANCEL_OPTION (2) unless the OK handler runs, so closing by Cancel or by the window
	 * frame reports a cancel; only OK sets it to OK_OPTION (0).
	 */
	private int option = JOptionPane.CANCEL_OPTION;//0：确定按下；2：相当于取消
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	JPanel jPanel3 = new JPanel();
	JPanel jPanel4 = new JPanel();
	JPanel jPanel5;
	JCheckBox jCBSort = new JCheckBox();
	BorderLayout borderLayout2;
	BorderLayout borderLayout3;
	JPanel jPanel6;
	JScrollPane jScrollPane1;
	JLabel jLabel1;
	JPanel jPanel7;
	GridBagLayout gridBagLayout1;
	GridBagLayout gridBagLayout2;
	GridLayout gridLayout1 = new GridLayout();
	JScrollPane jSPSelect;
	JPanel jPanel8;
	JListEx listAvailable;
	JListEx listSelect;
	JLabel jLabel2;
	JButton jBAdd;
	JButton jBAll;
	JButton jBDelete;
	JButton jBClear;
	JCheckBox cbSubDown;//子层分组是否在下方
	VerticalFlowLayout verticalFlowLayout2;
	JLabel jLabel3 = new JLabel("层序号");
	/**
	 * Starting layer number, stepping by 1 from 0 to 10; it starts at 0 until setLayer or init
	 * changes it.
	 */
	JSpinner spLayer = new JSpinner(new SpinnerNumberModel(0, 0, 10, 1));//分组起始层序号
	JCheckBox cbOne;//只有第一行
    private MessageManager messages = IdeGexMessage.get();

	//构造函数
	public DialogCalcGroup(int[] cols) {
		// Modal and owned by GV.appFrame, so showing it blocks the caller until close() disposes
		// it.
		super(GV.appFrame, "分组", true);
		// Any exception during setup is shown through GM.showException rather than thrown, so the
		// caller still gets a dialog object, possibly only partly built.
		try {
			this.setSize(440, 350);
			initComponents();
			// initComponents must run first, because it creates listAvailable, listSelect and the
			// checkboxes that initColumns and the getters use.
			initColumns(cols);//选出可选的分组列
			GM.setDialogDefaultButton(this, jBOK, jBCancel);
			// Runs last so the message texts replace the hard-coded captions set in
			// initComponents.
			applyMessages();
		} catch (Exception e) {
			GM.showException(e);
		}
	}

	/**
	 * Appends the items highlighted in the available list to the chosen list, in their order.
	 * Items already chosen are skipped, so adding the same column twice still leaves one entry.
	 * With nothing highlighted, it only shows a message.
	 */
	private void addSelected() {
		if (listAvailable.isSelectionEmpty()) {
			JOptionPane.showMessageDialog(this, messages.getMessage("dialogcalcgroup.addempty"));
			return;
		}

		// Wrapping totalItems and selectedItems in Section lets containsSection test each picked
		// item against everything already chosen.
		Section exist = new Section(listSelect.totalItems());
		Section select = new Section(listAvailable.selectedItems());
		// 不重复添加
		for (int i = 0; i < select.size(); i++) {
			if (!exist.containsSection(select.getSection(i))) {
				listSelect.data.addElement(select.getSection(i));
			}
		}
	}

	/**
	 * Replaces the whole chosen list with all available items, which discards any order made with
	 * Up/Down.
	 */
	private void selectAll() {
		listSelect.setListData(listAvailable.totalItems());
	}

	/**
	 * Shared exit for OK, Cancel and window closing: it stores the window's dimensions through GM
	 * before disposing and leaves option as it stands.
	 */
	private void close() {
		GM.setWindowDimension(this);
		dispose();
	}

	/**
	 * Returns silently when isValidString rejects the chosen list's contents; otherwise it asks
	 * for a selection or removes every selected item.
	 */
	private void deleteSelected() {
		if (!StringUtils.isValidString(listSelect.totalItems())) {
			return;
		}

		if (listSelect.isSelectionEmpty()) {
			JOptionPane.showMessageDialog(this, messages.getMessage("dialogcalcgroup.deleteempty"));
			return;
		}

		listSelect.removeSelectedItems();
	}

	private void clearSelected() {
		listSelect.setListData("");
	}

	/**
	 * 返回已选取的分组列列表
	 * @return 
	 */
	public int[] getGroupColumns() {
		// Reads the list model directly, so the order reflects both the Add sequence and any
		// Up/Down moves.
		int rowCount = listSelect.data.size();
		// Returns null, not an empty array, when nothing is chosen, so callers must check for it.
		if (rowCount == 0) {
			return null;
		}

		int[] cols = new int[rowCount];
		for (int i = 0; i < rowCount; i++) {
			String colName = (String) listSelect.data.getElementAt(i);
			// Each entry is a name made by CellLocation.toCol in initColumns, and parseCol turns
			// it back into a column number; entry i becomes cols[i].
			cols[i] = CellLocation.parseCol(colName);
		}
		return cols;
	}

	/**
	 * 取起始分组层
	 * @return
	 */
	public int getLayer() {
		// The spinner model holds Number values, so this narrows the current value to an int.
		return ((Number) spLayer.getValue()).intValue();
	}

	/**
	 * 返回0：确定按下；2：相当于取消
	 * @return
	 */
	public int getOption() {
		return option;
	}

	//初始化
	private void initColumns(int[] cols) {
		// Both checkboxes default to on whenever columns are loaded, even when cols is null or
		// empty.
		cbSubDown.setSelected(true);

		jCBSort.setSelected(true);

		// A null or empty cols leaves the available list empty, so Add and >> have nothing to
		// move.
		if (cols == null || cols.length == 0) {
			return;
		}

		Vector colNames = new Vector();
		for (int i = 0; i < cols.length; i++) {
			colNames.add(CellLocation.toCol(cols[i]));
		}
		listAvailable.setListData(colNames);
	}

	/**
	 * 设定起始分组层
	 * @param cr
	 * @param initLayer
	 */
	public void init(CellRect cr, int initLayer) {
		spLayer.setValue(new Integer(initLayer));
	}

	/**
	 * Gives 2-pixel margins and a 25x22 preferred size so the four arrow buttons stay compact.
	 */
	private void setSmallButton(JButton button) {
		button.setMargin(new Insets(2, 2, 2, 2));
		button.setPreferredSize(new Dimension(25, 22));
	}

	/**
	 * Read by the caller after the dialog closes, like isSort and isSubDown.
	 */
	public boolean isOne() {
		return cbOne.isSelected();
	}

	public boolean isSort() {
		return jCBSort.isSelected();
	}

	public boolean isSubDown() {
		return cbSubDown.isSelected();
	}

	void jBAdd_actionPerformed(ActionEvent e) {
		addSelected();
	}

	void jBAll_actionPerformed(ActionEvent e) {
		selectAll();
	}

	void jBCancel_actionPerformed(ActionEvent e) {
		close();
	}

	void jBClear_actionPerformed(ActionEvent e) {
		clearSelected();
	}

	void jBDelete_actionPerformed(ActionEvent e) {
		deleteSelected();
	}

	void jBDown_actionPerformed(ActionEvent e) {
		// Moves the first selected chosen entry one place down by swapping it with the entry
		// below. For example, [A,B,C] with B selected (index 1) swaps entries 1 and 2 and gives
		// [A,C,B].
		if (listSelect.isSelectionEmpty()) {
			JOptionPane.showMessageDialog(this, messages.getMessage("dialogcalcgroup.downempty"));
			return;
		}

		int index = listSelect.getSelectedIndex();
		// The last entry cannot go lower, so the call does nothing.
		if (index == listSelect.data.size() - 1) {
			return;
		}

		Object up = listSelect.data.getElementAt(index);
		Object down = listSelect.data.getElementAt(index + 1);

		listSelect.data.setElementAt(up, index + 1);
		listSelect.data.setElementAt(down, index);
	}

	void jBOK_actionPerformed(ActionEvent e) {
		// Refuses to close with OK until isValidString accepts the chosen list and shows a message
		// instead; option stays at cancel.
		if (!StringUtils.isValidString(listSelect.totalItems())) {
			JOptionPane.showMessageDialog(this, messages.getMessage("dialogcalcgroup.selectempty"));
			return;
		}

		// The only place that sets OK_OPTION; it must come before close() so a caller reading
		// getOption after the modal call sees it.
		option = JOptionPane.OK_OPTION;
		close();
	}

	void jBUp_actionPerformed(ActionEvent e) {
		// Mirror of jBDown: swaps the first selected entry with the one above. For example,
		// [A,B,C] with C selected (index 2) becomes [A,C,B].
		if (listSelect.isSelectionEmpty()) {
			JOptionPane.showMessageDialog(this, messages.getMessage("dialogcalcgroup.upempty"));
			return;
		}

		int index = listSelect.getSelectedIndex();
		// The top entry cannot go higher, so the call does nothing.
		if (index == 0) {
			return;
		}

		Object up = listSelect.data.getElementAt(index - 1);
		Object down = listSelect.data.getElementAt(index);

		listSelect.data.setElementAt(up, index);
		listSelect.data.setElementAt(down, index - 1);
	}

	/**
	 * Builds the widgets and the layout. OK, Cancel, a spacer panel, Up and Down stack on the east
	 * side. The centre panel holds the available list, the four arrow buttons and the chosen list
	 * side by side, then the layer row and the two option checkboxes. Each button, list and window
	 * listener forwards to a package-private handler through its own adapter class.
	 */
	private void initComponents() throws Exception {
		jPanel2 = new JPanel();
		jPanel1 = new JPanel();
		jPanel5 = new JPanel();

		borderLayout2 = new BorderLayout();
		borderLayout3 = new BorderLayout();
		jPanel6 = new JPanel();
		jScrollPane1 = new JScrollPane();
		jLabel1 = new JLabel();
		jPanel7 = new JPanel();
		jLabel2 = new JLabel();
		gridBagLayout1 = new GridBagLayout();
		gridBagLayout2 = new GridBagLayout();
		jSPSelect = new JScrollPane();
		listAvailable = new JListEx();
		listSelect = new JListEx();
		jPanel8 = new JPanel();
		jBAll = new JButton();
		jBAdd = new JButton();
		jBClear = new JButton();
		jBDelete = new JButton();
		cbSubDown = new JCheckBox("子层在下方");
		verticalFlowLayout2 = new VerticalFlowLayout();
		cbOne = new JCheckBox();

		jPanel2.setLayout(verticalFlowLayout1);
		jBOK.setMnemonic('O');
		jBOK.setText("确定(O)");
		jBOK.addActionListener(new DialogCalcGroup_jBOK_actionAdapter(this));
		jBCancel.setMnemonic('C');
		jBCancel.setText("取消(C)");
		jBCancel.addActionListener(new DialogCalcGroup_jBCancel_actionAdapter(this));
		jBUp.setMnemonic('U');
		jBUp.setText("上移(U)");
		jBUp.addActionListener(new DialogCalcGroup_jBUp_actionAdapter(this));
		jBDown.setMnemonic('W');
		jBDown.setText("下移(W)");
		jBDown.addActionListener(new DialogCalcGroup_jBDown_actionAdapter(this));
		// Closing the frame does nothing by itself; the window adapter routes it to close(), so
		// the dimensions are saved and option stays at cancel.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new DialogCalcGroup_this_windowAdapter(this));
		jPanel3.setLayout(gridBagLayout2);
		jPanel4.setLayout(gridLayout1);
		jCBSort.setText("先排序后分组");
		verticalFlowLayout2.setAlignment(1);
		jBDelete.setText("<");
		jBDelete.addActionListener(new DialogCalcGroup_jBDelete_actionAdapter(
				this));
		jPanel6.setLayout(borderLayout2);
		jLabel1.setText("可选的列");
		jPanel7.setLayout(borderLayout3);
		jBAll.setText(">>");
		jBAll.addActionListener(new DialogCalcGroup_jBAll_actionAdapter(this));
		jLabel2.setText("选出的列");
		jBClear.setText("<<");
		jBClear.addActionListener(new DialogCalcGroup_jBClear_actionAdapter(
				this));
		jPanel8.setLayout(gridBagLayout1);
		jPanel5.setLayout(verticalFlowLayout2);
		jBAdd.setText(">");
		jBAdd.addActionListener(new DialogCalcGroup_jBAdd_actionAdapter(this));
		listAvailable
				.addMouseListener(new DialogCalcGroup_listAvailable_mouseAdapter(
						this));
		listSelect.addMouseListener(new DialogCalcGroup_listSelect_mouseAdapter(
				this));
		gridLayout1.setColumns(2);
		gridLayout1.setRows(1);
		cbOne.setToolTipText("不产生分组主行，只保留每组第1行");
		cbOne.setText("不产生分组主行");
		this.getContentPane().add(jPanel2, BorderLayout.EAST);
		jPanel2.add(jBOK, null);
		jPanel2.add(jBCancel, null);
		jPanel2.add(jPanel1, null);
		jPanel2.add(jBUp, null);
		jPanel2.add(jBDown, null);
		this.getContentPane().add(jPanel3, BorderLayout.CENTER);
		jPanel3.add(jPanel4, GM.getGBC(3, 1, true));
		JPanel panelLevel = new JPanel();
		panelLevel.setLayout(new GridBagLayout());
		panelLevel.add(jLabel3, GM.getGBC(1, 1));
		panelLevel.add(spLayer, GM.getGBC(1, 2, true));
		panelLevel.add(cbSubDown, GM.getGBC(1, 3));
		jPanel3.add(panelLevel, GM.getGBC(2, 1, true));
		jPanel4.add(jCBSort, null);
		jPanel4.add(cbOne, null);
		jPanel3.add(jPanel8, GM.getGBC(1, 1, true, true));
		jPanel7.add(jScrollPane1, BorderLayout.CENTER);
		jPanel7.add(jLabel1, BorderLayout.NORTH);
		jPanel8.add(jPanel5, GM.getGBC(1, 2, false, true));
		jScrollPane1.getViewport().add(listAvailable, null);
		jPanel8.add(jPanel7, GM.getGBC(1, 1, true, true));
		jPanel5.add(jBAdd, null);
		jPanel5.add(jBDelete, null);
		jPanel5.add(jBAll, null);
		jPanel5.add(jBClear, null);
		jPanel8.add(jPanel6, GM.getGBC(1, 3, true, true));
		jPanel6.add(jSPSelect, BorderLayout.CENTER);
		jSPSelect.getViewport().add(listSelect, null);
		jPanel6.add(jLabel2, BorderLayout.NORTH);
		setSmallButton(jBAdd);
		setSmallButton(jBDelete);
		setSmallButton(jBAll);
		setSmallButton(jBClear);
	}

	/**
	 * Only a left-button double click counts: a single click just selects, and a click count of 3
	 * is ignored.
	 */
	void listAvailable_mouseClicked(MouseEvent e) {
		// 双击添加
		if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
			addSelected();
		}
	}

	/**
	 * Same rule as the available list, but here the double click removes entries instead of adding
	 * them.
	 */
	void listSelect_mouseClicked(MouseEvent e) {
		// 双击删除
		if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
			deleteSelected();
		}
	}
	
    /**
     * Replaces captions with texts from IdeGexMessage; jLabel3 and cbSubDown keep the captions
     * given when they were created.
     */
    private void applyMessages() {
        setTitle(messages.getMessage("dialogcalcgroup.title"));
        jBOK.setText(messages.getMessage("button.ok"));
        jBCancel.setText(messages.getMessage("button.cancel"));
        jBUp.setText(messages.getMessage("button.up"));
        jBDown.setText(messages.getMessage("button.down"));
        jCBSort.setText(messages.getMessage("dialogcalcgroup.sort"));
        jLabel1.setText(messages.getMessage("dialogcalcgroup.availablecol"));
        jLabel2.setText(messages.getMessage("dialogcalcgroup.selectcol"));
        cbOne.setToolTipText(messages.getMessage("dialogcalcgroup.distincttip"));
        cbOne.setText(messages.getMessage("dialogcalcgroup.distinct"));
    }

	/**
	 * Has the same effect on the spinner as init's layer argument.
	 */
	public void setLayer(int layer) {
		spLayer.setValue(new Integer(layer));
	}

	public void setSubDown(boolean isSubDown) {
		cbSubDown.setSelected(isSubDown);
	}

	/**
	 * Reached only through the window adapter, because the default close operation is
	 * DO_NOTHING_ON_CLOSE.
	 */
	void this_windowClosing(WindowEvent e) {
		close();
	}
}

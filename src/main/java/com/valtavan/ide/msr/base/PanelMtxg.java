/*
 * Edits a list of matrices in a table whose rows hold a name, a type picked from a drop-down and,
 * in a hidden column, the configured MTX object. setMtxg loads rows from an MtxgMatrix and must be
 * called before getMtxg, editMtxConfig or isUsedDim, since they all use that stored matrix.
 * getMtxg writes the rows back into it. The config button opens a dialog chosen by the row's type.
 * Each user edit, add, delete or move calls the abstract dataChanged so a subclass can react.
 */
package com.valtavan.ide.msr.base;

import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.ButtonEditor;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.msr.dialog.DialogMtxPhysical;
import com.valtavan.ide.msr.dialog.DialogMtxSql;
import com.valtavan.ide.msr.dialog.DialogMtxTable;
import com.valtavan.ide.msr.dialog.IDialogMtx;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtxg.DataBaseMatrix;
import com.valtavan.olap.mtxg.IMtxMatrix;
import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.MtxgMatrix;
import com.valtavan.olap.mtxg.TableMatrix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Panel for configuring MTXG.
 */
public abstract class PanelMtxg extends JPanel{
	/**
	 * Column indexes, in the same order as the header string passed to tableMtx.
	 */
	private final byte colSeq = 0;
	private final byte colName = 1;
	private final byte colType = 2;
	private final byte colConfig = 3;
	private final byte colMtx = 4;
	
	/**
	 * Header of the last column, which holds the row's MTX object; initControls hides the column
	 * by this name.
	 */
	private final String colMtxName = "COL_MTX";
	//iType,sDisp
	private final byte typeDatabase = 0;
	private final byte typeTable = 1;
	private final byte typePhysical = 2;
	/**
	 * Labels for the type drop-down, paired by position with the codes above.
	 */
	private final  String displayDatabase="数据库矩阵";
	private final  String displayTable="序表矩阵";
	private final  String displayPhysical="物理矩阵";
	/**
	 * Prefix handed to GM.getTableUniqueName when a new row is named.
	 */
	private final String mtxNamePrefix = "mtx";

	GridBagLayout gridBagLayout1 = new GridBagLayout();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	JButton jBAdd = new JButton();
	JButton jBDelete = new JButton();
	JButton jBDown = new JButton();
	JButton jBUp = new JButton();
	JLabel jLabel1 = new JLabel();
	JPanel jPanel1 = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();

	private MessageManager mm = IdeMsrMessage.get();
	private MtxgMatrix mtxgMatrix;

	@SuppressWarnings("serial")
	JTableEx tableMtx = new JTableEx("序号,名称,类型,配置," + colMtxName) {
		@Override
		public void setValueAt(Object aValue, int row, int column) {
			// Unchanged values are ignored, so picking the same type again keeps the
			// configuration. Edits made through the table's editors arrive here, while writes to
			// tableMtx.data skip this method, so code that writes there calls dataChanged itself.
			if (!isItemDataChanged(row, column, aValue)) return;
			super.setValueAt(aValue, row, column);
			// While updating is true (during construction and setMtxg), the value is stored but no
			// change is reported.
			if (updating) return;
			dataChanged();

			// A type change discards the existing matrix configuration
			if (column == colType) {
				// Written to data directly, so this clear does not re-enter this override.
				tableMtx.data.setValueAt(null, row, colMtx);
			}
		}
	};

	/**
	 * Starts true so values set while the table is built report no change; the constructor's
	 * finally block clears it.
	 */
	private boolean updating = true;

	/**
	 * Construct an empty PanelMtxg.
	 */
	public PanelMtxg() {
		try {
			initLayout();
			initControls();
		} catch (Exception e) {
			GM.showException(e);
			return;
		} finally {
			// Cleared even if setup failed, so later edits still call dataChanged.
			updating = false;
		}
	}

	public abstract void dataChanged();

	/**
	 * Copies the row's name into the row's MTX, or into a new MTX bound to mtxgMatrix if none is
	 * stored yet, and opens the dialog for the row's type. On OK the dialog's MTX replaces the
	 * hidden cell and dataChanged is called; on cancel the table is left as it was.
	 */
	private void editMtxConfig() {
		int row = tableMtx.getSelectedRow();
		// A blank name stops here with a message giving the 1-based row, so row index 2 is
		// reported as row 3.
		if (!StringUtils.isValidString(tableMtx.data.getValueAt(row, colName))) {
			JOptionPane.showMessageDialog(GV.appFrame, "第" + (row + 1) + "行矩阵名称为空。");
			return;
		}
		String mtxName = (String) tableMtx.data.getValueAt(row, colName);
		byte type = ((Byte) tableMtx.data.getValueAt(row, colType)).byteValue();

		MTX mtx = null;
		if (tableMtx.data.getValueAt(row, colMtx) != null)
			mtx = (MTX) tableMtx.data.getValueAt(row, colMtx);

		// Refreshes mtxgMatrix from every row so the dialog sees the current list of matrices.
		MtxgMatrix mg = getMtxg();

		IDialogMtx idialog = null;
		// The type code picks the dialog: 0 opens the SQL dialog, 1 the table dialog, 2 the
		// physical dialog.
		switch (type) {
		case typeDatabase:
			idialog = new DialogMtxSql();
			break;
		case typeTable:
			idialog = new DialogMtxTable();
			break;
		case typePhysical:
			idialog = new DialogMtxPhysical();
			break;
		}

		if (mtx == null) {
			mtx = new MTX(mtxgMatrix);
		}
		mtx.setName(mtxName);

		idialog.setMtx(mg, mtx);
		idialog.show();

		if (idialog.getOption() == JOptionPane.OK_OPTION) {
			tableMtx.data.setValueAt(idialog.getMtx(), row, colMtx);
			dataChanged();
		}
	}

	/**
	 * Get MtxgMatrix configured by this PanelMtxg.
	 * @return MtxgMatrix
	 */
	public MtxgMatrix getMtxg() {
		// Rows without a stored MTX are skipped: three rows with the second unconfigured give an
		// array of two, in row order. Each MTX takes its row's current name.
		Vector<MTX> v = new Vector<MTX>();
		for (int i = 0; i < tableMtx.getRowCount(); i++) {
			Object tmp = tableMtx.data.getValueAt(i, colMtx);
			if (tmp != null) {
				MTX mtx = (MTX) tmp;
				mtx.setName((String)tableMtx.data.getValueAt(i, colName));
				v.add(mtx);
			}
		}

		if (!v.isEmpty()) {
			MTX[] mtxes = new MTX[v.size()];
			for (int i = 0; i < v.size(); i++) {
				mtxes[i] = v.get(i);
			}
			mtxgMatrix.setMatrixs(mtxes);
		} else {
			// When no row is configured, the list is set to null rather than to an empty array.
			mtxgMatrix.setMatrixs(null);
		}

		return mtxgMatrix;
	}

	private void initControls() {
		jBAdd.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_add.gif"));
		jBDelete.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_delete.gif"));
		jBUp.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftup.gif"));
		jBDown.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftdown.gif"));
		setButtonSize(jBAdd);
		setButtonSize(jBDelete);
		setButtonSize(jBUp);
		setButtonSize(jBDown);
		jBAdd.setToolTipText(mm.getMessage("public.add"));
		jBDelete.setToolTipText(mm.getMessage("public.delete"));
		jBUp.setToolTipText(mm.getMessage("public.up"));
		jBDown.setToolTipText(mm.getMessage("public.down"));

		tableMtx.setIndexCol(colSeq);
		tableMtx.setRowHeight(22);
		tableMtx.getTableHeader().setReorderingAllowed(false);

		@SuppressWarnings("serial")
		TableColumn tc = tableMtx.getColumn(colConfig);
			// Clicking a config cell opens the dialog for the selected row.
			tc.setCellEditor(new ButtonEditor() {
				protected void clicked() {
					editMtxConfig();
				}
			});
			// Draws a red hollow mark while the row has no MTX and a blue filled mark once it is
			// configured, with the selection background when the row is selected.
			tc.setCellRenderer(new TableCellRenderer(){
				 public Component getTableCellRendererComponent(JTable table,
				    	Object value,
				    	boolean isSelected, boolean hasFocus,
				    	int row,int column){
					JTextField tf = new JTextField("◇");
					tf.setHorizontalAlignment(JTextField.CENTER);
					tf.setForeground(Color.RED);
					Object editConfig = tableMtx.data.getValueAt(row,colMtx);
					if(editConfig!=null){
						tf.setForeground(Color.BLUE);
						tf.setText("◆");
					}
					tf.setBorder(BorderFactory.createEmptyBorder());
					if (isSelected) {
						tf.setBackground(table.getSelectionBackground());
					} else {
						tf.setBackground(table.getBackground());
					}
					return tf;
				 }
			});
			tc.setMaxWidth(40);

		// The MTX column stays in the model but is not displayed.
		tableMtx.setColumnVisible(colMtxName, false);
		
		//iType,sDisp
		Vector<Byte> code = new Vector<Byte>();
		code.add(new Byte(typeDatabase));
		code.add(new Byte(typeTable));
		code.add(new Byte(typePhysical));

		Vector<String> disp = new Vector<String>();
		disp.add(this.displayDatabase);
		disp.add(this.displayTable);
		disp.add(this.displayPhysical);

		// The type cell stores the Byte code and shows the label at the same position.
		tableMtx.setColumnDropDown(colType, code, disp);
		tableMtx.setColumnWidth(colType, 100);
	}

	private void setButtonSize(JButton b) {
		Dimension size = new Dimension(22, 22);
		b.setPreferredSize(size);
		b.setMaximumSize(size);
		b.setMinimumSize(size);
	}

	/**
	 * Returns the name of the first matrix, in row order, whose dimensions include dimName, or
	 * null if none does. It calls getMtxg, which rewrites the matrix list from the table first.
	 */
	public String isUsedDim(String dimName) {
		MTX[] mtxes = getMtxg().getMatrixs();
		if (mtxes == null || mtxes.length == 0) return null;
		for (int i = 0; i < mtxes.length; i++) {
			com.valtavan.olap.mtxg.Dimension[] dims = mtxes[i].getDimensions();
			if (dims != null) {
				for (int j = 0; j < dims.length; j++) {
					if (dimName.equals(dims[j].getName())) {
						return mtxes[i].getName();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Adds a row with a unique name built from the prefix and type 0 (database). These writes go
	 * to data, so dataChanged is called here.
	 */
	void jBAdd_actionPerformed(ActionEvent e) {
		int r = tableMtx.addRow();
		String newName = GM.getTableUniqueName(tableMtx, colName, mtxNamePrefix);
		tableMtx.data.setValueAt(newName, r, colName);
		tableMtx.data.setValueAt(new Byte((byte) 0), r, colType);
		dataChanged();
	}

	void jBDelete_actionPerformed(ActionEvent e) {
		if (tableMtx.deleteSelectedRows()) {
			dataChanged();
		}
	}

	void jBDown_actionPerformed(ActionEvent e) {
		int row = tableMtx.getSelectedRow();
		// Does nothing when no row is selected (-1) or when the last row is selected.
		if (row < 0 || row == tableMtx.getRowCount() - 1) {
			return;
		}
		tableMtx.shiftRowDown(row);
		dataChanged();
	}

	void jBUp_actionPerformed(ActionEvent e) {
		int row = tableMtx.getSelectedRow();
		// row < 1 covers both no selection (-1) and the first row.
		if (row < 1) {
			return;
		}
		tableMtx.shiftRowUp(row);
		dataChanged();
	}

	/**
	 * The label and the four buttons sit in a top strip; the table's scroll pane fills the rest of
	 * the panel.
	 */
	private void initLayout() throws Exception {
		setLayout(gridBagLayout2);
		jPanel1.setLayout(gridBagLayout1);
		jLabel1.setText("矩阵");
		jBAdd.addActionListener(new PanelMtxg_jBAdd_actionAdapter(this));
		jBDelete.addActionListener(new PanelMtxg_jBDelete_actionAdapter(this));
		jBUp.addActionListener(new PanelMtxg_jBUp_actionAdapter(this));
		jBDown.addActionListener(new PanelMtxg_jBDown_actionAdapter(this));

		jScrollPane1.getViewport().add(tableMtx, null);
		
		this.add(jPanel1, GM.getGBC(1, 1, true));
		this.add(jScrollPane1, GM.getGBC(2, 1, true, true));
		
		jPanel1.add(jLabel1, GM.getGBC(1, 1, true));
		jPanel1.add(jBAdd, GM.getGBC(1, 2));
		jPanel1.add(jBDelete, GM.getGBC(1, 3));
		jPanel1.add(jBUp, GM.getGBC(1, 4));
		jPanel1.add(jBDown, GM.getGBC(1, 5));
	}

	/**
	 * Keeps mtxg as the matrix that getMtxg later reads and rewrites, then appends one row per
	 * stored MTX with updating set, so no change is reported. A null matrix list keeps the
	 * reference but adds no rows.
	 */
	public void setMtxg(MtxgMatrix mtxg) {
		mtxgMatrix = mtxg;
		MTX[] mtxes = mtxg.getMatrixs();
		if (mtxes == null) {
			return;
		}

		updating = true;
		for (int i = 0; i < mtxes.length; i++) {
			tableMtx.addRow();
			IMtxMatrix imatrix = mtxes[i].getIMatrix();
			byte type;
			// Uses the same codes as typeDatabase, typeTable and typePhysical; anything that is
			// neither database nor table counts as physical.
			if (imatrix instanceof DataBaseMatrix) {
				type = 0;
			} else if (imatrix instanceof TableMatrix) {
				type = 1;
			} else {
				type = 2;
			}
			tableMtx.data.setValueAt(mtxes[i].getName(), i, colName);
			tableMtx.data.setValueAt(new Byte(type), i, colType);
			tableMtx.data.setValueAt(mtxes[i], i, colMtx);
		}
		updating = false;
	}
}

/*
 * Modal editor for a stored-procedure series configuration. A Definition tab holds the procedure
 * text, and a Parameters tab, added only by the no-argument constructor, holds begin and end rows,
 * a listener class and a parameter table. setSeriesConfig copies an existing ProcSeriesConfig into
 * these controls, and OK requires non-blank procedure text before setting the option.
 * getSeriesConfig then writes every control back into the held config, creating one if none was
 * set.
 */
package com.valtavan.ide.dwx.dialog;

import com.valtavan.cellset.series.ISeriesConfig;
import com.valtavan.cellset.series.ProcSeriesConfig;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.VFlowLayout;
import com.valtavan.ide.dwx.base.JLayeredPaneParameter;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * 外部存储过程代表的序表配置界面
 * 
 */
public class DialogSeriesProc extends JDialog implements IDialogSeriesConfig
{
	// 原来的序表，如果之前没有序表则为空，如果编辑了此序表，则此对象改变
	private ISeriesConfig seriesConfig;
	
	JTabbedPane jTabbedPaneEditor = new JTabbedPane();
	private JScrollPane scrollPane = new JScrollPane();
	private JPanel buttonPanel = new JPanel();
	private JButton cancelButton = new JButton("取消(C)");
	private JButton okButton = new JButton("确定(O)");
	protected JTextArea jTextAreaSQL = new JTextArea();
	
	
	private int option = JOptionPane.CANCEL_OPTION;	
	/**
	 * Created only by the no-argument constructor; getSeriesConfig and setSeriesConfig both
	 * dereference it, so the titled constructor alone leaves it null.
	 */
	protected JLayeredPaneParameter paras;  
 	  
	/**
	 * Builds only the Definition tab and buttons; the Parameters tab is added by the no-argument
	 * constructor.
	 */
	public DialogSeriesProc(String title)
	{
		super(GV.appFrame, title, true);
		
		initComponents();
		this.setSize(500, 400);
		GM.setDialogDefaultButton(this, okButton, cancelButton);
	}

	public DialogSeriesProc()
	{
		this("存储过程序表");
		paras = new JLayeredPaneParameter(true);
		jTabbedPaneEditor.addTab("参数",paras);
	}
 
	private void closeDialog(WindowEvent evt)
	{
		GM.setWindowDimension(this);
		
		this.dispose();
	}

	public int getOption()
	{
		return option;
	}
	
	public ISeriesConfig getSeriesConfig()
	{
		// With no config set, or one ignored by setSeriesConfig, a new ProcSeriesConfig is made;
		// otherwise the one passed in is updated in place.
		if (seriesConfig == null) seriesConfig = new ProcSeriesConfig();
		
		paras.paramTable.acceptText();
		((ProcSeriesConfig)seriesConfig).setBeginRow(paras.jTFBeginRow.getText());
		((ProcSeriesConfig)seriesConfig).setEndRow(paras.jTFEndRow.getText());
		((ProcSeriesConfig)seriesConfig).setListenerClass(paras.jTFClassListener.getText());
		((ProcSeriesConfig)seriesConfig).clearParams();
		// Parameters are rebuilt from the table on every call. Rows with a blank expression in
		// column 1 are skipped, so rows a, blank, b yield two params, a and b; column 0 holds the
		// row number and is not read.
		for (int r = 0; r < paras.paramTable.getRowCount(); r++)
		{
			String para = (String)paras.paramTable.getValueAt(r, 1);
			if (!StringUtils.isValidString(para)) continue;
			
			// Columns 2 and 3 must hold non-null Byte values for the cast and unboxing to succeed.
			byte type = ((Byte)paras.paramTable.getValueAt(r, 2));
			byte mode = ((Byte)paras.paramTable.getValueAt(r, 3));
			String outName = (String)paras.paramTable.getValueAt(r, 4);
			((ProcSeriesConfig)seriesConfig).addParam(para, type, mode, outName);
		}
		((ProcSeriesConfig)seriesConfig).setSQL(jTextAreaSQL.getText());

		return seriesConfig;
	}
	
	private void initComponents(){
        getContentPane().setLayout( new java.awt.BorderLayout());

        jTextAreaSQL.setLineWrap(true);
        scrollPane.setViewportView(jTextAreaSQL);

        // Line wrap with no horizontal scroll bar keeps long procedure text within the view width.
        scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        jTabbedPaneEditor.addTab("定义",scrollPane);
        
        getContentPane().add(jTabbedPaneEditor, "Center");

        buttonPanel.setLayout( new VFlowLayout());

        okButton.setMnemonic('O');
        buttonPanel.add( okButton);

        cancelButton.setMnemonic('C');
        buttonPanel.add( cancelButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.EAST);

         
	    // Closing the window disposes without touching option, which stays at its default of
	    // CANCEL_OPTION.
	    addWindowListener( new java.awt.event.WindowAdapter()
	    {
	        public void windowClosing(java.awt.event.WindowEvent evt)
	        {
	        	  closeDialog(evt);
	        }
	    }
	     );
		     
		okButton.addActionListener( new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				okActionPerformed(evt);
			}
		}
		     );
		     
		cancelButton.addActionListener( new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				cancelActionPerformed(evt);
			}
		}
		     );

	}

	private void cancelActionPerformed(ActionEvent evt)
	{
		GM.setWindowDimension(this);
		
		option = JOptionPane.CANCEL_OPTION;			
		this.dispose();
	}

	private void okActionPerformed(ActionEvent evt)
	{
		
		// Blank procedure text keeps the dialog open after a message; the Parameters tab is not
		// checked.
		if(!StringUtils.isValidString(jTextAreaSQL.getText()))
		{
			JOptionPane.showMessageDialog( GV.appFrame, "请定义存储过程。");
			return;
		}
		
		GM.setWindowDimension(this);

		option = JOptionPane.OK_OPTION;
		this.dispose();
	}

	public void setSeriesConfig(ISeriesConfig isc)
	{
		// Null or non-procedure configs are ignored: the controls stay empty and the held config
		// is unchanged, so getSeriesConfig later creates a new one if none is held.
		if(isc==null)
		{
			return;
		}
		
		if(!(isc instanceof ProcSeriesConfig))
		{
			return;
		}
		
		this.seriesConfig=isc;
		
		ProcSeriesConfig psc=(ProcSeriesConfig)isc;
		
		this.jTextAreaSQL.setText(psc.getSQL());
		   
		
		paras.jTFBeginRow.setText(psc.getBeginRow());
		paras.jTFClassListener.setText(psc.getListenerClass());
		paras.jTFEndRow.setText(psc.getEndRow());
		
		// Each call appends rows after any already in the table; column 0 gets the 1-based
		// position, e.g. 1, 2, 3 for three params.
		for(int i=0;i<psc.getParamCount();i++)
		{
			paras.paramTable.addRow(new Object[]{
					new Integer(i+1),
					psc.getParamExp(i),
					new Byte(psc.getParamType(i)),
					new Byte(psc.getParamMode(i)),
					psc.getParamOutName(i)
					
			});
		}

	}
	
	
}

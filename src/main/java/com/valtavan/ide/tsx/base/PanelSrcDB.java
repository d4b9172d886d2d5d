/*
 * Builds a Swing panel where the user picks a table source either as SQL text or as a space-table
 * DictSeriesConfig, with two radio buttons switching a CardLayout between the SQL card and the
 * space card. getExp and checkData read whichever kind is selected. checkData evaluates it with
 * GMTsx.calcTableExp in the stored Context and keeps the result for getTable. setExp loads a saved
 * expression and selects the matching card, while the four adapter classes route button and mouse
 * events back to the package-level handlers here.
 */
package com.valtavan.ide.tsx.base;

import com.valtavan.cellset.series.DictSeriesConfig;
import com.valtavan.dm.Context;
import com.valtavan.dm.Table;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.PanelDictSeries;
import com.valtavan.ide.dwx.dialog.DialogSeriesSQL;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.tsx.GMTsx;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * 定义数据源选择界面
 */
public class PanelSrcDB extends JPanel {
  /**
   * Card names used both when the cards are added in jbInit and when they are shown, so the two
   * uses must match.
   */
  private final String cardSpace = "SPACE";
  private final String cardSql = "SQL";

  BorderLayout borderLayout1 = new BorderLayout();
  JLabel jLabel4 = new JLabel();
  JTextArea textSql = new JTextArea();
  JRadioButton jRBSql = new JRadioButton();
  JPanel panelSql = new JPanel();
  GridLayout gridLayout1 = new GridLayout();
  JPanel panelKind = new JPanel();

  JPanel panelCardDB = new JPanel();
  GridBagLayout gridBagLayout5 = new GridBagLayout();
  JRadioButton jRBSpace = new JRadioButton();
  CardLayout cardDB = new CardLayout();

  JButton jBSql = new JButton();

  /**
   * dataChanged is overridden with an empty body, so edits in the space panel trigger nothing
   * here. GVPrjx.tabGlobal must be set before this panel is created, since its space manager is
   * read at field initialization.
   */
  PanelDictSeries panelSpace = new PanelDictSeries(GVPrjx.tabGlobal.getSpaceManager()) {
    public void dataChanged() {
    }
  };
  JScrollPane jScrollPane2 = new JScrollPane();
  ButtonGroup buttonGroup1 = new ButtonGroup();
  Context ctx;

  private Table table;

  /**
   * Any exception from building or defaulting the panel is shown by GM.showException rather than
   * thrown, which can leave the panel half built.
   */
  public PanelSrcDB(Context ctx) {
    try {
      this.ctx=ctx;
      jbInit();
      initDefaults();
    } catch (Exception ex) {
      GM.showException(ex);
    }
  }

  /**
   * Returns false with a message when no data source is active, leaving any earlier table in
   * place. Otherwise the table is recomputed, and the result is true only when it is not null.
   */
  public boolean checkData() {
    if (GV.dsActive == null) {
      JOptionPane.showMessageDialog(GV.appFrame, "No data source is connected.");
      return false;
    }

    Object obj;
    if (jRBSql.isSelected())
      obj = textSql.getText();
    else
      obj = panelSpace.getDictSeriesConfig();

    table = GMTsx.calcTableExp(obj, ctx);

    if (table==null) return false;
    else return true;
  }

  public Object getExp() {
    if (jRBSql.isSelected())
      return textSql.getText();
    else
      return panelSpace.getDictSeriesConfig();
  }

  /**
   * Null until checkData first gets past the data-source check, and null again after a check whose
   * evaluation returned null.
   */
  public Table getTable() {
    return table;
  }

  /**
   * Must run after jbInit, because the SQL card it shows is only registered there.
   */
  private void initDefaults() {
    jRBSql.setSelected(true);
    cardDB.show(panelCardDB, cardSql);
    textSql.setLineWrap(true);
    panelSpace.setSqlEditable(false);
  }

  /**
   * Opens the SQL editor with no starting config. Only an OK result replaces the text, so
   * cancelling keeps the current SQL.
   */
  void jBSql_actionPerformed(ActionEvent e) {
    DialogSeriesSQL dsc = new DialogSeriesSQL();
    dsc.setSeriesConfig(null);
    dsc.show();

    if (dsc.getOption()==JOptionPane.OK_OPTION){
      textSql.setText(dsc.getSQL());
    }
  }

  void jRBSpace_actionPerformed(ActionEvent e) {
    cardDB.show(panelCardDB, cardSpace);
  }

  void jRBSql_actionPerformed(ActionEvent e) {
    cardDB.show(panelCardDB, cardSql);
  }

  Border border1;
  TitledBorder titledBorder1;
  /**
   * The button group keeps the two radio buttons mutually exclusive. The gridwidth of 2 lets the
   * SQL text area span the label and Edit button above it.
   */
  void jbInit() throws Exception {
    border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142));
    titledBorder1 = new TitledBorder(border1,"Kind");
    panelSql.setLayout(gridBagLayout5);
    jRBSql.setText("Sql");
    jRBSql.addActionListener(new PanelSrcDB_jRBSql_actionAdapter(this));
    jLabel4.setText("SQL");
    this.setLayout(borderLayout1);
    gridLayout1.setColumns(2);
    panelKind.setLayout(gridLayout1);
    panelCardDB.setLayout(cardDB);
    jRBSpace.setText("Space table");
    jRBSpace.addActionListener(new PanelSrcDB_jRBSpace_actionAdapter(this));
    jBSql.setText("Edit");
    jBSql.addActionListener(new PanelSrcDB_jBSql_actionAdapter(this));
    textSql.addMouseListener(new PanelSrcDB_textSql_mouseAdapter(this));
    panelKind.setBorder(titledBorder1);
    panelSql.add(jLabel4,GM.getGBC(1,1,true));
    panelSql.add(jBSql,    GM.getGBC(1,2));
    GridBagConstraints gbc=GM.getGBC(2,1,true,true);
    gbc.gridwidth=2;
    panelSql.add(jScrollPane2, gbc);
    jScrollPane2.getViewport().add(textSql, null);
    panelKind.add(jRBSql, null);
    panelKind.add(jRBSpace, null);
    this.add(panelCardDB,  BorderLayout.CENTER);
    this.add(panelKind, BorderLayout.NORTH);
    panelCardDB.add(panelSql, cardSql);
    panelCardDB.add(panelSpace, cardSpace);
    buttonGroup1.add(jRBSpace);
    buttonGroup1.add(jRBSql);
  }

  /**
   * A String selects the SQL card and a DictSeriesConfig selects the space card. Null or any other
   * type leaves the panel unchanged, since instanceof is false for them.
   */
  public void setExp(Object exp) {
    if (exp instanceof String) {
      jRBSql.setSelected(true);
      jRBSql_actionPerformed(null);
      textSql.setText( exp==null?null:(String)exp );
    }
    else if (exp instanceof DictSeriesConfig) {
      jRBSpace.setSelected(true);
      jRBSpace_actionPerformed(null);
      panelSpace.setDictSeriesConfig((DictSeriesConfig)exp);
    }
  }

  /**
   * A left-button double click opens the same editor as the Edit button.
   */
  void textSql_mouseClicked(MouseEvent e) {
    if (e.getButton()==MouseEvent.BUTTON1 && e.getClickCount()==2){
      jBSql_actionPerformed(null);
    }
  }

}

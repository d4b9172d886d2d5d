/*
 * A modal two-step wizard that builds a TableCellSet from an empty table, a tab-separated text
 * file, the clipboard or a database panel. The first step picks a source with radio buttons. Next
 * swaps the card panel to that source's detail card, and the same button then reads Back to
 * return. Finish checks the current card, sets option to OK and disposes the dialog. A caller then
 * reads getOption and calls getTableCellSet, which rebuilds the table from the widgets' state; the
 * sourceStep flag and the dbTable field link these calls.
 */
package com.valtavan.ide.tsx.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.cellset.datamodel.TableCellSet;
import com.valtavan.common.ArgumentTokenizer;
import com.valtavan.common.Escape;
import com.valtavan.common.Matrix;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.Table;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.tsx.base.PanelColumnDefine;
import com.valtavan.ide.tsx.base.PanelSrcDB;
import com.valtavan.util.Variant;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * 产生表结果集的向导窗口
 */
public class DialogTsxWizard extends JDialog {
    /**
     * Card names used by cardLayout to switch between the source chooser and the three detail
     * panels; each one is registered in initComponents.
     */
    private final String dbCard = "DB";
    private final String emptyCard = "EMPTY";
    private final String srcCard = "SRC";
    private final String txtCard = "TXT";
    /**
     * Single column name given to the table when Finish is pressed on the source step with Empty
     * selected.
     */
    public static final String DEF_COLNAME = "col1";

    public static final byte KIND_CLIP = 3;
    public static final byte KIND_DB = 4;
    public static final byte KIND_EMPTY = 0;
    public static final byte KIND_TXT = 1;

    private JPanel txtPanel;

    private Border etchedBorder;
    private Border headerBorder;
    private BorderLayout txtLayout;
    private ButtonGroup srcGroup;
    private ButtonGroup headerGroup;
    private CardLayout cardLayout;
    private FlowLayout flowLayout;
    private GridBagLayout rowCountLayout;
    private GridBagLayout txtFileLayout;
    private GridBagLayout headerLayout;
    /**
     * True while the source chooser card is shown; each Next/Back press flips it. getTableCellSet,
     * jBFinish_actionPerformed and updateButtons read it to pick their step-specific branch.
     */
    private boolean sourceStep;
    private JButton cancelButton;
    private JButton browseButton;
    private JButton finishButton;
    private JButton nextButton;
    private JLabel rowCountLabel;
    private JLabel txtFileLabel;
    private JPanel buttonPanel = new JPanel();
    private JPanel rowCountPanel;
    private JPanel txtFilePanel;
    private JPanel headerPanel;
    private JRadioButton clipRadio;
    private JRadioButton customHeaderRadio;
    private JRadioButton dbRadio;
    private JRadioButton emptyRadio;
    private JRadioButton firstLineRadio;
    private JRadioButton txtRadio;
    private JSpinner rowCountSpinner;
    /**
     * Starts as JOptionPane.CLOSED_OPTION and becomes OK_OPTION only when Finish completes, so
     * callers can tell a confirmed dialog from a cancel or a window close.
     */
    private int option;
    private JPanel cardPanel;
    /**
     * Database panel shown on the DB card; Finish checks it and takes its table, and
     * getTableCellSet takes its expression.
     */
    private PanelSrcDB srcDB;
    private JPanel emptyPanel;
    /**
     * Column editor on the empty card; its columns name the new empty table.
     */
    private PanelColumnDefine emptyColumnDefine;
    private JPanel srcPanel = new JPanel();
    /**
     * Header editor on the text card, shared by the txt file and clipboard paths; it is enabled
     * only while the custom header option is chosen.
     */
    private PanelColumnDefine headerColumnDefine;
    /**
     * Filled by Finish from the database panel so getTableCellSet can return the table already
     * fetched instead of querying again.
     */
    private transient Table dbTable;
    private JTextField txtFileField;
    private TitledBorder titledBorder;
    private VerticalFlowLayout verticalLayout;

    /**
     * 向导窗口
     */
    public DialogTsxWizard(Context ctx) {
        super(GV.appFrame, "Table cellset", true);

        finishButton = new JButton();
        cancelButton = new JButton();
        verticalLayout = new VerticalFlowLayout();
        emptyRadio = new JRadioButton();
        txtRadio = new JRadioButton();
        clipRadio = new JRadioButton();
        dbRadio = new JRadioButton();
        srcGroup = new ButtonGroup();
        option = JOptionPane.CLOSED_OPTION;
        flowLayout = new FlowLayout();
        nextButton = new JButton();
        cardPanel = new JPanel();
        cardLayout = new CardLayout();
        emptyPanel = new JPanel();
        emptyColumnDefine = new PanelColumnDefine();
        rowCountLabel = new JLabel();
        // The row count starts at 1, cannot go below 1 and moves in steps of 1.
        rowCountSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
        rowCountPanel = new JPanel();
        rowCountLayout = new GridBagLayout();
        sourceStep = true;
        txtPanel = new JPanel();
        txtFileLabel = new JLabel();
        txtFileField = new JTextField();
        browseButton = new JButton();
        txtFilePanel = new JPanel();
        txtFileLayout = new GridBagLayout();
        firstLineRadio = new JRadioButton();
        customHeaderRadio = new JRadioButton();
        headerGroup = new ButtonGroup();
        headerColumnDefine = new PanelColumnDefine();
        txtLayout = new BorderLayout();
        headerPanel = new JPanel();
        headerLayout = new GridBagLayout();

        // Panel creation and layout run inside one try, so a failure in PanelSrcDB or in layout is
        // reported through GM.showException and the constructor still returns.
        try {
            srcDB = new PanelSrcDB(ctx);
            initComponents();

            setDefaults();

            setSize(550, 400);
            GM.setDialogDefaultButton(this, finishButton, cancelButton);
        } catch (Exception ex) {
            GM.showException(ex);
        }
    }

    /**
     * Returns OK_OPTION only after Finish succeeded; check it before calling getTableCellSet.
     */
    public int getOption() {
        return option;
    }

    /**
     * 返回一个Table结果集
     */
    public TableCellSet getTableCellSet() throws Exception {
        // Rebuilds the table from the widgets' current state. The txt and clipboard branches
        // re-read the file or clipboard at call time, while the database case uses dbTable set by
        // Finish.
        Table table = null;
        TableCellSet tcs = new TableCellSet();

        // On the source step Finish is enabled only for Empty or for a clipboard holding a copied
        // in-memory table (see updateButtons and jRBClip_actionPerformed), so only those two cases
        // are handled here.
        if (sourceStep) {
            // 通过源数据所在的窗口直接点完成时
            if (emptyRadio.isSelected()) {
                // Example: one column named col1 holding one blank row.
                table = new Table(new String[]{DEF_COLNAME});
                table.newLast();
            } else if (clipRadio.isSelected()) {
                // Takes the value of the top-left copied cell, which jRBClip_actionPerformed
                // checked to be a Table.
                Matrix m = GVPrjx.cellSelection.matrix;
                NormalCell nc = (NormalCell) m.get(0, 0);
                table = (Table) nc.getValue();
            }
        } else {
            // On the detail step each source builds its table from the card the user just filled
            // in.
            if (emptyRadio.isSelected()) {
                // 要创建空的表
                String[] colNames = emptyColumnDefine.getColumns();
                table = new Table(colNames);
                // The spinner model keeps this at 1 or more, so at least one blank row is added.
                int rc = ((Integer) rowCountSpinner.getValue()).intValue();
                for (int i = 0; i < rc; i++) {
                    table.newLast();
                }
            } else if (txtRadio.isSelected()) {
                String txtFileName = txtFileField.getText();
                String[] titles = null;
                // With the first-line option titles stays null, and readTxt then takes the column
                // names from the file's first line.
                if (customHeaderRadio.isSelected()) {
                    titles = headerColumnDefine.getColumns();
                }

                table = readTxt(txtFileName, titles);
            } else if (clipRadio.isSelected()) {
                String data = GM.clipBoard();
                Matrix matrix = GM.string2Matrix(data);
                // br is the first data row of the matrix and becomes 1 when row 0 is used as the
                // header. Example: a 3-row clipboard with the first-line option gives titles from
                // row 0 and 2 data rows.
                int br = 0;
                String[] titles = null;
                if (!customHeaderRadio.isSelected()) {
                    // 第一行用作标题
                    int cc = matrix.getColSize();
                    titles = new String[cc];
                    for (int c = 0; c < cc; c++) {
                        titles[c] = (String) matrix.get(br, c);
                    }
                    br = 1;
                } else {
                    titles = headerColumnDefine.getColumns();
                }

                table = new Table(titles);
                int rc = matrix.getRowSize();
                for (int r = br; r < rc; r++) {
                    Object[] vals = matrix.getRow(r);
                    if (vals != null) {
                        for (int c = 0; c < vals.length; c++) {
                            // Only cells that pass StringUtils.isValidString are converted with
                            // Variant.parse; other cells go into the row as they are.
                            if (StringUtils.isValidString(vals[c])) {
                                vals[c] = Variant.parse((String) vals[c]);
                            }
                        }
                        table.newLast(vals);
                    }
                }
            } else if (dbRadio.isSelected()) {
                table = dbTable;
                // For the database source the panel's expression is also recorded on the cellset.
                tcs.setCalcExp(srcDB.getExp());
            }
        }

        tcs.setTable(table);
        return tcs;
    }

    /**
     * Converts each token with Variant.parse and keeps its position; a null array gives null back.
     */
    private Object[] parseValues(String[] exps) {
        if (exps == null) {
            return null;
        }
        int len = exps.length;
        Object[] vals = new Object[len];
        for (int i = 0; i < len; i++) {
            vals[i] = Variant.parse(exps[i]);
        }
        return vals;
    }

    /**
     * Puts the wizard on the source card with Empty and the first-line header option selected, so
     * the custom header editor starts disabled.
     */
    private void setDefaults() {
        cardLayout.show(cardPanel, srcCard);

        emptyRadio.setSelected(true);
        firstLineRadio.setSelected(true);
        headerColumnDefine.setEnabled(false);
        rowCountSpinner.setMinimumSize(new Dimension(1, 20));
    }

    /**
     * Cancel leaves option at CLOSED_OPTION; the window size is stored through
     * GM.setWindowDimension before the dialog is disposed.
     */
    void jBCancel_actionPerformed(ActionEvent e) {
        GM.setWindowDimension(this);
        dispose();
    }

    /**
     * Checks input only on the detail step; on the source step it accepts directly. Every early
     * return keeps the dialog open with option unchanged.
     */
    void jBFinish_actionPerformed(ActionEvent e) {
        if (!sourceStep) {
            if (emptyRadio.isSelected()) {
                if (!emptyColumnDefine.isColumnValid()) {
                    return;
                }

                if (rowCountSpinner.getValue() == null || !(rowCountSpinner.getValue() instanceof Integer)) {
                    JOptionPane.showMessageDialog(GV.appFrame, "The row count is not valid.");
                    return;
                }
            } else if (clipRadio.isSelected()) {
                // With the first-line option no check is needed here, since the header comes from
                // clipboard row 0.
                if (customHeaderRadio.isSelected() && !headerColumnDefine.isColumnValid()) {
                    return;
                }
            } else if (txtRadio.isSelected()) {
                if (!StringUtils.isValidString(txtFileField.getText())) {
                    JOptionPane.showMessageDialog(GV.appFrame, "Please select a txt file.");
                    return;
                } else if (customHeaderRadio.isSelected()) {
                    if (!headerColumnDefine.isColumnValid()) {
                        return;
                    }
                } else if (firstLineRadio.isSelected()) {
                    // Opens the file only to confirm that its first line yields at least one
                    // column; the finally block closes the reader on every path, including the
                    // early returns.
                    BufferedReader br = null;
                    try {
                        br = new BufferedReader(new FileReader(new File(txtFileField.getText()).getAbsolutePath()));
                        String rowStr = br.readLine();
                        if (rowStr == null) {
                            // header line is empty
                            JOptionPane.showMessageDialog(GV.appFrame, "The header line is empty.");
                            return;
                        }

                        // 拆分字符串，分隔符为TAB
                        String[] exps = splitLine(rowStr);
                        // splitLine returns null for a line with no tokens, so these checks catch
                        // a header without columns.
                        if (exps == null || exps.length == 0) {
                            // header line is empty
                            JOptionPane.showMessageDialog(GV.appFrame, "The header line is empty.");
                            return;
                        }
                    } catch (Exception ex) {
                        GM.showException(ex);
                        return;
                    } finally {
                        closeReader(br);
                    }
                }
            } 
            else if (dbRadio.isSelected()) {
                if (!srcDB.checkData()) {
                    return;
                }
                // The table is fetched now, while the dialog is open, and kept in dbTable for
                // getTableCellSet.
                dbTable = srcDB.getTable();
            }
        }

        // Reached on the source step without checks, or on the detail step once every check for
        // the chosen source has passed.
        option = JOptionPane.OK_OPTION;
        GM.setWindowDimension(this);
        dispose();
    }

    /**
     * One button serves as Next and Back. On the source step it shows the detail card for the
     * chosen source; otherwise it returns to the chooser and resets both column editors.
     * sourceStep is flipped at the end and the label is updated to match.
     */
    void jBNext_actionPerformed(ActionEvent e) {
        if (sourceStep) {
            if (emptyRadio.isSelected()) {
                cardLayout.show(cardPanel, emptyCard);
            } else if (txtRadio.isSelected()) {
                cardLayout.show(cardPanel, txtCard);
                setTxtFieldsVisible(true);
            }
            else if (clipRadio.isSelected()) {
                cardLayout.show(cardPanel, txtCard);
                // The clipboard shares the text card but hides the file row, so only the header
                // options remain.
                setTxtFieldsVisible(false);

                String data = GM.clipBoard();
                // Row 0 of the clipboard matrix is inspected. If every cell there is a valid
                // string it is offered as the header; any blank cell switches to a custom header
                // and leaves that column's title null. Example: a first row of "id", "", "name"
                // gives the titles id, null, name and selects the custom option.
                Matrix matrix = GM.string2Matrix(data);
                int count = matrix.getColSize();
                boolean hasHeader = true;
                Object temp;
                String[] titles = new String[count];
                for (int c = 0; c < count; c++) {
                    temp = matrix.get(0, c);
                    if (StringUtils.isValidString(temp)) {
                        titles[c] = (String) temp;
                    } else {
                        hasHeader = false;
                    }
                }

                headerColumnDefine.setColumns(titles);
                if (hasHeader) {
                    firstLineRadio.setSelected(true);
                    headerColumnDefine.setEnabled(false);
                } else {
                    customHeaderRadio.setSelected(true);
                    headerColumnDefine.setEnabled(true);
                }
            }
            else if (dbRadio.isSelected()) {
                cardLayout.show(cardPanel, dbCard);
            }
        } else {
            cardLayout.show(cardPanel, srcCard);
            // After the reset, the clipboard branch of Next and the browse handler are what refill
            // headerColumnDefine.
            emptyColumnDefine.reset();
            headerColumnDefine.reset();
        }

        sourceStep = !sourceStep;
        setNextButton(sourceStep);
        // updateButtons re-enables Next and sets Finish for the new step, which undoes any
        // disabling done by jRBClip_actionPerformed.
        updateButtons();
    }

    /**
     * Both buttons start disabled and come back only for usable clipboard content. Finish alone
     * returns when the clipboard still matches the last cell copy and its top-left value is a
     * Table. Otherwise Next returns when the clipboard text parses into a matrix with at least one
     * row and one column.
     */
    void jRBClip_actionPerformed(ActionEvent e) {
        finishButton.setEnabled(false);
        nextButton.setEnabled(false);
        if (GVPrjx.cellSelection != null) {
            Object clip = GVPrjx.cellSelection.systemClip;
            // Comparing the stored system clip text with the current clipboard shows whether the
            // clipboard still holds that cell copy.
            if (clip.equals(GM.clipBoard())) {
                // 直接拷贝的单元格表达式中有内存表
                Matrix m = GVPrjx.cellSelection.matrix;
                if (m != null) {
                    NormalCell nc = (NormalCell) m.get(0, 0);
                    if (nc.getValue() instanceof Table) {
                        Table table = (Table) nc.getValue();
                        if (table != null) {
                            finishButton.setEnabled(true);
                            return;
                        }
                    }
                }
            }
        }

        if (StringUtils.isValidString(GM.clipBoard())) {
            String data = GM.clipBoard();
            if (StringUtils.isValidString(data)) {
                Matrix matrix;
                // A parse failure is printed and returns with both buttons disabled, so text that
                // does not parse as a matrix cannot go on.
                try {
                    matrix = GM.string2Matrix(data);
                } catch (Exception ex) {
                    // 不是导出的矩阵结果
                    ex.printStackTrace();
                    return;
                }

                if (matrix != null && matrix.getRowSize() > 0
                        && matrix.getColSize() > 0) {
                    nextButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * The Database, Empty and Txt choices need no content check; updateButtons turns Next on, and
     * on the source step turns Finish on only for Empty.
     */
    void jRBDB_actionPerformed(ActionEvent e) {
        updateButtons();
    }

    void jRBEmpty_actionPerformed(ActionEvent e) {
        updateButtons();
    }

    void jRBTxt_actionPerformed(ActionEvent e) {
        updateButtons();
    }

    // -------- UI designer functions
    private void initComponents() throws Exception {
        etchedBorder = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(142, 142, 142));
        titledBorder = new TitledBorder(etchedBorder, "Data Source");
        headerBorder = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(142, 142, 142));

        buttonPanel.setLayout(flowLayout);

        finishButton.setMnemonic('F');
        finishButton.setText("Finish");
        // Each button and source radio is wired through a small adapter class that forwards to the
        // matching *_actionPerformed method.
        finishButton.addActionListener(new DialogTsxWizard_jBFinish_actionAdapter(this));
        cancelButton.setMnemonic('C');
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new DialogTsxWizard_jBCancel_actionAdapter(this));
        // Closing the window is routed to this_windowClosing, which saves the size and disposes,
        // leaving option at CLOSED_OPTION.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new DialogTsxWizard_this_windowAdapter(this));
        srcPanel.setLayout(verticalLayout);
        emptyRadio.setText("Empty cellset");
        emptyRadio.addActionListener(new DialogTsxWizard_jRBEmpty_actionAdapter(this));
        txtRadio.setText("Txt file");
        txtRadio.addActionListener(new DialogTsxWizard_jRBTxt_actionAdapter(this));
        clipRadio.setText("Clipboard");
        clipRadio.addActionListener(new DialogTsxWizard_jRBClip_actionAdapter(this));
        dbRadio.setText("Database");
        dbRadio.addActionListener(new DialogTsxWizard_jRBDB_actionAdapter(this));
        srcPanel.setBorder(titledBorder);
        flowLayout.setAlignment(FlowLayout.RIGHT);
        setNextButton(true);
        nextButton.addActionListener(new DialogTsxWizard_jBNext_actionAdapter(this));
        cardPanel.setLayout(cardLayout);
        emptyPanel.setLayout(new BorderLayout());
        rowCountLabel.setText("Row count");
        rowCountPanel.setLayout(rowCountLayout);
        txtPanel.setLayout(txtLayout);
        txtFileLabel.setText("Txt file");
        browseButton.setText("...");
        txtFilePanel.setLayout(txtFileLayout);
        firstLineRadio.setText("Use the first line as header line");
        customHeaderRadio.setText("Custom header line");
        headerPanel.setLayout(headerLayout);
        headerPanel.setBorder(headerBorder);

        txtPanel.add(txtFilePanel, BorderLayout.NORTH);
        txtFilePanel.add(txtFileLabel, GM.getGBC(1, 1));
        txtFilePanel.add(txtFileField, GM.getGBC(1, 2, true));
        txtFilePanel.add(browseButton, GM.getGBC(1, 3));

        buttonPanel.add(nextButton, null);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(finishButton, null);
        buttonPanel.add(cancelButton, null);
        srcPanel.add(emptyRadio, null);
        srcPanel.add(txtRadio, null);
        srcPanel.add(clipRadio, null);
        srcPanel.add(dbRadio, null);
        // The database card is added first, so CardLayout would show it first; setDefaults
        // therefore shows the source card explicitly.
        cardPanel.add(srcDB, dbCard);
        cardPanel.add(txtPanel, txtCard);
        cardPanel.add(emptyPanel, emptyCard);
        emptyPanel.add(emptyColumnDefine, BorderLayout.CENTER);
        this.getContentPane().add(cardPanel, BorderLayout.CENTER);
        cardPanel.add(srcPanel, srcCard);
        // Grouping the four source radios keeps at most one selected, so at most one branch of
        // each handler's if-else chain runs.
        srcGroup.add(emptyRadio);
        srcGroup.add(txtRadio);
        srcGroup.add(clipRadio);
        srcGroup.add(dbRadio);
        emptyPanel.add(rowCountPanel, BorderLayout.SOUTH);
        rowCountPanel.add(rowCountLabel, GM.getGBC(1, 1));
        rowCountPanel.add(rowCountSpinner, GM.getGBC(1, 2, true));
        headerGroup.add(firstLineRadio);
        headerGroup.add(customHeaderRadio);
        txtPanel.add(headerPanel, BorderLayout.CENTER);
        headerPanel.add(firstLineRadio, GM.getGBC(1, 1, true));
        headerPanel.add(customHeaderRadio, GM.getGBC(2, 1, true));
        headerPanel.add(headerColumnDefine, GM.getGBC(3, 1, true, true));

        GridBagConstraints gbc = GM.getGBC(2, 1, true, true);
        gbc.gridwidth = 2;

        // Choosing a file fills the path field and pre-reads the file's first line to set the
        // header options. The line is kept as the header only if every parsed token passes
        // StringUtils.isValidString; otherwise the custom header editor is enabled. Errors while
        // reading are swallowed, leaving only the path set.
        browseButton.addActionListener(new ActionListener() {
            private final DialogTsxWizard dialog = DialogTsxWizard.this;
            
            public void actionPerformed(ActionEvent e) {
                File f = GM.dialogSelectFile("txt");
                if (f != null) {
                    dialog.txtFileField.setText(GMPrjx.getAbsolutePath(f));

                    BufferedReader br = null;
                    try {
                        boolean hasTitle = true;
                        br = new BufferedReader(new FileReader(f.getAbsolutePath()));
                        String rowStr = br.readLine();
                        if (rowStr == null) {
                            // header line is empty
                            return;
                        }

                        // 拆分字符串，分隔符为TAB
                        String[] exps = splitLine(rowStr);
                        if (exps == null) {
                            return;
                        }

                        Object[] vals = parseValues(exps);
                        if (vals == null || vals.length == 0) {
                            return;
                        }

                        for (int i = 0; i < vals.length; i++) {
                            // The first token whose parsed value fails the check switches the
                            // dialog to the custom header.
                            if (!StringUtils.isValidString(vals[i])) {
                                hasTitle = false;
                                break;
                            }
                        }

                        // The editor gets the unparsed tokens either way, so a custom header
                        // starts from the file's first line.
                        headerColumnDefine.setColumns(exps);
                        if (hasTitle) {
                            firstLineRadio.setSelected(true);
                            headerColumnDefine.setEnabled(false);
                        } else {
                            customHeaderRadio.setSelected(true);
                            headerColumnDefine.setEnabled(true);
                        }
                    } catch(Throwable ex) {
                    } finally {
                        closeReader(br);
                    }

                }

            }
        });

        // The two header radios only toggle whether headerColumnDefine can be edited; Finish and
        // getTableCellSet read the radio selection directly.
        firstLineRadio.addActionListener(new ActionListener() {
            private final DialogTsxWizard dialog = DialogTsxWizard.this;
            
            public void actionPerformed(ActionEvent e) {
                dialog.headerColumnDefine.setEnabled(false);
            }
        });

        customHeaderRadio.addActionListener(new ActionListener() {
            private final DialogTsxWizard dialog = DialogTsxWizard.this;
            
            public void actionPerformed(ActionEvent e) {
                dialog.headerColumnDefine.setEnabled(true);
            }
        });

    }

    /**
     * Reads the file line by line with FileReader's default charset. When titles is null, the
     * first line supplies the column names; every later line is split on tabs and added as a row
     * of parsed values. A line for which splitLine returns null is skipped. Example: the lines
     * "a\tb" and "1\t2" give columns a and b and one row holding 1 and 2.
     */
    private Table readTxt(String txtFileName, String[] titles) throws Exception {
        String rowStr;
        String[] exps;
        Table table = null;
        if (titles != null) {
            // 根据列定义创建表
            table = new Table(titles);
        }

        int row = 0;
        // The finally block closes the reader, so a failure while reading still releases the file.
        BufferedReader br = new BufferedReader(new FileReader(txtFileName));
        try {
            rowStr = br.readLine();
            while (rowStr != null) {
                row++;
                // 拆分字符串，分隔符为TAB
                exps = splitLine(rowStr);
                if (exps == null) {
                    // 当前表示为空行
                } else if (titles == null && row == 1) {
                    // 第一行作为标题，根据第一行创建表
                    table = new Table(exps);
                } else {
                    table.newLast(parseValues(exps));
                }

                rowStr = br.readLine();
            }
        } finally {
            closeReader(br);
        }

        return table;
    }

    /**
     * Next is always re-enabled here; Finish is on for the detail step, and on the source step
     * only for Empty.
     */
    private void updateButtons() {
        nextButton.setEnabled(true);
        if (sourceStep) {
            finishButton.setEnabled(emptyRadio.isSelected());
        } else {
            finishButton.setEnabled(true);
        }
    }

    /**
     * 设置下一步与上一步按钮的属性
     * @param next boolean
     */
    private void setNextButton(boolean next) {
        if (next) {
            nextButton.setMnemonic('N');
            nextButton.setText("Next");
        } else {
            nextButton.setMnemonic('B');
            nextButton.setText("Back");
        }
    }

    /**
     * Splits one line on tabs with ArgumentTokenizer and passes each token through Escape.remove.
     * It returns null rather than an empty array when no token is found, and callers treat that as
     * a blank line.
     */
    private String[] splitLine(String rowStr) {
        ArgumentTokenizer at = new ArgumentTokenizer(rowStr, '\t', true, true, true);
        ArrayList list = new ArrayList();
        String tmp;
        while (at.hasMoreTokens()) {
            tmp = Escape.remove(at.nextToken());
            list.add(tmp);
        }
        int count = list.size();
        if (count == 0) {
            return null;
        }

        String[] exps = new String[count];
        for (int i = 0; i < count; i++) {
            exps[i] = (String) list.get(i);
        }

        return exps;
    }

    /**
     * Closes the reader if it was opened, ignoring errors on close.
     */
    private void closeReader(BufferedReader br) {
        if (br != null) {
            try {
                br.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Behaves like Cancel: the size is saved, the dialog is disposed and option stays
     * CLOSED_OPTION.
     */
    void this_windowClosing(WindowEvent e) {
        GM.setWindowDimension(this);
        dispose();
    }

    /**
     * Shows or hides the file label, field and browse button; the header panel stays visible
     * either way.
     */
    private void setTxtFieldsVisible(boolean visibled) {
        txtFileLabel.setVisible(visibled);
        txtFileField.setVisible(visibled);
        browseButton.setVisible(visibled);
    }
}

/*
 * Edits a data list's print setup: paper type and size, orientation, four margins, zoom mode, and
 * horizontal and vertical page alignment. The constructor builds the controls and loads a default
 * PrintSetup. A caller may then load its own setup with setPrintSetup, show the dialog, and call
 * getPrintSetup if getOption returns OK_OPTION; that call builds a new PrintSetup from the
 * controls. Two listeners keep the controls consistent. Choosing a paper enables the width and
 * height spinners only for custom paper, and switching orientation rotates the four margins so
 * they follow the page. Cancel and the close box both leave the option at CLOSED_OPTION.
 */
package com.valtavan.ide.dwx.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.cellset.common.PrintSetup;
import com.valtavan.common.MessageManager;
import com.valtavan.dm.print.PageConfig;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.dwx.resources.IdeDwxMessage;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * 数据清单的打印设置：纸张、方向、页边距、缩放和页面对齐
 */
public class DialogPrintSetup extends JDialog {
  private MessageManager mm = IdeDwxMessage.get();
  private JComboBoxEx jCBPaper = new JComboBoxEx();
  /**
   * Paper width and height range from 0 to 10000; the margins below are limited to 0 to 1000.
   */
  private JSpinner jSPaperWidth = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 10000.0, 1.0));
  private JSpinner jSPaperHeight = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 10000.0, 1.0));
  private JRadioButton rbPortrait = new JRadioButton();
  private JRadioButton rbLandscape = new JRadioButton();
  private JSpinner jSTop = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 1000.0, 1.0));
  private JSpinner jSBottom = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 1000.0, 1.0));
  private JSpinner jSLeft = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 1000.0, 1.0));
  private JSpinner jSRight = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 1000.0, 1.0));
  private JComboBoxEx jCBZoom = new JComboBoxEx();
  private JComboBoxEx jCBHAlign = new JComboBoxEx();
  private JComboBoxEx jCBVAlign = new JComboBoxEx();
  private JButton jBOK = new JButton();
  private JButton jBCancel = new JButton();
  /** 方向当前选中的按钮，换方向时页边距跟着旋转 */
  private Object currentButton;
  /**
   * Only the OK button changes this value. Cancel and the close box leave CLOSED_OPTION, not
   * CANCEL_OPTION, so callers should test for OK_OPTION.
   */
  private int option = JOptionPane.CLOSED_OPTION;

  public DialogPrintSetup() {
    super(GV.appFrame, "", true);
    try {
      initComponents();
      // Loading a default setup gives every combo box and the orientation buttons a starting value
      // from PrintSetup's defaults. It also sets currentButton before the user can click.
      setPrintSetup(new PrintSetup());
      setSize(480, 330);
      GM.centerWindow(this);
      GM.setDialogDefaultButton(this, jBOK, jBCancel);
    } catch (Exception e) {
      GM.showException(e);
    }
  }

  public int getOption() {
    return option;
  }

  /**
   * 按当前界面新建打印设置
   */
  public PrintSetup getPrintSetup() {
    // A new object is built each time rather than changing the one passed to setPrintSetup. Any
    // other PrintSetup fields therefore take the values a new PrintSetup starts with.
    PrintSetup ps = new PrintSetup();
    // The combo boxes hold codes (Short for paper, Byte for the others) with labels supplied
    // separately. The selected item is therefore read as a Number and narrowed.
    ps.setPaper(((Number) jCBPaper.x_getSelectedItem()).shortValue());
    ps.setPaperWidth(((Number) jSPaperWidth.getValue()).floatValue());
    ps.setPaperHeight(((Number) jSPaperHeight.getValue()).floatValue());
    ps.setOrientation(rbLandscape.isSelected() ? PageConfig.LANDSCAPE : PageConfig.PORTRAIT);
    ps.setTopMargin(((Number) jSTop.getValue()).floatValue());
    ps.setBottomMargin(((Number) jSBottom.getValue()).floatValue());
    ps.setLeftMargin(((Number) jSLeft.getValue()).floatValue());
    ps.setRightMargin(((Number) jSRight.getValue()).floatValue());
    ps.setZoomMode(((Number) jCBZoom.x_getSelectedItem()).byteValue());
    ps.setHAlign(((Number) jCBHAlign.x_getSelectedItem()).byteValue());
    ps.setVAlign(((Number) jCBVAlign.x_getSelectedItem()).byteValue());
    return ps;
  }

  /**
   * 显示已有的设置，为null时保持缺省
   */
  public void setPrintSetup(PrintSetup ps) {
    if (ps == null) return;
    jCBPaper.x_setSelectedCodeItem(new Short(ps.getPaper()));
    jSPaperWidth.setValue(new Double(ps.getPaperWidth()));
    jSPaperHeight.setValue(new Double(ps.getPaperHeight()));
    jSTop.setValue(new Double(ps.getTopMargin()));
    jSBottom.setValue(new Double(ps.getBottomMargin()));
    jSLeft.setValue(new Double(ps.getLeftMargin()));
    jSRight.setValue(new Double(ps.getRightMargin()));
    // Margins are shown as stored, so the orientation is set without rotating them.
    if (ps.getOrientation() == PageConfig.LANDSCAPE) {
      rbLandscape.setSelected(true);
      currentButton = rbLandscape;
    } else {
      rbPortrait.setSelected(true);
      currentButton = rbPortrait;
    }
    jCBZoom.x_setSelectedCodeItem(new Byte(ps.getZoomMode()));
    jCBHAlign.x_setSelectedCodeItem(new Byte(ps.getHAlign()));
    jCBVAlign.x_setSelectedCodeItem(new Byte(ps.getVAlign()));
    // Runs the paper check explicitly so that the size spinners' enabled state follows the loaded
    // paper.
    paperChanged();
  }

  private void closeDialog() {
    GM.setWindowDimension(this);
    dispose();
  }

  /**
   * Close-box handler. It leaves option untouched, so closing this way reads as CLOSED_OPTION.
   */
  void this_windowClosing(WindowEvent e) {
    closeDialog();
  }

  /**
   * 只有自定义纸张可以输入宽高
   */
  private void paperChanged() {
    Object o = jCBPaper.x_getSelectedItem();
    // Custom paper is recognised by the Short code USER_PAPERSIZE. Any other selection, or none,
    // disables both size spinners but keeps their values.
    boolean custom = o instanceof Short && ((Short) o).shortValue() == PageConfig.USER_PAPERSIZE;
    jSPaperWidth.setEnabled(custom);
    jSPaperHeight.setEnabled(custom);
  }

  /**
   * 纵向改横向时页边距顺时针转一格：上取右，右取下，下取左，左取上；横向改纵向反过来
   */
  private void orientationChanged(Object button) {
    // Only a real change rotates; pressing the button that is already selected leaves the margins
    // alone. Example: going to landscape turns top 10, right 20, bottom 30, left 40 into top 20,
    // right 30, bottom 40, left 10. Going back to portrait restores 10, 20, 30, 40.
    if (button == rbLandscape && currentButton == rbPortrait) {
      Object tmp = jSTop.getValue();
      jSTop.setValue(jSRight.getValue());
      jSRight.setValue(jSBottom.getValue());
      jSBottom.setValue(jSLeft.getValue());
      jSLeft.setValue(tmp);
    } else if (button == rbPortrait && currentButton == rbLandscape) {
      Object tmp = jSRight.getValue();
      jSRight.setValue(jSTop.getValue());
      jSTop.setValue(jSLeft.getValue());
      jSLeft.setValue(jSBottom.getValue());
      jSBottom.setValue(tmp);
    }
    // Updated after every press, rotated or not, so the next press is compared with the button now
    // selected.
    currentButton = button;
  }

  private static Vector codes(Object[] items) {
    Vector v = new Vector();
    for (int i = 0; i < items.length; i++) v.add(items[i]);
    return v;
  }

  private Vector messages(String[] keys) {
    Vector v = new Vector();
    // Entries without a dot, such as "A4" or "B4(JIS)", are shown as they are. Entries with a dot
    // are looked up as message keys.
    for (int i = 0; i < keys.length; i++) v.add(keys[i].indexOf('.') < 0 ? keys[i] : mm.getMessage(keys[i]));
    return v;
  }

  private void initComponents() {
    setTitle(mm.getMessage("dialogprintsetup.title"));
    // Codes and labels are passed as two parallel vectors, so each code's label must sit at the
    // same position.
    jCBPaper.x_setData(codes(new Short[] {new Short(PageConfig.A3_PAPERSIZE),
        new Short(PageConfig.A4_PAPERSIZE), new Short(PageConfig.A5_PAPERSIZE),
        new Short(PageConfig.B4_JIS_PAPERSIZE), new Short(PageConfig.B5_JIS_PAPERSIZE),
        new Short(PageConfig.LETTER_PAPERSIZE), new Short(PageConfig.LEGAL_PAPERSIZE),
        new Short(PageConfig.USER_PAPERSIZE)}),
        messages(new String[] {"A3", "A4", "A5", "B4(JIS)", "B5(JIS)", "Letter", "Legal",
        "dialogprintsetup.custom"}));
    jCBZoom.x_setData(codes(new Byte[] {new Byte(PrintSetup.ZOOM_NONE),
        new Byte(PrintSetup.ZOOM_WIDTH), new Byte(PrintSetup.ZOOM_HEIGHT)}),
        messages(new String[] {"printframe.none", "printframe.width", "printframe.height"}));
    jCBHAlign.x_setData(codes(new Byte[] {new Byte(PrintSetup.HALIGN_LEFT),
        new Byte(PrintSetup.HALIGN_CENTER), new Byte(PrintSetup.HALIGN_RIGHT)}),
        messages(new String[] {"printframe.left", "printframe.center", "printframe.right"}));
    jCBVAlign.x_setData(codes(new Byte[] {new Byte(PrintSetup.VALIGN_TOP),
        new Byte(PrintSetup.VALIGN_CENTER), new Byte(PrintSetup.VALIGN_BOTTOM)}),
        messages(new String[] {"gmgex.top", "gmgex.middle", "gmgex.bottom"}));
    jCBPaper.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        paperChanged();
      }
    });
    // One listener serves both radio buttons; the event source tells which one was pressed.
    ActionListener orient = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        orientationChanged(e.getSource());
      }
    };
    rbPortrait.setText(mm.getMessage("dialogprintsetup.portrait"));
    rbLandscape.setText(mm.getMessage("dialogprintsetup.landscape"));
    rbPortrait.addActionListener(orient);
    rbLandscape.addActionListener(orient);
    // The group makes selecting one orientation deselect the other.
    ButtonGroup group = new ButtonGroup();
    group.add(rbPortrait);
    group.add(rbLandscape);

    JPanel paper = titled("dialogprintsetup.paper", new GridBagLayout());
    paper.add(new JLabel(mm.getMessage("dialogprintsetup.type")), GM.getGBC(1, 1));
    paper.add(jCBPaper, GM.getGBC(1, 2, true));
    paper.add(new JLabel(mm.getMessage("dialogprintsetup.width")), GM.getGBC(1, 3));
    paper.add(jSPaperWidth, GM.getGBC(1, 4, true));
    paper.add(new JLabel(mm.getMessage("dialogprintsetup.direction")), GM.getGBC(2, 1));
    JPanel orientation = new JPanel(new GridLayout(1, 2));
    orientation.add(rbPortrait);
    orientation.add(rbLandscape);
    paper.add(orientation, GM.getGBC(2, 2, true));
    paper.add(new JLabel(mm.getMessage("dialogprintsetup.height")), GM.getGBC(2, 3));
    paper.add(jSPaperHeight, GM.getGBC(2, 4, true));

    // Four label and spinner pairs in one row: top, bottom, left, right (millimetres).
    JPanel margin = titled("dialogprintsetup.margin", new GridLayout(1, 8, 3, 0));
    String[] keys = {"dialogprintsetup.top", "dialogprintsetup.bottom", "dialogprintsetup.left",
        "dialogprintsetup.right"};
    JSpinner[] sps = {jSTop, jSBottom, jSLeft, jSRight};
    for (int i = 0; i < keys.length; i++) {
      margin.add(new JLabel(mm.getMessage(keys[i]), SwingConstants.RIGHT));
      margin.add(sps[i]);
    }

    JPanel layout = titled("dialogprintsetup.layout", new GridBagLayout());
    layout.add(new JLabel(mm.getMessage("printframe.scale")), GM.getGBC(1, 1));
    layout.add(jCBZoom, GM.getGBC(1, 2, true));
    layout.add(new JLabel(mm.getMessage("printframe.halign")), GM.getGBC(2, 1));
    layout.add(jCBHAlign, GM.getGBC(2, 2, true));
    layout.add(new JLabel(mm.getMessage("dialogprintsetup.valign")), GM.getGBC(2, 3));
    layout.add(jCBVAlign, GM.getGBC(2, 4, true));

    JPanel main = new JPanel(new VerticalFlowLayout());
    main.add(paper);
    main.add(margin);
    main.add(layout);

    jBOK.setText(mm.getMessage("button.ok"));
    jBOK.setMnemonic('O');
    jBOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The option is set before closing so it is in place when the modal show returns.
        option = JOptionPane.OK_OPTION;
        closeDialog();
      }
    });
    jBCancel.setText(mm.getMessage("button.cancel"));
    jBCancel.setMnemonic('C');
    jBCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeDialog();
      }
    });
    JPanel buttons = new JPanel(new VerticalFlowLayout());
    buttons.add(jBOK);
    buttons.add(jBCancel);
    getContentPane().add(main, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.EAST);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new DialogPrintSetup_this_windowAdapter(this));
  }

  private JPanel titled(String key, java.awt.LayoutManager lm) {
    JPanel p = new JPanel(lm);
    p.setBorder(BorderFactory.createTitledBorder(mm.getMessage(key)));
    return p;
  }
}

package com.valtavan.ide.common.dialog;

import com.valtavan.common.DateFormatFactory;
import com.valtavan.common.MessageManager;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 关于：列出各产品授权中的产品名、版权和提供方，以及运行环境。没有授权的产品不列出
 */
public class DialogAbout extends JDialog {
	/** 产品：1程序、2 gexcel、3清单、4报表、7 olap */
	private static final byte[] PARTS = {1, 2, 3, 4, 7};

	private MessageManager mm = IdeCommonMessage.get();
	JTextArea textArea = new JTextArea();
	JButton jBClose = new JButton();

	public DialogAbout() {
		this(false);
	}

	/**
	 * @param showLicense 是否同时列出授权的客户、编号和有效期
	 */
	public DialogAbout(boolean showLicense) {
		// The owner is whichever window is active, possibly none; application modality blocks the
		// application's other windows until the dialog closes.
		super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
				IdeCommonMessage.get().getMessage("dialogabout.title"), ModalityType.APPLICATION_MODAL);
		textArea.setEditable(false);
		textArea.setText(aboutText(showLicense));
		jBClose.setText(mm.getMessage("button.close"));
		jBClose.setMnemonic('C');
		jBClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jBClose);
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(460, 320);
		GM.centerWindow(this);
		GM.setDialogDefaultButton(this, jBClose, jBClose);
	}

	/**
	 * One block a licensed product; the licence values come from the licence store alone.
	 */
	String aboutText(boolean showLicense) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < PARTS.length; i++) {
			byte part = PARTS[i];
			String name = Sequence.getProductName(part);
			// A product with no name counts as not licensed and is skipped entirely.
			if (name == null) continue;
			line(sb, "dialogabout.product", name);
			line(sb, "dialogabout.copyright", Sequence.getCopyright(part));
			line(sb, "dialogabout.provider", Sequence.getProviderName(part));
			line(sb, "dialogabout.http", Sequence.getProviderHTTP(part));
			if (showLicense) {
				line(sb, "dialogabout.customer", Sequence.getCustomerName(part));
				// The licence id is always printed when details are shown, because an int
				// converted to text is never empty.
				line(sb, "dialogabout.licid", Integer.toString(Sequence.getLicID(part)));
				int t = Sequence.getExpirationTime(part);
				// Zero or less prints no expiry. A positive value is in seconds since the epoch
				// and is multiplied by 1000L as a long to avoid int overflow, so 86400 becomes one
				// day after the epoch.
				if (t > 0) {
					line(sb, "dialogabout.expiration",
							DateFormatFactory.get().getDateFormat().format(new Date(t * 1000L)));
				}
			}
			// The blank line is appended for every named product, even when all its values were
			// skipped.
			sb.append('\n');
		}
		// The buffer is still empty here only when every product name was null, so the no-licence
		// message replaces the product blocks only then.
		if (sb.length() == 0) sb.append(mm.getMessage("dialogabout.nolicense")).append("\n\n");
		line(sb, "dialogabout.java", System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
		line(sb, "dialogabout.os", System.getProperty("os.name") + " " + System.getProperty("os.version"));
		return sb.toString();
	}

	private void line(StringBuffer sb, String key, String value) {
		// A missing value drops its label too, so no line is left with only a label.
		if (value == null || value.length() == 0) return;
		sb.append(mm.getMessage(key)).append(value).append('\n');
	}
}

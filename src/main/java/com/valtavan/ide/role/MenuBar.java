/*
 * Builds the application's menu bar from localized labels. Each item gets its action from
 * ButtonFactory by command id and is stored in ButtonFactory.menus under that id. The static
 * recent-files submenu is rebuilt from the configuration's "latests" element, listing only files
 * that still exist; picking one closes the current application and then opens that file.
 */
package com.valtavan.ide.role;

import com.valtavan.ide.role.resources.RmMsg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import org.jdom.Element;

public class MenuBar extends JMenuBar {

	/**
	 * Builds the menu bar
	 */
	public MenuBar() {
		JMenu menu;

		// Labels come from RmMsg keys, and each command id ties an item to its ButtonFactory
		// listener and icon.
		menu = createMenu(RmMsg.getMessage("mb_1"), 'F');
		menu.add(createMenuItem(ButtonFactory.iNEW, RmMsg.getMessage("mb_2"),
				'N'));
		menu.add(createMenuItem(ButtonFactory.iOPEN, RmMsg.getMessage("mb_3"),
				'O'));
		menu.add(createMenuItem(ButtonFactory.iCLOSE, RmMsg.getMessage("mb_4"),
				'H'));
		menu.add(createMenuItem(ButtonFactory.iSAVE, RmMsg.getMessage("mb_5"),
				'S'));
		menu.add(createMenuItem(ButtonFactory.iSAVEAS, RmMsg.getMessage("mb_6"),
				'A'));
		menu.add(createMenuItem(ButtonFactory.iREFRESH, RmMsg.getMessage("mb_7"),
				't'));
		menu.add(new JSeparator());
		
		// The static field must be assigned before refreshLatestDisplay, which fills whatever
		// submenu it holds.
		latests = createMenu(RmMsg.getMessage("mb_8"), 'F');
		refreshLatestDisplay();
		menu.add(latests);
		menu.add(new JSeparator());
		menu.add(createMenuItem(ButtonFactory.iDELETE, RmMsg.getMessage("mb_9"), 'D'));
		menu.add(createMenuItem(ButtonFactory.iEXIT, RmMsg.getMessage("mb_10"), 'X'));
		this.add(menu);
		
		menu = createMenu(RmMsg.getMessage("mb_11"), 'E');
		menu.add(createMenuItem(ButtonFactory.iADD, RmMsg.getMessage("mb_12"), 'A'));
		menu.add(createMenuItem(ButtonFactory.iDELETE_RECORD, RmMsg.getMessage("mb_13"), 'R'));
		this.add(menu);
		
		menu = createMenu(RmMsg.getMessage("mb_16"), 'C');
		menu.add(createMenuItem(ButtonFactory.iDS, RmMsg.getMessage("mb_17"), 'S'));
		menu.add(createMenuItem(ButtonFactory.iCONSOLE, RmMsg.getMessage("mb_29"), 'C'));
		this.add(menu);
		
		menu = createMenu(RmMsg.getMessage("mb_18"), 'S');
		menu.add(createMenuItem(ButtonFactory.iLOGIN, RmMsg.getMessage("mb_19"), 'I'));
		menu.add(createMenuItem(ButtonFactory.iLOGOUT, RmMsg.getMessage("mb_20"), 'O'));
		menu.add(new JSeparator());
		menu.add(createMenuItem(ButtonFactory.iUPDATE_PWD, RmMsg.getMessage("mb_21"), 'P'));
		menu.add(createMenuItem(ButtonFactory.iUPLOAD_USER, RmMsg.getMessage("mb_22"), 'U'));
		menu.add(createMenuItem(ButtonFactory.iDOWNLOAD_USER, RmMsg.getMessage("mb_23"), 'D'));
		menu.add(createMenuItem(ButtonFactory.iUPLOAD_APP, RmMsg.getMessage("mb_24"), 'U'));
		menu.add(createMenuItem(ButtonFactory.iDOWNLOAD_APP, RmMsg.getMessage("mb_25"), 'D'));
		this.add(menu);	
		
		menu = createMenu(RmMsg.getMessage("mb_26"), 'H');
		menu.add(createMenuItem(ButtonFactory.iABOUT, RmMsg.getMessage("mb_27"), 'A'));
		menu.add(createMenuItem(ButtonFactory.iCLEAR, RmMsg.getMessage("mb_28"), 'G'));
		
		this.add(menu);
	}

	/**
	 * Create a top level menu
	 * 
	 * @param menuId
	 *            String the localized menu text
	 * @param mneKey
	 *            char the mnemonic
	 * @return a new JMenu
	 */
	private JMenu createMenu(String menuId, char mneKey) {
		// The mnemonic letter is shown in the label, e.g. "mb_1" text plus "(F)".
		JMenu mItem = new JMenu(menuId + "(" + mneKey + ")");
		mItem.setMnemonic(mneKey);
		return mItem;
	}

	/**
	 * Create a new menu item
	 */
	private JMenuItem createMenuItem(short cmdId, String menuId, char mneKey) {
		// setMnemonic(char) turns lowercase a–z into the matching virtual key, so refresh's 't'
		// works as T.
		JMenuItem mItem = new JMenuItem(menuId + "(" + mneKey + ")", mneKey);

		mItem.addActionListener(ButtonFactory.getActionListener(cmdId));
		mItem.setMnemonic(mneKey);
		// Only these commands get a Ctrl accelerator, using the mnemonic character as the key
		// code.
		if (cmdId == ButtonFactory.iSAVE
				|| cmdId == ButtonFactory.iNEW
				|| cmdId == ButtonFactory.iOPEN
				|| cmdId == ButtonFactory.iADD
				|| cmdId == ButtonFactory.iDELETE_NODE
				|| cmdId == ButtonFactory.iDELETE_RECORD
				|| cmdId == ButtonFactory.iCLOSE) {
			char key = mneKey;
			// The char widens to an int key code. Lowercase 's' is 115, which equals
			// KeyEvent.VK_F4, so close is bound to Ctrl+F4.
			if(cmdId == ButtonFactory.iCLOSE) key = 's';
			// The true argument makes the accelerator fire on key release.
			mItem.setAccelerator(KeyStroke.getKeyStroke(key, KeyEvent.CTRL_MASK, true));
		}
		if(cmdId == ButtonFactory.iREFRESH){
			// Refresh uses F5 with no modifier.
			mItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, true));
		}
		mItem.setIcon(ButtonFactory.getIcon(cmdId));
		// Keyed by the id as a string, e.g. "5". A later item with the same id replaces the
		// earlier entry.
		ButtonFactory.menus.put(cmdId + "", mItem);
		return mItem;
	}
	
	/**
	 * Static so refreshLatestDisplay can rebuild the submenu without a MenuBar reference. It stays
	 * null until a MenuBar is constructed.
	 */
	public static JMenu latests;
	
	/**
	 * 刷新最近文件列表
	 */
	public static void refreshLatestDisplay(){
		// Each "app" child of the "latests" element holds a file path as its text.
		Element latestRoot = Utils.getChildElement(ROLE.CURR.confElement,
				"latests");
		List newLatests = latestRoot.getChildren("app");
		
		// Clearing first lets repeated calls rebuild the list without duplicates.
		latests.removeAll();
		for (int i = 0; i < newLatests.size(); i++) {
			final Element app = (Element) newLatests.get(i);
			// Entries whose file no longer exists are skipped, not removed from the configuration.
			if(new File(app.getText()).exists()){
				JMenuItem mItem = new JMenuItem(app.getText());
				mItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						// The file is opened only if closing the current application succeeds.
						if (ROLE.CURR.closeApp()) {
							ROLE.CURR.openApp(new File(app.getText()));
						}
					}
				});
				latests.add(mItem);
			}
		}
	}
}

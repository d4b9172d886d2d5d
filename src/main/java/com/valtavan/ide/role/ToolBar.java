/*
 * Builds the fixed toolbar of icon buttons for new, open, save and refresh, then add and delete,
 * then data source. Each group is set off by a 5-pixel gap, a 2-pixel etched bar and another gap,
 * all 27 pixels high. Each button gets its icon and action from ButtonFactory and is recorded in
 * ButtonFactory.tools.
 */
package com.valtavan.ide.role;

import com.valtavan.ide.role.resources.RmMsg;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class ToolBar extends JToolBar {
    public ToolBar() {
        this.setFloatable(false);
        add(createButton(ButtonFactory.iNEW, RmMsg.getMessage("mb_2")));
        add(createButton(ButtonFactory.iOPEN, RmMsg.getMessage("mb_3")));
        add(createButton(ButtonFactory.iSAVE, RmMsg.getMessage("mb_5")));
        add(createButton(ButtonFactory.iREFRESH, RmMsg.getMessage("mb_7")));
		addSeparator(new Dimension(5, 27));
        Separator sp1 = new Separator(new Dimension(2, 27));
        sp1.setBorder(BorderFactory.createEtchedBorder());
        add(sp1);
		addSeparator(new Dimension(5,27));
        add(createButton(ButtonFactory.iADD, RmMsg.getMessage("mb_12")));
        add(createButton(ButtonFactory.iDELETE_RECORD, RmMsg.getMessage("mb_13")));
		addSeparator(new Dimension(5,27));
        sp1 = new Separator(new Dimension(2, 27));
        sp1.setBorder(BorderFactory.createEtchedBorder());
        add(sp1);
		addSeparator(new Dimension(5,27));
        add(createButton(ButtonFactory.iDS, RmMsg.getMessage("mb_17")));
    }

    private JButton createButton(short cmdId, String text) {
        JButton b = new JButton(ButtonFactory.getIcon(cmdId));
        b.setOpaque(false);
        b.setMargin(new Insets(0,0,0,0));
        b.setToolTipText(text);
        b.addActionListener(ButtonFactory.getActionListener(cmdId));
        // The button is stored under its command id as a string, so a cmdId of 3 is stored as "3"
        // and ButtonFactory can find it by that key.
        ButtonFactory.tools.put(cmdId+"", b);
        return b;
    }

}

/*
 * Builds a new Swing popup menu for a cell on each call, filling it with items from cloneMenuItem
 * on the application menu held in GV.appMenu. Three items and a separator always come first. The
 * celltype value then picks one of four item groups, and any value other than 1, 3 or 4 falls to
 * the default group. A listener stored earlier through addPopupMenuListener is attached to every
 * menu built after that call, so it must be set before the menu is requested.
 */
package com.valtavan.ide.gex;

import com.valtavan.ide.common.GV;
import com.valtavan.ide.prjx.PrjxAppMenu;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuListener;

//单元格弹出菜单，按单元格类型添加菜单项
public class PopupGex {
	/**
	 * Only one listener is kept: a second call to addPopupMenuListener replaces the first rather
	 * than adding to it, and null means menus come back with no listener.
	 */
	PopupMenuListener listener = null;
	public void addPopupMenuListener(PopupMenuListener listener) {
		this.listener=listener;
	}
	public JPopupMenu getGexPop(byte celltype){
		// Nothing is cached between calls, so each returned menu is built from scratch from the
		// current application menu.
		PrjxAppMenu appMenu=(MenuGex) GV.appMenu;
		JPopupMenu PopupMenu=new JPopupMenu();
		PopupMenu.add(appMenu.cloneMenuItem((short) 6115));
		PopupMenu.add(appMenu.cloneMenuItem((short) 6111));
		PopupMenu.add(appMenu.cloneMenuItem((short) 6121));
		PopupMenu.addSeparator();
		switch(celltype){
			case 1 :
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6131));
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6133));
		    	PopupMenu.addSeparator();
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6141));
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6403));
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6146));
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6155));
		    	PopupMenu.addSeparator();
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6401));
		    	break;
		    case 3 :
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6131));
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6143));
		    	PopupMenu.addSeparator();
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6141));
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6403));
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6146));
		    	PopupMenu.addSeparator();
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6201));
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6205));
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6207));
		   	 	break;
			case 4 :
				PopupMenu.add(appMenu.cloneMenuItem((short) 6133));
				PopupMenu.add(appMenu.cloneMenuItem((short) 6145));
				PopupMenu.addSeparator();
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6141));
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6403));
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6146));
		    	PopupMenu.addSeparator();
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6211));
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6215));
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6217));
		    	break;
			default :
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6141));
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6403));
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6146));
		    	PopupMenu.addSeparator();
		    	PopupMenu.add(appMenu.cloneMenuItem((short) 6161));
		    	break;
		}
		// The listener is attached after all items are in place, and only when one was set.
		if ( listener != null) 
			PopupMenu.addPopupMenuListener(listener);
		return PopupMenu;
	}

}

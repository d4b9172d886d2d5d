/*
 * Shows each DataSource in a JList as one label: a kind prefix (system, remote or space), the data
 * source name, then a connected or not-connected suffix, all taken from IdeCommonMessage. Closed
 * sources are drawn black and open ones magenta, the background follows the list's selection, and
 * the border switches to the focus highlight border. paintComponent draws the text itself,
 * splitting it at tab characters and moving each following piece to the next stop from getTab. The
 * stops come from m_tabs when it is set, or otherwise from multiples of m_defaultTab.
 */
package com.valtavan.ide.common;

import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.resources.IdeCommonMessage;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * 数据源列表的显示：系统、远程、语义空间数据源加前缀，已连接的用洋红色
 */
public class DataSourceCellRenderer extends JLabel implements ListCellRenderer
{
	protected FontMetrics m_fm = null;
	protected Insets m_insets = new Insets(0, 0, 0, 0);
	protected int m_defaultTab = 50;
	protected int[] m_tabs = null;

	/**
	 * Static, so all instances share one border, and each constructor call replaces it with a new
	 * one-pixel empty border.
	 */
	protected static Border m_noFocusBorder;

	public DataSourceCellRenderer()
	{
		super();
		m_noFocusBorder = new EmptyBorder(1, 1, 1, 1);
		setOpaque(true);
		setBorder(m_noFocusBorder);
	}

	public int getDefaultTab()
	{
		return m_defaultTab;
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus)
	{
		// The value must be a DataSource; any other type throws ClassCastException here.
		DataSource ds = (DataSource) value;
		String name = ds.getDBInfo().getName();
		
		MessageManager mm = IdeCommonMessage.get();
		
		//如果连接未建立，用黑色绘制，否则用洋红色绘制
		if( ds.isClosed() )
		{
			this.setForeground(Color.black);
			// The kind checks run in order (system, then remote, then space), so a source that
			// reports more than one kind gets only the first prefix.
			if (ds.isSystem()) 
			{
				name = mm.getMessage("datasourcelist.system")+name;
				this.setText(name+mm.getMessage("datasourcelist.notconnect"));
			} 
			else if (ds.isRemote()) 
			{
				name = mm.getMessage("datasourcelist.remote")+name;
				this.setText(name+mm.getMessage("datasourcelist.notconnect"));
			} 
			else if (ds.isSpace()) 
			{
				name = mm.getMessage("datasourcelist.space")+name;
				this.setText(name+mm.getMessage("datasourcelist.notconnect"));
			} 
			else 
			{
				this.setText(name+mm.getMessage("datasourcelist.notconnect"));
			}
			if ( isSelected ) 
			{
				this.setBackground(list.getSelectionBackground());
			} 
			else 
			{
				this.setBackground(list.getBackground());
			}
		}
		else 
		{
			this.setForeground(Color.magenta);
			if(ds.isSystem())
			{
				name = mm.getMessage("datasourcelist.system")+name;
				this.setText(name+mm.getMessage("datasourcelist.connect"));
			}
			else if(ds.isRemote())
			{
				name = mm.getMessage("datasourcelist.remote")+name;
				this.setText(name+mm.getMessage("datasourcelist.connect"));
			}
			else if(ds.isSpace())
			{
				name = mm.getMessage("datasourcelist.space")+name;
				this.setText(name+mm.getMessage("datasourcelist.connect"));;
			}
			else
			{
				this.setText(name+mm.getMessage("datasourcelist.connect"));
			}
			if (isSelected)
			{
				this.setBackground(list.getSelectionBackground());
			} 
			else
			{
				this.setBackground(list.getBackground());
			}
		}

		// The border is set again on every call because this same label is reused to paint every
		// cell.
		setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : m_noFocusBorder);
		return this;
	}

	/**
	 * With no m_tabs, stops fall every m_defaultTab pixels (index 2 gives 100 with the default
	 * 50). With m_tabs {30, 80}, index 1 gives 80 and index 3 gives 80 + 50*(3-2+1) = 180.
	 */
	public int getTab(int index)
	{
		if (m_tabs == null)
			return m_defaultTab * index;

		int len = m_tabs.length;
		if (index >= 0 && index < len)
			return m_tabs[index];

		return m_tabs[len - 1] + m_defaultTab * (index - len + 1);
	}

	public int[] getTabs()
	{
		return m_tabs;
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Color save = g.getColor();
		m_fm = g.getFontMetrics();

		// Background and border are painted again over what super drew, and the text is then drawn
		// by hand so that tabs become column stops.
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		getBorder().paintBorder(this, g, 0, 0, getWidth(), getHeight());
		g.setColor(getForeground());
		g.setFont(getFont());

		m_insets = getInsets();
		int x = m_insets.left;
		int y = m_insets.top + m_fm.getAscent();

		StringTokenizer st = new StringTokenizer(getText(), "\t");
		while (st.hasMoreTokens())
		{
			String sNext = st.nextToken();
			g.drawString(sNext, x, y);
			x += m_fm.stringWidth(sNext);
			// No tab follows the last piece, so the loop stops without moving x.
			if (!st.hasMoreTokens())
				break;

			// Finds the first stop to the right of x. For example, with x = 70 and no m_tabs,
			// stops 0 and 50 are skipped and x moves to 100.
			int index = 0;
			while (x >= getTab(index))
				index++;

			x = getTab(index);
		}
		g.setColor(save);
	}

	public void setDefaultTab(int defaultTab)
	{
		m_defaultTab = defaultTab;
	}

	public void setTabs(int[] tabs)
	{
		m_tabs = tabs;
	}
}

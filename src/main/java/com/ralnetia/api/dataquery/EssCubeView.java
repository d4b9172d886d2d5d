/*
 * Keeps a cube view's grid and pending options on the client and runs each operation as a remote
 * call through the plugin's invoke, using numeric request codes and the view handle. Option
 * setters edit a properties object fetched on first use and mark it dirty. performOperation first
 * sends dirty properties, then sends the whole grid with the operation. It then replaces the grid
 * with the returned grid, or with the lines of report text. The operation factories only choose
 * the operation code.
 */
package com.ralnetia.api.dataquery;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.session.EssOrbPlugin;

import java.io.Serializable;
import java.util.Vector;

/**
 * A cube view of the client API: its grid and options stay at the client; each operation sends
 * the grid to the session's cube view on the server (performCubeViewOperation) and takes the grid
 * it returns.
 */
public class EssCubeView implements IEssCubeView
{
    /**
     * Carries every request; each call names this view by m_view.
     */
    private final EssOrbPlugin m_plugin;
    private final int m_view;
    private final EssGridView m_grid = new EssGridView();
    /**
     * Null until the first option setter fetches it from the server.
     */
    private EssCubeViewProperties m_props;
    /**
     * Set by props() and cleared only after the properties are sent, so several setter calls
     * travel together in one request.
     */
    private boolean m_propsChanged;

    /**
     * @param view  The handle openCubeView gave.
     */
    public EssCubeView(EssOrbPlugin plugin, int view)
    {
        m_plugin = plugin;
        m_view = view;
    }

    public IEssGridView getGridView()
    {
        return m_grid;
    }

    public void performOperation(IEssOperation operation) throws EssException
    {
        EssOperation op = (EssOperation) operation;
        // Properties go before the operation so that it runs with the new options.
        if (m_propsChanged)
        {
            m_plugin.invoke(131076, m_view, m_props);                      // setCubeViewProperties
            m_propsChanged = false;
        }
        // performCubeViewOperation(view, hold, cells, types, attributes, alias, operation, ranges, data, options)
        Serializable result = m_plugin.invoke(131074, m_view, Boolean.FALSE, m_grid.getValues(), m_grid.getTypes(), null, null,
                                              op.getType(), op.getRanges(), op.getData(), op.getOptions());
        // A result of at least three elements whose third is a String[][] is a grid: element 1
        // holds the cell types and element 2 the texts, both adopted as they are. Any other result
        // shape leaves the grid as it was.
        if (result instanceof Vector && ((Vector) result).size() > 2 && ((Vector) result).get(2) instanceof String[][])
            m_grid.set((byte[][]) ((Vector) result).get(1), (String[][]) ((Vector) result).get(2));
        else if (result instanceof Vector && ((Vector) result).size() == 1)
        {
            // a report's text: a line a row
            String[] lines = String.valueOf(((Vector) result).get(0)).split("\r?\n");
            // Sizing to 0x0 first drops the old cells, so every line cell starts fresh; a
            // three-line report gives a 3x1 grid of text cells.
            m_grid.setSize(0, 0);
            m_grid.setSize(lines.length, 1);
            for (int i = 0; i < lines.length; i++)
                m_grid.set(i, lines[i]);
        }
    }

    public void close() throws EssException
    {
        // Closes only the server side; the local grid and properties stay in this object.
        m_plugin.invoke(131083, m_view, Boolean.FALSE);                   // closeCubeView
    }

    @SuppressWarnings("unchecked")
    private static <T extends IEssOperation> T op(int type)
    {
        // The cast is unchecked; the result is always an EssOperation, and only the int code tells
        // the operations apart.
        return (T) new EssOperation(type);
    }

    public <T extends IEssOperation> T createIEssOpRetrieve()
    {
        return op(1);
    }

    public <T extends IEssOperation> T createIEssOpZoomIn()
    {
        return op(4);
    }

    public <T extends IEssOperation> T createIEssOpZoomOut()
    {
        return op(5);
    }

    public <T extends IEssOperation> T createIEssOpKeepOnly()
    {
        return op(2);
    }

    public <T extends IEssOperation> T createIEssOpRemoveOnly()
    {
        return op(3);
    }

    public <T extends IEssOperation> T createIEssOpPivot()
    {
        return op(8);
    }

    public <T extends IEssOperation> T createIEssOpReport()
    {
        return op(11);
    }

    public <T extends IEssOperation> T createIEssOpLock()
    {
        return op(6);
    }

    public <T extends IEssOperation> T createIEssOpUnlock()
    {
        return op(7);
    }

    public <T extends IEssOperation> T createIEssOpUpdate()
    {
        return op(9);
    }

    /** The view's properties, read from the server once; changes go with the next operation. */
    private EssCubeViewProperties props() throws EssException
    {
        // Fetched once per view; later changes edit this same copy.
        if (m_props == null)
            m_props = (EssCubeViewProperties) m_plugin.invoke(131075, m_view);   // getCubeViewProperties
        // Marks the properties dirty even before the caller changes a field, so any setter call
        // resends all properties with the next operation.
        m_propsChanged = true;
        return m_props;
    }

    public void setIndentStyle(EEssIndentStyle style) throws EssException
    {
        // Ordinals are shifted by one: NONE sends 1, SUB_ITEMS 2 and TOTALS 3.
        props().indentStyle = style.ordinal() + 1;
    }

    public void setSuppressMissing(boolean suppress) throws EssException
    {
        props().suppressMissing = suppress;
    }

    public void setSuppressZero(boolean suppress) throws EssException
    {
        props().suppressZeros = suppress;
    }

    public void setSuppressUnderscore(boolean suppress) throws EssException
    {
        props().suppressUnderscore = suppress;
    }

    public void setRepeatMemberNames(boolean repeat) throws EssException
    {
        props().repeatMemberNames = repeat;
    }

    public void setIncludeSelection(boolean include) throws EssException
    {
        props().includeSelection = include;
    }

    public void setAliasNames(boolean aliasNames) throws EssException
    {
        props().aliasNames = aliasNames;
    }

    public void setAliasTable(String aliasTable) throws EssException
    {
        // Sent as is with the next operation; the properties start with "Default".
        props().aliasTable = aliasTable;
    }
}

package com.ralnetia.services.olap.grid.grid_direct;

import com.ralnetia.services.olap.grid.exception.EssInvalidOptionException;
import com.ralnetia.services.olap.main.EssMAPIException;

/**
 * The grid calls of direct mode, on an EssGConnection.
 */
public class EssGAPIDir
{
    /**
     * @return  The value of a retrieval option of the connection's grid (see EssGGridOption).
     */
    public static Object getGridOption(EssGConnection c, short optionCode)
        throws EssInvalidOptionException, ClassNotFoundException, EssMAPIException
    {
        return c.getRetrievalOptions().getOption(optionCode);
    }

    /**
     * Sets an option from a number: the drill level (1) and the indent (5) take it as it is, an
     * on/off option is on for any number but 0.
     */
    public static void setGridOption(EssGConnection c, short optionCode, int state)
        throws EssInvalidOptionException, ClassNotFoundException, EssMAPIException
    {
        Object value = (optionCode == 1 || optionCode == 5) ? (Object) Integer.valueOf(state) : Boolean.valueOf(state != 0);
        c.getRetrievalOptions().setOption(optionCode, value);
    }

    public static void setGridOption(EssGConnection c, short optionCode, boolean state)
        throws EssInvalidOptionException, EssMAPIException
    {
        c.getRetrievalOptions().setOption(optionCode, Boolean.valueOf(state));
    }

    public static void setGridOption(EssGConnection c, short optionCode, String state)
        throws EssInvalidOptionException, EssMAPIException
    {
        c.getRetrievalOptions().setOption(optionCode, state);
    }
}

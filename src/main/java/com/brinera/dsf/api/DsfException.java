package com.brinera.dsf.api;

/**
 * Exception thrown by the DSF framework and its services.
 * It carries a message and, where the thrower gives one, an error code.
 */
public class DsfException extends Exception
{
    /* Member variables */
    private int m_code;

    /**
     * Constructor.
     *
     * @param   i_message   Error message.
     */
    public DsfException(String i_message)
    {
        this(i_message, 0);
    }

    /**
     * Constructor.
     *
     * @param   i_message   Error message.
     * @param   i_code      Error code.
     */
    public DsfException(String i_message, int i_code)
    {
        super(i_message);
        m_code = i_code;
    }
}

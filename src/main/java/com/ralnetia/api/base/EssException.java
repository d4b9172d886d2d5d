package com.ralnetia.api.base;

/**
 * Exception of the OLAP middle-tier server and its client API. It carries a message, a code
 * (for example 1 for "object does not exist" in the domain store), a severity and, when it
 * comes from the OLAP server, that server's own message.
 */
public class EssException extends Exception
{
    /* Member variables */
    private String m_message;
    private int m_code;
    /* Severity (4 = error); it travels with the exception to the client. */
    private int m_severity = 4;
    private String m_nativeMessage;

    /**
     * Constructor.
     *
     * @param   i_message   Error message.
     */
    public EssException(String i_message)
    {
        this(i_message, 0);
    }

    /**
     * Constructor.
     *
     * @param   i_message   Error message.
     * @param   i_code      Error code.
     */
    public EssException(String i_message, int i_code)
    {
        super(i_message);
        m_message = i_message;
        m_code = i_code;
    }

    /**
     * Constructor for an error reported by the OLAP server: the code is the OLAP error number.
     *
     * @param   i_severity      Severity of the error.
     * @param   i_message       Error message.
     * @param   i_olapErrNo     Error number of the OLAP server.
     * @param   i_olapMessage   Message of the OLAP server.
     */
    public EssException(int i_severity, String i_message, int i_olapErrNo, String i_olapMessage)
    {
        this(i_message, i_olapErrNo);
        m_severity = i_severity;
        m_nativeMessage = i_olapMessage;
    }

    /**
     * Constructor that wraps another error and takes its message.
     *
     * @param   i_cause     The error.
     */
    public EssException(Throwable i_cause)
    {
        this(i_cause.getMessage());
        initCause(i_cause);
    }

    public String getMessage()
    {
        return m_message;
    }

    /**
     * Replaces the message, e.g. to put the failed operation in front of it.
     */
    public void setMessage(String i_message)
    {
        m_message = i_message;
    }

    public int getCode()
    {
        return m_code;
    }

    /**
     * Returns the OLAP server's message, or the message itself when the error did not come from
     * the OLAP server.
     */
    public String getNativeMessage()
    {
        return (m_nativeMessage != null) ? m_nativeMessage : m_message;
    }
}

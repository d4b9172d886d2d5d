package com.brinera.dsf.api;

/**
 * A DSF session: the user who made it and the context object attached to it.
 */
public class DsfSession
{
    /* Member variables */
    private String m_userName;
    private Object m_object;

    /**
     * Constructor.
     *
     * @param   i_userName  User making the session.
     * @param   i_object    Context object attached to the session (may be null).
     */
    public DsfSession(String i_userName, Object i_object)
    {
        m_userName = i_userName;
        m_object = i_object;
    }

    /**
     * @return  User who made this session.
     */
    public String getUserName()
    {
        return m_userName;
    }

    /**
     * @return  Context object attached to this session.
     */
    public Object getObject()
    {
        return m_object;
    }
}

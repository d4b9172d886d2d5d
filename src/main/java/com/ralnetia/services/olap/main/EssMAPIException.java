/*
 * Carries an error number and message text for a failure. The create factories look the text up
 * through EssMessage under a string key, filling in any parameters, and parse that key back into
 * the error number. Each constructor passes its text to Exception. getErrorMessage differs from
 * getMessage only when the private three-argument constructor reloads the text.
 */
package com.ralnetia.services.olap.main;

public class EssMAPIException extends Exception
{    
	private int m_errNo;
	private String m_errMsg;
    private int m_level = 4;

    /**
     * Uses -1 as the error number when only text is known.
     */
    public EssMAPIException(String msg)
        {
        this(-1, 4, msg);
        }
    
	private EssMAPIException(String msgText, int level)
		{
		this(level, 4, msgText);
		}
	
	/**
	 * The lookup key is the number's decimal string, e.g. 1051 is looked up as "1051".
	 */
	public EssMAPIException(int msgNum)
		{
		this(msgNum, 4, EssMessage.getLocalizedMessageString("" + msgNum));
		}
	
	public EssMAPIException(int msgNum, int level, String msgText)
		{
		super(msgText);
		m_errNo = msgNum;
		m_errMsg = msgText;
		}

    /**
     * A null message yields error number -1 and the text ERROR for both the Exception message and
     * m_errMsg.
     */
    public EssMAPIException(EssMessage msg)
        {
        super((msg != null) ? msg.getMessage() : "ERROR");
        if (msg != null)
            {
            m_errNo = msg.getErrorNo();
            m_errMsg = msg.getMessage();
            }
        else
            {
            m_errNo = -1;
            m_errMsg = "ERROR";
            }
        }
    
	public static EssMAPIException create(int msgNum)
		{
		return create(""+msgNum, null);
		}
	
    public static EssMAPIException create(int msgNum, String parameter)
		{
		return create(""+msgNum, new Object[] { parameter });
		}
    
    public static EssMAPIException create(int msgNum, String parameter1,
        String parameter2)
		{
		return create(""+msgNum, new Object[] { parameter1, parameter2 });
		}

	public static EssMAPIException create(int msgNum, String parameter, int param2)
	{
		return create(""+msgNum, new Object[] { parameter,  new Integer(param2) });		
	}
	
	public static EssMAPIException create(String msgNumKey)
		{
		return create(msgNumKey, null);
		}
 
	/**
	 * The key both selects the text and, parsed as an int, becomes the error number, falling back
	 * to -1 when it is not numeric; e.g. key "1051" gives 1051, while key "abc" gives -1.
	 */
	public static EssMAPIException create(String msgNumKey, Object[] params)
		{
		int msgNum;
		String msgText;
		
		msgText = EssMessage.getLocalizedMessageString(msgNumKey, params);
		try
			{
			msgNum = Integer.parseInt(msgNumKey);
			}
		catch (NumberFormatException nfe)
			{
			msgNum = -1;
			}		
		return new EssMAPIException(msgNum, 4, msgText);
		}
	
	
	// Public Methods
	public String getErrorMessage()
        {
        return m_errMsg;
        }

    public int getErrorNo()
        {
        return m_errNo;
        }

    private void setErrorMessage(String errMsg)
        {
        m_errMsg = errMsg;
        }

    private void setErrorNo(int errNo)
        {
        m_errNo = errNo;
        }

    private String getMessage(int msgNum)
        {
        return EssMessage.getMsgForError(msgNum);
        }

    // Constructor

    private EssMAPIException(String msgText, int errno, int level)
        {
        super(msgText);
        m_errNo = errno;
        m_errMsg = msgText;

        // For generic "OLAP Error." texts, load the message for the error
        // number instead; keep the original text if the loaded message is
        // shorter and still has unfilled placeholders.
        if (msgText.startsWith("OLAP Error."))
            {
            // Calls the private getMessage(int), which goes through EssMessage.getMsgForError, not
            // Exception.getMessage.
            m_errMsg = getMessage(errno);
            if (m_errMsg.length() < msgText.length())
                if (m_errMsg.indexOf("%s") != -1 && msgText.indexOf("%s") == -1)
                    {
                    m_errMsg = msgText;
                    }
            }
        }
}

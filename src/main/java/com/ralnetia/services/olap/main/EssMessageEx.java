package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A message number plus up to 10 typed parameters, which are merged into the message template.
 */
public class EssMessageEx implements Serializable
{
    private static final short AD_EXMESSAGE_MAX_PARAM = 10;
    private static final String REPLACETHIS = "%s";
    
    private int m_messageNo;
    private short m_severityLevel;
    private short m_parameterCount;
    private short[] m_parameterType = new short[AD_EXMESSAGE_MAX_PARAM];
    private Object[] m_parameterValue = new Object[AD_EXMESSAGE_MAX_PARAM];
    
    public int getMessageNo() { return m_messageNo; }
    public void setMessageNo(int messageNo) { m_messageNo = messageNo; }

    public int getSeverityLevel() { return m_severityLevel; }
    public void setSeverityLevel(int severityLevel) { m_severityLevel = (short)severityLevel; }
    
    public int getParameterCount() { return m_parameterCount; }
    public void setParameterCount(int c) { m_parameterCount = (short)c; }
    /**
     * The add methods write at slot m_parameterCount. Each add must therefore come before this
     * increment, or the next add overwrites it.
     */
    public void incrementParameterCount() { m_parameterCount++; }

    public short[] getParameterType() { return m_parameterType; }
    /**
     * Throws ArrayIndexOutOfBoundsException once 10 parameters are stored.
     */
    public void addParameterType(short type) { m_parameterType[m_parameterCount] = type; } 
    
    public Object[] getParameterValue() { return m_parameterValue; }
    public void addParameterValue(Object val) {m_parameterValue[m_parameterCount] = val; }
    /**
     * This method combines both the parameter values and 
     * the template to construct the message to the end user 
     */
    public String adBuildMessageEx()
    {
    String retval="";
    String template = EssMessage.getMsgForError(m_messageNo).trim();
    int repLen = REPLACETHIS.length();
    int from = 0;
    
    retval=template;
    /*
     * If there are any parameter values, then 
     * replace the template placeholders with the parameter values
     */
    if (m_parameterCount <= 0)
        {
        return retval;
        }
    
    // Fills placeholders left to right, one per parameter; placeholders without a parameter stay
    // as "%s". For example, "Member %s not in %s" with "A" and "B" becomes "Member A not in B".
    for (int i = 0; i < m_parameterCount ; i++)
        {
        // Each search starts just after the previously substituted value, so a "%s" inside an
        // already substituted value is left as it is.
        int indx = retval.indexOf(REPLACETHIS, from);
        if (indx == -1)
        // end all processing
            {
            return retval;
            }
        String s = netTypeToString(m_parameterType[i], m_parameterValue[i]);
        retval = retval.substring(0,indx) + s +
                 retval.substring(indx+repLen);
        from = indx + s.length();
        }
        
    return retval;
    }

    // Only string parameters (type 10) are converted; other types yield "".
    private String netTypeToString(int dataType, Object value)
        {
        String strval = "";
        if (value == null)
            {
            return strval;
            }
        
        switch (dataType)
            {
            case 10 :
                    strval = (String)value;
                    break;
            default:
                break;
            }
        return strval;
        }
}

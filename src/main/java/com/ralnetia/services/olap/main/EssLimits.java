/*
 * Carries an API version number and nineteen length or count limits as public fields, all set once
 * through the constructor and readable directly afterwards. Its only behaviour is toString, which
 * renders every field on its own line. It is Serializable, so an instance can be written with
 * standard Java serialization together with the values it carries.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

public class EssLimits implements Serializable
{    
    /**
     * Kept as an int, unlike every other field, and printed in hexadecimal by toString.
     */
    public int API_VERSION;
    /**
     * This and the following fields are shorts, so each ranges from -32768 to 32767; nothing
     * rejects zero or negative values.
     */
    public short ESS_MBRNAMELEN;
    public short ESS_FTRNAMELEN;
    public short ESS_MAXALIASTABLES;     
    public short ESS_ALIASNAMELEN;
    public short ESS_SVRNAMELEN;
    public short ESS_APPNAMELEN;
    public short ESS_DBNAMELEN;
    public short ESS_USERNAMELEN;
    public short ESS_PASSWORDLEN;
    public short ESS_DESCLEN;
    public short ESS_OBJNAMELEN;
    public short ESS_FILENAMELEN;
    public short ESS_VARVALUELEN;
    public short ESS_MBRCOMMENTLEN;
    public short  ESS_MBRCOMMENTEXLEN;
    public short ESSG_LRONOTELEN;
    public short ESSG_ONAMELEN; 
    public short ESSG_DESCRIPTION_LEN;
    public short ESSG_FIELDLEN;
    
    /**
     * Parameters map to fields strictly by position, so callers must keep the order of all twenty
     * arguments; lrodesclength, for instance, lands in ESSG_DESCRIPTION_LEN and fieldlength in
     * ESSG_FIELDLEN. Nothing is validated or derived.
     */
    public EssLimits(int api_version, short mbrlength, short functionlength, 
        short aliastables, short aliaslength, 
        short servernamelength, short appnamelength, short dbnamelength,
        short usernamelength, short passwordlength, short descrlength,
        short objnamelength, short filenamelength, short varvaluelength,
        short mbrcommentlength, short mbrcommentexlength,
        short lronotelength, short onamelength, short lrodesclength, 
        short fieldlength)
        {
        API_VERSION = api_version;
        ESS_MBRNAMELEN = mbrlength;
        ESS_FTRNAMELEN = functionlength;
        ESS_MAXALIASTABLES = aliastables;
        ESS_ALIASNAMELEN = aliaslength;
        ESS_SVRNAMELEN  = servernamelength;
        ESS_APPNAMELEN = appnamelength;
        ESS_DBNAMELEN = dbnamelength;
        ESS_USERNAMELEN = usernamelength;
        ESS_PASSWORDLEN = passwordlength;
        ESS_DESCLEN = descrlength;
        ESS_OBJNAMELEN = objnamelength;
        ESS_FILENAMELEN = filenamelength;
        ESS_VARVALUELEN = varvaluelength;
        ESS_MBRCOMMENTLEN = mbrcommentlength;
        ESS_MBRCOMMENTEXLEN = mbrcommentexlength; 
        ESSG_LRONOTELEN = lronotelength; 
        ESSG_ONAMELEN = onamelength;
        ESSG_DESCRIPTION_LEN = lrodesclength; 
        ESSG_FIELDLEN = fieldlength;
        }
    
    /**
     * Emits one line per field in declaration order, each preceded by a newline, so the result
     * starts with a line break and has none at the end; shorts print in decimal.
     */
    public String toString()
        {
        StringBuffer sabuf = new StringBuffer();
        
        sabuf.append("\nAPI_VERSION = ");
        // Integer.toHexString gives lowercase digits without leading zeros, and a negative value
        // prints in 32-bit two's complement, e.g. 4096 gives 0x1000 and -1 gives 0xffffffff.
        sabuf.append("0x" + Integer.toHexString(API_VERSION));
        sabuf.append("\nESS_MBRNAMELEN = ");
        sabuf.append(ESS_MBRNAMELEN);
        sabuf.append("\nESS_FTRNAMELEN = ");
        sabuf.append(ESS_FTRNAMELEN);
        sabuf.append("\nESS_MAXALIASTABLES = ");
        sabuf.append(ESS_MAXALIASTABLES);
        sabuf.append("\nESS_ALIASNAMELEN = ");
        sabuf.append(ESS_ALIASNAMELEN);
        sabuf.append("\nESS_SVRNAMELEN = ");
        sabuf.append(ESS_SVRNAMELEN);
        sabuf.append("\nESS_APPNAMELEN = ");
        sabuf.append(ESS_APPNAMELEN);
        sabuf.append("\nESS_DBNAMELEN = ");
        sabuf.append(ESS_DBNAMELEN);
        sabuf.append("\nESS_USERNAMELEN = ");
        sabuf.append(ESS_USERNAMELEN);
        sabuf.append("\nESS_PASSWORDLEN = ");
        sabuf.append(ESS_PASSWORDLEN);
        sabuf.append("\nESS_DESCLEN = ");
        sabuf.append(ESS_DESCLEN);
        sabuf.append("\nESS_OBJNAMELEN = ");
        sabuf.append(ESS_OBJNAMELEN);
        sabuf.append("\nESS_FILENAMELEN = ");
        sabuf.append(ESS_FILENAMELEN);
        sabuf.append("\nESS_VARVALUELEN = ");
        sabuf.append(ESS_VARVALUELEN);
        sabuf.append("\nESS_MBRCOMMENTLEN = ");
        sabuf.append(ESS_MBRCOMMENTLEN);
        sabuf.append("\nESS_MBRCOMMENTEXLEN = ");
        sabuf.append(ESS_MBRCOMMENTEXLEN);
        sabuf.append("\nESSG_LRONOTELEN = ");
        sabuf.append(ESSG_LRONOTELEN);
        sabuf.append("\nESSG_ONAMELEN = ");
        sabuf.append(ESSG_ONAMELEN);
        sabuf.append("\nESSG_DESCRIPTION_LEN = ");
        sabuf.append(ESSG_DESCRIPTION_LEN);
        sabuf.append("\nESSG_FIELDLEN = ");
        sabuf.append(ESSG_FIELDLEN);
        
        return new String(sabuf);
        } 
    }

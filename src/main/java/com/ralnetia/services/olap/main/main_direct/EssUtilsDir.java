/*
 * Validates names and values passed into the direct API and wraps local file operations, turning
 * each failure into an EssMAPIException that carries an EssMessage code. The check methods share
 * one pattern. They reject null or empty input, then pick a length limit: a charset-aware length
 * from EssUtils.getLength with its own limit when lenCheck is set and the connection's app type is
 * 2, otherwise the plain character count. Most then scan each character against a per-method set
 * of forbidden characters. The file helpers resolve relative names against the database path from
 * EssMAPIDir.adGetDbPath where needed and leave byte copying to copyFile or the nested FileCopy
 * class. The class keeps no per-call state; its only field is the locale resource bundle read by
 * getCharsetForEssLocale.
 */
package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.EssUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ResourceBundle;
import java.util.Vector;

/**
  * Utility functions for name validation and file handling.
  */
public final class EssUtilsDir 
{
    /**
     * Returns -1 when either argument is null. In case-sensitive mode the result comes from
     * String.compareTo, so it can be negative, zero or positive. In case-insensitive mode it is 0
     * for equal strings and -1 for all others, so callers can test equality but not ordering.
     */
    static int compareStrings(String s1, String s2, boolean caseSensitive)
    {
        if(s1 == null || s2 == null)
            return -1;

        if(caseSensitive)
            return s1.compareTo(s2);
        else
        {
            if(s1.equalsIgnoreCase(s2))
                return 0;
            else
                return -1;
        }
    }
 
    /**
     * Relative names resolve against the process working directory.
     */
    static boolean fileExists(String filename)
    {
        return new File(filename).exists();
    }

    /**
     * The four-argument app, db and object overloads all pass lenCheck=false, so names are
     * measured by plain character count against the 30-character limit in checkFileName.
     */
    static void checkAppName(Connection conn, String appname, String module, int infoCode)
    throws EssMAPIException
    {
        checkFileName(conn, appname, module, infoCode, false);
    }

    static void checkDbName(Connection conn, String dbname, String module, int infoCode)
    throws EssMAPIException
    {
        checkFileName(conn, dbname, module, infoCode, false);
    }

    static void checkObjectName(Connection conn, String objectName, String module, int infoCode)
    throws EssMAPIException
    {
        checkFileName(conn, objectName, module, infoCode, false);
    }

    /**
     * These overloads pass lenCheck through unchanged, so the app, db and object variants all
     * apply the same rules through checkFileName.
     */
    static void checkAppName(Connection conn, String appName, String module, int infoCode, boolean lenCheck)
    throws EssMAPIException
    {
        checkFileName(conn, appName, module, infoCode, lenCheck);
    }

    static void checkDbName(Connection conn, String dbName, String module, int infoCode, boolean lenCheck)
    throws EssMAPIException
    {
        checkFileName(conn, dbName, module, infoCode, lenCheck);
    }

    static void checkObjectName(Connection conn, String objName, String module, int infoCode, boolean lenCheck)
    throws EssMAPIException
    {
        checkFileName(conn, objName, module, infoCode, lenCheck);
    }

 
    /**
     * Throws 1030008 for a null or empty name, 1030009 when too long, 1030010 for any space
     * character, and 1030011 for control characters below ' ' or any listed special character.
     * Example: 'Sample' (6 chars) passes, 'my app' fails on the space, and 'a/b' fails on the
     * slash.
     */
    public static void checkFileName(Connection conn, String objName, String module, int infoCode, boolean lenCheck)
    throws EssMAPIException
    {
        // checkPathName uses a shorter list that leaves out ':', '.', '\\' and '/'.
        String specialChars = ":;.,=+*?[]|<>\"'\\/";
        if(objName == null || objName.length() == 0)
            throw new EssMAPIException(new EssMessage(1030008, 4,
                    infoCode+"", module));

        // A name containing '.xml' after its first character returns here with no length or
        // character checks, so 'cube.xml' is accepted even though '.' is otherwise forbidden. A
        // name starting with '.xml' is not exempt, because indexOf then returns 0.
        if(objName.indexOf(".xml") > 0)
            return;

        int len = 0;
        int maxlen = 0;

        // A null conn makes isUnicodeApp false, so without a connection the plain character count
        // below always applies.
        if (lenCheck) {
            boolean isUnicodeApp = (conn != null && conn.getAppType() == 2);
            String nativeCharset =
                (conn != null) ? conn .getNativeCharset() : Constants.getEncoding();

            if (isUnicodeApp) {
               
                len = EssUtils.getLength(objName, isUnicodeApp, nativeCharset);
                maxlen = 8;
            }
        }

       
        // maxlen is still 0 whenever the charset-aware branch was skipped. The fallback counts
        // UTF-16 chars against 30, so lenCheck=true on an app type other than 2 behaves exactly
        // like lenCheck=false.
        if (maxlen == 0)
        {
            len = objName.length();
            maxlen = 30;
        }

        if(len > maxlen)
            throw new EssMAPIException(new EssMessage(1030009, 4,
                    objName, module));

        int slen = specialChars.length();
        // Space characters are tested before the special list, so ' ' reports 1030010 rather than
        // 1030011. The c < ' ' test sits inside the inner loop and fires on its first comparison.
        for(int j = 0; j < objName.length(); j++)
        {
            char c = objName.charAt(j);
            if(java.lang.Character.isSpaceChar(c))
                throw new EssMAPIException(new EssMessage(1030010, 4,
                        objName, module));
            for(int k = 0; k < slen; k++)
                if(c < ' ' || c == specialChars.charAt(k))
                    throw new EssMAPIException(new EssMessage(1030011, 4,
                            objName, module));

            }
    }

    /**
     * Builds base + dbname [+ separator + subDir] and reports whether that path exists. dbname is
     * appended to the adGetDbPath result with no separator added. subDir is used only when dbname
     * is non-empty, so an empty dbname checks the base directory itself.
     */
    static boolean adCheckDbPath(Connection conn, String dbname, String subDir)
    throws EssMAPIException
    {
        String clientDir = EssMAPIDir.adGetDbPath(conn, null, null, false);
        String pathName = clientDir;
        if(dbname != null && dbname.length() != 0)
	    {
            pathName = pathName+dbname;
            if(subDir != null && subDir.length() != 0)
                pathName = pathName+File.separator+subDir;
        }
        return fileExists(pathName);
    }

    /**
     * Follows the same flow as checkFileName, but permits ':', '.', '\\' and '/' and has no '.xml'
     * shortcut. The limit is 120 (3 * 40) for the charset-aware length and 256 characters
     * otherwise.
     */
    static void checkPathName(Connection conn, String objName, String module, int infoCode, boolean lenCheck)
    throws EssMAPIException
    {
        String specialChars = ";,=+*?[]|<>\"'";
        if(objName == null || objName.length() == 0)
            throw new EssMAPIException(new EssMessage(1030008, 4,
                    infoCode+"", module));

        int len = 0;
        int maxlen = 0;

        if (lenCheck) 
        {
            boolean isUnicodeApp = (conn != null && conn.getAppType() == 2);
            String nativeCharset = (conn != null) ? conn.getNativeCharset() : Constants.getEncoding();

            if (isUnicodeApp) 
            {
               
                len = EssUtils.getLength(objName, isUnicodeApp, nativeCharset);
                maxlen = 3 * 40;
            }
        }

       
        if (maxlen == 0)
        {
            len = objName.length();
            maxlen = 256;
        }

        if(len > maxlen)
            throw new EssMAPIException(new EssMessage(1030009, 4,
                    objName, module));

        for(int j = 0; j < objName.length(); j++)
        {
            char c = objName.charAt(j);
            if(java.lang.Character.isSpaceChar(c))
                throw new EssMAPIException(new EssMessage(1030010, 4,
                        objName, module));

            int slen = specialChars.length();
            for(int k = 0; k < slen; k++)
                if(c < ' ' || c == specialChars.charAt(k))
                    throw new EssMAPIException(new EssMessage(1030011, 4,
                            objName, module));

        }

    }

    /**
     * Uses the file-name special list and a limit of 30 in both modes, so lenCheck only changes
     * how the length is measured. Space characters are not tested here; only control characters
     * and the listed specials raise 1030011.
     */
    static void checkAliasName(Connection conn, String aliasName, String module, int infoCode, boolean lenCheck)
    throws EssMAPIException
    {
        String specialChars = ":;.,=+*?[]|<>\"'\\/";
        if(aliasName == null || aliasName.length() == 0)
            throw new EssMAPIException(new EssMessage(1030008, 4,
                    infoCode+"", module));

        int len = 0;
        int maxlen = 0;

        if (lenCheck) 
        {
            boolean isUnicodeApp = (conn != null && conn.getAppType() == 2);
            String nativeCharset = (conn != null) ? conn.getNativeCharset() : Constants.getEncoding();

            if (isUnicodeApp) 
            {
               
                len = EssUtils.getLength(aliasName, isUnicodeApp, nativeCharset);
                maxlen = 30;
            }
        }

   
        if (maxlen == 0)
        {
            len = aliasName.length();
            maxlen = 30;
        }

        if(len > maxlen)
            throw new EssMAPIException(new EssMessage(1030009, 4,
                    aliasName, module));

        for(int j = 0; j < aliasName.length(); j++)
        {
            char c = aliasName.charAt(j);
            int slen = specialChars.length();
            for(int k = 0; k < slen; k++)
                if(c < ' ' || c == specialChars.charAt(k))
                    throw new EssMAPIException(new EssMessage(1030011, 4,
                            aliasName, module));

        }

    }

    static void checkServerName(Connection conn, String serverName, String module, int infoCode)
    throws EssMAPIException
    {
        checkServerName(conn, serverName, module, infoCode, false);
    }

    /**
     * The name is trimmed before any check, so ' host ' is measured as 'host' (4), and an
     * all-whitespace name reports 1030011 rather than 1030008. Only length is checked: 30 in the
     * charset-aware case, 50 otherwise.
     */
    static void checkServerName(Connection conn, String serverName, String module, int infoCode,
				boolean lenCheck)
    throws EssMAPIException
    {
        if(serverName == null)
            throw new EssMAPIException(new EssMessage(1030008, 4,
                    infoCode+"", module));

        serverName = serverName.trim();
        if(serverName.length() == 0)
            throw new EssMAPIException(new EssMessage(1030011, 4,
                    infoCode+"", module));

        int len = 0;
        int maxlen = 0;

        if (lenCheck) 
        {
            boolean isUnicodeApp = (conn != null && conn.getAppType() == 2);
            String nativeCharset = (conn != null) ? conn.getNativeCharset() : Constants.getEncoding();

            if (isUnicodeApp) 
            {
               
                len = EssUtils.getLength(serverName, isUnicodeApp, nativeCharset);
                maxlen = 30;
            }
        }

  
        if (maxlen == 0)
        {
            len = serverName.length();
            maxlen = 50;
        }

        if(len > maxlen)
            throw new EssMAPIException(new EssMessage(1030009, 4,
                    serverName, module));
    }

    /**
     * The trimmed name is measured by plain character count against 30, with no charset-aware
     * mode. A backslash anywhere, or a name that is blank after trimming, yields 1030011.
     */
    static void checkUserName(Connection conn, String userName, String module, int infoCode)
    throws EssMAPIException
    {
        if(userName == null || userName.length() == 0)
            throw new EssMAPIException(new EssMessage(1030008, 4,
                    infoCode+"", module));

        userName = userName.trim();
        int len = userName.length();
        if(len == 0 || userName.indexOf("\\") >= 0)
            throw new EssMAPIException(new EssMessage(1030011, 4,
                    infoCode+"", module));

        if(len > 30)
            throw new EssMAPIException(new EssMessage(1030009, 4,
                    userName, module));
    }

    /**
     * Trimming applies only to the local copy used for checks; the caller's string is unaffected.
     * The limit is 100 characters after trimming.
     */
    static void checkPassword(Connection conn, String password, String module, int infoCode)
    throws EssMAPIException
    {
        if(password == null || password.length() == 0)
            throw new EssMAPIException(new EssMessage(1030008, 4,
                    infoCode+"", module));

        password = password.trim();
        int len = password.length();
        if(len == 0)
            throw new EssMAPIException(new EssMessage(1030011, 4,
                    infoCode+"", module));

        if( len > 100)
            throw new EssMAPIException(new EssMessage(1030009, 4,
                    infoCode+"", module));
    }

    /**
     * Follows the same rules as checkUserName: trimmed, no backslash, at most 30 characters.
     */
    static void checkFilterName(Connection conn, String filterName, String module, int infoCode)
    throws EssMAPIException
    {
        String specialChars = ":;.,=+*?[]|<>\"'\\/";
        if(filterName == null || filterName.length() == 0)
            throw new EssMAPIException(new EssMessage(1030008, 4,
                    infoCode+"", module));

        filterName = filterName.trim();
        int len = filterName.length();
        if(len == 0 || filterName.indexOf("\\") >= 0)
            throw new EssMAPIException(new EssMessage(1030011, 4,
                    infoCode+"", module));

        if( len > 30)
            throw new EssMAPIException(new EssMessage(1030009, 4,
                    filterName, module));
    }

    // Unless mandatory, the object type must have exactly one bit set.
    static void checkObjectType(Connection conn, long objectType, boolean mandatory, String module,
                                int infoCode)
            throws EssMAPIException
    {
        long notSet = 0L;
        long bit = 0x1L;
        // When mandatory is true, any non-zero value is accepted, including values with several
        // bits set.
        if(!mandatory)
        {
            // Values above 0x10000000 are out of range, so the single allowed bit lies between 0x1
            // and 0x10000000.
            if(objectType == 0L || objectType > 0x10000000L)
                throw new EssMAPIException(new EssMessage(1030014, 4,
                        module,null));

            // Walks the bits from low to high and stops at the lowest set bit, which must equal
            // the whole value. Example: 0x4 matches at bit 0x4 and breaks, while 0x6 first hits
            // bit 0x2, and since 6 != 2 it raises 1030015.
            for(; bit <= 0x10000000L; bit *= 2L)
                if((objectType & bit) != 0L)
                {
                    if(objectType != bit)
                        throw new EssMAPIException(new EssMessage(1030015, 4,
                                module,null));
                    else
                        break;
                }
        } 
        else
            if(objectType == 0L)
                throw new EssMAPIException(new EssMessage(1030014, 4,
                        module,null));
    }

    /**
     * The Object overloads test for null and the long overloads for 0. checkNull reports 1030008
     * and otlCheckNull reports 1060001, both through EssMAPIException.create with module and
     * infoCode.
     */
    static void checkNull(Connection conn, Object objectName, String module, int infoCode)
    throws EssMAPIException
    {
        if(objectName == null)
            throw EssMAPIException.create(1030008, module, infoCode);
    }

    public static void otlCheckNull(Connection conn, Object objectName, String module,
                                    int infoCode)
            throws EssMAPIException
    {
        if(objectName == null)
            throw EssMAPIException.create(1060001, module, infoCode);
    }

    static void checkNull(Connection conn, long objectId, String module, int infoCode)
    throws EssMAPIException
    {
        if(objectId == 0L)
            throw EssMAPIException.create(1030008, module, infoCode);
    }

    public static void otlCheckNull(Connection conn, long objectId, String module,
                                    int infoCode)
            throws EssMAPIException
    {
        if(objectId == 0L)
            throw EssMAPIException.create(1060001, module, infoCode);
    }

    // Splits a buffer of null-separated names into at most count strings.
    static String[] convertCharArrayToStringArray(char data[], long count)
    {
        String[] members = null;
        if(data == null || data.length == 0)
            return members;
        int len = data.length;
        Vector vMembers = new Vector(10);
        StringBuffer memberName = new StringBuffer();
        int pos1 = 0;
        int pos2 = 0;
        // count must be positive and below 0x1ffffff / Constants.ESS_MBRNAMELEN; otherwise null is
        // returned, as for empty data.
        if(count <= 0L || count >= (long)(0x1ffffff/Constants.ESS_MBRNAMELEN))
            return members;
        // The loop update adds the collected name after each pass, so each pass yields exactly one
        // string: copy chars up to a null, then skip all following nulls. Example: 'ab\0\0cd\0'
        // with count 5 gives ['ab','cd'], and with count 1 gives only ['ab']. A leading null
        // yields an empty first name.
        for(; pos1 < len && vMembers.size() < count; vMembers.add(memberName.toString()))
        {
            memberName.setLength(0);
            for(; pos1 < len && data[pos1] != 0; pos1++)
                memberName.append(data[pos1]);

            for(; pos1 < len && data[pos1] == 0; pos1++);
        }

        members = new String[vMembers.size()];
        vMembers.toArray(members);
        return members;
    }

    /**
     * Splits exactly like convertCharArrayToStringArray, except each byte is cast straight to char
     * with no charset decoding.
     */
    static String[] convertByteArrayToStringArray(byte data[], long count)
    {
        String[] members = null;
        if(data == null || data.length == 0)
            return members;
        int len = data.length;
        Vector vMembers = new Vector(10);
        StringBuffer memberName = new StringBuffer();
        int pos1 = 0;
        int pos2 = 0;
        if(count <= 0L || count >= (long)(0x1ffffff/Constants.ESS_MBRNAMELEN))
            return members;
        for(; pos1 < len && vMembers.size() < count; vMembers.add(memberName.toString()))
        {
            memberName.setLength(0);
            for(; pos1 < len && data[pos1] != 0; pos1++)
                memberName.append((char)data[pos1]);

            for(; pos1 < len && data[pos1] == 0; pos1++);
        }

        members = new String[vMembers.size()];
        vMembers.toArray(members);
        return members;
    }


    
    /**
     * Cuts the string at its first '\0', so 'abc\0xyz' becomes 'abc'. A string without a null is
     * returned as is.
     */
    static String removeNullCharacters(String str)
    {
        if(str == null)
            return str;
        int pos = str.indexOf('\0');
        if(pos > 0)
            str = str.substring(0, pos);
        return str;
    }

    
    /**
     * Copies in 1024-byte chunks. The nested try/finally blocks close the output before the input,
     * and still close the input if opening the output throws. FileOutputStream truncates an
     * existing destination.
     */
    private static void copyFile(File sourceFile, File destinationFile)
            throws Exception
    {
        FileInputStream in = new FileInputStream(sourceFile);
        try
        {
            FileOutputStream out = new FileOutputStream(destinationFile);
            try
            {
                int bufferLen = 1024;
                byte b[] = new byte[bufferLen];
                int bytesRead = 0;
                while((bytesRead = in.read(b)) != -1) 
                    out.write(b, 0, bytesRead);
            }
            finally
            {
                out.close();
            }
        }
        finally
        {
            in.close();
        }
    }

    
    /**
     * Creates the destination first when it is missing, because canWrite returns false for a
     * nonexistent file. Any Exception from the try block is rethrown as a new EssMAPIException
     * built from its message text only.
     */
    static void eSSCopyFile(Connection conn, String sourcePathName, String destinationPathName)
            throws EssMAPIException
    {
        try
        {
            File sourceFile = new File(sourcePathName);
            File destinationFile = new File(destinationPathName);
            if(!sourceFile.exists() || !sourceFile.canRead())
                throw new EssMAPIException(new EssMessage(1030200,4,sourcePathName,null));
            if(!destinationFile.exists())
            {
                if(!destinationFile.createNewFile())
                    throw new EssMAPIException(new EssMessage(1030201,4,destinationPathName,null));
            }
            if(!destinationFile.canWrite())
                throw new EssMAPIException(new EssMessage(1030200,4,destinationPathName,null));
            copyFile(sourceFile, destinationFile);
        }
        catch(Exception e)
        {
            throw new EssMAPIException(e.getMessage());
        }
    }

    
    /**
     * Returns the result of File.delete: false when the path is missing or cannot be removed,
     * including a non-empty directory.
     */
    static boolean removeFile(String pathName)
    {
        File removedFile = new File(pathName);
        return removedFile.delete();
    }

    
    /**
     * Opens the file read-only. The name is used as given when it is absolute or exists relative
     * to the working directory; otherwise it is prefixed with the database path for serverName and
     * app. The caller owns the returned file and must close it. Any IOException, such as a missing
     * file, becomes 1030100 with the name as given.
     */
    static RandomAccessFile eSSOpenTextFile(Connection conn, String serverName, String app,
                                            String fileName)
            throws EssMAPIException
    {
        RandomAccessFile raFile = null;
        String dbPath;
        String fullName;
        try
        {
            File file = new File(fileName);
            if(file.isAbsolute())
            {
                raFile = new RandomAccessFile(fileName, "r");
            } 
            else
                if(file.exists())
                {
                    raFile = new RandomAccessFile(fileName, "r");
                } 
                else
                {
                    dbPath = EssMAPIDir.adGetDbPath(conn, serverName, app, false);
                    fullName = dbPath+fileName;
                    raFile = new RandomAccessFile(fullName, "r");
                }
            if(raFile == null)
                throw new EssMAPIException(new EssMessage(1030100,4,fileName,null));
            return raFile;
        }
        catch(IOException ioe)
        {
            throw new EssMAPIException(new EssMessage(1030100,4,fileName,null));
        }
    }

  
    /**
     * A path that does not exist returns without error.
     */
    static void eSSDeleteDirectory(Connection conn, String pathName)
            throws EssMAPIException
    {
        try
        {
            File removedDir = new File(pathName);
            if(removedDir != null && removedDir.exists())
                deleteDirectory(removedDir);
        }
        catch(Exception e)
        {
            throw new EssMAPIException(e.getMessage());
        }
    }

 
    /**
     * Deletes depth first, children before their parent, because File.delete only removes empty
     * directories. When listFiles returns null because the path cannot be listed, only the path
     * itself is deleted.
     */
    private static void deleteDirectory(File pathName)
            throws Exception
    {
        if(pathName.isDirectory())
        {
            File entries[] = pathName.listFiles();
            if(entries != null)
            {
                for(int i = 0; i < entries.length; i++)
                    deleteDirectory(entries[i]);

            }
        }
        pathName.delete();
    }

    
    /**
     * Creates the destination as a directory or an empty file to match the source kind, so the
     * canWrite check can pass. It then hands off to FileCopy.copy, which handles both single files
     * and directory trees.
     */
    static void eSSCopyDirectory(Connection conn, String sourcePathName, String destinationPathName)
            throws EssMAPIException
    {
        try
        {
            File sourceFile = new File(sourcePathName);
            File destinationFile = new File(destinationPathName);
            if(!sourceFile.exists() || !sourceFile.canRead())
                throw new EssMAPIException(new EssMessage(1030200,4,sourcePathName,null));
            if(!destinationFile.exists())
            {
                if(!(sourceFile.isDirectory() ? destinationFile.mkdir() : destinationFile.createNewFile()))
                    throw new EssMAPIException(new EssMessage(1030201,4,destinationPathName,null));
            }
            if(!destinationFile.canWrite())
                throw new EssMAPIException(new EssMessage(1030200,4,destinationPathName,null));
            FileCopy.copy(sourceFile, destinationFile);
        }
        catch(Exception e)
        {
            throw new EssMAPIException(e.getMessage());
        }
    }

    /**
     * Copies a file or a whole directory tree, checking existence and readability itself and
     * reporting problems as IOException.
     */
    private final static class FileCopy
    {
        static void copy(File source, File sink)
                throws IOException
        {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            if(!source.exists())
                throw new IOException(""+source);
            if(!source.canRead())
                throw new IOException(""+source);
            // For a file source, a missing sink gets its parent created one level deep with mkdir.
            // An existing directory sink becomes sink/<source name>, so the file lands inside it.
            if(source.isFile())
            {
                if(!sink.exists())
                {
                    File parent = parent(sink);
                    if(!parent.exists())
                        parent.mkdir();
                } 
                else
                    if(sink.isDirectory())
                        sink = new File(sink+File.separator+source.getName());
            } 
            else
                if(source.isDirectory())
                {
                    // A directory can only be copied into a directory; a missing sink directory is
                    // created one level deep.
                    if(sink.isFile())
                        throw new IOException("cannot copy directory "+source+" to file "+sink);
                    if(!sink.exists())
                        sink.mkdir();
                }
            if(source.isFile())
            {
                try
                {
                    fis = new FileInputStream(source);
                    fos = new FileOutputStream(sink);
                    byte buf[] = new byte[1024];
                    do
                    {
                        int i = 0;
                        if((i = fis.read(buf)) == -1)
                            break;
                        fos.write(buf, 0, i);
                    } while(true);
                }
                finally
                {
                    if(fis != null)
                        try
                        {
                            fis.close();
                        }
                        catch(IOException ioe) { }
                    if(fos != null)
                        try
                        {
                            fos.close();
                        }
                        catch(IOException ioe) { }
                }
            } 
            else
                if(source.isDirectory())
                {
                    // Each child is copied under the same name inside sink. Subdirectories recurse
                    // through copy, and plain files are streamed here with the same 1024-byte
                    // loop.
                    String list[] = source.list();
                    for(int index = 0; index < list.length; index++)
                    {
                        String name = list[index];
                        String environmentFrom = source+File.separator+name;
                        String environmentTo = sink+File.separator+name;
                        if((new File(environmentFrom)).isDirectory())
                            copy(new File(environmentFrom), new File(environmentTo));
                        else
                            try
                            {
                                fis = new FileInputStream(environmentFrom);
                                fos = new FileOutputStream(environmentTo);
                                byte buf[] = new byte[1024];
                                do
                                {
                                    int i = 0;
                                    if((i = fis.read(buf)) == -1)
                                        break;
                                    fos.write(buf, 0, i);
                                } while(true);
                            }
                            finally
                            {
                                if(fis != null)
                                    try
                                    {
                                        fis.close();
                                    }
                                    catch(IOException ioe) { }
                                if(fos != null)
                                    try
                                    {
                                        fos.close();
                                    }
                                    catch(IOException ioe) { }
                            }
                    }
                }
        }

        /**
         * Returns the parent directory. A name with no parent maps to the filesystem root when
         * absolute and to the working directory (user.dir) when relative, so 'out.dat' resolves to
         * user.dir.
         */
        private static File parent(File f)
        {
            String s = f.getParent();
            if(s == null)
                if(f.isAbsolute())
                    return new File(File.separator);
                else
                    return new File(System.getProperty("user.dir"));
            else
                return new File(s);
        }
    }
    /**
     * Loaded once at class initialization. getCharsetForEssLocale uses it to map an upper-cased
     * code to the charset name it returns.
     */
    private static ResourceBundle esslocales =
        ResourceBundle.getBundle("com.ralnetia.services.olap.EssLocales");
    /**
     * Extracts the text between the first '.' and the first '@' and looks it up, upper-cased, in
     * the bundle; for example 'xx.abc@yy' looks up 'ABC'. A null locale, a missing '.' or '@', a
     * '.' after the '@', or a code absent from the bundle all yield Constants.getEncoding().
     */
    public static String getCharsetForEssLocale(String locale) {
        if (locale == null)
            return Constants.getEncoding();
        else {
            int period = locale.indexOf('.');
            int atsgn = locale.indexOf('@');
            if (period < 0 || atsgn < 0 || period > atsgn)
                return Constants.getEncoding();
            String langcode = locale.substring(period+1, atsgn).toUpperCase();
            try {
                return esslocales.getString(langcode);
            } catch (Exception e) {
                return Constants.getEncoding();
            }
        }
    }
}

package com.ralnetia.services.olap.main;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

public class EssMessage implements Serializable {
    /**
     * Loaded once when the class initializes. If the bundle cannot be found, getBundle throws and
     * the class cannot be used at all.
     */
    private static ResourceBundle resources ;
    
    static {
    	resources =  ResourceBundle.getBundle("com.ralnetia.services.olap.ServicesOlap");
    }
   

    /**
     * Parsed patterns, keyed by message number as a decimal string. getFormats fills this and
     * nothing ever clears it.
     */
    static Hashtable s_formats = new Hashtable();

    /**
     * These codes double as resource bundle keys. A code is looked up by its decimal form, e.g.
     * 1270015 becomes "1270015".
     */
    public static final int AD_STS_ASO_ADDMETADATAFILELOC = 1270015;
    public static final int AD_STS_ASO_ALLOCFILEID = 1270016;
    public static final int AD_STS_ASO_TABLESPACENAMETOOLONG = 1270017;
    public static final int AD_STS_ASO_PATHTOOLONG = 1270018; 
    public static final int AD_STS_ASO_OBJECTNAMETOOLONG = 1270019;
    public static final int AD_STS_ASO_TLSOPERATIONFAILED = 1270020;
    public static final int AD_STS_ASO_OPERATIONCANCELLED = 1270021;
    public static final int AD_STS_ASO_FILELIMIT = 1270022;
    public static final int AD_STS_ASO_FILELOCATIONLIMIT = 1270023;
    public static final int AD_STS_ASO_FATAL_ERROR = 1270024;
    public static final int AD_STS_ASO_BUILD_IN_PROGRESS = 1270025;
    public static final int AD_STS_ASO_CLEAR_IN_PROGRESS = 1270026;
    public static final int AD_STS_ASO_LOAD_IN_PROGRESS = 1270027;
    public static final int AD_STS_ASO_CUBE_IS_EMPTY = 1270028;
    public static final int AD_STS_ASO_CUBE_HAS_DATA = 1270029;
    public static final int AD_STS_ASO_CUBE_HAS_NO_AGGREGATES = 1270030;
    public static final int AD_STS_ASO_CUBE_HAS_AGGREGATES = 1270031;
    public static final int AD_STS_ASO_OUTLINE_MISMATCH = 1270032;
    public static final int AD_STS_ASO_TABLESPACENOTFOUND = 1270033; 
    public static final int AD_STS_ASO_FILELOCATIONNOTFOUND = 1270034;
    public static final int AD_STS_ASO_TABLESPACEISFIXED = 1270035;
    public static final int AD_STS_ASO_FILELOCATIONDIRECTORYEXISTS = 1270036;
    public static final int AD_STS_ASO_SYSTEMERR = 1270037;
    public static final int AD_STS_ASO_CREATEDIRECTORY = 1270038;
    public static final int AD_STS_ASO_FILELOCATIONHASBLOCKS = 1270039;  
    public static final int AD_STS_ASO_DL_BUFFER_NOT_FOUND = 1270040;
    public static final int AD_STS_ASO_SORT_BUFFER_FULL = 1270041;
    public static final int AD_STS_ASO_EXPORT_FAILED = 1270042;
    public static final int AD_STS_ASO_EXPORT_DONE = 1270043;
    public static final int AD_STS_ASO_TOO_MANY_AGGREGATES = 1270044;
    public static final int AD_STS_ASO_BUILD_ELAPSED_TIME = 1270045;
    public static final int AD_STS_ASO_SELECT_ELAPSED_TIME = 1270046; 
    public static final int AD_STS_ASO_DL_BUFFER_IS_ACTIVE = 1270047;  
    public static final int AD_STS_ASO_INVALID_DATA_LOAD_OPERATION = 1270048;
    public static final int AD_STS_ASO_CUBE_IS_TOO_SMALL = 1270049;
    public static final int AD_STS_ASO_BAD_CACHE_SIZE_SETTING = 1270050; 
    public static final int AD_STS_ASO_THREAD_CREATE = 1270051;  
    public static final int AD_STS_ASO_AGGREGATE_VIEWS = 1270052;
    public static final int AD_STS_ASO_FILE_TOO_LARGE = 1270053;
    public static final int AD_STS_ASO_FILE_EOF = 1270054;
    public static final int AD_STS_ASO_DISK_FULL = 1270055;
    public static final int AD_STS_ASO_WILL_CHANGE_ON_RESTART = 1270056;
    public static final int AD_STS_ASO_MAX_BLOCK_COUNT_TRUNC = 1270057;
    public static final int AD_STS_ASO_NO_FILE_LOCATIONS_EXIST = 1270058;
    public static final int AD_STS_ASO_MAX_DISK_SIZE_ROUND_UP = 1270059;
    public static final int AD_STS_ASO_MAX_FILE_SIZE_ROUND_UP = 1270060;
    public static final int AD_STS_ASO_MAX_DISK_LESS_THAN_FILE = 1270061;
    public static final int AD_STS_ASO_FILE_NOT_FOUND = 1270062;
    public static final int AD_STS_ASO_REINIT_STORAGE = 1270063;
    public static final int AD_STS_ASO_CUBE_HAS_NO_QUERY_DATA = 1270064;
    public static final int AD_STS_ASO_STARTING_MIGRATION = 1270065;
    public static final int AD_STS_ASO_MIGRATION_CLEAR_AGG = 1270066;
    public static final int AD_STS_ASO_FINISHED_MIGRATION = 1270067;
    public static final int AD_STS_ASO_FAILED_MIGRATION = 1270068;
    public static final int AD_STS_ASO_VIEW_NOT_IN_THE_SET = 1270069;
    public static final int AD_STS_ASO_BADPAGE_HEADER_MISMATCH = 1270070;
    public static final int AD_STS_ASO_BADPAGE_PID_MISMATCH = 1270071;

    public static final int AD_STS_ASO_CACHE_HIT_RATIO = 1270300; 
    public static final int AD_STS_ASO_CURRENT_CACHE_SIZE = 1270301; 
    public static final int AD_STS_ASO_CACHE_SIZE_LIMIT = 1270302; 
    public static final int AD_STS_ASO_PAGE_SIZE = 1270303; 
    public static final int AD_STS_ASO_PAGE_READ_COUNT = 1270304; 
    public static final int AD_STS_ASO_PAGE_WRITE_COUNT = 1270305; 
    public static final int AD_STS_ASO_KEY_LENGTH = 1270306; 
    public static final int AD_STS_ASO_AGGREGATE_VIEW_COUNT = 1270307; 
    public static final int AD_STS_ASO_INPUT_CELL_COUNT = 1270308; 
    public static final int AD_STS_ASO_AGGREGATE_CELL_COUNT = 1270309; 
    public static final int AD_STS_ASO_DATA_SPACE_ALLOCATED = 1270310; 
    public static final int AD_STS_ASO_DATA_SPACE_USED = 1270311; 
    public static final int AD_STS_ASO_TEMP_SPACE_ALLOCATED = 1270312; 
    public static final int AD_STS_ASO_TEMP_SPACE_USED = 1270313; 
    public static final int AD_STS_ASO_DIM_INFO = 1270314; 
    public static final int AD_STS_ASO_KEY_LENGTH_BITS = 1270315; 
    public static final int AD_STS_ASO_INPUT_DISK_SIZE = 1270316; 
    public static final int AD_STS_ASO_AGGREGATE_DISK_SIZE = 1270317;
    public static final int AD_STS_ASO_ASYNC_FLUSH_FAILED = 1270318;
    
    public static final int AD_STS_ASO_ATTRIBUTE_NOT_SUPPORTED = 1270500; 
    public static final int AD_STS_ASO_HIERARCHY_TOO_COMPLEX = 1270501; 
    public static final int AD_STS_ASO_AGG_NOT_SUPPORTED = 1270502; 
    public static final int AD_STS_ASO_SHARES_NOT_SUPPORTED = 1270503; 
    public static final int AD_STS_ASO_TB_NOT_SUPPORTED = 1270504; 
    public static final int AD_STS_ASO_BAD_LABEL_ONLY = 1270505; 
    public static final int AD_STS_ASO_TOO_MANY_WARNINGS = 1270506; 
    public static final int AD_STS_ASO_HIERARCHY_UNBALANCED = 1270507; 
    public static final int AD_STS_ASO_DTS_IGNORED = 1270508; 
    public static final int AD_STS_ASO_ASSUMED_TILDE = 1270509; 
    public static final int AD_STS_ASO_IGNORED_TWO_PASS = 1270510; 
    public static final int AD_STS_ASO_NO_STORED_MEMBERS = 1270511; 
    public static final int AD_STS_ASO_DIMTOP_LABEL = 1270512; 
    public static final int AD_STS_ASO_STORED_PRIMARY_HIER = 1270513; 
    public static final int AD_STS_ASO_ATTRIBUTE_ON_SECONDARY_HIER = 1270514; 
    public static final int AD_STS_ASO_LEVEL_COUNT = 1270515; 
    public static final int AD_STS_ASO_TOO_MANY_VIEWS = 1270516; 

    public static final int AD_STS_ASO_LEVEL_BIT_USAGE = 1270600; 
    public static final int AD_STS_ASO_TOTAL_BIT_USAGE = 1270601; 

	public static final int AD_AMSG_AGENT_MYOLAP_NOSECFILE = 1051532; 
	public static final int AD_AMSG_MYOLAP_DISALLOWLOGIN = 1051533; 
	public static final int AD_AMSG_MYOLAP_USR_CNT_EXCD = 1051534; 
	public static final int AD_AMSG_MYOLAP_NEEDS_INIT = 1051535; 
	public static final int AD_AMSG_MYOLAP_ALREADY_INIT = 1051536; 
	public static final int AD_AMSG_MYOLAP_INIT_FAILED = 1051537; 

	/**
	 * The order of these levels matters. The three-argument constructor formats eagerly only at
	 * NET_MSG_ERROR or above, i.e. levels 4 through 8.
	 */
	public static final int NET_MSG_NONE = 0; /* not set. */
	public static final int NET_MSG_DEBUG = 1; /* debug msg level.  */
	public static final int NET_MSG_INFO = 2; /* informative msg level. */
	public static final int NET_MSG_WARNING = 3; /* warning msg level. */
	public static final int NET_MSG_ERROR = 4; /* error msg level. */
	public static final int NET_MSG_SILENT = 5;
	public static final int NET_MSG_INTERNAL = 6;
	public static final int NET_MSG_SERIOUS = 7;
	public static final int NET_MSG_FATAL = 8; 
	
	public static final int EES_FUNCTION_NOT_SUPPORTED = -2;


	// EssGrid
	public static final int ESSG_ERR_MSGBASE            = 1100000;
	public static final int ESSG_ERR_INITREQUIRED       = 1100001;
	public static final int ESSG_ERR_CONNECTREQUIRED    = 1100002;
	public static final int ESSG_ERR_INVALIDHANDLE      = 1100003;
	public static final int ESSG_ERR_INVALIDGRID        = 1100004;
	public static final int ESSG_ERR_CANNOTINIT         = 1100005;
	public static final int ESSG_ERR_CANNOTCONNECT      = 1100006;
	public static final int ESSG_ERR_CANNOTCREATEGRID   = 1100007;
	public static final int ESSG_ERR_INVALIDVERSION     = 1100008;
	public static final int ESSG_ERR_CANNOTGETAPIINST   = 1100009;
	public static final int ESSG_ERR_CANNOTGETAPICTX    = 1100010;
	public static final int ESSG_ERR_INVALIDOPTION      = 1100011;	
	public static final int ESSG_ERR_INVALIDRANGE       = 1100012;
	public static final int ESSG_ERR_INVALIDDATA        = 1100013;	
	public static final int ESSG_ERR_INVALIDROWORCOLMAX = 1100014;
	public static final int ESSG_ERR_NULLARGUMENT       = 1100015;		
	public static final int ESSG_ERR_CELLSREQUIRED      = 1100016;	
	public static final int ESSG_ERR_RANGEREQUIRED      = 1100017;	
	public static final int ESSG_ERR_INVALIDACTION      = 1100018;	
	public static final int ESSG_ERR_INVALIDGRIDOPTION  = 1100019;	
	public static final int ESSG_ERR_INVALIDFUNCTION    = 1100020;
	public static final int ESSG_ERR_MEMORY             = 1100021;
	public static final int ESSG_ERR_INVALIDROW         = 1100022;
	public static final int ESSG_ERR_INVALIDCOLUMN      = 1100023;
	public static final int ESSG_ERR_INVALIDPARM        = 1100024;
	public static final int ESSG_ERR_INVALIDCSLVERSION  = 1100025;
	public static final int ESSG_ERR_RANGEOVERLAP       = 1100026;
	public static final int ESSG_ERR_OPERATIONFAILED    = 1100027;
	public static final int ESSG_ERR_CANNOTSETOPTION    = 1100028;
	public static final int ESSG_ERR_INVALIDOPTIONVALUE = 1100029;
	public static final int ESSG_ERR_EMPTYARGUMENT      = 1100030;	
	public static final int ESSG_ERR_INVALIDLROHANDLE   = 1100031;	
	public static final int ESSG_ERR_NOLROSAVAILABLE    = 1100032;	
	public static final int ESSG_ERR_INVALIDLROTYPE     = 1100033;	
	public static final int ESSG_ERR_GCINITFAIL         = 1100034;	
	public static final int ESSG_ERR_GCSETLOCALEFAIL    = 1100035;	
	public static final int ESSG_ERR_INVALIDDTHANDLE    = 1100036;	
	public static final int ESSG_ERR_NODTREPORTS        = 1100037;	

    private int m_errno  = 0;

    private Object[] m_args;

    private int msglevel = 0;

    private String m_message;

    private boolean m_formatted;

    protected static final String replacethis = "[%s]";
    protected static final String replacethis2 = "%s";

    /**
     * Shared instance from the no-arg constructor: errno 0, level 0, no args and no text until
     * getMessage runs.
     */
    public static final EssMessage BLANKMESSAGE = new EssMessage();

    public EssMessage() { }
    
    public EssMessage(int errno, int level, String arg1,
                      String arg2)
    {
        this(errno, level, new Object[]{arg1, arg2});
    }

    public EssMessage(int errno, int level, Object[] args)
    {
        m_errno = errno;
        msglevel = level;
        m_args = args;
        // Levels below NET_MSG_ERROR keep the raw resource text with its %-specifiers and leave
        // m_formatted false. The first getMessage call then replaces that text with the formatted
        // one.
        if(msglevel >= NET_MSG_ERROR)
            formatMessage();
        else
            m_message = getLocalizedMessageString(""+m_errno);  
    }

    public EssMessage(int errno, int level)
    {
        this(errno, level, (Object[])null);
    }

    /**
     * Returns the object to the no-arg constructor's state. The next getMessage then formats
     * message number 0.
     */
    public void reset()
    {
        m_errno  = 0;
        msglevel = 0;
        m_args = null;
        m_message = null;
        m_formatted = false;
    }

    /**
     * This does not set m_formatted. If formatting has not yet run, the next getMessage overwrites
     * this text with the resource text for m_errno.
     */
    public void setMessage(String message)
    {
        m_message = message; 
    }

    /**
     * Formats at most once. Calls to setArgs or setErrorNo after that do not change the returned
     * text until reset.
     */
    public String getMessage()
    {
        if(m_formatted == false)    
            formatMessage();
        return m_message;
    }

    public int getErrorNo()
    {
        return m_errno;
    }

	public void setErrorNo(int messageNo)
	{
		m_errno = messageNo;
	}

    public int getMsgLevel()
    {
        return msglevel;
    }

    public void setMsgLevel(int level)
    {
        msglevel = level;
    } 

    public void setArgs(Object[] args)
    {
        m_args = args;
    } 

    public Object[] getArgs()
    {
        return m_args;
    } 
    
    /**
     * Returns null when there are no args, otherwise the first argument's toString.
     */
    public String getArg1() {
	    if(m_args != null && m_args.length > 0) {
	    	return m_args[0].toString();
	    }
	    return null;
    }
    
    private String formatMessageOrg(String message)
    {
            if ( message == null )
                    return null;

            String rtn = message.trim();
			String temp = rtn;
            int replacesiz =  replacethis2.length();
            int index1 = temp.indexOf(replacethis2);
            if(index1==-1)
              return rtn;
            if(m_args[0]!=null){	  
              temp = rtn.substring(0, index1)+m_args[0] + rtn.substring(index1+replacesiz);
              int index2 = temp.indexOf(replacethis2);
              if(index2 != -1 && m_args[1] != null){	  
            	String temp1 = temp.substring(0,index2) + m_args[1];
            	temp = temp.substring(index2+replacesiz);
            	temp = temp1 + temp;
              }
            }
            return temp;
    }
    
    /**
     * Fills each parsed specifier with the next argument. For example, "Allocation request for
     * [%s] bytes ... in use is [%s%%]." with args {"4096", "87"} gives "Allocation request for
     * [4096] bytes ... in use is [87%]." The text is trimmed before parsing.
     */
    private static String formatMessage(String messageNo, String message, Object[] args) {
        
        if ( message == null || messageNo == null )
            return null;
            
        String rtn = message.trim();
        
        // The cache is keyed by messageNo alone, so for a key already parsed the message text
        // passed here is not parsed again.
        String[] formats = getFormats(messageNo, rtn);	
        if ( formats == null || formats.length == 0 ) return rtn;
        StringBuffer buffer = new StringBuffer();

        // Lets format the arguments as per their specifications
        for(int i = 0,j = 0; i < formats.length; i+=2) {
           String fmtSpecificationToLeft = formats[i];
           String fmtSpecification = formats[i+1];
           String formattedArgument = "";

           // "%%" yields a literal percent and consumes no argument, so j stays aligned with the
           // specifiers that do take one.
           if (fmtSpecification.equals("%")) formattedArgument = "%";
           else {
           		formattedArgument = formatArgument(fmtSpecification, args, j);
           		j++;
           }
           buffer.append(fmtSpecificationToLeft);
           buffer.append(formattedArgument);
        }
        return buffer.toString();
    }
    
    /**
     * Renders one argument for one specifier.
     */
    private static String formatArgument(String format, Object[] arg, int pos) {
    	
    	if (format == null || format.length() == 0) return "";
    	// A missing or null argument leaves the specifier letters in place. For example, "[%s]"
    	// with no args gives "[s]". The empty format check above runs first, so the trailing empty
    	// specifier always renders as "".
    	if (arg == null || pos > arg.length - 1 || arg[pos] == null) return format;
    	
    	Object l_arg = arg[pos];
    	
    	if (format.equals("s") || format.equals("d") || format.equals("ld") || format.equals("lu"))
    		return l_arg.toString();
    		
    	if (format.equals("x")) {
    		// A Short is widened to int first, so a negative value prints as eight hex digits,
    		// e.g. -1 becomes "ffffffff".
    		if (l_arg instanceof Short) {
    			int v = ((Short) l_arg).intValue();
    			return Integer.toHexString(v);
    		}
    		else if (l_arg instanceof Integer) {
    			return Integer.toHexString(((Integer) l_arg).intValue());
    		}
    		else if (l_arg instanceof Long) {
    			return Long.toHexString(((Long) l_arg).longValue());
    		}
    	}
    	
    	// Any other specifier, or an "x" argument that is not Short, Integer or Long, comes back
    	// as its own letters.
    	return format;
    }
    
    /**
     * Parses on first use for a key and returns the same array afterwards. Callers must not modify
     * the returned array, since it is shared.
     */
    private static String[] getFormats(String key, String message) {
    	String[] formats = (String[]) s_formats.get(key);
    	if (formats != null) return formats;
    	formats = parsePattern(message);
    	s_formats.put(key,formats);
    	return formats;
    }
    
    // Parse the pattern and return an array of formats
    // Each element of the array will contain the fmt spec
    // and the text to the left of this fmt spec
    private static String[] parsePattern(String pattern) {
    	
    	// The result alternates between the text left of a specifier and the specifier without its
    	// %. For example, "Too Many Aliases [%ld] To Dump For Database [%s]" gives "Too Many
    	// Aliases [", "ld", "] To Dump For Database [", "s", "]", "".
    	Vector vec = new Vector();
    	
    	for(int i = 0; i < pattern.length(); i++) {
    		// every format specifier is preceded by %
    		if (pattern.charAt(i) != '%') continue;
    		
    		int matched = -1;
    		String fmtSpecification = "";
    		String fmtArgument = "";
    		int leftTextBegin = i;
    		int leftTextEnd = i;
    		// Lets try to find out the format specification
    		// look for %%, %s, %x, %d, %ld and %lu
    		if ( (i+1) < pattern.length() ) {
    			// Only %%, %s, %x, %d, %ld and %lu are recognized. A % followed by anything else,
    			// or at the end of the text, stays as literal text and the scan moves past it.
    			char fc = pattern.charAt(i+1);
    			if ( fc == '%' ) {
    			   matched = i + 1;
    		 	   fmtSpecification = "%";
    			} 
    			if ( fc == 's' ) {
    		 	   matched = i + 1;
    		 	   fmtSpecification = "s";
    			} else if ( fc == 'x' ) {
    		 	   matched = i + 1;
    		 	   fmtSpecification = "x";
    			} else if ( fc == 'd' ) {
    	  		   matched = i + 1;
    	 	  	   fmtSpecification = "d";
    			} else if (fc == 'l') {
    				if ((i+2) < pattern.length() ) {
    					fc = pattern.charAt(i+2);
    					if (fc == 'd') {
    	  		   			matched = i + 2;
    	 	  	   			fmtSpecification = "ld";
    					} else if (fc == 'u') {
    						matched = i + 2;
    						fmtSpecification = "lu";
    					}
    				}
    			}    			
    		}
    		// matched stays -1 unless a specifier was recognized, and in that case it is always
    		// past i.
    		if (matched > leftTextEnd) {
    			String lText = "";
    			// Lets get the text to the left
    			if (leftTextBegin > 0) {
    				lText = pattern.substring(0,leftTextBegin);
				}
				// Lets update the pattern
				int npos = matched + 1;
				if (npos < pattern.length()) {
    	 	  	   	pattern = pattern.substring(npos);
				} else {
    		 	   pattern = "";
				}
				vec.addElement(lText);
				vec.addElement(fmtSpecification);
				// pattern now holds only the text after the specifier, so the scan restarts at 0
				// on that remainder. An unrecognized % passed over earlier becomes part of the
				// next left text.
				i = -1;  // next iteration will have i to be incremented to zero
    		}
    	}	// end of for-loop
    	
    	// Do what ever left as the last part
    	vec.addElement(pattern);
    	// The trailing text is paired with an empty specifier, which formatArgument renders as "".
    	// The array therefore always has an even length of at least two.
    	vec.addElement("");
    	String[] formats = new String[vec.size()];
    	vec.toArray(formats);
    	return formats;
    }
    
    private void  formatMessage() {
        // When m_errno has no entry, the "default" text is used instead, and its parsed form is
        // cached under this m_errno.
        m_message = formatMessage(""+m_errno, getLocalizedMessageString(""+m_errno), m_args);
        m_formatted=true;
    }
    
    public static String getMsgForError(int errno) {
      return getLocalizedMessageString(""+errno);
    }

    /**
     * Falls back to the "default" entry when the key is missing. If "default" is missing too, the
     * exception from getString propagates to the caller.
     */
    public static String getLocalizedMessageString(String messageNo) {
    	String message;
  		
  		try {
    		message = resources.getString(messageNo);    		
    	}
   	catch (Exception e) {
  		    message = resources.getString("default");
  	}  	
    	return message;
  }  
  
  	public static String getLocalizedMessageString(String messageNo, String arg1) {
  		return getLocalizedMessageString(messageNo, new Object[] {arg1});
  	}  
  
  	public static String getLocalizedMessageString(String messageNo, String arg1, String arg2) {
        return getLocalizedMessageString(messageNo, new Object[] {arg1, arg2});
  	}

  	public static String getLocalizedMessageString(String messageNo, String arg1, int arg2) {
      return getLocalizedMessageString(messageNo, new Object[] {arg1, new Integer(arg2)});
  	}  
  
  	/**
  	 * With null or empty args, the resource text comes back with its specifiers untouched. The
  	 * catch also covers formatting, so any failure there yields the "default" text.
  	 */
  	public static String getLocalizedMessageString(String messageNo, Object[] args) {
    	String message;
  		
  		try {
    		message = resources.getString(messageNo);
    		if ( args != null && args.length > 0)
    			message = formatMessage(messageNo, message, args);    		
    	}
   		catch (Exception e) {
  		    message = resources.getString("default");
  		}  	
    	return message;
  	}
  
  	/**
  	 * Prints resource lookups for sample keys and the arrays parsePattern builds for sample
  	 * patterns. It reads no instance state.
  	 */
  	public static void main(String args[]) {
  		String[] foo = { 
  			"1016114",
  			"default",
  			"1040007",
  			"1051229",
  			"1051247",
  			"1008149",  			
  			"1055006",
  			"1055030",
  			"1200511",
  			"1006025"
  		};
  		for (int i = 0; i < foo.length; i++) {
  			System.out.println(""+foo[i]+" = " + getLocalizedMessageString(foo[i]));
  		}
  		System.out.println(getLocalizedMessageString("1055006"));
  		
  		String[] xfoo = {
    			"Column for  [%s] in Row for",
    			"Column Requested for  [%s] in Row Calc for [%] is Not a Valid Data Column",
    			"Warning: maintenance expired for feature %.",
    			"Allocation request for [%s] bytes of virtual memory.  Percentage of memory in use is [%s%%].",
    			"Too Many Aliases [%ld] To Dump For Database [%s]",
    			"Invalid resource limit type specification [%lu]",
    			"Delimiter [0x%x] in rules file out of range.  Changed to tab.",
    			"%Column Requested for  [%s] in Row Calc for [%] is Not a Valid Data Column" ,
    			"%sColumn Requested for  [%s] in Row Calc for [%] is Not a Valid Data Column" ,
    			"%lu Column Requested for  [%s] in Row Calc for [%] is Not a Valid Data Column" ,
    			"%sColumn Requested for  [%s] in Row Calc for [%] is Not a Valid Data Column%s" ,
    			"%sColumn Requested for  [%s] in Row Calc for [%] is Not a Valid Data Column%lu" ,
    			"%sColumn Requested for  [%s] in Row Calc for [%] is Not a Valid Data Column%s." 
 		};
  		for (int i = 0; i < xfoo.length; i++) {
  			String[] formats = parsePattern(xfoo[i]);
  			System.out.println("\nPrinting formats for "+xfoo[i]+" ....");
  			for (int j = 0; j < formats.length; j++) {
  				System.out.println(formats[j]);
  			}
  		}
  	}
          
}

package com.ralnetia.services.olap.main;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Holds numeric message codes as public int constants, grouped by value range. 1001xxx covers
 * extension and report codes, 1002xxx loader, config and server codes, 1003xxx data load, 1004xxx
 * file I/O, 1005xxx backup, and 1006xxx page and cache codes. The thousands part of a value places
 * it: 1003047 lies in 1003000–1003999, the data load range. Across the whole class the values rise
 * in declaration order and no two are equal. Keep both rules when adding a code so that each
 * number maps to exactly one name. Each constant is a compile-time constant, so other classes copy
 * the value in when they are compiled. Changing a number means recompiling every class that uses
 * it. Static fields are not part of the serialized form, so a serialized instance carries no
 * state.
 */
public class EssMessage implements Serializable
{
/**
 * Looked up once, when the class is initialized, using the default locale at that moment. If the
 * bundle cannot be found, getBundle throws MissingResourceException. Class initialization then
 * fails, and every later use of the class fails too. Reading one of the int constants from another
 * class does not trigger this lookup, because their values are already compiled into the caller.
 */
private static ResourceBundle resources = ResourceBundle.getBundle("com.ralnetia.services.olap.ServicesOlap");

/**
 * A single table shared by every thread and every instance. Hashtable synchronizes each call, but
 * a get followed by a put is not atomic as a pair. Hashtable throws NullPointerException on a null
 * key or value. The field is package-private, so any class in this package can read or change it.
 * Entries stay for as long as the class is loaded unless something removes them.
 */
static Hashtable s_formats = new Hashtable();   //HINT: reuse parsed formats for better performance

/**
 * A private static final boolean constant, so any branch on it is settled when this class is
 * compiled.
 */
private final static boolean s_cacheParsedFormats = true;

    //*************************************************************************
    // Extension Messages
    //*************************************************************************

    public static final int AD_NEWEXT_BAD_FILE             = 1001000;
    /**
     * Extension codes start at 1001000. Some numbers inside the range, such as 1001007 and
     * 1001012, have no name here, so don't assume a code exists for every value.
     */
    public static final int AD_NEWEXT_BAD_COMMAND          = 1001001;
    public static final int AD_NEWEXT_BADRANGEFORM         = 1001002;
    public static final int AD_NEWEXT_UNKNOWN_RMEMBER      = 1001003;
    public static final int AD_NEWEXT_BADDIMFORM           = 1001004;
    public static final int AD_NEWEXT_UNKNOWN_MEMBER       = 1001005;
    public static final int AD_NEWEXT_UNKNOWN_TOKEN        = 1001006;
    public static final int AD_NEWEXT_UNKNOWN_RESETMEMBER  = 1001008;
    public static final int AD_NEWEXT_UNKNOWN_ZOOMMEMBER   = 1001009;
    public static final int AD_NEWEXT_UNKNOWN_ZOOMINMEMBER = 1001010;
    public static final int AD_NEWEXT_NO_CURR_DB           = 1001011;
    public static final int AD_NEWEXT_UNKNOWN_DIM_MEMBER   = 1001013;
    public static final int AD_NEWEXT_UNKNOWN_TITLE_MEMBER = 1001014;
    public static final int AD_NEWEXT_UNKNOWN_ROW_MEMBER   = 1001015;
    public static final int AD_NEWEXT_UNKNOWN_COLUMN_MEMBER= 1001016;
    public static final int AD_NEWEXT_DEBUGESTR2           = 1001022;
    public static final int AD_NEWEXT_NO_MEMORY            = 1001023;
    public static final int AD_NEWEXT_NO_REPT_MEM         = 1001025;
    public static final int AD_NEWEXT_BAD_ROWSPEC_SYNTAX   = 1001026;
    public static final int AD_NEWEXT_FATAL_ROWSPEC_SYNTAX = 1001027;
    public static final int AD_NEWEXT_BAD_TITLESPEC_SYNTAX = 1001028;
    public static final int AD_NEWEXT_FAT_TITLESPEC_SYNTAX = 1001029;
    public static final int AD_NEWEXT_BAD_DIMSPEC_SYNTAX   = 1001030;
    public static final int AD_NEWEXT_FAT_DIMSPEC_SYNTAX   = 1001031;
    public static final int AD_NEWEXT_COLUMNS              = 1001032;
    public static final int AD_NEWEXT_MISSBRACE            = 1001033;
    public static final int AD_NEWEXT_BAD_ASYM            = 1001058;
    /**
     * The prefix differs from its neighbours, but the value keeps it in the 1001xxx extension
     * range. Group codes by number, not by name.
     */
    public static final int AD_MSG_DDBEXT_SELMBR_BAD_RCODE    = 1001059;
    public static final int AD_NEWEXT_LONGFORM	= 1001060;
    public static final int AD_EXT_DUPXMBR	= 1001062;

    public static final int AD_NEWEXT_LOCKACCESS       = 1001063;
    public static final int AD_NEWEXT_READACCESS       = 1001064;
    /**
     * AD_NEWEXT_ETIME_ALT further down is a separate value, 1001103, not the next number after
     * this one.
     */
    public static final int AD_NEWEXT_ETIME	= 1001065;
    public static final int AD_NEWEXT_MATCH_SYNTAX	= 1001069;
    public static final int AD_NEWEXT_UNKNOWN_LATEST	= 1001070;
    public static final int AD_NEWEXT_MISSING_PAREN	= 1001071;
    public static final int AD_NEWEXT_LINK_SYNTAX	= 1001072;
    public static final int AD_NEWEXT_LINK_DIFFDIM	= 1001073;
    public static final int AD_NEWEXT_LINK_MAXARG	= 1001074;
    public static final int AD_NEWEXT_AGG_WITH_NO_ATTRIB_ERR	= 1001075;
    public static final int AD_NEWEXT_ATTRIB_MBR_ERR	= 1001076;
    public static final int AD_NEWEXT_DATEFORMAT_ERR	= 1001077;
    public static final int AD_NEWEXT_BADATTRVALUE_ERR	= 1001078;
    public static final int AD_NEWEXT_UNMAPPEDATTRIBDIM_ERR	= 1001079;
    /**
     * Report parser codes run from 1001080 to 1001100 inside the extension range. 1001098 has no
     * name.
     */
    public static final int AD_REPT_PARSER_INTERN          = 1001080;
    public static final int AD_REPT_PARSER_NOMEMORY        = 1001081;
    public static final int AD_REPT_PARSER_SCANNER         = 1001082;
    public static final int AD_REPT_PARSER_RESTRICT        = 1001083;
    public static final int AD_REPT_PARSER_ORDERBY         = 1001084;
    public static final int AD_REPT_PARSER_TOP             = 1001085;
    public static final int AD_REPT_PARSER_BOTTOM          = 1001086;
    public static final int AD_REPT_PARSER_NOTLPAREN       = 1001087;
    public static final int AD_REPT_PARSER_NOTRPAREN       = 1001088;
    public static final int AD_REPT_PARSER_NOTNUMERIC      = 1001089;
    public static final int AD_REPT_PARSER_NOTPINTEGER     = 1001090;
    public static final int AD_REPT_PARSER_INTTOOLARGE     = 1001091;
    public static final int AD_REPT_PARSER_NOTDATACOL      = 1001092;
    public static final int AD_REPT_PARSER_TOPBOTTOM       = 1001093;
    public static final int AD_REPT_PARSER_MEMBNOTFOUND    = 1001094;
    public static final int AD_REPT_PARSER_TOPOFSTACK      = 1001095;
    public static final int AD_REPT_PARSER_ILLEGALCOMP     = 1001096;
    public static final int AD_REPT_PARSER_ILLEGALOPER     = 1001097;
    public static final int AD_REPT_PARSER_UNKNTOKEN       = 1001099;
    public static final int AD_REPT_PARSER_INVALIDCOMMAND  = 1001100;
    public static final int AD_NEWEXT_INCORRECT_HEADER= 1001102;
    public static final int AD_NEWEXT_ETIME_ALT	= 1001103;

    /**
     * Report processing codes start at 1001200, above the parser codes.
     */
    public static final int AD_REPT_NOMEMORY               = 1001200;
    public static final int AD_REPT_ORDERBY_COLNOTVALID    = 1001201;
    public static final int AD_REPT_ORDERBY_ROWGROUP       = 1001202;
    public static final int AD_REPT_TOP_COLNOTVALID        = 1001203;
    public static final int AD_REPT_TOP_ROWGROUP           = 1001204;
    public static final int AD_REPT_TOPBOTT_COLNOTVALID    = 1001207;
    public static final int AD_REPT_RESTRICT_COLNOTVALID   = 1001208;
    public static final int AD_REPT_TOPBOT_ROWVALNOTVALID  = 1001209;
    public static final int AD_REPT_ROWGROUPBAD            = 1001210;
    public static final int AD_REPT_EXCEEDMAXCOL           = 1001211;
	public static final int AD_NEWEXT_INVALIDFIELDNAME = 1001212;
	public static final int AD_NEWEXT_BADATTRSELEXPRESSION_ERR	= 1001213;
	public static final int AD_NEWEXT_ATTRWITHUDA_ERROR = 1001214;
	public static final int AD_NEWEXT_HA_INVALIDMEMBER = 1001219;
	public static final int AD_NEWEXT_RPM_NOTENABLED = 1001220;
	public static final int AD_NEWEXT_RPM_ATTRPGS = 1001222;

    //sparse warnings
    public static final int AD_REPT_SPARSEON               = 1001250;
    /**
     * The sparse warning codes follow AD_REPT_SPARSEON in consecutive order, 1001250 to 1001253.
     */
    public static final int AD_REPT_SPARSE_SUPMISS         = 1001251;
    public static final int AD_REPT_SPARSE_NOOPT           = 1001252;
    public static final int AD_REPT_SPARSE_SCAN            = 1001253;

    public static final int AD_REPT_SORTBUF_FULL           = 1001301;

    public static final int AD_NEWEXT_BIGBLK               = 1001401;
    public static final int AD_NEWEXT_UNKNOWN_MBRALT_MEMBER = 1001402;


    //*************************************************************************
    // Loader Message
    //*************************************************************************
    public static final int AD_MSGLD_ASCIIFOPEN            = 1002000;
    /**
     * The loader range starts at 1002000. The config, server daemon and file I/O codes that follow
     * share this 1002xxx range.
     */
    public static final int AD_MSGLD_ASCIIFLRD             = 1002001;
    public static final int AD_MSGLD_MISSKEY               = 1002002;
    public static final int AD_MSGLD_NODBSTART             = 1002003;
    public static final int AD_MSGLD_NOACTIVEDB            = 1002004;
    public static final int AD_MSGLD_ASCIIBAD              = 1002005;
    public static final int AD_MSGLD_ASCIIOK               = 1002006;
    public static final int AD_MSGLD_BADUTF8File           = 1002013;
    public static final int AD_MSGLD_INCOMPATIBLE_LOCALES    = 1002014;

    //*************************************************************************
    // Adminstration Server Config Message
    //*************************************************************************

    public static final int AD_MSGCFG_MIN                  = 1002022;
    /**
     * AD_MSGCFG_MIN and this constant are two consecutive codes, 1002022 and 1002023, just like
     * any other pair of codes in this class.
     */
    public static final int AD_MSGCFG_MAX                  = 1002023;

    //*************************************************************************
    // Adminstration Server Server Daemon Message
    //*************************************************************************

    public static final int AD_MSGFIO_DBNAME               = 1002030;
    public static final int AD_MSGFIO_DBEXIST              = 1002031;
    public static final int AD_MSGFIO_SVCTSZ               = 1002032;
    public static final int AD_MSGFIO_LFSEM                = 1002034;
    public static final int AD_MSGFIO_STARTUP              = 1002035;

    public static final int AD_MSGRM_WRCONFIG              = 1002076;
    public static final int AD_MSGRM_RDCONFIG              = 1002077;

    public static final int AD_MSGFIO_SYS_OPEN             = 1002080;
    public static final int AD_MSGFIO_SYS_LIST             = 1002081;
    public static final int AD_MSGFIO_BAD_SYS              = 1002082;
    public static final int AD_MSGFIO_SYS_OK               = 1002083;
    
    public static final int AD_MSFIO_SYSOPEN                = 1002084;

    public static final int AD_MSGFIO_UPDLOG_FAIL          = 1002086;
    public static final int AD_MSGFIO_UPDSEM_FAIL          = 1002087;

    public static final int AD_MSGFIO_UPDLOG_OK            = 1002088;

    public static final int AD_MSGSVR_ABNORMALEXIT         = 1002089;
    public static final int AD_MSGSVR_BADARG               = 1002091;
    public static final int AD_MSGSVR_BADCMD               = 1002092;
    public static final int AD_MSGSVR_DUMPTIMER            = 1002093;
    /**
     * The AD_MSGFIO prefix appears among AD_MSGSVR codes. Only the number decides where a code
     * sits.
     */
    public static final int AD_MSGFIO_LASTRPLSEM_FAIL      = 1002094;
    public static final int AD_MSGSVR_SYNCCONNECT               = 1002095;
    public static final int AD_MSGSVR_SYNCUSERCANCEL             = 1002096;
    public static final int AD_MSGSVR_DBLOADERROR             = 1002097;
    public static final int AD_MSGSVR_SYNCTIMEOUT             = 1002098;
    public static final int AD_MSGSVR_SMINIT_FAIL = 1002099;
    public static final int AD_MSGSVR_APPINIT_FAIL = 1002100;
    public static final int AD_MSGSVR_APPCREATE_FAIL = 1002101;
    public static final int AD_MSGSVR_STATRESET_FAIL = 1002102;
    public static final int AD_MSGSVR_PERFSTATMTX_FAIL = 1002104;
    public static final int AD_MSGSVR_STATDBREGISTER_FAIL = 1002105;
    public static final int AD_MSGSVR_BARRIERGET_FAIL = 1002107;
    public static final int AD_MSGSVR_CHOWN_FAILED = 1002108;
    
    public static final int AD_MSGSVR_PATHNAME_TOO_LONG = 1002110;
    public static final int AD_MSGSVR_RPMINIT_FAILED         = 1002111;
    public static final int AD_MSGSVR_OTLINVALID	= 1002112;
    public static final int AD_MSGSVR_OPG_MISSING	= 1002113;
    public static final int AD_MSGSVR_OTL2OPG		= 1002114;
    public static final int AD_MSGSVR_KEEPOTL		 = 1002115;
    public static final int AD_MSGSVR_SEARCHOPG	= 1002116;
    public static final int AD_MSGSVR_FOUNDOPG		= 1002117;
    public static final int AD_MSGSVR_SEARCHOTL	= 1002118;
    public static final int AD_MSGSVR_FOUNDOTL		= 1002119;
    public static final int AD_MSGSVR_MDXINIT_FAILED         = 1002120;
    public static final int AD_MSGSVR_DATAMINING_NOTLICENSED         = 1002121;
	/**
	 * Another AD_MSGFIO name placed inside the server block, at 1002122. The next value, 1002124,
	 * skips 1002123.
	 */
	public static final int AD_MSGFIO_NO_ASO_CFG_DISKVOLUME = 1002122;
	public static final int AD_MSGSVR_DBLOAD_NO_MEMORY	= 1002124;

    //*************************************************************************
    // DataLoad Message
    //*************************************************************************
    public static final int AD_MSGDL_UNKNOWNITEM         = 1003000;
    /**
     * Data load codes start at 1003000 and are distinct from the loader codes in 1002xxx. For
     * example, AD_MSGDL_ASCIIFOPEN is 1003022, while AD_MSGLD_ASCIIFOPEN is 1002000.
     */
    public static final int AD_MSGDL_DUPDIM              = 1003001;
    public static final int AD_MSGDL_ERRORLOAD           = 1003003;
    public static final int AD_MSGDL_USFILE              = 1003004;
    public static final int AD_MSGDL_UAFILE              = 1003005;
    public static final int AD_MSGDL_UFILE               = 1003006;
    public static final int AD_MSGDL_MISDIM              = 1003007;
    public static final int AD_MSGDL_COLS                = 1003008;
    public static final int AD_MSGDL_VERIFYMIS           = 1003010;
    public static final int AD_MSGDL_VERIFYINV           = 1003011;
    public static final int AD_MSGDL_VERIFYGT            = 1003012;
    public static final int AD_MSGDL_VERIFYLT            = 1003013;
    public static final int AD_MSGDL_UNKNOWNMEM          = 1003014;
    public static final int AD_MSGDL_DIMINHEADERNAME     = 1003015;
    public static final int AD_MSGDL_ASCIIFOPEN          = 1003022;
    public static final int AD_MSGDL_ACCESS              = 1003023;
    public static final int AD_MSGDL_ETIME               = 1003024;
    public static final int AD_MSGDL_LONGERRORLIST       = 1003025;
    public static final int AD_MSGDL_FILEOPEN            = 1003027;
    public static final int AD_MSGDL_SSPASSWORD          = 1003028;
    public static final int AD_MSGDL_SSBADFORMAT         = 1003029;
    public static final int AD_MSGDL_SSERROR             = 1003030;
    public static final int AD_MSGDL_CMT                 = 1003031;
    public static final int AD_MSGDL_LINETOOLONG         = 1003032;
    public static final int AD_MSGDL_BADDATA             = 1003034;
    public static final int AD_MSGDL_NODATALOADED        = 1003035;
    public static final int AD_MSGDL_BADMBRNAME          = 1003036;
    public static final int AD_MSGDL_CELLUPDATED         = 1003037;
    public static final int AD_MSGDL_LOADQUEUEFULL       = 1003038;
    public static final int AD_MSGDL_NOTIMPLYSHARED      = 1003039;
    public static final int AD_MSGDL_PLOADTHREADSCNT	 = 1003040;
    public static final int AD_MSGDL_UNLOCK			 = 1003041;
    public static final int AD_MSGDL_UTF8INPUT			 = 1003042;
    public static final int AD_MSGDL_NATIVEMODEINPUT	 = 1003043;
	public static final int AD_MSGDL_NOOPTIMLOAD = 1003044;
	public static final int AD_MSGDL_BL_NOT_SUPPORTED = 1003045; 
    public static final int AD_MSGDL_BL_FAILED = 1003046; 
    public static final int AD_MSGDL_RECORDTOOLONG = 1003047;
    public static final int AD_MSGDL_UTF8_NOTSUPPORT = 1003048; 
    public static final int AD_MSGDL_LOCALE_MISMATCH = 1003049; 
    public static final int AD_MSGDL_GENERIC_ERROR = 1003050; 
    public static final int AD_MSGDL_ETIME_ALT = 1003051; 
    /**
     * The three ETIME_ALT variants take the consecutive values 1003051 to 1003053, right after
     * AD_MSGDL_ETIME_ALT at 1003051.
     */
    public static final int AD_MSGDL_ETIME_ALT1 = 1003052; 
    public static final int AD_MSGDL_ETIME_ALT2 = 1003053; 
    public static final int AD_MSGDL_BUFFERCNT_ERROR = 1003054; 

    /* ASO specific loader messages */            
    public static final int AD_MSGDL_ASO_UPPERLEVEL = 1003055;   //"Upper level blocks not supported."
    public static final int AD_MSGDL_ASO_UPDATECELL = 1003056;   //"Cannot set cell with previous value (update cell) for aso cube"
    public static final int AD_MSGDL_AFTERUPDATE_TRIG_FAILED = 1003057;  //"fired AfterUpdate Trigger failed"
    /**
     * The ASO loader codes continue the data load sequence without a gap, running from 1003055 to
     * 1003061.
     */
    public static final int AD_MSGDL_ASO_COMMIT_ETIME = 1003058;
    public static final int AD_MSGDL_ASO_CLEARDATA_FAILED = 1003059;
    public static final int AD_MSGDL_ASO_REQUIRED = 1003060;
    public static final int AD_MSGDL_THREADCREATE_FAILED = 1003061;


    //*************************************************************************
    // File I/O Messages
    //*************************************************************************

    public static final int AD_MSGFIO_GPT_CC               = 1004000;  //HINT: this is get physical for cube
    /**
     * File I/O codes start at 1004000. The trailing hints on the following lines give the meaning
     * of each code.
     */
    public static final int AD_MSGFIO_GIC_ECB              = 1004001;
    public static final int AD_MSGFIO_GIC_ECB2             = 1004002;
    public static final int AD_MSGFIO_GIC_PRC              = 1004003;     //HINT: Get inferred cell
    public static final int AD_MSGFIO_GIC_IMN              = 1004004;     //HINT:  get inserted member name
    public static final int AD_MSGFIO_GIC_BANG             = 1004005;     //HINT:  get inserted member name
    public static final int AD_MSGFIO_GIC_NMD              = 1004006;     //HINT:  number of members differs
    public static final int AD_MSGFIO_GIC_IVO              = 1004007;     //HINT:  index value out of range
    public static final int AD_MSGFIO_GIC_IVO2             = 1004008;     //HINT:  index value out of range - varlen cell
    public static final int AD_MSGFIO_GIC_BANG2            = 1004009;     //HINT:  get inserted member name - varlen cell.
    public static final int AD_MSGFIO_GIC_NMD2             = 1004010;     //HINT:  number of members differs - varlen cell.
    public static final int AD_MSGFIO_GIC_IVO3             = 1004011;     //HINT:  index value out of range - varlen cell.
    public static final int AD_MSGFIO_GIC_IVR             = 1004012;     //HINT: Invalid IRDB reference
    /**
     * AD_MSGUT codes share the 1004xxx range and carry on directly after 1004012.
     */
    public static final int AD_MSGUT_INV_MRAN = 1004013;
    public static final int AD_MSGUT_INV_EMRAN = 1004014;
    public static final int AD_MSGUT_SET_INVR = 1004015;
    public static final int AD_MSGUT_SET_INVR_END = 1004016;

    //*************************************************************************
    // DLIW messages
    //*************************************************************************

    //***************************
    // Backup messages
    //***************************
    public static final int AD_MSG_BACKUP_ASCII_FAIL = 1005000;
    /**
     * Backup codes start at 1005000. The values skip many numbers, for example 1005002 to 1005009
     * to 1005017.
     */
    public static final int AD_MSG_BACKUP_TOTAL  =1005002; // total number of files in backup index file
    public static final int AD_MSG_BACKUP_ASCII_BLOCK1 = 1005009;
    public static final int AD_MSG_BACKUP_EXPNOSPACE   = 1005017;
    public static final int AD_MSG_BACKUP_EXPWRITEERR  = 1005018;
    public static final int AD_MSG_VALIDATE_CREATERR   = 1005021;   //Cant create file
    public static final int AD_MSG_VALIDATE_WRITEERR   = 1005022; //Error Writing to file
    public static final int AD_MSG_VALIDATE_ERRORS     = 1005023; //Warnings detected during validation
    public static final int AD_MSG_VALIDATE_NOERRS     = 1005024; //No results from validation
    public static final int AD_MSG_VALIDATE_ERRFILE    = 1005025; //Error Files - dir/file

    /**
     * Parallel export codes run from 1005028 to 1005036 without a gap.
     */
    public static final int AD_MSG_PARAEXPT_THRDS_ADD	 = 1005028; //HINT: Add to next paral export thread
    public static final int AD_MSG_PARAEXPT_THRDS_NUMBER	= 1005029; //HINT: Not enough threads are specified.
    public static final int AD_MSG_PARAEXPT_THRDS_TOOMANY	= 1005030; //HINT: Too many threads are specified.

    public static final int AD_MSG_PARAEXPT_THRDS_EXPORT_BLKS	= 1005031; //HINT: Export Block Numbers
    public static final int AD_MSG_PARAEXPT_FAILED	= 1005032; //HINT: Failed paral export
    public static final int AD_MSG_PARAEXPT_OPENINPUT_FAILED	= 1005033; //HINT: Can't open thred specification
    public static final int AD_MSG_PARAEXPT_READINPUT_FAILED	= 1005034; //HINT: Can't read thread specification file
    public static final int AD_MSG_PARAEXPT_FILENAME_TOOLONG	= 1005035; //HINT: File name is too long.
    public static final int AD_MSG_PARAEXPT_OTHERTHRDS_FAILED	= 1005036; //HINT: Another thread failed to parallel export

    public static final int AD_MSG_IMPLRO_BADFILEPATH = 1005037; //HINT: Bad location specified.

    public static final int AD_MSG_LROCOPY_FAIL = 1005038; //HINT: Failure during copying the LRO data.
    public static final int AD_MSG_FILECLOSE_FAIL = 1005039; //HINT: Failure during closing a file hndle.
    public static final int AD_MSG_CANNOT_CREATE_LRO_EXP_DIR = 1005040; //HINT: Failure during directory creation
    public static final int AD_MSG_LRO_BIN_DNE = 1005041; //HINT: LRO file does not exist for this binary file

    public static final int AD_MSG_VALIDATE_EMPTYDB = 1005043;

    //*************************************************************************
    // PGM messages
    //*************************************************************************
    public static final int AD_MSGPG_SEEK                  = 1006002;
    /**
     * Page codes start at 1006002. The AD_DAT and AD_DATPH cache codes further down share this
     * 1006xxx range.
     */
    public static final int AD_MSGPG_READ                  = 1006004;
    public static final int AD_MSG_PAGE_PAO_NPB            = 1006006;
    public static final int AD_MSGPG_INVALID_BLK_SECNUM    = 1006010;
    public static final int AD_MSGPG_NOT_ENOUGH_VMEM        = 1006015;
    public static final int AD_MSGPG_INVALID_BLKTYPE        = 1006016;

    /**
     * Cache codes run from 1006023 upward. 1006033 and 1006038 have no name.
     */
    public static final int AD_DAT_CACHE_FULL              = 1006023;
    public static final int AD_DAT_CANT_INIT               = 1006024;
    public static final int AD_DAT_CACHE_SIZE              = 1006025;
    public static final int AD_DAT_PHCACHE_SIZE            = 1006026;
    public static final int AD_DAT_CACHEMEM_LOCKING        = 1006027;
    public static final int AD_DAT_CACHEMEM_LOCKING_OFF    = 1006028;
    public static final int AD_DAT_CACHEMEM_NOPRIVILEGE    = 1006029;
    public static final int AD_DAT_PHCACHE_TOO_SMALL       = 1006030;
    public static final int AD_DAT_PHCACHE_FULL            = 1006031;
    public static final int AD_DAT_INVALID_BLOCK_SIZE      = 1006032;
    public static final int AD_DAT_PHCACHE_WAIT_FOR_SWAP   = 1006034;
    public static final int AD_DAT_PHFLUSH_WAIT_FAILURE    = 1006035;
    public static final int AD_DAT_OUTXFER_UNAVAILABLE     = 1006036;
    public static final int AD_DAT_INTRANSIT_WAIT_FAILURE  = 1006037;
    /**
     * Uses the AD_DATPH prefix but keeps the same rising order as the AD_DAT codes around it.
     */
    public static final int AD_DATPH_INTRANSIT_WAIT_FAILURE= 1006039;
    public static final int AD_DAT_BLKFLUSH_FAILED         = 1006040;
    public static final int AD_DAT_PHREAD_FAILURE          = 1006041;
    public static final int AD_DAT_PHREAD_WAIT_FAILURE     = 1006042;
    public static final int AD_DAT_PHWRITE_FAILURE         = 1006043;
    public static final int AD_DAT_PHWRITE_WAIT_FAILURE    = 1006044;
    public static final int AD_DAT_PH_EXTENSION_FAILURE    = 1006045;
    public static final int AD_DAT_READ_FAILURE            = 1006046;
    public static final int AD_DAT_WRITE_FAILURE           = 1006047;
    public static final int AD_DAT_SEEK_FAILURE            = 1006048;
    public static final int AD_DAT_MAKENAME_FAILURE        = 1006049;
    public static final int AD_DAT_XFER_BUF_INFO           = 1006050;
    public static final int AD_DAT_XFER_BUF_FREE           = 1006051;
    public static final int AD_DAT_INXFER_UNAVAILABLE      = 1006052;
    public static final int AD_DAT_BLK_INIT_WAIT_FAILURE   = 1006053;
    public static final int AD_DATPH_FIX_WAIT_FAILURE      = 1006054;
    public static final int AD_DATPH_BUFPOOL_WAIT_FAILURE  = 1006055;
    public static final int AD_DATPH_INIT_WAIT_FAILURE     = 1006056;
    public static final int AD_DATPH_XFER_WAIT_FAILURE     = 1006057;
    public static final int AD_DAT_CMPRS_DEBUG_NOFILEOPEN  = 1006058;
    /**
     * A separate code from AD_MSGPG_INVALID_BLKTYPE, which is 1006016. This one, 1006059, is the
     * highest value in the class.
     */
    public static final int AD_MSGPG_INVALID_BLKTYPEFIX  = 1006059;
}

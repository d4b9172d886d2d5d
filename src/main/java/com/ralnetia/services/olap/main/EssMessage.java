/*
 * Maps integer message codes to localized text from a resource bundle and fills printf-like
 * placeholders in that text with argument values. An EssMessage instance carries a code, a
 * severity level and an argument array. Levels of NET_MSG_ERROR and above are formatted when the
 * instance is built; lower levels keep the raw bundle text until getMessage formats it. Formatting
 * looks up the bundle string for the decimal form of the code and splits it once into alternating
 * literal text and specifiers (%s, %d, %ld, %lu, %x, %%). That split is cached per code in a
 * shared static table, and each literal is then appended with the next argument rendered for its
 * specifier. Static lookup methods run the same path without an instance and fall back to the
 * bundle's "default" entry when a key can't be read.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Serializable, so a serialized instance carries the code, level, argument array, text and
 * formatted flag, while the bundle and the format cache are static and are not written.
 * Serializing succeeds only if every element of the argument array is serializable too. The
 * hundreds of int constants below are used only as numbers: ""+code turns each into the decimal
 * string that keys the bundle, and lookups for a code with no entry yield the "default" text
 * instead.
 */
public class EssMessage implements Serializable
{
/**
 * Resolved once, during class initialization, for the default locale from the classpath base name
 * shown. Its keys are decimal code strings plus a "default" entry. If the bundle can't be found,
 * class initialization fails and no constructor or method here can run. The compile-time int
 * constants are inlined by the compiler, so reading them does not trigger that initialization.
 */
private static ResourceBundle resources = ResourceBundle.getBundle("com.ralnetia.services.olap.ServicesOlap");

/**
 * Keyed by the decimal code string, not by the message text, and each value is the String[] that
 * parsePattern built from the text first seen under that key. Entries are never removed, so the
 * table grows by one array per distinct code formatted. Hashtable synchronizes each get and put,
 * but getFormats checks and inserts in two separate calls, so two threads can parse the same key
 * at once. For the same text both produce equal arrays, and the later put simply replaces the
 * earlier one.
 */
static Hashtable s_formats = new Hashtable();   //HINT: reuse parsed formats for better performance

private final static boolean s_cacheParsedFormats = true;

    //*************************************************************************
    // Extension Messages
    //*************************************************************************

    public static final int AD_NEWEXT_BAD_FILE             = 1001000;
    /**
     * Extension and report codes from 1001000 to 1001402. Converting one with ""+code gives its
     * bundle key, so AD_NEWEXT_BAD_FILE looks up "1001000". The values skip numbers (1001007 and
     * 1001012 have no constant), so no code may assume consecutive values within this group.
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
    /**
     * Names in one run do not share a prefix: this AD_NEWEXT_ code and the AD_MSG_DDBEXT_ code
     * after it sit side by side in the 1001xxx range, so the prefix does not decide the number.
     */
    public static final int AD_NEWEXT_BAD_ASYM            = 1001058;
    public static final int AD_MSG_DDBEXT_SELMBR_BAD_RCODE    = 1001059;
    public static final int AD_NEWEXT_LONGFORM	= 1001060;
    public static final int AD_EXT_DUPXMBR	= 1001062;

    public static final int AD_NEWEXT_LOCKACCESS       = 1001063;
    public static final int AD_NEWEXT_READACCESS       = 1001064;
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
     * The AD_REPT_PARSER_ run covers 1001080 to 1001100, with no constant for 1001098.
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
     * The AD_REPT_ run starts at 1001200, and 1001205 and 1001206 have no constant. The AD_NEWEXT_
     * codes that follow continue the same numeric run, which ends at 1001222.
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
     * Four consecutive codes, 1001250 to 1001253. Each one is looked up on its own, like every
     * other code here.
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
     * Loader codes 1002000 to 1002014. The AD_MSGLD_ASCIIFOPEN name here (1002000) and the
     * AD_MSGDL_ASCIIFOPEN name in the DataLoad group (1003022) differ by one letter and hold
     * different values.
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
     * Two adjacent codes. Like the rest they only select bundle text, and nothing in this class
     * reads them as numeric bounds.
     */
    public static final int AD_MSGCFG_MAX                  = 1002023;

    //*************************************************************************
    // Adminstration Server Server Daemon Message
    //*************************************************************************

    public static final int AD_MSGFIO_DBNAME               = 1002030;
    /**
     * The AD_MSGFIO_ prefix spans several ranges: 1002030 here, 1004000 in the File I/O group and
     * 1015000 further down. A new code needs its number checked against every group, not only
     * against names with the same prefix.
     */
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

    /**
     * Server codes from 1002089 to 1002124. Names with the AD_MSGSVR_ and AD_MSGFIO_ prefixes
     * interleave in this one run.
     */
    public static final int AD_MSGSVR_ABNORMALEXIT         = 1002089;
    public static final int AD_MSGSVR_BADARG               = 1002091;
    public static final int AD_MSGSVR_BADCMD               = 1002092;
    public static final int AD_MSGSVR_DUMPTIMER            = 1002093;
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
	public static final int AD_MSGFIO_NO_ASO_CFG_DISKVOLUME = 1002122;
	public static final int AD_MSGSVR_DBLOAD_NO_MEMORY	= 1002124;

    //*************************************************************************
    // DataLoad Message
    //*************************************************************************
    public static final int AD_MSGDL_UNKNOWNITEM         = 1003000;
    /**
     * DataLoad codes from 1003000 to 1003061. The gaps (1003002, 1003009, 1003016 to 1003021 and
     * others) have no constant.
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
    public static final int AD_MSGDL_ETIME_ALT1 = 1003052; 
    public static final int AD_MSGDL_ETIME_ALT2 = 1003053; 
    public static final int AD_MSGDL_BUFFERCNT_ERROR = 1003054; 

    /* ASO specific loader messages */            
    public static final int AD_MSGDL_ASO_UPPERLEVEL = 1003055;   //"Upper level blocks not supported."
    public static final int AD_MSGDL_ASO_UPDATECELL = 1003056;   //"Cannot set cell with previous value (update cell) for aso cube"
    public static final int AD_MSGDL_AFTERUPDATE_TRIG_FAILED = 1003057;  //"fired AfterUpdate Trigger failed"
    /**
     * This run continues the ASO loader codes without trailing text comments. Their values rise by
     * one up to 1003061.
     */
    public static final int AD_MSGDL_ASO_COMMIT_ETIME = 1003058;
    public static final int AD_MSGDL_ASO_CLEARDATA_FAILED = 1003059;
    public static final int AD_MSGDL_ASO_REQUIRED = 1003060;
    public static final int AD_MSGDL_THREADCREATE_FAILED = 1003061;


    //*************************************************************************
    // File I/O Messages
    //*************************************************************************

    public static final int AD_MSGFIO_GPT_CC               = 1004000;  //HINT: this is get physical for cube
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
     * The AD_MSGUT_ codes sit inside the File I/O range (1004013 to 1004016) even though their
     * prefix differs.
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
    public static final int AD_MSG_BACKUP_TOTAL  =1005002; // total number of files in backup index file
    /**
     * The backup codes skip numbers freely, for example 1005002 and then 1005009.
     */
    public static final int AD_MSG_BACKUP_ASCII_BLOCK1 = 1005009;
    public static final int AD_MSG_BACKUP_EXPNOSPACE   = 1005017;
    public static final int AD_MSG_BACKUP_EXPWRITEERR  = 1005018;
    public static final int AD_MSG_VALIDATE_CREATERR   = 1005021;   //Cant create file
    public static final int AD_MSG_VALIDATE_WRITEERR   = 1005022; //Error Writing to file
    public static final int AD_MSG_VALIDATE_ERRORS     = 1005023; //Warnings detected during validation
    public static final int AD_MSG_VALIDATE_NOERRS     = 1005024; //No results from validation
    public static final int AD_MSG_VALIDATE_ERRFILE    = 1005025; //Error Files - dir/file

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
     * Page-manager codes start at 1006002. The AD_DAT_ cache codes below continue the same 1006xxx
     * range.
     */
    public static final int AD_MSGPG_READ                  = 1006004;
    public static final int AD_MSG_PAGE_PAO_NPB            = 1006006;
    public static final int AD_MSGPG_INVALID_BLK_SECNUM    = 1006010;
    public static final int AD_MSGPG_NOT_ENOUGH_VMEM        = 1006015;
    public static final int AD_MSGPG_INVALID_BLKTYPE        = 1006016;

    /**
     * Data-cache codes from 1006023 to 1006058. 1006033 and 1006038 have no constant.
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
     * highest value of the 1001xxx to 1006xxx codes.
     */
    public static final int AD_MSGPG_INVALID_BLKTYPEFIX  = 1006059;

// Integer message code constants for calculation, server, lock and alias messages.
  public final static int AD_MSG_CALC_BLKARY_FULL = 1012673;
  /**
   * Across these codes the values are unique and rise in file order, from 1012673 up to
   * 1015016. A new code must use a number not yet taken: two equal constants used as case labels
   * in one switch will not compile. The numbers have gaps (for example, 1012674 and 1012705 have
   * no constant), so code must not walk a numeric range expecting every value to be defined.
   */
  public final static int AD_MSG_CALC_COMMITBLOCKS = 1012675;
  public final static int AD_ERR_CSTR_NEWSEMANTICS = 1012676;
  public final static int AD_MSG_CALC_SERIALEXECMODE = 1012677;
  public final static int AD_MSG_CALC_PARALLELEXECMODE = 1012678;
  public final static int AD_MSG_CALC_PARALLELTASKINFO = 1012679;
  public final static int AD_MSG_CALC_NUMCUTTINGDIMSINFO = 1012680;
  public final static int AD_MSG_CALC_PARALLELEMPTYTASKINFO = 1012681;
  public final static int AD_MSG_CALC_BMMEMLIM_ATTEMPTED = 1012682;
  public final static int AD_MSG_CALC_BMMEMLIM_CROSSED = 1012683;
  public final static int AD_MSG_CALC_BMMEMLIM_INFO = 1012684;
  public final static int AD_MSG_CALC_CALCHASHTBL_OBSOLETE = 1012685; // obsolete message
  public final static int AD_MSG_CALC_NOT_SUPPORTED_IN_ASO = 1012686;

  /**
   * The AD_MSG_CALV_ codes begin a new run at 1012700, after the calculation codes stop at
   * 1012686.
   */
  public final static int AD_MSG_CALV_BLKARY_FULL = 1012700;
  public final static int AD_MSG_CALV_UNKNOWN_BLKTYPE = 1012701;
  public final static int AD_MSG_CALVBLK_UNKNOWNFLAG = 1012702;
  public final static int AD_MSG_CALV_UNKNOWN_CALCTYPE = 1012703;
  public final static int AD_MSG_CALV_ESMBLKARY_FULL = 1012704;
  public final static int AD_MSG_CALV_COPYTOESM = 1012706;
  public final static int AD_MSG_CALV_TIMESERIES_LP_NOTSET = 1012708;
  public final static int AD_MSG_CALV_TIMESERIES_LP_INCORRECT = 1012709;
  public final static int AD_MSG_CALV_RETRIEVALFACTOR = 1012710;
  public final static int AD_MSG_CALC_CLRBVIRTUAL = 1012711;
  public final static int AD_MSG_CALC_CLRBVIRTUALFIX = 1012712;
  public final static int AD_MSG_CALC_TWOPASSNONDYNAMIC = 1012713;
  public final static int AD_MSG_CALC_DEPONDYNAMIC = 1012714;
  public final static int AD_MSG_CALC_DEPONREMOTE = 1012715;
  public final static int AD_MSG_CALC_REMOTE_NOTCOMPILED = 1012716;
  public final static int AD_MSG_CALC_REMOTECACHEINFO = 1012717;
  public final static int AD_MSG_CALV_TIMESERIES_LP_ERROR = 1012718;
  public final static int AD_MSG_CALV_ATTR_CALC_STATS1 = 1012719;
  public final static int AD_MSG_CALV_ATTR_CALC_STATS2 = 1012720;
  public final static int AD_MSG_CALV_ATTR_CALC_STATS3 = 1012721;
  public final static int AD_MSG_CALV_ATTR_CALC_STATS4 = 1012722;
  public final static int AD_MSG_CALV_ATTR_CALC_STATS5 = 1012723;
  public final static int AD_MSG_CALV_SHRBLK_BAD = 1012727;
  public final static int AD_MSG_CALV_SHRBLK_COMPR_BUFFULL = 1012733;
  public final static int AD_MSG_CALV_SHRBLK_TIMEOUT = 1012734;
  public final static int AD_MSG_CALV_SHRBLK_EVTERR = 1012735;
  public final static int AD_MSG_CALV_SHRBLK_BLKCNTLIMIT = 1012736;
  public final static int AD_MSG_CALV_SHRBLK_WAITFORBLK = 1012737;
  public final static int AD_MSG_CALV_SHRBLK_BLKTIMEOUT = 1012738;
  public final static int AD_MSG_CALV_SHRBLK_BLKRELEASE = 1012739;
  public final static int AD_MSG_CALV_SHRBLK_COMPRBLKBUFSIZE = 1012740;
  public final static int AD_MSG_CALV_SHRBLK_ONLY = 1012741;
  public final static int AD_MSG_CALV_ATTR_TWOPASSCALC_SKIPPED = 1012742;
  public final static int AD_MSG_CALV_RECURSIONLIMITCROSSED = 1012743;
  public final static int AD_MSG_CALV_ATTR_TWOPASS_MBRNOTFOUND = 1012744;
  public final static int AD_MSG_CALV_ATTR_SCA_FORCE_TWOPASS = 1012745;
  public final static int AD_MSG_CALV_ATTR_SCA_INDEPDIM_EMPTY = 1012746;
  public final static int AD_MSG_CALV_ATTR_CALC_RETRLCK = 1012750;

  public final static int AD_MSG_CALP_TASKTRACE = 1012800;

  /**
   * Request-manager codes start at 1013000. Within this group the step between values varies from
   * 1 to more than 10.
   */
  public final static int AD_MSGRM_FAILSERVTHRD = 1013000;
  public final static int AD_MSGRM_DSNLOAD = 1013003;
  public final static int AD_MSGRM_NOCONNECT = 1013009;
  public final static int AD_MSGRM_INVCMD = 1013011;
  public final static int AD_MSGRM_NOACTIVEDB = 1013013;
  public final static int AD_MSGRM_DBSETACTIVE = 1013014;
  public final static int AD_MSGRM_DBNOTLOADED = 1013015;
  public final static int AD_MSGRM_CRDBSET = 1013016;
  public final static int AD_MSGRM_NODBSHUTDOWN = 1013018;
  public final static int AD_MSGRM_DBRESETUC = 1013020;
  public final static int AD_MSGRM_DBRESETXL = 1013021;
  public final static int AD_MSGRM_DBRESET = 1013022;
  public final static int AD_MSGRM_FAILEXTRTHRD = 1013026;
  public final static int AD_MSGRM_FAILREPTTHRD = 1013028;
  public final static int AD_MSGRM_EXTRREPTERR = 1013033;

  /**
   * The 1013034 to 1013079 span has no constant. The run resumes at 1013080.
   */
  public final static int AD_MSGRM_ALREADYCONNECT = 1013080;
  public final static int AD_MSGRM_RCVCMD = 1013091;
  public final static int AD_MSGRM_ASYNCINPROCESS = 1013094;
  public final static int AD_MSGRM_LOGOUTONMARK = 1013095;
  public final static int AD_MSGRM_NOTIMP = 1013096;
  public final static int AD_MSGRM_USERACTIVE = 1013100;
  public final static int AD_MSGRM_CANNOTDOR = 1013101;
  public final static int AD_MSGRM_DBNOTDEFINED = 1013102;
  public final static int AD_MSGRM_INVMBRNAME = 1013104;
  public final static int AD_MSGRM_NOCRDB = 1013105;
  public final static int AD_MSGRM_NOCROPTION = 1013106;
  public final static int AD_MSGRM_NOSQLOPTION = 1013107;
  public final static int AD_MSGRM_CRDBSETFAILED = 1013108;
  public final static int AD_MSGRM_DBSTOPPED = 1013110;
  public final static int AD_MSGRM_ASYNCNOCANCEL = 1013111;
  public final static int AD_MSGRM_NOCURRENTCALC = 1013112;
  public final static int AD_MSGRM_NOACTIVEDBSHUTDOWN = 1013113;
  public final static int AD_MSGRM_NOACTIVEDBCOMMIT = 1013114;
  public final static int AD_MSGRM_NOACTIVEDBCLEARDATA = 1013115;
  public final static int AD_MSGRM_NOACTIVEDBDOR = 1013116;
  public final static int AD_MSGRM_NOACTIVEDBEXPORT = 1013119;
  public final static int AD_MSGRM_CANNOTDOR1 = 1013120;
  public final static int AD_MSGRM_CANNOTALTLOAD = 1013121;
  public final static int AD_MSGRM_CANNOTALTREMOVE = 1013122;
  public final static int AD_MSGRM_CANNOTALTCLEAR = 1013123;
  public final static int AD_MSGRM_NOXLOCKEDBCOMMIT = 1013124;
  public final static int AD_MSGRM_NOEXPORT = 1013125;
  public final static int AD_MSGRM_EXPORTCANCEL = 1013126;
  public final static int AD_MSGRM_NODISKSPACE = 1013128;
  public final static int AD_MSGRM_DISKWRITEERROR = 1013129;
  public final static int AD_MSGRM_FAILASYNCTHRD = 1013131;
  public final static int AD_MSGRM_CANNOTBLDIM_USERS = 1013132;
  public final static int AD_MSGRM_CANNOTBLDIM_LOCKS = 1013133;
  public final static int AD_MSGRM_VALIDATECANCEL = 1013134;
  public final static int AD_MSGRM_OBSOLETE = 1013135;
  public final static int AD_MSGRM_INVALIDLOGINID = 1013136;
  public final static int AD_MSGRM_NOCRDBSHUTDOWN = 1013139;
  public final static int AD_MSGRM_WLOG = 1013140;
  public final static int AD_DUPLICATE_DISK_VOLUME = 1013141;
  public final static int AD_MSGRM_UPDATENOTSUPPORTED = 1013142;
  public final static int AD_MSGRM_COMMANDONTHREADI = 1013143;
  public final static int AD_MSGRM_AGTIDFAILURE = 1013145;
  public final static int AD_MSGRM_BADEXPORTFILENAME = 1013146;
  public final static int AD_MSGRM_DBREADONLY = 1013147;
  public final static int AD_MSGRM_IBHCANCEL = 1013148;
  public final static int AD_MSGRM_IBHFILENOTEXIST = 1013149;
  public final static int AD_MSGRM_IBHGET_ERROR = 1013150;
  public final static int AD_MSGRM_IBH_TOOMANY = 1013151;
  public final static int AD_MSGRM_IBHFIX_ERROR = 1013152;
  public final static int AD_MSGRM_NOIBH = 1013153;
  public final static int AD_MSGRM_INVALIDIBHFIXCODE = 1013154;
  public final static int AD_MSGRM_IBHFIX_COUNT = 1013155;
  public final static int AD_MSGRM_INVDIMNAME = 1013156;
  public final static int AD_MSGRM_RCVCMD1 = 1013157;
  public final static int AD_MSGRM_RCVCMD2 = 1013158;
  public final static int AD_MSGRM_RCVCMD3 = 1013159;
  public final static int AD_MSGRM_RCVCMD4 = 1013160;
  public final static int AD_MSGRM_RCVCMD5 = 1013161;
  public final static int AD_MSGRM_RCVCMD6 = 1013162;
  public final static int AD_MSGRM_RCVCMD7 = 1013163;
  public final static int AD_MSGRM_RCVCMD8 = 1013164;
  public final static int AD_MSGRM_RCVCMD9 = 1013165;
  public final static int AD_MSGRM_RCVCMD10 = 1013166;
  public final static int AD_MSGRM_RCVCMD11 = 1013167;
  public final static int AD_MSGRM_ASO_REQUIRED = 1013168;
  public final static int AD_MSGRM_ASO_NOLOCSOURCE = 1013169;
  public final static int AD_MSGRM_INVSTRUCT = 1013170;
  public final static int AD_MSGRM_ASO_NEW_CLIENT_REQUIRED = 1013171;
  public final static int AD_MSGRM_MDX_NEW_CLIENTDLL_REQUIRED = 1013172;
  public final static int AD_MSGRM_MDX_PROTOCOL_ERROR = 1013173;
  public final static int AD_MSGRM_UNABLE_OPEN_FILE = 1013174;
  public final static int AD_MSGRM_NOVIEW_IN_FILE = 1013175;
  public final static int AD_MSGRM_CORRUPTVIEWFILE = 1013176;
  public final static int AD_MSGRM_INVALID_FILENAME = 1013177;
  public final static int AD_MSGRM_INCOMPATIBLE_VIEWFILEFORMAT =1013178;

  // AR MESSAGES
  public final static int AD_MSGAR_WAITLOGIN = 1013202;
  /**
   * These codes follow 1013178 after a gap. AD_MSGAR_WAITLOGIN takes 1013202 and the run continues
   * to 1013344, mixing AD_MSGAR_, AD_MSGRM_, AD_MSGHA_ and AD_MSGCD_ names.
   */
  public final static int AD_MSGAR_CONNECTAP = 1013203;
  public final static int AD_MSGAR_NOREQUEST = 1013204;
  public final static int AD_MSGAR_AGENTREQ = 1013205;
  public final static int AD_MSGAR_NOLOGIN = 1013206;
  public final static int AD_MSGAR_SHUTDOWN = 1013207;
  public final static int AD_MSGAR_LOGINUSER = 1013210;
  public final static int AD_MSGAR_INVLOGINKEY = 1013213;
  public final static int AD_MSGAR_LOGOUTUSER = 1013214;
  public final static int AD_MSGAR_ACKMARKLOGOUT = 1013216;
  public final static int AD_MSGAR_NOCOMMIT = 1013217;
  public final static int AD_MSGAR_FAILRENAME = 1013219;
  public final static int AD_MSGAR_FORCELOGOUT = 1013220;
  public final static int AD_MSGAR_FAILCREATEDB = 1013221;
  public final static int AD_MSGAR_NOSHUTDOWN = 1013222;
  public final static int AD_MSGAR_NOSHUTDOWNRESTRUC = 1013223;
  public final static int AD_MSGAR_NOSHUTDOWNCALC = 1013224;
  public final static int AD_MSGAR_NOSHUTDOWNUPDATE = 1013225;
  public final static int AD_REQMAIN_READONLY = 1013231;
  public final static int AD_MSGAR_APPRENAME = 1013232;
  public final static int AD_MSGAR_DBCOPY = 1013233;
  public final static int AD_MSGAR_APPCOPY = 1013234;
  public final static int AD_MSGAR_DBDELETE = 1013235;
  public final static int AD_MSGAR_APPDELETE = 1013236;
  public final static int AD_MSGAR_DBCREATE = 1013237;
  public final static int AD_MSGAR_APPCREATE = 1013238;
  public final static int AD_MSGAR_CANT_TRANSITION_STATE = 1013239;
  public final static int AD_MSGAR_DBCOPIED = 1013240;
  public final static int AD_MSGAR_APPCOPIED = 1013241;
  public final static int AD_MSGAR_DBFILES = 1013242;
  public final static int AD_MSGAR_RMLCKFORCEOFF = 1013243;
  public final static int AD_MSGAR_RMLCKWAITREQ = 1013244;
  public final static int AD_MSGAR_RMLCKNOLOCKS = 1013245;
  public final static int AD_MSGRM_MEMSTACKCREATEFAIL = 1013246;
  public final static int AD_MSGRM_FAILDAEMTHRD = 1013247;
  public final static int AD_MSGRM_BADIMPFILE = 1013250;
  public final static int AD_MSGAR_BADSTRUCT = 1013251;
  /**
   * The AD_MSGHA_ codes use 1013254 to 1013262, with 1013260 and 1013261 unassigned, inside the
   * AR/RM run.
   */
  public final static int AD_MSGHA_SUBSYSTEM_NOT_INITIALIZED = 1013254;
  public final static int AD_MSGHA_OPERATION_NOT_SUPPORTED = 1013255;
  public final static int AD_MSGHA_RPMAPI_RETURNED_ERROR = 1013256;
  public final static int AD_MSGHA_MEMBERS_LINKING_ERROR = 1013257;
  public final static int AD_MSGHA_DIM_SPAN_ERROR = 1013258;
  public final static int AD_MSGHA_LEAF_MATCH_ERROR = 1013259;
  public final static int AD_MSGHA_MEMBERS_MAPPING_ERROR = 1013262;
  public final static int AD_MSGCD_NOLOGINREUSEALLOWED = 1013263;
  public final static int AD_MSGRM_UNLOADDBONTRANS = 1013264;
  public final static int AD_MSGHA_SPANNING_DISABLED = 1013265;
  public final static int AD_MSGRM_INVALID_IOACCESS_FLAG = 1013266;
  public final static int AD_MSGAR_FAILCREATEDB_IOACCESS_FLAG = 1013267;
  public final static int AD_MSGAR_NOAPPCOPY = 1013268;
  public final static int AD_MSGRM_EXPORTDONE = 1013270;
  public final static int AD_MSGRM_EXPFILE_EXC = 1013271;
  public final static int AD_MSGRM_CLIENTSIDE_OP = 1013272;
  public final static int AD_MSGRM_DBS_ALTERED = 1013273;
  public final static int AD_MSGRM_CALC_EXECED = 1013274;

  public final static int AD_MSGRM_LA_CREATED = 1013275;
  public final static int AD_MSGRM_LA_REPLACED = 1013276;
  public final static int AD_MSGRM_LA_DROPPED = 1013277;

  public final static int AD_MSGRM_CANNOTEXPORT = 1013278;
  public final static int AD_MSGRM_DBRESETALLUC = 1013281;
  public final static int AD_MSGRM_NOACTIVEDBRESETALL = 1013282;
  public final static int AD_MSGRM_DBRESETALLXL = 1013283;
  public final static int AD_MSGRM_CANNOTRESTR = 1013284;
  public final static int AD_MSGRM_CANNOTLOADALIASTABLE = 1013285;
  public final static int AD_MSGRM_CANNOTREMOVEALIASTABLE = 1013286;
  public final static int AD_MSGRM_CANNOTCLEARALIASTABLE = 1013287;
  public final static int AD_MSGRM_CANNOTBLDDIM = 1013288;
  public final static int AD_MSGRM_COMMENDFAILED = 1013289;
  public final static int AD_MSGAR_TIMEOUTFORCELOGOUT = 1013290;
  public final static int AD_MSGAR_NOFORCELOGOUT = 1013291;
  public final static int AD_MSGAR_ASO_NO_SUPPORT = 1013292;
  public final static int AD_MSGAR_ASO_DB_LOAD_TO_DELETE = 1013293;
  public final static int AD_MSGRM_ASOSTOPSPECERROR = 1013294;

  public final static int AD_MSGRM_ESTIMATIONFAILED = 1013302;
  public final static int AD_MSGRM_BADESTIMATIONPARAMETER = 1013303;
  public final static int AD_MSGRM_DBRECOVERXL = 1013310;
  public final static int AD_MSGRM_DBRECOVERUC = 1013311;
  public final static int AD_MSGRM_NOACTIVEDBRECOVER = 1013312;
  public final static int AD_MSGRM_NOPERFSTAT = 1013320;
  public final static int AD_MSGRM_LRO_UTF8ERR = 1013321;
  public final static int AD_MSGRM_LRO_DELETEDNE = 1013322;
  public final static int AD_MSGRM_CANNOTCRTRIGGER = 1013323;
  public final static int AD_MSGRM_NOCRTRIGGER = 1013324;
  public final static int AD_MSGRM_TRIGACTIVE = 1013325;
  public final static int AD_MSGRM_CANNOTGETFILELIST = 1013326;
  public final static int AD_MSGRM_CANNOTGETFILEINFO = 1013327;
  public final static int AD_MSGRM_CANNOTGETSMSTATS = 1013328;
  public final static int AD_MSGRM_CANNOTGETDBINFO = 1013329;
  public final static int AD_MSGRM_CRDBSETINASO = 1013330;
  public final static int AD_MSGAR_DELETESPOOL_FAILED =  1013331;
  public final static int AD_MSGAR_DELETEALLSPL_FAILED = 1013332;
  public final static int AD_MSGRM_CANNOTDUMPMD_LOCKED = 1013333;
  public final static int AD_MSGRM_CANNOTDUMPMD_ACTIVEUSERS = 1013334;
  public final static int AD_MSGRM_REPWRTCANCELED = 1013335;
  public final static int AD_MSGRM_LICENSE_REMOVED = 1013336;
  public final static int AD_MSGRM_LICENSE_EXPIRED = 1013337;
  public final static int AD_MSGRM_LICENSE_SVRDOWN = 1013338;
  public final static int AD_MSGRM_LICENSE_USERVIOLATION = 1013339;

  public final static int AD_MSGRM_DBCOMPACTXL = 1013341;
  public final static int AD_MSGRM_DBCOMPACTUC = 1013342;
  public final static int AD_MSGRM_NOACTIVEDBCOMPACT = 1013343;
  public final static int AD_MSGRM_DBCOMPACT = 1013344;

  /**
   * A single code in the 1014xxx range before the lock codes.
   */
  public final static int AD_MSG_NOT_UPDATE = 1014004;

  /**
   * Lock codes from 1014018 to 1014043. AD_MSG_DATKEY_LOCK_WAIT_FAILURE closes the run despite its
   * different name.
   */
  public final static int AD_MSG_LOCK_EXLOCX = 1014018;
  public final static int AD_MSG_LOCK_INCONSISTENT_DATA = 1014024;
  public final static int AD_MSG_LOCK_READONLY = 1014025;
  public final static int AD_MSG_LOCK_NOT_AVAILABLE = 1014026;
  public final static int AD_MSG_LOCK_DEADLOCK = 1014027;
  public final static int AD_MSG_LOCK_DEADLOCK_WAIT = 1014028;
  public final static int AD_MSG_LOCK_TIMEOUT = 1014031;
  public final static int AD_MSG_LOCK_TIMEOUT_INTERVAL = 1014032;
  public final static int AD_MSG_LOCK_ALLOC_EVENT_FAILED = 1014033;
  public final static int AD_MSG_LOCK_CREATE_EVENT_FAILED = 1014034;
  public final static int AD_MSG_LOCK_ALLOC_WAITER_NODE_FAILED = 1014035;
  public final static int AD_MSG_LOCK_WOULD_BLOCK = 1014036;
  public final static int AD_MSG_LOCK_WRITE_WHILE_READONLY = 1014039;
  public final static int AD_MSG_LOCK_THDHDL_FAILURE = 1014040;
  public final static int AD_MSG_LOCK_THDBASEPRI_FAILURE = 1014041;
  public final static int AD_MSG_LOCK_THDHIGHPRI_FAILURE = 1014042;
  public final static int AD_MSG_DATKEY_LOCK_WAIT_FAILURE = 1014043;

  /**
   * Holds 1015000, the one File I/O-prefixed code in the alias range.
   */
  public final static int AD_MSGFIO_LNL_SN = 1015000;

  /**
   * Alias-table codes from 1015001 to 1015016. This run is where the rising sequence described
   * above ends.
   */
  public final static int AD_MSG_STRLOAD_ALT_NAM_EX = 1015001;
  public final static int AD_MSG_STRLOAD_ALT_NAM = 1015002;
  public final static int AD_MSG_STRLOAD_LEN = 1015003;
  public final static int AD_MSG_STRLOAD_ALT_NAM_EX2 = 1015004;
  public final static int AD_MSG_ALT_NOTFOUND = 1015008;
  public final static int AD_MSG_ALT_FOUND = 1015009;
  public final static int AD_MSG_ALT_ISACTIVE = 1015010;
  public final static int AD_MSG_ALT_ISACTIVEUSE = 1015011;
  public final static int AD_MSG_ALT_EMPTYLIST = 1015012;
  public final static int AD_MSG_ALT_EMPTYALIAS = 1015013;
  public final static int AD_MSG_ALT_NOALIAS = 1015014;
  public final static int AD_MSG_ALT_DEFAULT = 1015015;
  public final static int AD_MSG_ALT_FULL = 1015016;

/*
 * Integer codes that name error, warning and informational messages.
 */
/*******************************************************************
*                      error message codes                         *
*******************************************************************/
  public static final int ESS_ERR_MOREDATA =                     0x12305a;
  /**
   * Written in hex, but the lookup still uses the decimal string. 0x12305a is 1191936 + 90, so
   * ESS_ERR_MOREDATA looks up "1192026", and each following constant adds one.
   */
  public static final int ESS_ERR_INVALID_DISPORDER =            0x12305b;
  public static final int ESS_ERR_INVALID_COLUMN =               0x12305c;
  public static final int ESS_ERR_NOMSGSTR =                     0x12305d;

/*******************************************************************
*             relational metadata error messages                   *
*******************************************************************/
  public static final int RPM_ERROR_ALREADY_INIT =               0x1247b0;    //1198000
  /**
   * Hex codes whose trailing comments give the decimal key. The key is always the decimal form,
   * because ""+m_errno prints an int in base ten.
   */
  public static final int RPM_ERROR_NOT_INIT =                   0x1247b1;    //1198001
  public static final int RPM_ERROR_INVALID_DBID =               0x1247b2;    //1198002
  public static final int RPM_ERROR_INVALID_QRYID =              0x1247b3;    //1198003
  /**
   * Has no trailing decimal. 0x1247b4 is 1198004, the key it looks up, between 1198003 above and
   * 1198006 two lines down.
   */
  public static final int RPM_ERROR_MEMALLOC_FAILED =            0x1247b4;
  public static final int RPM_ERROR_DSN_NOT_FOUND =              0x1247b5;
  public static final int RPM_INFO_CAT_CONNECTING =              0x1247b6;
  public static final int RPM_ERROR_CAT_LOGIN_FAILED =           0x1247b7;
  public static final int RPM_INFO_MODEL_READING =               0x1247b8;
  public static final int RPM_ERROR_MODEL_READ_FAILED =          0x1247b9;
  public static final int RPM_INFO_MO_READING =                  0x1247ba;
  public static final int RPM_ERROR_MO_READ_FAILED =             0x1247bb;
  public static final int RPM_INFO_SRC_CONNECTING =              0x1247bc;
  public static final int RPM_ERROR_SRC_LOGIN_FAILED =           0x1247bd;    //1198013
  public static final int RPM_ERROR_MBR_NOTFOUND =               0x1247be;    //1198014
  public static final int RPM_ERROR_MO_DIM_NOPRTN =              0x1247bf;    //1198015
  public static final int RPM_ERROR_MO_DIM_NOTFOUND =	         0x1247c0;    //1198016
  public static final int RPM_ERROR_ARBORPATH_NOTSET =           0x1247c1;    //1198017
  public static final int RPM_ERROR_NULL_CALLBACK_PTR =          0x1247c2;    //1198018

  public static final int RPM_ERROR_GLOBALC =                    0x1247c3;    //1198019
  public static final int RPM_ERROR_UNIV_CMT_SYNTAX =            0x1247c4;    //1198020
  public static final int RPM_ERROR_DUP_ACCTS_DIM =              0x1247c5;    //1198021
  public static final int RPM_ERROR_DUP_TIME_DIM =               0x1247c6;    //1198022
  public static final int RPM_ERROR_MO_DIMID_UNKNOWN =           0x1247c7;    //1198023
  public static final int RPM_ERROR_OTL_DIMID_UNKNOWN =          0x1247c8;    //1198024
  public static final int RPM_ERROR_EXT_CMT_SYNTAX =	             0x1247c9;    //1198025
  public static final int RPM_ERROR_DIMID_MISMATCH =             0x1247ca;    //1198026
  public static final int RPM_ERROR_INVALID_MODIMID =            0x1247cb;    //1198027
  public static final int RPM_ERROR_INVALID_MOMBRID =            0x1247cc;    //1198028

  public static final int RPM_ERROR_INVALID_OTLDIMID =           0x1247cd;    //1198029
  public static final int RPM_ERROR_NOMBRS_IN_DIM =              0x1247ce;    //1198030
  public static final int RPM_ERROR_NOMBR_FOR_DIM =              0x1247cf;    //1198031

  /**
   * 0x1247d0 (1198032) and 0x1247d2 (1198034) have no constant in this run.
   */
  public static final int RPM_ERROR_MBR_CACHE =                  0x1247d1;    //1198033

  public static final int RPM_ERROR_MBR_NOT_IN_OTL =             0x1247d3;    //1198035
  public static final int RPM_ERROR_NUM_SQL_LIMIT =              0x1247d4;    //1198036

  public static final int RPM_ERROR_NODE_NOT_ACCTS =             0x1247d5;    //1198037
  public static final int RPM_ERROR_MBR_NO_PHYS_INFO =           0x1247d6;    //1198038
  public static final int RPM_ERROR_NODE_NO_OP =                 0x1247d7;    //1198039
  public static final int RPM_ERROR_NODE_NO_COLUMNS =            0x1247d8;       //1198040
  public static final int RPM_ERROR_ACCTS_SQL_GEN =              0x1247d9;       //1198041
  public static final int RPM_ERROR_SUBGRID_SQL_GEN =            0x1247da;       //1198042
  public static final int RPM_ERROR_MSCOUNT_SQL_GEN =            0x1247db;       //1198043
  public static final int RPM_ERROR_MBRSET_SQL_GEN =             0x1247dc;       //1198044
  public static final int	RPM_ERROR_OPCODE_ONTIME =               0x1247df;       //1198047
  public static final int RPM_ERROR_MBR_NO_PARENT =              0x1247e0;         //1198048
  public static final int RPM_ERROR_MBR_NO_RPHIER =              0x1247e1;         //1198049
  public static final int RPM_ERROR_MBR_BAD_OPCODE =             0x1247e2;         //1198050
  public static final int RPM_ERROR_SQL_COLS_MISMATCH =           0x1247e3;          //1198051
  public static final int RPM_ERROR_GRID_NOT_SPAN_RP =           0x1247e4;          //1198052
  public static final int RPM_ERROR_EMBR_NOT_FOUND =	           0x1247e5;          //1198053
  public static final int RPM_ERROR_PERF_FILEOPEN =              0x1247e6;        //1198054
  public static final int RPM_ERROR_PERF_FILECLOSE =             0x1247e7;      //1198055
  public static final int RPM_ERROR_PERF_FILEWRITE =             0x1247e8;      //1198056
  public static final int RPM_ERROR_TOO_MANY_CONNS =             0x1247e9;      //1198057
  public static final int RPM_ERROR_GOV_CANCELLED	=             0x1247ea;       //1198058
  public static final int RPM_ERROR_GOV_ROW_LIMIT =              0x1247eb;        //1198059
  public static final int RPM_ERROR_GOV_TIMEOUT =	             0x1247ec;        //1198060
  public static final int RPM_ERROR_GOV_CANCEL_FAIL =            0x1247ed;        //1198061
  public static final int RPM_ERROR_ODBC_INFO =                  0x1247ee;        //1198062
  public static final int RPM_ERROR_GOV_SETTING_SIZE =           0x1247ef;         //1198063
  public static final int RPM_ERROR_NO_MEASURES =                0x1247f0;         //1198064
  public static final int RPM_WARN_SQLQUERY_TOO_BIG =            0x1247f1;          //1198065
  public static final int RPM_ERROR_ODBC_QRY_TXT =               0x1247f3;         //1198067
  public static final int RPM_ERROR_ODBC_MSG_TXT =               0x1247f4;         //1198068
  public static final int RPM_ERROR_MO_USRDEF_IN_RP =	            0x1247f6;          //1198070
  /**
   * Has no trailing decimal. 0x1247f7 is 1198071, one below RPM_QUERY_COUNT on the next line.
   */
  public static final int RPM_ERROR_MBR_BAD_DATA =               0x1247f7;
  public static final int RPM_QUERY_COUNT =                      0x1247f8;          //1198072
  /**
   * The HA_ERROR_ codes share the RPM range. Uppercase hex digits such as 0x1247FA are the same
   * literal as lowercase, here 1198074.
   */
  public static final int HA_ERROR_MODID_NODES =	                0x1247FA;         //1198074
  public static final int HA_ERROR_INVALID_MODMBRID =	          0x1247FB;       //1198075
  public static final int HA_ERROR_DIMNOTHAENABLED =	          0x1247FD;         //1198077
  public static final int HA_ERROR_NULLMBRNAME =	              0x1247FE;      //1198078
  public static final int HA_ERROR_MSR_NODES =	                0x1247FF;          //1198079
  public static final int RPM_ERROR_CAT_BAD_VERSION =	            0x124801;         //1198081
  /**
   * Has no trailing decimal. 0x124802 is 1198082.
   */
  public static final int HA_ERROR_MBR_HAGEN =                  0x124802;
  public static final int RPM_NO_SAMPLE_WITH_SQL_SVR =	          0x124804;          //1198084
  public static final int HA_ERROR_QRYGEN_INTERNAL =	            0x124805;          //1198085
  public static final int HA_ERROR_GRID_INTERNAL =	            0x124806;          //1198086
  public static final int RPM_NO_SAMPLE_WITH_DESC =	            0x124808;          //1198088
  public static final int RPM_WARN_GOV_TIME_LIMIT =	            0x124809;          //1198089
  public static final int RPM_ASYMPROC_INVALIDOPER =	            0x12480a;          //1198090
  public static final int RPM_AYM_RESULT_MATCH_ERROR =	          0x12480c;          //1198092

  public static final int RPM_ATTRIB_ON_OS390_ERROR =           0x12480d;          //1198093

/*******************************************************************
*                   calculation error messages                      *
*******************************************************************/
  public static final int AD_STS_CALF_INIT_FAILED =              0x124f80;
  /**
   * Calculation codes in hex. 0x124f80 is 1200000, so this first constant
   * (AD_STS_CALF_INIT_FAILED, on the line above) looks up "1200000" and this one, 0x124f82, looks
   * up "1200002".
   */
  public static final int AD_STS_CALF_COMPILE_FAILED =           0x124f82;
  public static final int AD_STS_CALF_REBUILD_FAILED =           0x124f84;
  public static final int AD_STS_CALF_DEPEND_FAILED =            0x124f85;
  public static final int AD_STS_CALF_ED_FAILED =                0x124f86;
  public static final int AD_STS_CALF_NEVER_USED =               0x124f89;     //1200009
  public static final int AD_STS_CALF_XRANGE_EMPTY =             0x124f8a;     //1200010
  /**
   * The run jumps from 0x124f8a (1200010) to 0x1250ba (1200314). No constants fill that span.
   */
  public static final int AD_STS_CALF_BAD_SIZE_SET =             0x1250ba;     //1200314
  public static final int AD_STS_CALF_WRONG_TYPE =               0x1250bb;     //1200315
  public static final int AD_STS_CALF_SOME_ERROR =               0x1250bc;     //1200316
  public static final int AD_STS_CALF_BADINDEX =                 0x1250bd;
  public static final int AD_STS_CALF_STACKFULL =                0x1250be;     //1200318
  public static final int AD_STS_CALF_MEMFULL =                  0x1250bf;
  public static final int AD_STS_CALF_BADCODE =                  0x1250c0;     //1200320
  public static final int AD_STS_CALF_REDEFINITION =             0x1250c1;
  public static final int AD_STS_CALF_BRACKET_MISMATCH =         0x1250c2;
  public static final int AD_STS_CALF_EXPRESSION_EXPECTED =      0x1250c3;
  public static final int AD_STS_CALF_OPERATOR_EXPECTED =        0x1250c4;
  public static final int AD_STS_CALF_NOTHING_TO_DO =            0x1250c5;
  public static final int AD_STS_CALF_SEMICOLON_MISSING =        0x1250c6;
  public static final int AD_STS_CALF_IDENTIFIER_EXPECTED =      0x1250c7;
  public static final int AD_STS_CALF_INVALID_DECLARATION =      0x1250c8;
  public static final int AD_STS_CALF_INVALID_ASSIGNMENT =       0x1250c9;
  public static final int AD_STS_CALF_INVALID_VAR_NAME =         0x1250ca;
  public static final int AD_STS_CALF_INVALID_INITIALIZER =      0x1250cb;
  public static final int AD_STS_CALF_INVALID_NUM_FORMAT =       0x1250cc;     //1200332
  public static final int AD_STS_CALF_QUOTE_MISMATCH =           0x1250cd;
  public static final int AD_STS_CALF_WRONG_ARGNUM =             0x1250ce;     //1200334
  public static final int AD_STS_CALF_INVALID_ARGUMENT =         0x1250cf;     //1200335
  public static final int AD_STS_CALF_OPEN_PAR =                 0x1250d0;     //1200336
  public static final int AD_STS_CALF_CLOSE_PAR =                0x1250d1;     //1200337
  public static final int AD_STS_CALF_OPEN_BRACE =               0x1250d2;
  public static final int AD_STS_CALF_CLOSE_BRACE =              0x1250d3;     //1200339
  public static final int AD_STS_CALF_OPEN_BRACKET =             0x1250d4;
  public static final int AD_STS_CALF_CLOSE_BRACKET =            0x1250d5;     //1200341
  public static final int AD_STS_CALF_BEGIN_WITHOUT_END =        0x1250d6;     //1200342
  public static final int AD_STS_CALF_END_WITHOUT_BEGIN =        0x1250d7;
  public static final int AD_STS_CALF_ENDIF_WITHOUT_IF =         0x1250d8;
  public static final int AD_STS_CALF_IF_WITHOUT_ENDIF =         0x1250d9;
  public static final int AD_STS_CALF_ELSE_WITHOUT_IF =          0x1250da;
  public static final int AD_STS_CALF_MUST_BE_FUNCTION =         0x1250db;
  public static final int AD_STS_CALF_FEW_POINTS =               0x1250de;
  public static final int AD_STS_CALF_INVALID_DATA =             0x1250df;
  public static final int AD_STS_CALF_INVALID_WEIGHT =           0x1250e0;
  public static final int AD_STS_CALF_BAD_DATA =                 0x1250e1;     //1200353
  public static final int AD_STS_CALF_TYPE_MISMATCH =            0x1250e2;
  public static final int AD_STS_CALF_ALREADY_DEFINED =          0x1250e3;
  public static final int AD_STS_CALF_INVALID_TYPE =             0x1250e4;     //1200356
  public static final int AD_STS_CALF_INVALID_SIZE =             0x1250e5;
  public static final int AD_STS_CALF_UNEXPECTED_END =           0x1250e6;
  public static final int AD_STS_CALF_ILLEGAL_PROC_VAR =         0x1250e7;
  public static final int AD_STS_CALF_ILLEGAL_SYNTAX =           0x1250e8;
  public static final int AD_STS_CALF_UNKNOWN_FUNCTION =         0x1250e9;
  public static final int AD_STS_CALF_ELSE_WITHOUT_ENDIF =       0x1250ea;     //1200362
  public static final int AD_STS_CALF_INVALID_ARRAY_SIZE =       0x1250eb;
  public static final int AD_STS_CALF_SIZE_MISMATCH =            0x1250ec;
  public static final int AD_STS_CALF_INFINITE_LOOP =            0x1250ed;
  public static final int AD_STS_CALF_MACRO_ARGNUM =             0x1250ee;
  public static final int AD_STS_CALF_INVALID_WINDOW_SIZE =      0x1250ef;
  public static final int AD_STS_CALF_MISMATCH =                 0x1250f0;      //1200368
  public static final int AD_STS_CALF_CROSS_SAMEDIM =            0x1250f1;      //1200369
  public static final int AD_STS_CALF_CROSS_DUMMY =              0x1250f2;      //1200370
  public static final int AD_STS_CALF_NO_DEFAULT_TIMEDIM =       0x1250f3;      //1200371
  public static final int AD_STS_CALF_RANGE_NOT_TIME =           0x1250f4;      //1200372
  /**
   * The 0X prefix with a capital X is as valid in Java as 0x. The value is 1200373, following
   * 0x1250f4.
   */
  public static final int AD_STS_CALF_MUST_BE_VAL_OR_GEN =       0X1250f5;      //1200373
  public static final int AD_STS_CALF_WRONG_RETURN_TYPE =        0x1250f6;      //1200374
  public static final int AD_STS_CALF_INVALID_PROC_SYNTAX =      0x1250f7;      //1200375
  public static final int AD_STS_CALF_CORE_FUNC_UNDEFINED =      0x1250f8;      //1200376
  public static final int AD_STS_CALF_INVALID_IF_SYNTAX =        0x1250f9;      //1200377
  public static final int AD_STS_CALF_EMPTY_IF =                 0x1250fa;      //1200378
  public static final int AD_STS_CALF_INVALID_TAG =              0x1250fc;      //1200380
  public static final int AD_STS_CALF_INVALID_RANGE =            0x1250fd;      //1200381
  public static final int AD_STS_CALF_INVALID_DIMNUM =           0x1250fe;      //1200382
  public static final int AD_STS_CALF_INVALID_SKIP =             0x1250ff;      //1200383
  public static final int AD_STS_CALF_INVALID_MODE =             0x125100;      //1200384
  public static final int AD_STS_CALF_BAD_MACRO_SYNTAX =         0x125101;      //1200385
  public static final int AD_STS_CALF_MUST_BE_NUMBER =           0x125102;      //1200386
  public static final int AD_STS_CALF_INVALID_MBRNAME =          0x125103;      //1200387
  public static final int AD_STS_CALF_NO_BASIS_MBR =             0x125106;      //1200390
  public static final int AD_STS_CALF_INVALID_METHOD =           0x125107;      //1200391
  public static final int AD_STS_CALF_INVALID_AMOUNT =           0x125108;      //1200392
  public static final int AD_STS_CALF_INVALID_ROUNDMBR =         0x125109;      //1200393
  public static final int AD_STS_CALF_NORANGE =                  0x12510a;      //1200394
  public static final int AD_STS_CALF_TIMEOUTRETRY =             0x12510b;      //1200395

  public static final int AD_STS_CALF_SCALARD_ARG_EXPECTED =     0x125110;      //1200400
  public static final int AD_STS_CALF_SCALARM_ARG_EXPECTED =     0x125111;      //1200401
  public static final int AD_STS_CALF_SCALARS_ARG_EXPECTED =     0x125112;      //1200402
  public static final int AD_STS_CALF_SCALARR_ARG_EXPECTED =     0x125113;      //1200403
  public static final int AD_STS_CALF_SINGLE_ARG_EXPECTED =      0x125114;      //1200404

  public static final int AD_STS_CALF_OPERAND_SIZE_MISMATCH =    0x125115;      //1200405
  public static final int AD_STS_CALF_CREDEFINITION =            0x125116;      //1200406
  public static final int AD_STS_CALF_FREDEFINITION =            0x125117;      //1200407
  public static final int AD_STS_CALF_MREDEFINITION =            0x125118;      //1200408
  public static final int AD_STS_CALF_NULL_STACK_OBJ =           0x125119;      //1200409

  public static final int AD_STS_CALF_ARGTYPE_MISMATCH =         0x12511c;      //1200412
  public static final int AD_STS_CALF_SIGSIZE_MISMATCH =         0x12511e;      //1200414
  public static final int AD_STS_CALF_BAD_TREE =                 0x12511f;      //1200415
  public static final int AD_STS_CALF_ASSIGN_DSIZE_MISMATCH =    0x125120;      //1200416
  public static final int AD_STS_CALF_ASSIGN_TYPE_MISMATCH =     0x125121;      //1200417
  public static final int AD_STS_CALF_ASSIGN_SIZE_MISMATCH =     0x125122;      //1200418
  public static final int AD_STS_CALF_ASSIGN_TYPE_INVALID =      0x125123;      //1200419
  public static final int AD_STS_CALF_SOME_LINE_ERR =            0x125125;      //1200421
  public static final int AD_STS_CALF_FTYPE_MISMATCH =           0x125126;      //1200422
  public static final int AD_STS_CALF_ITERATIONS_EXCEEDED =      0x125127;      //1200423

  public static final int AD_STS_CALF_MIGGING_ARGUMENT =         0x12512a;      //1200426
  public static final int AD_STS_CALF_INVALID_DATE_FORMAT =      0x12512b;      //1200427
  public static final int AD_STS_CALF_POWER =                    0x12512c;      //1200428
  public static final int AD_STS_CALF_FACTORIAL =                0x12512d;      //1200429
  public static final int AD_STS_CALF_DIVZERO =                  0x12512e;      //1200430

  public static final int AD_STS_CALF_INVALIDOPERATOR =          0x125132;      //1200434
  public static final int AD_STS_CALF_NORETPATH =                0x125134;      //1200436
  public static final int AD_STS_CALF_BAD_MODE =                 0x125135;      //1200437
  public static final int AD_STS_CALF_INFO =                     0x125136;      //1200438
  public static final int AD_STS_CALF_RESERVED =                 0x125137;      //1200439

  public static final int AD_STS_CALF_INVALID_SIGNATURE =        0x125138;      //1200440
  public static final int AD_STS_CALF_JVM_ERROR =                0x12513a;      //1200442
  public static final int AD_STS_CALF_EXT_FUNC_UNDEFINED =       0x12513c;      //1200444
  public static final int AD_STS_CALF_EXT_FUNC_DEFINED =         0x12513d;      //1200445
  public static final int AD_STS_CALF_JINFO =                    0x125140;      //1200448
  public static final int AD_STS_CALF_EXT_MACRO_UNDEFINED =      0x125141;      //1200449
  public static final int AD_STS_CALF_EXT_MACRO_DEFINED =        0x125142;      //1200450
  public static final int AD_STS_CALF_EXT_LOCK_FAILED =          0x125146;      //1200454
  public static final int AD_STS_CALF_JCORECLASS_ERROR =         0x125147;      //1200455
  public static final int AD_STS_CALF_EXT_RUN_FAILED =           0x125148;      //1200456
  public static final int AD_STS_CALF_MACRO_INFINITE_LOOP =      0x125149;      //1200457
  public static final int AD_STS_CALF_MFREDEFINITION =           0x12514a;      //1200458
  public static final int AD_STS_CALF_MACRO_DELETED_OK =         0x12514e;      //1200462
  public static final int AD_STS_CALF_FUNC_DELETED_OK =          0x12514f;      //1200463
  public static final int AD_STS_CALF_GET_METADATA =             0x125152;      //1200466
  public static final int AD_STS_CALF_DEFAULT_ERROR =            0x125153;      //1200467
  public static final int AD_STS_CALF_DEL_UNKNOWN_FUNCTION =     0x125154;      //1200468
  public static final int AD_STS_CALF_DEL_UNKNOWN_MACRO =        0x125155;      //1200469
  public static final int AD_STS_CALF_INVALID_MEMBER_NAME =      0x125156;      //1200470
  public static final int AD_STS_CALF_EXP_EXPECTED_BEFORE =      0x125157;      //1200471
  public static final int AD_STS_CALF_TOO_MANY_PARAMETERS =      0x125158;      //1200472
  public static final int AD_STS_CALF_SCALARB_ARG_EXPECTED =     0x125159;      //1200473
  public static final int AD_STS_CALF_NO_DEFAULT_ACCOUNTDIM =    0x12515b;      //1200475
  public static final int AD_STS_CALF_ERROR_CREATING_FLIST =     0x12515c;      //1200476
  public static final int AD_STS_CALF_JVM_NOT_FOUND =            0x12515d;      //1200477
  public static final int AD_STS_CALF_JVM_LOAD_INFO_1 =          0x12515e;      //1200478
  public static final int AD_STS_CALF_JVM_LOAD_INFO_2 =          0x12515f;      //1200479
  public static final int AD_STS_CALF_JVM_LOADED =               0x125160;      //1200480
  public static final int AD_STS_CALF_FORMULA_EXEC_MODE =        0x125161;      //1200481
  public static final int AD_STS_CALF_UNKNOWN_DEFINITION =       0x125162;      //1200482
  public static final int AD_STS_CALF_WRONG_SCOPE =              0x125163;      //1200483

  public static final int AD_STS_CALF_BAD_JAVA_INSTALLATION =    0x125166;      //1200486
  public static final int AD_STS_CALF_BAD_CDF_CDM_NAME =         0x125167;      //1200487

  public static final int AD_STS_CALF_FMREDEFINITION =           0x125169;      //1200489

  public static final int AD_STS_CALF_WRONG_JAVA_METHOD_SPEC =   0x12516a;      //1200490
  public static final int AD_STS_CALF_NEED_SERVER_RESTART =      0x12516b;      //1200491
  public static final int AD_STS_CALF_PLEASE_RESTART_SERVER =    0x12516c;      //1200492

  /**
   * This line and the next use tabs inside the padding. Only the hex literal matters to the value.
   */
  public static final int AD_STS_CALF_CROSS_FIX =		         0x12516d;      //1200493
  public static final int AD_STS_CALF_RECURSION_LIMIT =		     0x12516e;      //1200494

  public static final int AD_STS_CALF_UNKNOWN_MEMBER =           0x125171;      //1200497

  // relpart
  public static final int AD_STS_CALF_RELPART_BAD_FORMULA =      0x125172;      //1200498
  public static final int AD_STS_CALF_RELPART_DEEP_RECURSION =   0x125173;      //1200499
  public static final int AD_STS_CALF_RELPART_INDIRECT_WRITE =   0x125174;      //1200500

  public static final int AD_STS_CALF_SCALARU_ARG_EXPECTED =     0x125175;      //1200501
  public static final int AD_STS_CALF_SCALARG_ARG_EXPECTED =     0x125176;      //1200502

  // mdx
  public static final int AD_STS_CALF_INVALID_TUPLE_DIM =        0x125177;      //1200503
  public static final int AD_STS_CALF_INVALID_DRILL_DIM =        0x125178;      //1200504
  public static final int AD_CALF_STS_INVALID_CONTEXT =          0x125179;      //1200505

  public static final int AD_STS_CALF_INVALID_DRILL_INDEX =      0x12517b;      //1200507
  public static final int AD_STS_CALF_TOO_FEW_PARAMETERS =       0x12517c;      //1200508
  public static final int AD_STS_CALF_MDX_EMPTY_AXIS_SET =       0x12517d;      //1200509
  public static final int AD_CALF_STS_ERR_BAILOUT =              0x12517e;      //1200510

  public static final int AD_STS_CALF_XREF_SERVERMISMATCH =      0x12517f;      //1200511

  public static final int AD_STS_CALF_INT_OVERFLOW =             0x125181;      //1200513

  public static final int AD_STS_CALF_INVALID_MOVSPEC =          0x125182;      //1200514

  /**
   * The AD_STS_TRIGGER_ codes continue the same hex run as the calculation codes, 0x125183 to
   * 0x125193. No value restarts.
   */
  public static final int AD_STS_TRIGGER_BADFILEREAD =		       0x125183;      //1200515
  public static final int AD_STS_TRIGGER_BADFILEWRITE =	         0x125184;      //1200516
  public static final int AD_STS_TRIGGER_BADSPOOLFILENAME =	     0x125187;      //1200519
  public static final int AD_STS_TRIGGER_BADTRIGGERNAME =	       0x125188;      //1200520
  public static final int AD_STS_TRIGGER_BADCONDITION =		       0x125189;      //1200521
  public static final int AD_STS_TRIGGER_BADFUNCTION =		       0x12518a;      //1200522
  public static final int AD_STS_TRIGGER_MEMNOTENOUGH =		       0x12518b;      //1200523
  public static final int AD_STS_TRIGGER_REG_DISABLED =		       0x12518c;      //1200524
  public static final int AD_STS_TRIGGER_REG_ENABLED =		       0x12518d;      //1200525
  public static final int AD_STS_TRIGGER_FAILED_RECV =		       0x12518e;      //1200526
  public static final int AD_STS_TRIGGER_FAILED_REG =		       0x12518f;      //1200527
  public static final int AD_STS_TRIGGER_OFF =			         0x125190;      //1200528
  public static final int AD_STS_TRIGGER_INTERNAL =		       0x125191;      //1200529
  public static final int AD_STS_TRIGGER_BADWRITE =		       0x125192;      //1200530
  public static final int AD_STS_TRIGGER_CREATEDIR =		       0x125193;      //1200531
  /**
   * The AD_QXMDX_ codes close the calculation range at 0x125196 (1200534), the highest value in
   * this group.
   */
  public static final int AD_QXMDX_CALF_SETRANGE_ERROR =	     0x125194;      //1200532
  public static final int AD_QXMDX_CALF_INVALID_GENNUM	=	     0x125195;      //1200533
  public static final int AD_QXMDX_CALF_INVALID_LEVNUM	=	     0x125196;      //1200534


    /**
     * ASO storage codes written in decimal, from 1270015 to 1270071.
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

    /**
     * A separate ASO block from 1270300 to 1270318, well above the storage codes.
     */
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
    
    /**
     * A third ASO block starting at 1270500 and ending at 1270516.
     */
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

    /**
     * Two codes, 1270600 and 1270601, closing the ASO blocks.
     */
    public static final int AD_STS_ASO_LEVEL_BIT_USAGE = 1270600; 
    public static final int AD_STS_ASO_TOTAL_BIT_USAGE = 1270601; 

	/**
	 * These codes (1051532 to 1051537) are lower than the ASO codes just above. File order is not
	 * numeric order across groups, so a search for a free number has to scan the whole file.
	 */
	public static final int AD_AMSG_AGENT_MYOLAP_NOSECFILE = 1051532; 
	public static final int AD_AMSG_MYOLAP_DISALLOWLOGIN = 1051533; 
	public static final int AD_AMSG_MYOLAP_USR_CNT_EXCD = 1051534; 
	public static final int AD_AMSG_MYOLAP_NEEDS_INIT = 1051535; 
	public static final int AD_AMSG_MYOLAP_ALREADY_INIT = 1051536; 
	public static final int AD_AMSG_MYOLAP_INIT_FAILED = 1051537; 

	/**
	 * Severity levels, compared numerically in the constructor. Any level of NET_MSG_ERROR (4) or
	 * above is formatted when the message is built, and 0 to 3 keep raw text until getMessage.
	 * Renumbering these would change which messages are formatted eagerly.
	 */
	public static final int NET_MSG_NONE = 0; /* not set. */
	public static final int NET_MSG_DEBUG = 1; /* debug msg level.  */
	public static final int NET_MSG_INFO = 2; /* informative msg level. */
	public static final int NET_MSG_WARNING = 3; /* warning msg level. */
	public static final int NET_MSG_ERROR = 4; /* error msg level. */
	/**
	 * SILENT, INTERNAL, SERIOUS and FATAL (5 to 8) are all above NET_MSG_ERROR, so they also take
	 * the eager formatting path.
	 */
	public static final int NET_MSG_SILENT = 5;
	public static final int NET_MSG_INTERNAL = 6;
	public static final int NET_MSG_SERIOUS = 7;
	public static final int NET_MSG_FATAL = 8; 
	
	/**
	 * The only negative constant in the class.
	 */
	public static final int EES_FUNCTION_NOT_SUPPORTED = -2;


	// EssGrid
	public static final int ESSG_ERR_MSGBASE            = 1100000;
	/**
	 * Each ESSG_ERR_ value equals ESSG_ERR_MSGBASE plus its offset, for example
	 * ESSG_ERR_NODTREPORTS is 1100000 + 37. They are separate literals, though, so changing the
	 * base would not move them.
	 */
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

    /**
     * The message code. ""+m_errno is the bundle key, so the value 0 left by the default
     * constructor or reset looks up "0".
     */
    private int m_errno  = 0;

    /**
     * Kept by reference: the constructor and setArgs assign the caller's array with no copy.
     * Elements are consumed in order by the specifiers that take an argument, and %% consumes
     * none. Extra elements are ignored, and missing or null ones leave the specifier letter in
     * place.
     */
    private Object[] m_args;

    /**
     * One of the NET_MSG_ levels. It is consulted only in the constructor to choose eager or lazy
     * formatting.
     */
    private int msglevel = 0;

    /**
     * Holds raw bundle text, formatted text or text from setMessage, depending on which ran last.
     * It is null after the default constructor or reset.
     */
    private String m_message;

    /**
     * Becomes true only in formatMessage(). getMessage uses it to format at most once until reset
     * sets it back to false.
     */
    private boolean m_formatted;

    protected static final String replacethis = "[%s]";
    protected static final String replacethis2 = "%s";

    /**
     * One instance shared by every caller that reads this field. Its setters and reset change that
     * shared object for all of them. Its first getMessage formats code 0.
     */
    public static final EssMessage BLANKMESSAGE = new EssMessage();

    /**
     * Leaves every field at the same values reset gives. It does not touch the bundle, so the
     * first lookup happens in getMessage, for key "0".
     */
    public EssMessage() { }
    
    /**
     * Wraps both strings in a two-element array and defers to the array constructor. A null string
     * stays null, so its specifier prints as its bare letter. With level 4, for example, the text
     * is formatted before this returns.
     */
    public EssMessage(int errno, int level, String arg1,
                      String arg2)
    {
        this(errno, level, new Object[]{arg1, arg2});
    }

    /**
     * Assigns code, level and args before formatting, because formatMessage() reads all three
     * fields. With level NET_MSG_WARNING (3) m_message gets the bundle text with "%s" still in it,
     * untrimmed, and m_formatted stays false, so getMessage formats later. With level 4 or above
     * the text is formatted now and m_formatted becomes true. If even the "default" entry is
     * missing, the bundle's exception escapes this constructor.
     */
    public EssMessage(int errno, int level, Object[] args)
    {
        m_errno = errno;
        msglevel = level;
        m_args = args;
        if(msglevel >= NET_MSG_ERROR)
            formatMessage();
        else
            m_message = getLocalizedMessageString(""+m_errno);  
    }

    /**
     * Passes null args. For an error level, every argument-taking specifier in the text then
     * prints as its bare letter, for example "[%s]" becomes "[s]".
     */
    public EssMessage(int errno, int level)
    {
        this(errno, level, (Object[])null);
    }

    /**
     * Puts the instance back in the state the default constructor gives, including m_formatted
     * false. The next getMessage therefore formats again, for code 0 unless setErrorNo runs first.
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
     * Doesn't touch m_formatted. If it is still false, the next getMessage replaces this text with
     * the formatted bundle text for m_errno. Text set after formatting is returned as is.
     */
    public void setMessage(String message)
    {
        m_message = message; 
    }

    /**
     * Formats on the first call when the constructor took the lazy path, then returns the cached
     * text. Changing code or args after that doesn't reformat, because m_formatted stays true.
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

	/**
	 * Changes only the code. Text already formatted stays. The new code is looked up on the next
	 * getMessage only if m_formatted is false, which holds before the first format or after reset.
	 */
	public void setErrorNo(int messageNo)
	{
		m_errno = messageNo;
	}

    public int getMsgLevel()
    {
        return msglevel;
    }

    /**
     * The level is read only by the constructor, so changing it here doesn't format or unformat
     * the text.
     */
    public void setMsgLevel(int level)
    {
        msglevel = level;
    } 

    /**
     * Has effect on the text only while m_formatted is false. Otherwise the next getMessage
     * returns the text built with the earlier args.
     */
    public void setArgs(Object[] args)
    {
        m_args = args;
    } 

    /**
     * Returns the held array itself, so element changes made by the caller reach the next
     * formatting while m_formatted is false.
     */
    public Object[] getArgs()
    {
        return m_args;
    } 
    
    /**
     * Returns null when there are no args or the first one is null, otherwise the first argument's
     * toString.
     */
    public String getArg1() {
	    if(m_args != null && m_args.length > 0 && m_args[0] != null) {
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
     * Builds the text from the cached split of the trimmed message. The pairs [literal, spec] are
     * appended in order, each spec rendered from the next unused argument. For "Too Many Aliases
     * [%ld] To Dump For Database [%s]" with args {12, "db1"}, the split is ["Too Many Aliases [",
     * "ld", "] To Dump For Database [", "s", "]", ""]. The result is "Too Many Aliases [12] To
     * Dump For Database [db1]". Text with no specifiers comes back trimmed and otherwise
     * unchanged.
     */
    private static String formatMessage(String messageNo, String message, Object[] args) {
        
        if ( message == null || messageNo == null )
            return null;
            
        String rtn = message.trim();
        
        String[] formats = getFormats(messageNo, rtn);	
        if ( formats == null || formats.length == 0 ) return rtn;
        StringBuffer buffer = new StringBuffer();

        // Lets format the arguments as per their specifications
        for(int i = 0,j = 0; i < formats.length; i+=2) {
           // formats always has even length, so formats[i] is the literal before a specifier and
           // formats[i+1] is that specifier. i steps by two while j counts the arguments consumed.
           String fmtSpecificationToLeft = formats[i];
           String fmtSpecification = formats[i+1];
           String formattedArgument = "";

           // %% becomes one literal percent and does not advance j, so in "[%s%%]" the %s still
           // takes args[j]. The closing pair has an empty spec, which takes the else branch.
           // formatArgument returns "" for it, and the extra j++ has no specifier left to affect.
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
     * Renders one argument for one specifier letter string. An empty specifier gives "". A missing
     * or null argument gives the specifier text itself. Decimal-style specifiers give toString.
     * "x" gives lowercase hex for Short, Integer and Long. Any other argument type under "x" gives
     * "x".
     */
    private static String formatArgument(String format, Object[] arg, int pos) {
    	
    	if (format == null || format.length() == 0) return "";
    	// Covers null args, too few args and null elements. With args {"a"}, the second "%s"
    	// prints as "s".
    	if (arg == null || pos > arg.length - 1 || arg[pos] == null) return format;
    	
    	Object l_arg = arg[pos];
    	
    	// No numeric conversion happens here. Width, sign and unsigned handling are not applied,
    	// so a String passed for %d or %lu prints unchanged, and a negative Integer under %lu
    	// prints with its minus sign.
    	if (format.equals("s") || format.equals("d") || format.equals("ld") || format.equals("lu"))
    		return l_arg.toString();
    		
    	if (format.equals("x")) {
    		// The Short is widened to int before conversion, so the sign extends: (short)-1 prints
    		// "ffffffff", not "ffff". Integer 255 prints "ff", and Long -1 prints sixteen f's.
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
    	
    	// Reached only by "x" with an argument that is not Short, Integer or Long, such as a
    	// String. The bare letter "x" is printed.
    	return format;
    }
    
    /**
     * Returns the cached split for the key, or parses the given text and stores it. The key alone
     * decides a cache hit, so the text must be the same on every call for that key. A code with no
     * bundle entry is formatted against the "default" text, and that parse is stored under the
     * requested code. The result is never null, because parsePattern always returns an array.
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
    	
    	// Scans for '%' and, at each recognized specifier, records the text before it and the
    	// specifier letters, then cuts the pattern just past the specifier and restarts the scan
    	// on the rest. A '%' not followed by %, s, x, d, ld or lu is not a specifier and stays
    	// inside the literal text. Each character is scanned once: text before a match is cut off,
    	// so it is never rescanned.
    	Vector vec = new Vector();
    	
    	for(int i = 0; i < pattern.length(); i++) {
    		// every format specifier is preceded by %
    		if (pattern.charAt(i) != '%') continue;
    		
    		int matched = -1;
    		String fmtSpecification = "";
    		String fmtArgument = "";
    		// Both bounds start at i. Any recognized specifier sets matched to i+1 or i+2, so the
    		// matched > leftTextEnd test below holds only when something matched.
    		int leftTextBegin = i;
    		int leftTextEnd = i;
    		// Lets try to find out the format specification
    		// look for %%, %s, %x, %d, %ld and %lu
    		if ( (i+1) < pattern.length() ) {
    			// The "%%" test stands alone, before the s/x/d/l chain. A second '%' matches none
    			// of the letters in that chain, so the "%" spec it sets is kept.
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
    				// "l" needs a third character of d or u. "%lx", "%la" or "%l" at the end leave
    				// matched at -1, and the '%' stays literal.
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
    		// With no match, the loop just moves on. "[%]" and "feature %." keep their '%' inside
    		// the literal that is later cut off at the next real specifier, or inside the final
    		// tail.
    		if (matched > leftTextEnd) {
    			String lText = "";
    			// Lets get the text to the left
    			if (leftTextBegin > 0) {
    				// A specifier at index 0 gives an empty literal. For "%sColumn..." the first
    				// pair is ["", "s"].
    				lText = pattern.substring(0,leftTextBegin);
				}
				// Lets update the pattern
				int npos = matched + 1;
				// When the specifier ends the pattern, as in "...Column%lu", the remainder is ""
				// and the final tail is empty.
				if (npos < pattern.length()) {
    	 	  	   	pattern = pattern.substring(npos);
				} else {
    		 	   pattern = "";
				}
				vec.addElement(lText);
				vec.addElement(fmtSpecification);
				// Restarts on the shortened pattern. The loop's i++ makes the next check start at
				// index 0 of the rest.
				i = -1;  // next iteration will have i to be incremented to zero
    		}
    	}	// end of for-loop
    	
    	// Do what ever left as the last part
    	vec.addElement(pattern);
    	// Closes with the unmatched remainder and an empty spec, so the array always has one more
    	// literal than specifiers and an even length of at least two. "Column for  [%s] in Row
    	// for" gives ["Column for  [", "s", "] in Row for", ""].
    	vec.addElement("");
    	String[] formats = new String[vec.size()];
    	vec.toArray(formats);
    	return formats;
    }
    
    private void  formatMessage() {
        // Looks up the text for m_errno (or the "default" text) and formats it with the current
        // m_args, which may be null. The flag is set after formatting, so an exception from the
        // lookup leaves m_formatted false.
        m_message = formatMessage(""+m_errno, getLocalizedMessageString(""+m_errno), m_args);
        m_formatted=true;
    }
    
    /**
     * Converts the code to its decimal key and returns the bundle text untrimmed, with every
     * specifier left unfilled.
     */
    public static String getMsgForError(int errno) {
      return getLocalizedMessageString(""+errno);
    }

    /**
     * Returns the text for the key, untrimmed and without substitution. Any exception from the
     * lookup is caught, including a missing key or a null key, and the "default" entry is returned
     * instead. An exception from that second lookup is not caught and reaches the caller.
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
  
  	/**
  	 * Wraps the single argument in a one-element array, so only the first argument-taking
  	 * specifier in the text gets it.
  	 */
  	public static String getLocalizedMessageString(String messageNo, String arg1) {
  		return getLocalizedMessageString(messageNo, new Object[] {arg1});
  	}  
  
  	public static String getLocalizedMessageString(String messageNo, String arg1, String arg2) {
        return getLocalizedMessageString(messageNo, new Object[] {arg1, arg2});
  	}

  	/**
  	 * Boxes arg2 as an Integer, so %d prints it in decimal and %x goes through the Integer branch:
  	 * 255 prints "ff".
  	 */
  	public static String getLocalizedMessageString(String messageNo, String arg1, int arg2) {
      return getLocalizedMessageString(messageNo, new Object[] {arg1, new Integer(arg2)});
  	}  
  
  	/**
  	 * Formats only when args has at least one element. With null or empty args the text comes back
  	 * raw and untrimmed, and with args it comes back trimmed. The try also covers formatting, so
  	 * an exception thrown while formatting returns the "default" text, unformatted.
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
  	 * Prints each listed key with its bundle text, or with the default text when the key is
  	 * absent. It then prints the split that parsePattern produces for each sample pattern, one
  	 * array element per line.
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
  			// Uses the one-argument lookup, so every specifier in the printed texts appears
  			// unfilled.
  			System.out.println(""+foo[i]+" = " + getLocalizedMessageString(foo[i]));
  		}
  		System.out.println(getLocalizedMessageString("1055006"));
  		
  		// Samples cover specifiers at the start, middle and end of the text, %% after %s, %ld,
  		// %lu, %x, and lone '%' characters. "Delimiter [0x%x] ..." splits into ["Delimiter [0x",
  		// "x", "] in rules file out of range.  Changed to tab.", ""].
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
  			// Calls parsePattern directly, bypassing getFormats, so nothing is added to the shared
  			// cache for these samples.
  			String[] formats = parsePattern(xfoo[i]);
  			System.out.println("\nPrinting formats for "+xfoo[i]+" ....");
  			for (int j = 0; j < formats.length; j++) {
  				System.out.println(formats[j]);
  			}
  		}
  	}
          
}

package com.ralnetia.services.olap.main;

import java.io.Serializable;

// Integer message code constants for calculation, server, lock and alias messages.
public class EssMessage implements Serializable
{
  /**
   * Each field is a static final int set from a literal, so it is a compile-time constant that
   * javac copies into every class that reads it. A changed number reaches a caller only after that
   * caller is recompiled. Static fields are also skipped by Java serialization, so a serialized
   * instance carries none of these codes, and the reader sees the values in its own copy of this
   * class.
   */
  public final static int AD_MSG_CALC_BLKARY_FULL = 1012673;
  /**
   * Across the whole class the values are unique and rise in file order, from 1012673 up to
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
   * The name prefix does not mark the numeric range. The 10127xx run mostly holds CALV names, but
   * lines 32 to 38 carry CALC names at 1012711 to 1012717. Classify a code by its constant, not by
   * its prefix or its hundreds digit.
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
  /**
   * STATS1 to STATS5 run consecutively from 1012719 to 1012723, so STATSn equals 1012718 + n. A
   * value placed between them would break that offset.
   */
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

  /**
   * This is the only code between the calc codes ending at 1012750 and the server codes starting
   * at 1013000.
   */
  public final static int AD_MSG_CALP_TASKTRACE = 1012800;

  /**
   * These server codes begin at 1013000 and have a wide gap after 1013033; the next constant is
   * 1013080.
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
  /**
   * Here the order is UC, XL, then the plain code (1013020, 1013021, 1013022). The compact group
   * puts XL before UC (1013341, 1013342), and the reset-all group puts the NOACTIVE code between
   * UC 1013281 and XL 1013283. So no fixed offset links a UC code to its XL partner; use the named
   * constants.
   */
  public final static int AD_MSGRM_DBRESETUC = 1013020;
  public final static int AD_MSGRM_DBRESETXL = 1013021;
  public final static int AD_MSGRM_DBRESET = 1013022;
  public final static int AD_MSGRM_FAILEXTRTHRD = 1013026;
  public final static int AD_MSGRM_FAILREPTTHRD = 1013028;
  public final static int AD_MSGRM_EXTRREPTERR = 1013033;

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
  /**
   * This name lacks the MSGRM prefix, yet its value 1013141 sits inside the MSGRM run. Searches by
   * prefix will miss it.
   */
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
  /**
   * RCVCMD1 to RCVCMD11 are consecutive, so RCVCMDn equals 1013156 + n (RCVCMD5 = 1013161). The
   * unnumbered RCVCMD is 1013091, which the formula does not cover, and inserting a value inside
   * this run would break it.
   */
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
   * This run starts at 1013202, with WAITLOGIN, and mixes prefixes: MSGRM at 1013246 to 1013250,
   * MSGHA at 1013254 to 1013265, MSGCD at 1013263, and REQMAIN at 1013231. The AR label above does
   * not cover every code between 1013202 and 1013294.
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

  /**
   * These three codes, 1013275 to 1013277, share one name stem and sit between 1013274 and 1013278
   * in the same MSGRM run.
   */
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

  /**
   * These four codes are consecutive, 1013341 to 1013344; 1013340 has no constant.
   */
  public final static int AD_MSGRM_DBCOMPACTXL = 1013341;
  public final static int AD_MSGRM_DBCOMPACTUC = 1013342;
  public final static int AD_MSGRM_NOACTIVEDBCOMPACT = 1013343;
  public final static int AD_MSGRM_DBCOMPACT = 1013344;

  /**
   * This code, 1014004, is the only one below the lock codes that start at 1014018.
   */
  public final static int AD_MSG_NOT_UPDATE = 1014004;

  /**
   * The lock codes run from 1014018 to 1014043. The last one, DATKEY_LOCK_WAIT_FAILURE, belongs to
   * this range although its name is built differently.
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
   * This code, 1015000, sits alone just before the alias codes, which continue from 1015001.
   */
  public final static int AD_MSGFIO_LNL_SN = 1015000;

  /**
   * The alias codes run from 1015001 to 1015016, with 1015005 to 1015007 unused, so ALT_NOTFOUND
   * at 1015008 is not STRLOAD_ALT_NAM_EX2 + 1.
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
}

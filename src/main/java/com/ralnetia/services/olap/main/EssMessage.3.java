package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Integer codes that name error, warning and informational messages.
 */
public class EssMessage implements Serializable
{
/*******************************************************************
*                      error message codes                         *
*******************************************************************/
  public static final int ESS_ERR_MOREDATA =                     0x12305a;
  /**
   * These values are compile-time constants, so Java copies them into every class that reads them.
   * Changing a number here reaches those classes only after they are recompiled. No
   * serialVersionUID is declared, so the default one is computed from the non-private field names,
   * and adding, removing or renaming any constant changes it.
   */
  public static final int ESS_ERR_INVALID_DISPORDER =            0x12305b;
  public static final int ESS_ERR_INVALID_COLUMN =               0x12305c;
  /**
   * These four general codes are 0x12305a to 0x12305d (1192026 to 1192029), well below the
   * relational block at 1198000.
   */
  public static final int ESS_ERR_NOMSGSTR =                     0x12305d;

/*******************************************************************
*             relational metadata error messages                   *
*******************************************************************/
  public static final int RPM_ERROR_ALREADY_INIT =               0x1247b0;    //1198000
  /**
   * The trailing decimal comments restate the hex value. For example, 0x1247b1 is 1198001, so this
   * block runs from 1198000 (0x1247b0) to 1198093 (0x12480d). A new trailing comment should be
   * checked the same way.
   */
  public static final int RPM_ERROR_NOT_INIT =                   0x1247b1;    //1198001
  public static final int RPM_ERROR_INVALID_DBID =               0x1247b2;    //1198002
  public static final int RPM_ERROR_INVALID_QRYID =              0x1247b3;    //1198003
  public static final int RPM_ERROR_MEMALLOC_FAILED =            0x1247b4;
  public static final int RPM_ERROR_DSN_NOT_FOUND =              0x1247b5;
  /**
   * Informational codes share one rising sequence with the errors around them. Nothing in the
   * number marks a code as info, warning or error; only the name does.
   */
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
   * 0x1247d0 (1198032) and 0x1247d2 (1198034) are skipped. Every value in this class still appears
   * only once, and a new code must keep that, or a switch over these constants would fail to
   * compile.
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
  public static final int RPM_ERROR_MBR_BAD_DATA =               0x1247f7;
  public static final int RPM_QUERY_COUNT =                      0x1247f8;          //1198072
  /**
   * The HA_ codes continue the same numbering as the RPM_ codes beside them, so both prefixes draw
   * from one range. A new code with either prefix must avoid the values of the other.
   */
  public static final int HA_ERROR_MODID_NODES =	                0x1247FA;         //1198074
  public static final int HA_ERROR_INVALID_MODMBRID =	          0x1247FB;       //1198075
  public static final int HA_ERROR_DIMNOTHAENABLED =	          0x1247FD;         //1198077
  public static final int HA_ERROR_NULLMBRNAME =	              0x1247FE;      //1198078
  public static final int HA_ERROR_MSR_NODES =	                0x1247FF;          //1198079
  public static final int RPM_ERROR_CAT_BAD_VERSION =	            0x124801;         //1198081
  public static final int HA_ERROR_MBR_HAGEN =                  0x124802;
  public static final int RPM_NO_SAMPLE_WITH_SQL_SVR =	          0x124804;          //1198084
  public static final int HA_ERROR_QRYGEN_INTERNAL =	            0x124805;          //1198085
  public static final int HA_ERROR_GRID_INTERNAL =	            0x124806;          //1198086
  public static final int RPM_NO_SAMPLE_WITH_DESC =	            0x124808;          //1198088
  public static final int RPM_WARN_GOV_TIME_LIMIT =	            0x124809;          //1198089
  public static final int RPM_ASYMPROC_INVALIDOPER =	            0x12480a;          //1198090
  public static final int RPM_AYM_RESULT_MATCH_ERROR =	          0x12480c;          //1198092

  /**
   * This is the last relational code, 0x12480d (1198093). The calculation block starts at 0x124f80
   * (1200000), so the two ranges do not overlap. That leaves 1906 free values (1198094 to 1199999)
   * before they would meet.
   */
  public static final int RPM_ATTRIB_ON_OS390_ERROR =           0x12480d;          //1198093

/*******************************************************************
*                   calculation error messages                      *
*******************************************************************/
  public static final int AD_STS_CALF_INIT_FAILED =              0x124f80;
  /**
   * Calculation codes are counted from 0x124f80 (1200000). This first run uses only part of
   * 0x124f80 to 0x124f8a. The sequence then jumps from 0x124f8a (1200010) to 0x1250ba (1200314).
   */
  public static final int AD_STS_CALF_COMPILE_FAILED =           0x124f82;
  public static final int AD_STS_CALF_REBUILD_FAILED =           0x124f84;
  public static final int AD_STS_CALF_DEPEND_FAILED =            0x124f85;
  public static final int AD_STS_CALF_ED_FAILED =                0x124f86;
  public static final int AD_STS_CALF_NEVER_USED =               0x124f89;     //1200009
  public static final int AD_STS_CALF_XRANGE_EMPTY =             0x124f8a;     //1200010
  /**
   * From here the decimal comments count on from 1200314. Each step of one in hex is one in
   * decimal, so 0x1250c0 is 1200320.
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
   * The uppercase 0X prefix is the same hex literal in Java. The value is 1200373, one past the
   * line above.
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

  /**
   * 0x12510c to 0x12510f (1200396 to 1200399) are unassigned before this run.
   */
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

  /**
   * 0x12512f to 0x125131 (1200431 to 1200433) are unassigned before this code.
   */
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
  /**
   * This constant keeps the next value in the run, 0x125179 (1200505), even though its prefix
   * differs. 0x12517a (1200506) is unassigned.
   */
  public static final int AD_CALF_STS_INVALID_CONTEXT =          0x125179;      //1200505

  public static final int AD_STS_CALF_INVALID_DRILL_INDEX =      0x12517b;      //1200507
  public static final int AD_STS_CALF_TOO_FEW_PARAMETERS =       0x12517c;      //1200508
  public static final int AD_STS_CALF_MDX_EMPTY_AXIS_SET =       0x12517d;      //1200509
  public static final int AD_CALF_STS_ERR_BAILOUT =              0x12517e;      //1200510

  public static final int AD_STS_CALF_XREF_SERVERMISMATCH =      0x12517f;      //1200511

  /**
   * 0x125180 (1200512) is skipped. No constant in this class takes it.
   */
  public static final int AD_STS_CALF_INT_OVERFLOW =             0x125181;      //1200513

  public static final int AD_STS_CALF_INVALID_MOVSPEC =          0x125182;      //1200514

  /**
   * Trigger codes continue the calculation numbering right after 0x125182 (1200514). 0x125185 and
   * 0x125186 (1200517, 1200518) are left unassigned.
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
   * the class.
   */
  public static final int AD_QXMDX_CALF_SETRANGE_ERROR =	     0x125194;      //1200532
  public static final int AD_QXMDX_CALF_INVALID_GENNUM	=	     0x125195;      //1200533
  public static final int AD_QXMDX_CALF_INVALID_LEVNUM	=	     0x125196;      //1200534

}

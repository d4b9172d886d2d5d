/*
 * Keeps the IDE's options in public static fields with built-in defaults, and moves them between
 * those fields, the OPTIONS node of the config file and other components. A static initializer
 * fills optionMap with each option name and its default. load(type) reads the attribute for every
 * key, and loadOption parses it by the name's first letter and assigns the matching field.
 * applySettings then pushes the font, cursor fetch size, main path, log level and type-specific
 * buffer and format settings out. save(type) refreshes the map from the fields, writes each entry,
 * saves the file and applies the settings the same way, with optionType and configFile set at the
 * start of both calls.
 */
package com.valtavan.ide.common;

import com.valtavan.common.Logger;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.DMCursor;
import com.valtavan.dm.Env;
import com.valtavan.dm.FileMatrix;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.apache.log4j.Level;

public class ConfigOptions {
	/**
	 * Level codes run from 0 (OFF) to 6 (ALL); codeLevels and dispLevels list them in this same
	 * order, and getProperLevel maps each one to a log4j Level.
	 */
	public final static byte OFF = 0; //log of no levels
	public final static byte FATAL = 1;//fatal level. designates very severe error events
	public final static byte ERROR = 2; //error level. designates error events
	public final static byte WARN = 3; //warning level. designates potentially harmful situations
	public final static byte INFO = 4; //info level. designates informational message
	public final static byte DEBUG = 5; //debug level. designates fine-grained informational events
	public final static byte ALL = 6; //to log all logging levels
	
	/**
	 * Passed to load and save and kept in optionType; applySettings has extra steps only for
	 * TYPE_DFX, TYPE_OLAP and TYPE_MSR, and every other type gets only the common part.
	 */
	public final static byte TYPE_REPORT = 0; //report designer
	public final static byte TYPE_DFX = 1; //dfx file editor
	public final static byte TYPE_DSM = 2; //dsm data model
	public final static byte TYPE_GEX = 3; //gex edit panel
	public final static byte TYPE_MSR = 4; //msr editor
	public final static byte TYPE_OLAP = 5; //olap dsm design
	public final static byte TYPE_PROMPT = 6; //dialog panel
	public final static byte TYPE_LIST = 7; //plain list
	
	/**
	 * Assigned by load and save before any option is read or written; loadOption reads through it,
	 * so it must only run after one of those has set it.
	 */
	private static ConfigFile configFile = null;
	/**
	 * Type given to the last load or save call; it picks the branch taken in applySettings.
	 */
	static byte optionType = TYPE_REPORT;
	/**
	 * Keys are the option names, used as attribute names in the config file, and they decide which
	 * options load and save touch. Values are snapshots of the fields taken by fillOptionMap, with
	 * colors held as RGB ints, and only save reads them.
	 */
	static HashMap optionMap = new HashMap();
	
	//general config options
	public static Boolean bIdeConsole = Boolean.FALSE;//allow execute datafusion within IDE
	public static Boolean bAutoOpen = Boolean.FALSE; // auto open a public file
	public static Boolean bAutoSpace = Boolean.FALSE; // auto space if space-window
	public static Boolean bAutoBackup = Boolean.TRUE; // backup source file
	public static Boolean bLogException = Boolean.FALSE; // log Exception Stack or not
	public static Boolean bAutoConnect = Boolean.FALSE; // connect to data source automatically.
	public static Boolean bWindowSize = Boolean.FALSE; //use old window size or not. 
	public static Boolean bIdrField = Boolean.FALSE; //display field index.  
	public static Boolean bRowExp = Boolean.FALSE; //export current row or all rows.  
	public static Boolean bAutoPointer = Boolean.TRUE; //auto use pointer input. 
	public static Byte iLookAndFeel = new Byte(LookAndFeelManager.LNF_JAVA);
	public static Integer iConnectTimeout = new Integer(10);
	/**
	 * Default is DEBUG (5); loadOption and applySettings both pass it through getProperLevel to
	 * Logger.
	 */
	public static Byte iLevel = new Byte(DEBUG);
	
	//editor config options
	public static Boolean bDispOutCell = Boolean.TRUE; // if display out cell value
	public static Boolean bAutoSizeRowHeight = Boolean.FALSE; // auto adjust each row height by cell content
	public static Boolean bAutoCalc = Boolean.FALSE; // sheet auto calculate
	public static Boolean bMultiLineExpEditor = Boolean.TRUE; //multi line expression editor
	public static Boolean bAutoResetAfterEdit = Boolean.TRUE; //auto reset after editing
	public static Integer iDfxWriteBuf = new Integer(256);
	public static Integer iDfxReadBuf = new Integer(16384);
	public static Integer iDfxReadForWriteBuf = new Integer(4 * 1024);//read a dfx node for modify
	public static Integer iMsrWriteBuf = new Integer(256);//row buffer when create a file
	public static Integer iMsrReadForWriteBuf = new Integer(4 * 1024);	//row buffer when read by modify
	public static Integer iMajReadBuf = new Integer(16384);
	public static Integer iCursorFetchSize = new Integer(1000);
	public static String sLogFileName =  GM.getAbsolutePath("/designer/tmp/report.log");
	public static String sLicenseFile = "";
	public static String sSourceDirectory =  GM.getAbsolutePath("/designer/rq_files");
	
	public static Integer iRowCount = new Integer(20); //default row number when open a new sheet
	public static Integer iColCount = new Integer(6); //default col number when open a new sheet
	public static Float fRowHeight = new Float(25f);//actual height in pixel of a row
	public static Float fColWidth = new Float(150f);//actual width in pixel of a column
	/**
	 * Colors are stored in the file as the Integer from getRGB; for example, this magenta gives
	 * 0xFFFF00FF, written as -65281.
	 */
	public static Color iConstFColor = new Color(255, 0, 255);//constant's foreground color
	public static Color iConstBColor = Color.white;//constant's background color
	public static Color iNoteFColor = new Color(51, 153, 0);//note's foreground color
	public static Color iNoteBColor = Color.white;//note's background color
	public static Color iValueFColor = Color.black;//expression's foreground color
	public static Color iValueBColor = new Color(255, 255, 153);//expression's background color
	public static Color iNValueFColor = Color.black;//css value's foreground color
	public static Color iNValueBColor = Color.white;//css value's background color
	public static String sFontName = "Dialog"; //defaultly using style
	public static Short iFontSize = new Short((short)12);
	public static Boolean bBold = Boolean.FALSE;
	public static Boolean bItalic = Boolean.FALSE;
	public static Boolean bUnderline = Boolean.FALSE;
	public static Byte iHAlign = new Byte((byte)0);
	public static Byte iVAlign = new Byte((byte)0);
	public static Integer iIndent = new Integer(0); //indent pixel, must be positive
	
	//for general standard
	public static String sDateFormat = Env.getDateFormat();
	public static String sTimeFormat = Env.getTimeFormat();
	public static String sDateTimeFormat =Env.getDateTimeFormat();
	public static String sDefCharsetName = Env.getDefaultCharsetName();
	/**
	 * Kept as a display name rather than a locale code; applySettings turns it back into a Locale
	 * with getLocaleByName, which matches by display name.
	 */
	public static String sDispLocale = Env.getCollatorLocale().getDisplayName();
	
	//lay-out options
	//auto adjust level
	public final static byte TYPE_DEFAULT_SIZE = 0;
	public final static byte TYPE_AUTO_WIDTH = 1;
	public final static byte TYPE_AUTO_HEIGHT = 2;
	public static Byte iAdjustType = new Byte(TYPE_DEFAULT_SIZE);
	
	//analyze options
	public static Float fAnalyzeRowHeight = new Float(25f);//actual height in pixel of a row
	public static Float fAnalyzeColWidth = new Float(80f);//actual width in pixel of a column	
 	public static Color iAnalyzeConstFColor = Color.green.darker();//constant's foreground color
 	public static Color iAnalyzeConstBColor = Color.white;//constant's background color
 	public static Color iAnalyzeConstBorderColor = Color.gray.darker();//constant's border color
 	public static String sAnalyzeFontName = "Dialog"; //defaultly using style
	public static Short iAnalyzeFontSize = new Short((short)12);
	public static Boolean bAnalyzeBold = Boolean.FALSE;
	public static Boolean bAnalyzeItalic = Boolean.FALSE;
	public static Boolean bAnalyzeUnderline = Boolean.FALSE;
 	public static Byte iAnalyzeHAlign = new Byte((byte)0);//constant's alignment
	public static Byte iAnalyzeVAlign = new Byte((byte)0);
	public static Integer iAnalyzeIndent = new Integer(0); //indent pixel, must be positive
	
	public static Integer iAnalyzeMaxMtxSize = new Integer(1000); //default summary matrix size
	public static Boolean bAnalyzeSaveMtx = Boolean.TRUE;  //if save summary matrix
	public static Integer iAnalyzeMaxGroupSize = new Integer(10000); //default group matrix size, for each summary cell
	public static Integer iAnalyzeMaxGroupRow = new Integer(10000); //for each summary cell
	/**
	 * The default holds four records separated by a semicolon and CRLF, each with three
	 * comma-separated parts, the last being an expression over sum, count, square, max and min.
	 */
	public static String sAnalyzeUserFormular = "平均,AVG,sum/count;\r\n方差,VARIANCE,(square*count-sum*sum)/(count*count);\r\n标准差,STANDARD,sqrt((square*count-sum*sum)/(count*count));\r\n极差,RANGE,max-min";
	
	public static Boolean bAskSavePmt = new Boolean(false);  //if ask father save prompt
	
	static {
		// the option names to load are taken from the map's keys
		fillOptionMap();
	}
	
    /**
     * Fill values into optionMap. 
     */
	private static void fillOptionMap() {
		// Runs from the static initializer, which Java executes in text order after every field
		// above has its default, so the map starts with defaults; moving that block above the
		// fields would store nulls.
		optionMap.put("bIdeConsole", bIdeConsole);
		optionMap.put("bAutoOpen", bAutoOpen);
		optionMap.put("bAutoSpace", bAutoSpace);
		optionMap.put("bAutoBackup", bAutoBackup);
		optionMap.put("bLogException", bLogException);
		optionMap.put("bAutoConnect", bAutoConnect);
		optionMap.put("bWindowSize", bWindowSize);
		optionMap.put("bIdrField", bIdrField);
		optionMap.put("bRowExp", bRowExp);
		optionMap.put("bAutoPointer", bAutoPointer);
		optionMap.put("iLookAndFeel", iLookAndFeel);
		optionMap.put("iConnectTimeout", iConnectTimeout);
		// iFontSize is put again further down; the map keeps one entry per key, so the second put
		// replaces it with the same value.
		optionMap.put("iFontSize", iFontSize);
		optionMap.put("iLevel", iLevel);
		
		//editor
		optionMap.put("iDfxWriteBuf", iDfxWriteBuf);
		optionMap.put("iDfxReadBuf", iDfxReadBuf);
		optionMap.put("iDfxReadForWriteBuf", iDfxReadForWriteBuf);
		optionMap.put("iMsrWriteBuf", iMsrWriteBuf);
		optionMap.put("iMsrReadForWriteBuf", iMsrReadForWriteBuf);
		optionMap.put("iMajReadBuf", iMajReadBuf);
		optionMap.put("iCursorFetchSize", iCursorFetchSize);
		
		optionMap.put("bDispOutCell", bDispOutCell);
		optionMap.put("bAutoSizeRowHeight", bAutoSizeRowHeight);
		optionMap.put("bAutoCalc", bAutoCalc);
		optionMap.put("bMultiLineExpEditor", bMultiLineExpEditor);
		optionMap.put("bAutoResetAfterEdit", bAutoResetAfterEdit);
		
		// Colors go in as their packed ARGB int, so the file holds a number that loadOption can
		// parse under the "i" prefix.
		optionMap.put("iConstFColor", new Integer(iConstFColor.getRGB()));
		optionMap.put("iConstBColor", new Integer(iConstBColor.getRGB()));
		optionMap.put("iNoteFColor", new Integer(iNoteFColor.getRGB()));
		optionMap.put("iNoteBColor", new Integer(iNoteBColor.getRGB()));
		optionMap.put("iValueFColor", new Integer(iValueFColor.getRGB()));
		optionMap.put("iValueBColor", new Integer(iValueBColor.getRGB()));
		optionMap.put("iNValueFColor", new Integer(iNValueFColor.getRGB()));
		optionMap.put("iNValueBColor", new Integer(iNValueBColor.getRGB()));
		
		optionMap.put("iRowCount", iRowCount);
		optionMap.put("iColCount", iColCount);
		optionMap.put("fRowHeight", fRowHeight);
		optionMap.put("fColWidth", fColWidth);
		optionMap.put("sFontName", sFontName);
		optionMap.put("iFontSize", iFontSize);
		optionMap.put("bBold", bBold);
		optionMap.put("bItalic", bItalic);
		optionMap.put("bUnderline", bUnderline);
		optionMap.put("iHAlign", iHAlign);
		optionMap.put("iVAlign", iVAlign);
		optionMap.put("iIndent", iIndent);
		
		optionMap.put("sLogFileName", sLogFileName);
		optionMap.put("sLicenseFile", sLicenseFile);
		optionMap.put("sSourceDirectory", sSourceDirectory);
		
		//for standard
		optionMap.put("sDateFormat",sDateFormat);
		optionMap.put("sTimeFormat",sTimeFormat);
		optionMap.put("sDateTimeFormat",sDateTimeFormat);
		optionMap.put("sDefCharsetName",sDefCharsetName);
		optionMap.put("sDispLocale",sDispLocale);
		
		optionMap.put("iAdjustType", iAdjustType);
		
		//analyze
		optionMap.put("fAnalyzeRowHeight", fAnalyzeRowHeight);
		optionMap.put("fAnalyzeColWidth", fAnalyzeColWidth);
		optionMap.put("iAnalyzeConstFColor", new Integer(iAnalyzeConstFColor.getRGB()));
		optionMap.put("iAnalyzeConstBColor", new Integer(iAnalyzeConstBColor.getRGB()));
		optionMap.put("iAnalyzeConstBorderColor", new Integer(iAnalyzeConstBorderColor.getRGB()));
		optionMap.put("sAnalyzeFontName", sAnalyzeFontName);
		optionMap.put("iAnalyzeFontSize", iAnalyzeFontSize);
		optionMap.put("bAnalyzeBold", bAnalyzeBold);
		optionMap.put("bAnalyzeItalic", bAnalyzeItalic);
		optionMap.put("bAnalyzeUnderline", bAnalyzeUnderline);
		optionMap.put("bAnalyzeSaveMtx", bAnalyzeSaveMtx);
		optionMap.put("iAnalyzeHAlign", iAnalyzeHAlign);
		optionMap.put("iAnalyzeVAlign", iAnalyzeVAlign);
		optionMap.put("iAnalyzeIndent", iAnalyzeIndent);
		optionMap.put("iAnalyzeMaxMtxSize", iAnalyzeMaxMtxSize);
		optionMap.put("iAnalyzeMaxGroupSize", iAnalyzeMaxGroupSize);
		optionMap.put("iAnalyzeMaxGroupRow", iAnalyzeMaxGroupRow);
		optionMap.put("sAnalyzeUserFormular", sAnalyzeUserFormular);
		
	}//end of fillOptionMap
	
    
    /**
     * According to option name, load one option from the config file.
     * @param optionName
     */
	private static void loadOption(String optionName) {
		String optionValue = null;
		Integer iValue = null;
		Float fValue = null;
		Boolean bValue = null;
		
		//get option value
		optionValue = configFile.getAttrValue(optionName);
		// A missing or invalid value returns early, so the field keeps its default or its previous
		// value.
		if (!StringUtils.isValidString(optionValue)) {
			return ;
		}

		// The first letter picks the parse, ignoring case: i as Integer, f as Float, b as Boolean,
		// and any other letter as plain text; a name that matches no branch below is ignored.
		String cate = optionName.substring(0,1);
		if (cate.equalsIgnoreCase("i")) {
			// Integer.valueOf throws NumberFormatException on text such as "12px"; it is not
			// caught here, so load stops before applySettings runs.
			iValue = Integer.valueOf(optionValue);
						
			//int type set
			if (optionName.equalsIgnoreCase("iLookAndFeel")) {
				// Byte and Short options are narrowed from the parsed int with no range check, so
				// 261 becomes byte 5.
				iLookAndFeel = new Byte(iValue.byteValue());
				return;
			}else if (optionName.equalsIgnoreCase("iConnectTimeout")) {
				iConnectTimeout = iValue;
				return;
			}else if (optionName.equalsIgnoreCase("iRowCount")) {
				iRowCount = iValue;
				return;
			}else if (optionName.equalsIgnoreCase("iColCount")) {
				iColCount = iValue;
				return;
			}else if (optionName.equalsIgnoreCase("iLevel")) {
				// Narrowed the same way, so 261 gives 5 (DEBUG); a code outside 0 to 6 makes
				// getProperLevel return null, which goes to Logger as it is. applySettings sets
				// the level again after all options are read.
				iLevel = new Byte(iValue.byteValue());
				Logger.setLevel(getProperLevel(iValue.byteValue()));
				return;
			}else if (optionName.equalsIgnoreCase("iConstFColor")) {
				// new Color(int) uses bits 0 to 23 as RGB and sets alpha to 255, so the -65281
				// written for the default reads back as opaque magenta.
				iConstFColor = new Color(iValue.intValue());
				return;
			}else if (optionName.equalsIgnoreCase("iDfxWriteBuf")) {
				iDfxWriteBuf = new Integer(iValue.intValue());
				return;
			}else if (optionName.equalsIgnoreCase("iDfxReadBuf")) {
				iDfxReadBuf = new Integer(iValue.intValue());
				return;
			}else if (optionName.equalsIgnoreCase("iDfxReadForWriteBuf")) {
				iDfxReadForWriteBuf = new Integer(iValue.intValue());
				return;
			}else if (optionName.equalsIgnoreCase("iMsrWriteBuf")) {
				iMsrWriteBuf = new Integer(iValue.intValue());
				return;
			}else if (optionName.equalsIgnoreCase("iMsrReadForWriteBuf")) {
				iMsrReadForWriteBuf = new Integer(iValue.intValue());
				return;
			}else if (optionName.equalsIgnoreCase("iMajReadBuf")) {
				iMajReadBuf = new Integer(iValue.intValue());
				return;
			}else if (optionName.equalsIgnoreCase("iCursorFetchSize")) {
				iCursorFetchSize = new Integer(iValue.intValue());
				return;
			}else if (optionName.equalsIgnoreCase("iConstBColor")) {
				iConstBColor = new Color(iValue.intValue());
				return;
			}else if (optionName.equalsIgnoreCase("iNoteFColor")) {
				iNoteFColor = new Color(iValue.intValue());
				return;
			}else if (optionName.equalsIgnoreCase("iNoteBColor")) {
				iNoteBColor = new Color(iValue.intValue());
				return;
			}else if (optionName.equalsIgnoreCase("iValueFColor")) {
				iValueFColor = new Color(iValue.intValue());
				return;
			}else if (optionName.equalsIgnoreCase("iValueBColor")) {
				iValueBColor = new Color(iValue.intValue());
				return;
			}else if (optionName.equalsIgnoreCase("iNValueFColor")) {
				iNValueFColor = new Color(iValue.intValue());
				return;
			}else if (optionName.equalsIgnoreCase("iNValueBColor")) {
				iNValueBColor = new Color(iValue.intValue());
				return;
			}else if (optionName.equalsIgnoreCase("iFontSize")) {
				iFontSize = new Short(iValue.shortValue());
				return;
			}else if (optionName.equalsIgnoreCase("iHAlign")) {
				iHAlign = new Byte(iValue.byteValue());
				return;
			}else if (optionName.equalsIgnoreCase("iVAlign")) {
				iVAlign = new Byte(iValue.byteValue());
				return;
			}else if (optionName.equalsIgnoreCase("iIndent")) {
				iIndent = iValue;
				return;
			}else if (optionName.equalsIgnoreCase("iAdjustType")) {
				iAdjustType = new Byte(iValue.byteValue());
				return;
			}//analyze
			else if (optionName.equalsIgnoreCase("iAnalyzeConstFColor")) {
				iAnalyzeConstFColor = new Color(iValue.intValue());
				return;
			}else if (optionName.equalsIgnoreCase("iAnalyzeConstBColor")) {
				iAnalyzeConstBColor = new Color(iValue.intValue());
				return;
			}else if (optionName.equalsIgnoreCase("iAnalyzeConstBorderColor")) {
				iAnalyzeConstBorderColor = new Color(iValue.intValue());
				return;
			}else if (optionName.equalsIgnoreCase("iAnalyzeFontSize")) {
				iAnalyzeFontSize = new Short(iValue.shortValue());
				return;
			}else if (optionName.equalsIgnoreCase("iAnalyzeHAlign")) {
				iAnalyzeHAlign = new Byte(iValue.byteValue());
				return;
			}else if (optionName.equalsIgnoreCase("iAnalyzeVAlign")) {
				iAnalyzeVAlign = new Byte(iValue.byteValue());
				return;
			}else if (optionName.equalsIgnoreCase("iAnalyzeIndent")) {
				iAnalyzeIndent = iValue;
				return;
			}else if (optionName.equalsIgnoreCase("iAnalyzeMaxMtxSize")) {
				iAnalyzeMaxMtxSize = iValue;
				return;
			}else if (optionName.equalsIgnoreCase("iAnalyzeMaxGroupSize")) {
				iAnalyzeMaxGroupSize = iValue;
				return;
			}else if (optionName.equalsIgnoreCase("iAnalyzeMaxGroupRow")) {
				iAnalyzeMaxGroupRow = iValue;
				return;
			}
		}else if (cate.equalsIgnoreCase("f")) {
			// Float.valueOf accepts forms such as "25" or "2.5e1" and throws on text that is not a
			// number.
			fValue = Float.valueOf(optionValue);
			if (optionName.equalsIgnoreCase("fRowHeight")) {
				fRowHeight = fValue;
				return;
			}else if (optionName.equalsIgnoreCase("fColWidth")) {
				fColWidth = fValue;
				return;
			}//analyze
			else if (optionName.equalsIgnoreCase("fAnalyzeRowHeight")) {
				fAnalyzeRowHeight = fValue;
				return;
			}else if (optionName.equalsIgnoreCase("fAnalyzeColWidth")) {
				fAnalyzeColWidth = fValue;
				return;
			}
		}else if (cate.equalsIgnoreCase("b")) {
			// Boolean.valueOf gives TRUE only for "true" in any case; any other text, such as
			// "yes" or "1", gives FALSE rather than keeping the default.
			bValue = Boolean.valueOf(optionValue);
			
			if (optionName.equalsIgnoreCase("bIdeConsole")) {
				bIdeConsole = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bAutoOpen")) {
				bAutoOpen = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bAutoSpace")) {
				bAutoSpace = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bAutoBackup")) {
				bAutoBackup = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bLogException")) {
				bLogException = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bAutoConnect")) {
				bAutoConnect = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bWindowSize")) {
				bWindowSize = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bIdrField")) {
				bIdrField = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bRowExp")) {
				bRowExp = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bAutoPointer")) {
				bAutoPointer = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bDispOutCell")) {
				bDispOutCell = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bAutoSizeRowHeight")) {
				bAutoSizeRowHeight = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bAutoCalc")) {
				bAutoCalc = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bMultiLineExpEditor")) {
				bMultiLineExpEditor = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bAutoResetAfterEdit")) {
				bAutoResetAfterEdit = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bBold")) {
				bBold = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bItalic")) {
				bItalic = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bUnderline")) {
				bUnderline = bValue;
				return;
			}//analyze
			// Every branch above returns, so this chain is reached only by b names not matched
			// there.
			if (optionName.equalsIgnoreCase("bAnalyzeBold")) {
				bAnalyzeBold = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bAnalyzeItalic")) {
				bAnalyzeItalic = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bAnalyzeUnderline")) {
				bAnalyzeUnderline = bValue;
				return;
			}else if (optionName.equalsIgnoreCase("bAnalyzeSaveMtx")) {
				bAnalyzeSaveMtx = bValue;
				return;
			}
		}else if (StringUtils.isValidString(optionValue)) {
			if (optionName.equalsIgnoreCase("sLicenseFile")) {
				sLicenseFile = optionValue;
				return;
			}else if (optionName.equalsIgnoreCase("sLogFileName")) {
				sLogFileName = optionValue;
				return;				
			}else if (optionName.equalsIgnoreCase("sSourceDirectory")) {
				sSourceDirectory = optionValue;
				return;				
			}else if (optionName.equalsIgnoreCase("sFontName")) {
				sFontName = optionValue;
				return;
			}//analyze
			else if (optionName.equalsIgnoreCase("sAnalyzeFontName")) {
				sAnalyzeFontName = optionValue;
				return;
			}else if (optionName.equalsIgnoreCase("sAnalyzeUserFormular")) {
				sAnalyzeUserFormular = optionValue;
				return;
			}
			
			//for standard
			else if (optionName.equalsIgnoreCase("sDateFormat")) {
				sDateFormat = optionValue;
				return;
			}else if (optionName.equalsIgnoreCase("sTimeFormat")) {
				sTimeFormat = optionValue;
				return;
			}else if (optionName.equalsIgnoreCase("sDateTimeFormat")) {
				sDateTimeFormat = optionValue;
				return;
			}else if (optionName.equalsIgnoreCase("sDefCharsetName")) {
				sDefCharsetName = optionValue;
				return;
			}else if (optionName.equalsIgnoreCase("sDispLocale")) {
				sDispLocale = optionValue;
				return;
			}
		}
	}//end of loadOption
	
    /**
     * Apply the current settings to the font, logger, cursor and environment. 
     */
	private static void applySettings() {
		// Style bits follow java.awt.Font: bold adds 1 (BOLD) and italic adds 2 (ITALIC), so both
		// together give 3, BOLD|ITALIC. bUnderline plays no part here.
		int style = 0;
		if (bBold.booleanValue()) {
			style++;
		}
		if (bItalic.booleanValue()) {
			style += 2;
		}
		GC.font = new Font(sFontName, style, iFontSize.intValue());
		
    	// These common settings run for every option type.
    	DMCursor.setDefFetchSize(iCursorFetchSize);
    	Env.setMainPath(sSourceDirectory);
		Logger.setLevel(getProperLevel(iLevel.byteValue()));
		
		// TYPE_DFX sets all three FileMatrix buffer sizes plus the date, time, charset and locale
		// settings in Env. TYPE_OLAP sets only the read buffer, from iMajReadBuf, and TYPE_MSR
		// sets the write and read-for-write buffers.
		switch(optionType){
		case TYPE_DFX:
			FileMatrix.setWriteBufSize(iDfxWriteBuf);
	    	FileMatrix.setReadBufSize(iDfxReadBuf);
	    	FileMatrix.setReadForWriteBufSize(iDfxReadForWriteBuf);
	    	Env.setDateFormat(sDateFormat);
	    	Env.setTimeFormat(sTimeFormat);
	    	Env.setDateTimeFormat(sDateTimeFormat);
	    	Env.setDefaultChartsetName(sDefCharsetName);
	    	// getLocaleByName returns null when sDispLocale matches no available locale's display
	    	// name, and that null is passed on.
	    	Env.setCollatorLocale(getLocaleByName(sDispLocale));
	    	break;
		case TYPE_OLAP:
	    	FileMatrix.setReadBufSize(iMajReadBuf);
	    	break;
		case TYPE_MSR:
	    	FileMatrix.setWriteBufSize(iMsrWriteBuf);
	    	FileMatrix.setReadForWriteBufSize(iMsrReadForWriteBuf);
	    	break;
		default:
			break;
		}
	}//end of applySettings
	
	/**
	 * Returns a new Vector on each call, with each code at the index equal to its value, parallel
	 * to dispLevels.
	 */
	public static Vector codeLevels() {
        Vector vOrder = new Vector();
    	vOrder.add( new Byte(OFF) );
    	vOrder.add( new Byte(FATAL) );
		vOrder.add( new Byte(ERROR) );
		vOrder.add( new Byte(WARN) );
		vOrder.add( new Byte(INFO) );
		vOrder.add( new Byte(DEBUG) );
		vOrder.add( new Byte(ALL) );
		
		return vOrder;
	}

	/**
	 * Labels line up by index with codeLevels; for example, index 3 holds "WARN" here and code 3
	 * (WARN) there.
	 */
	public static Vector dispLevels() {
        Vector vOrder = new Vector();
    	vOrder.add( "OFF" );
    	vOrder.add( "FATAL" );
		vOrder.add( "ERROR" );
		vOrder.add( "WARN" );
		vOrder.add( "INFO" );
		vOrder.add( "DEBUG" );
		vOrder.add( "ALL" );
		
		return vOrder;
	}
	
	/**
	 * Scans the JVM's available locales and compares getDisplayName(), which is rendered in the
	 * default locale, so a name saved under one UI language may not match under another. It
	 * returns the first match, or null for a null name or no match.
	 */
	public static Locale getLocaleByName(String name) {
		if (name == null) return null;
		Locale[] locales = Locale.getAvailableLocales();
		if (locales == null) return null;
		
		for (int i=0; i<locales.length; i++) {
			if (name.equals( locales[i].getDisplayName()) ) {
				return locales[i];
			}
		}
		
		return null;
	}
	
    /**
     * to transfer a proper "org.apache.log4j.Level" according to current level
     * @param level one of the level constants of this class
     * @return the matching log4j level, or null for an unknown level
     */
    public static Level getProperLevel(byte level) {
    	switch( level ) {
    	case OFF:
    		return Level.OFF;
    	case FATAL:
    		return Level.FATAL;
    	case ERROR:
    		return Level.ERROR;
    	case WARN:
    		return Level.WARN;
    	case INFO:
    		return Level.INFO;
    	case DEBUG:
    		return Level.DEBUG;
    	case ALL:
    		return Level.ALL;
    	default: 
    		return null;
    	}
    }
	
    /**
     * load config options from config file
     */
	public static void load(byte type) throws Throwable {
		// optionType is set first because applySettings reads it at the end.
		optionType = type;
		configFile = ConfigFile.getConfigFile();	
		// Selects the OPTIONS node so every attribute read below comes from there.
		configFile.setConfigNode("OPTIONS");
		
		// Only the map's keys are used, and the values come from the file; HashMap gives no fixed
		// order, so options are read in no set sequence.
		Iterator it = optionMap.keySet().iterator();
		String optionName;	
		while (it.hasNext()) {
	        optionName = (String) it.next();
	        loadOption(optionName);
		}
		// Runs after every option has been read, so components see the final values.
		applySettings();
	}
	
    /**
     * save config value into config file
     */
	public static void save(byte type) throws Throwable {	
		optionType = type;
		// Refreshes the snapshot first, because the map holds the objects the fields had when it
		// was last filled and reassigning a field does not change them; without this step, save
		// would write the startup defaults.
		fillOptionMap();
		configFile = ConfigFile.getConfigFile();	
		configFile.setConfigNode("OPTIONS");
		Object curValue;
		Iterator it = optionMap.keySet().iterator();
		String optionName;
		while (it.hasNext()) {
			optionName = (String) it.next();
	        curValue = optionMap.get(optionName);
	        // Each value is passed as its boxed object: Boolean, Integer, Float, Short, Byte or
	        // String.
	        configFile.setAttrValue(optionName, curValue);
		}
		// The file is written only after every attribute is set, and the saved values are then
		// applied.
		configFile.save();
		applySettings();
	}//end of save

}//end of ConfigOptions

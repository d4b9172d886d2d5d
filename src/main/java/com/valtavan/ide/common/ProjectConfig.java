/*
 * Holds the product title, product URL and a privilege bit mask in static fields, reads them from
 * a properties source and writes them back. Each of eleven section names maps through positionOf
 * to a 1-based position, and bit (pos-1) of privilege marks that section as on. loadConfig first
 * reads through MessageManager under filePath; if that throws, it reads filePath as a properties
 * file from disk or the classpath. saveConfig writes the same keys to a file at filePath as "1" or
 * "0". Instances hold no state, and getConfig returns a new one on each call.
 */
package com.valtavan.ide.common;

import com.valtavan.app.common.Section;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * 存放、读取 & 保存项目、程序属性表
 */
public class ProjectConfig
{
	private final static String SECTION_DFX = "dfx";
	private final static String SECTION_GEX = "gex";
	private final static String SECTION_TSX = "tsx";
	private final static String SECTION_DWX = "dwx";
	private final static String SECTION_DSM = "dsm";
	private final static String SECTION_G_CONST = "globalConst";
	private final static String SECTION_G_ARG = "globalArg";
	private final static String SECTION_G_VAR = "globalVar";
	private final static String SECTION_L_CONST = "localConst";
	private final static String SECTION_L_ARG = "localArg";
	private final static String SECTION_L_VAR = "localVar";
	private final static String KEY_PRODUCT_TITLE = "productTitle";
	private final static String KEY_PRODUCT_HTTP = "productHttp";
	/**
	 * Filled in by the static block below; loadConfig and saveConfig walk it by index to visit
	 * every section key.
	 */
	private static Section SECTIONS = new Section();
	
	/**
	 * Positions are 1-based bit numbers: POS_DSM 10 sets bit 9 (value 512) and POS_L_VAR 16 sets
	 * bit 15 (value 32768), so every flag fits in the int mask.
	 */
	public final static byte POS_DFX        = 1;
	public final static byte POS_GEX        = 2;
	public final static byte POS_TSX        = 3;
	public final static byte POS_DWX        = 4;
	public final static byte POS_DSM        = 10;
	public final static byte POS_G_CONST    = 11;
	public final static byte POS_G_ARG      = 12;
	public final static byte POS_G_VAR      = 13;
	public final static byte POS_L_CONST    = 14;
	public final static byte POS_L_ARG      = 15;
	public final static byte POS_L_VAR      = 16;
	
	static 
	{
		SECTIONS.addSection(SECTION_DFX);
		SECTIONS.addSection(SECTION_GEX);
		SECTIONS.addSection(SECTION_TSX);
		SECTIONS.addSection(SECTION_DWX);
		SECTIONS.addSection(SECTION_DSM);
		SECTIONS.addSection(SECTION_G_CONST);
		SECTIONS.addSection(SECTION_G_ARG);
		SECTIONS.addSection(SECTION_G_VAR);
		SECTIONS.addSection(SECTION_L_CONST);
		SECTIONS.addSection(SECTION_L_ARG);
		SECTIONS.addSection(SECTION_L_VAR);
	}
	
	/**
	 * These static fields are shared by every ProjectConfig instance and are changed by
	 * loadConfig.
	 */
	public static String productName = "";		//产品的名称
	public static String productHttp = "";
	public static int privilege = 0;		//权限标志
	
	// 资源文件的标识符
	public static String filePath = "com.valtavan.ide.ProjectConfig";
	
	private ProjectConfig() {
	}

	/**
	 * A value counts as on only when it parses as the integer 1, so "1" or "01" is on. Null, a
	 * non-number or a non-String (whose cast fails and is caught) gives false.
	 */
	private boolean isFlagOn(Object name) {
		try {
			if(name == null) return false;
			
			return (Integer.parseInt((String)name) == 1);
		} catch (Throwable e) {
			return false;
		}
	}
	
	/**
	 * Returns -1 for any name that is not one of the eleven section constants.
	 */
	private byte positionOf(String section)
	{
		if(section.equals(SECTION_DFX)) return POS_DFX;
		if(section.equals(SECTION_GEX)) return POS_GEX;
		if(section.equals(SECTION_TSX)) return POS_TSX;
		if(section.equals(SECTION_DWX)) return POS_DWX;
		if(section.equals(SECTION_DSM)) return POS_DSM;
		if(section.equals(SECTION_G_CONST)) return POS_G_CONST;
		if(section.equals(SECTION_G_ARG)) return POS_G_ARG;
		if(section.equals(SECTION_G_VAR)) return POS_G_VAR;
		if(section.equals(SECTION_L_CONST)) return POS_L_CONST;
		if(section.equals(SECTION_L_ARG)) return POS_L_ARG;
		if(section.equals(SECTION_L_VAR)) return POS_L_VAR;
		
		return -1;
	}
	
	public static synchronized ProjectConfig getConfig()
	{
		return new ProjectConfig();
	}
	
	/**
	 * Example: pos 3 tests bit 2 (mask 4), so privilege 5 has it and privilege 2 does not.
	 */
	public static boolean hasPrivilege(byte pos)
	{
		if((privilege & (1<<(pos-1))) == 0) return false;
		return true;
	}
	
	public boolean loadConfig()
	{
		try {
			MessageManager mm = MessageManager.getManager(filePath);
			Object obj;
			obj = mm.getMessage(KEY_PRODUCT_TITLE);
			if(StringUtils.isValidString(obj))
				productName = (String)obj;
			else
				productName = "";

			obj = mm.getMessage(KEY_PRODUCT_HTTP);
			if(StringUtils.isValidString(obj))
				productHttp = (String)obj;
			else
				productHttp = "";
			
			String key;
			byte pos;
			// Bits are only OR-ed in, never cleared, so a flag set earlier in the run stays on
			// even if the source now reads 0.
			for(int i=0,count=SECTIONS.size(); i<count; i++)
			{
				key = SECTIONS.get(i);
				obj = mm.getMessage(key);
				if(isFlagOn(obj))
				{
					pos = positionOf(key);
					privilege |= (1<<(pos-1));
				}
			}
			return true;
		}
		catch(Exception e){
			Properties pList = new Properties();
			File f;
			InputStream in = null;
			boolean result = true;
			try {
				// A file on disk at filePath comes before classpath resources; the class loaders
				// are then tried in turn until one finds the resource.
				f = new File(filePath);
				if (f.exists())
					in = new FileInputStream(f);
				else {
					in = getClass().getClassLoader().getResourceAsStream(filePath);
					if (in == null)
						in = ProjectConfig.class.getClassLoader().getResourceAsStream(filePath);
					if (in == null)
						in = Thread.currentThread().getContextClassLoader().getResourceAsStream(filePath);
					if (in == null)
						in = ClassLoader.getSystemResourceAsStream(filePath);
				}
				if (in == null) {
					System.out.println(new StringBuffer().append("File:").append(filePath).append(" is not valid.").toString());
					return false;
				}
				pList.load(in);

				Object obj;
				// Unlike the first branch, a missing or invalid key here leaves productName and
				// productHttp unchanged instead of blanking them.
				obj = pList.getProperty(KEY_PRODUCT_TITLE);
				if (StringUtils.isValidString(obj))
					productName = (String) obj;
				
				obj = pList.getProperty(KEY_PRODUCT_HTTP);
				if (StringUtils.isValidString(obj))
					productHttp = (String) obj;
				
				String key;
				byte pos;
				for (int i = 0, count = SECTIONS.size(); i < count; i++) {
					key = SECTIONS.get(i);
					obj = pList.getProperty(key);
					if (isFlagOn(obj)) {
						pos = positionOf(key);
						privilege |= (1 << (pos - 1));
					}
				}

				result = true;
			}
			catch (Exception ex) {
				ex.printStackTrace();
				result = false;
			} 
			finally {
				if (in != null)
					try {
						in.close();
					} catch (Exception ex) {
					}
			}
			return result;
		}
	}
	
	public boolean saveConfig()
	{
		Properties pList = new Properties();
		pList.setProperty(KEY_PRODUCT_TITLE,productName);
		pList.setProperty(KEY_PRODUCT_HTTP,productHttp);
		
		String key;
		// All eleven section keys are written, including those that are off, so the saved file
		// records the whole mask; the file is overwritten.
		for(int i=0,count=SECTIONS.size(); i<count; i++)
		{
			key = SECTIONS.get(i);
			pList.setProperty(key,hasPrivilege(positionOf(key)) ? "1" : "0");
		}
		
		try {
			File f = new File(filePath);
			if(!f.exists()) f.createNewFile();
			FileOutputStream out = new FileOutputStream(f);
			try {
				pList.store(out,"");
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Only sets the bit for pos; nothing shown clears a privilege bit.
	 */
	public static void setPrivilege(byte pos)
	{
		privilege |= (1<<(pos-1));
	}
}

/*
 * Keeps an input type and column width per legend property name. It loads them from
 * legend.properties in the designer config when the class initializes, and save writes them back.
 * Names not found fall back to type 1 and width 120.
 */
package com.valtavan.ide.chart2.edit;

import com.valtavan.ide.common.GM;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * 图例编辑参数
 */
public class LegendProps {
	
	/**
	 * Parallel lists: index i of names, inputTypes and widths describes the same entry; putProp
	 * alone adds entries.
	 */
	private static ArrayList names;
	private static ArrayList inputTypes; 
	private static ArrayList widths;
	private static String filePath;
	
	static{
		names = new ArrayList();
		inputTypes = new ArrayList();
		widths = new ArrayList();
		filePath = GM.getAbsolutePath("/designer/config/legend/legend.properties");
		try{
			load();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private LegendProps(){
	}
	
	public static void clear(){
		names.clear();
		inputTypes.clear();
		widths.clear();
	}
	
	public static int getInputType(String name){
		int i = names.indexOf(name);
		if(i >= 0){
			return ((Integer)inputTypes.get(i)).intValue();
		}else{
			return 1;
		}
	}
	
	/**
	 * Returns the names list itself, so changes by callers alter later lookups.
	 */
	public static ArrayList getProps(){
		return names;
	}
	
	public static int getWidth(String name){
		int i = names.indexOf(name);
		if(i >= 0){
			return ((Integer)widths.get(i)).intValue();
		}else{
			return 120;
		}
	}
	
	/**
	 * Lines read "name=type[,width]"; blank lines and lines without '=' are skipped. For example
	 * "color=3,80" gives 3 and 80, "size=2" gives 2 and 120, and "x=abc," gives 1 and 120.
	 */
	public static void load() throws Exception{
		int type, width;
		clear();
		BufferedReader br = null;
		try{
			br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
			int p, pp;
			String name, prop, t, w, line = null;
			while((line = br.readLine()) != null){
				if(line.trim().length() == 0){
					continue;
				}
				p = line.indexOf("=");
				if(p < 0){
					continue;
				}
				name = line.substring(0, p).trim();
				// 值的格式：输入类型[,宽度]
				prop = t = line.substring(p + 1).trim();
				w = "120";
				pp = prop.indexOf(",");
				// pp > 0, so a value starting with a comma, such as ",80", is parsed whole as the
				// type and falls back to 1 with width 120.
				if(pp > 0){
					t = prop.substring(0, pp);
					w = prop.substring(pp + 1);
				}

				type = 1;
				try{
					type = Integer.parseInt(t);
				}catch(Exception e){
				}
				width = 120;
				try{
					width = Integer.parseInt(w);
				}catch(Exception e){
				}
				// A repeated name overwrites the earlier line's values.
				putProp(name, type, width);
			}
		}finally{
			if(br != null) br.close();
		}
	}
	
	public static void putProp(String name, int t, int w){
		int i = names.indexOf(name);
		if(i >= 0){
			inputTypes.set(i, new Integer(t));
			widths.set(i, new Integer(w));
		}else{
			names.add(name);
			inputTypes.add(new Integer(t));
			widths.add(new Integer(w));
		}
	}

	public static void save() throws Exception{
		PrintWriter pw = null;
		try{
			// Always writes both numbers, so load reads back the same entries.
			pw = new PrintWriter(new FileOutputStream(filePath));
			for(int i = 0; i < names.size(); i++){
				pw.println(names.get(i).toString() + "=" + inputTypes.get(i).toString() + "," + widths.get(i).toString());
			}
		}finally{
			if(pw != null) {
				pw.close();
			}
		}
	}
}

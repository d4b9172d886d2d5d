/*
 * Checks for and installs product updates on Windows. The product code selects a registry
 * uninstall entry whose directory holds an update folder with server.txt (server url and
 * setupFile) and version.txt (local version). doUpdate fetches the server's version.txt, compares
 * versions and shows DialogPrompt with localized release notes. On consent it downloads the setup
 * file through Downloader, resuming via a .tsk task file, then offers to run it and exit.
 * Automatic mode is quiet on errors and honours a per-version "don't ask again" file; manual mode
 * reports errors and the up-to-date case in dialogs.
 */
package com.valtavan.ide.manager.update;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.manager.utils.Registery;
import com.valtavan.resources.ManageMsg;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JOptionPane;

public class UpdateManager {
	public static void autoUpdate(byte product){
		doUpdate(product, true);
	}
	
	/**
	 * Lists the base name followed by progressively longer locale suffixes: Locale en_US gives
	 * newprops, newprops_en, newprops_en_US, while an empty locale gives only the base name.
	 */
	private static Vector localeVariants(String baseName, Locale locale){
		Vector result = new Vector(3);
		String language = locale.getLanguage();
		int languageLength = language.length();
		String country = locale.getCountry();
		int countryLength = country.length();
		String variant = locale.getVariant();
		int variantLength = variant.length();
		result.add(baseName);
		
		// The temporary buffer used to construct the suffixes
		// to pass to the bundle.
		StringBuffer temp = new StringBuffer(baseName);
		
		if ((languageLength + countryLength + variantLength) == 0) {
		    //The locale is "", "", "".
		    return result;
		}
		else {
		    temp.append('_');
		    temp.append(language);
		    result.addElement(temp.toString());
	
		    if ((countryLength + variantLength) == 0) {
			//The locale is "language", "", "".
			return result;
		    }
		    else {
			temp.append('_');
			temp.append(country);
			result.addElement(temp.toString());
	
			if (variantLength == 0) {
			    //The locale is "language", "country", "".
			    return result;
			}
			else {
			    temp.append('_');
			    temp.append(variant);
			    result.addElement(temp.toString());
	
			    //The locale is "language", "country", "variant".
			    return result;
			}
		    }
		}
	}
	
	/**
	 * Reports whether an update source is configured: true only if the registry entry exists and
	 * update\server.txt can be read and contains a url key. Any exception counts as false.
	 */
	public static boolean canUpdate(byte product){
		String regPath = "HKEY_LOCAL_MACHINE\\\\Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\raqsoft\\";
		String key="";
		try{
			// Codes other than 1, 2, 3, 4 and 7 leave the key empty, so the lookup uses the parent
			// registry path.
			switch (product) {
			case 1:
				key = "esProc";
				break;
			case 2:
				key = "esCalc";
				break;
			case 3:
				key = "esView";
				break;
			case 4:
				key = "esSheet";
				break;
			case 7:
				key = "esOlap";
				break;
			default:
				break;
			}
			 
				String installPath = "";
				try{
					installPath = Registery.getKeyValue(regPath + key, "uninstallstring");
				}catch (Throwable tt){
				}
				if(installPath==null||installPath.length() == 0){
					return false;
				}
			// Drops the last backslash and everything after it, turning the uninstall command's
			// path into its install directory. A value with no backslash makes substring throw,
			// which the outer catch turns into false.
			installPath = installPath.substring(0, installPath.lastIndexOf("\\"));
			String updatePath = installPath + "\\update";
			InputStream input = new FileInputStream(updatePath + "\\server.txt");
			HashMap map = readProperties(input, false);
			
			String serverUrl = (String)map.get("url");
			if(serverUrl==null) return false;
			return true;
		}catch (Throwable t){
			return false;
		}
		
	}
	
	/**
	 * Returns the first non-empty notes file found, or an empty string if none can be fetched.
	 */
	private static String fetchNewProps(String serverUrl){
		Vector v = localeVariants("newprops", Locale.getDefault());
		String s = "";
		// Try the most specific locale first
		for(int i=v.size()-1;i>=0;i--){
			s = fetchText(serverUrl + "/"+v.get(i)+".txt");
			if(s.length()>0) return s;
		}	
		return s;
	}
	
	/**
	 * Parses key=value lines, splitting at the first '=' and trimming both sides. Blank lines and
	 * lines without '=' are skipped, and a repeated key keeps its last value. On a read error the
	 * pairs read so far are returned, with the error printed in automatic mode or shown otherwise.
	 * The stream is closed here.
	 */
	private static HashMap readProperties(InputStream input, boolean isAuto){
		HashMap map = new HashMap();
		BufferedReader br=null;
		try{
			br = new BufferedReader(new InputStreamReader(input));
			String line = null;
			while((line = br.readLine())!=null){
				if(line.trim().length()==0) continue;
				int pos = line.indexOf("=");
				if(pos<0) continue;
				String key = line.substring(0, pos).trim();
				String value = line.substring(pos+1).trim();
				map.put(key, value);
			}
		}catch(Throwable t){
			if(isAuto){
				t.printStackTrace();
			}else{
				GM.showException(t);
			}
		}finally{
			try{
				input.close();
				br.close();
				
			}catch(Exception e){}
		}
		return map;
	}
	
	/**
	 * Any failure, including a malformed URL, yields an empty string, which callers treat as no
	 * content; each line read is ended with a newline.
	 */
	private static String fetchText(String urlString){
		BufferedReader br = null;
		try{
			URL url = new URL(urlString);
			br = new BufferedReader(
					new InputStreamReader(url.openStream()));
			StringBuffer sb = new StringBuffer();
			String line = null;
			while((line = br.readLine())!=null){
				sb.append(line).append("\n");
			}
			return sb.toString();
		}catch(Throwable t){
			return "";
		}finally{
			try{
				if(br!=null) br.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Compares the digit runs of two version strings numerically, left to right, treating missing
	 * or empty parts as 0. For example, "2.10.1" against "2.9" compares 10 with 9 and returns 1,
	 * while "1.0" against "1" returns 0. A null argument throws.
	 */
	private static int compareVersion(String a, String b){
		String[] x = a.split("\\D+");
		String[] y = b.split("\\D+");
		for(int i=0;i<Math.max(x.length, y.length);i++){
			long m = (i<x.length && x[i].length()>0) ? Long.parseLong(x[i]) : 0;
			long n = (i<y.length && y[i].length()>0) ? Long.parseLong(y[i]) : 0;
			if(m!=n) return m>n ? 1 : -1;
		}
		return 0;
	}
	
	/**
	 * Runs the whole check in one try block, so a missing file, bad URL or parse failure ends the
	 * update; the error is printed in automatic mode or shown to the user otherwise.
	 */
	private static void doUpdate(byte product, boolean isAuto){
		String regPath = "HKEY_LOCAL_MACHINE\\\\Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\raqsoft\\";
		String key="";
		try{
			switch (product) {
			case 1:
				key = "esProc";
				break;
			case 2:
				key = "esCalc";
				break;
			case 3:
				key = "esView";
				break;
			case 4:
				key = "esSheet";
				break;
			case 7:
				key = "esOlap";
				break;
			default:
				break;
			}
			 
				String installPath = "";
				try{
					installPath = Registery.getKeyValue(regPath + key, "uninstallstring");
				}catch (Throwable tt){
				}
				if(installPath==null||installPath.length() == 0){
					return;
				}
			installPath = installPath.substring(0, installPath.lastIndexOf("\\"));
			String updatePath = installPath + "\\update";
			InputStream input = new FileInputStream(updatePath + "\\server.txt");
			HashMap map = readProperties(input, isAuto);
			
			String serverUrl = (String)map.get("url");
			String setupFile = (String)map.get("setupFile");
			
			URL url = new URL(serverUrl + "/version.txt");
	
			// An unreachable server only prints a message and stops, even in manual mode.
			try{
			map = readProperties(url.openStream(), isAuto);
			}catch (Throwable t){
				System.out.println(ManageMsg.get().getMessage("update.noserver"));
				System.out.println(serverUrl + "/version.txt");
				return;
			}
			String serverVersion = (String)map.get("version");
			
			input = new FileInputStream(updatePath + "\\version.txt");
			map = readProperties(input, isAuto);
			String localVersion = (String)map.get("version");
			
			if(compareVersion(serverVersion, localVersion) > 0){
				if(isAuto){
					// notPrompt.txt records versions the user declined to be asked about again; if
					// the server version is listed, no prompt is shown.
					File f = new File(updatePath + "\\notPrompt.txt");
					if(f.exists()){
						map = readProperties(new FileInputStream(f), isAuto);
						if(map.containsKey(serverVersion)){
							return;
						}
					}
				}
				String newProps = fetchNewProps(serverUrl);
				Frame owner = null;
				// The automatic check has no owner frame, so its dialog is not tied to the main
				// window.
				if(!isAuto){
					owner = GV.appFrame;
				}
				DialogPrompt prompt = new DialogPrompt(owner, serverVersion, localVersion, newProps, isAuto);
				prompt.show();
				if(prompt.getOption() == 0 /*ok*/){
					File taskFile = new File(updatePath + "\\" + setupFile + ".tsk");
					Downloader d = new Downloader();
					
					// Without a task file there is no download to resume
					if(!taskFile.exists()){
						// Deleting a stray setup file when no task file exists forces a fresh
						// download rather than appending to an unknown file.
						File f = new File(updatePath, setupFile);
						f.delete();
					}
					d.setProps(serverUrl + "/" + setupFile, updatePath, setupFile);
					
					try{
						// Runs on this thread with no stop, so it ends only on completion or an
						// exception. An exception leaves over false, so a task file is written for
						// resuming.
						d.start();
					}catch(Throwable tt){
						GM.showException(tt);
					}
					
					if(d.over){
						taskFile.delete();
	    				String info = ManageMsg.get().getMessage("update.info", updatePath, setupFile);
	    				if(JOptionPane.showConfirmDialog(GV.appFrame, info, ManageMsg.get().getMessage("update.over"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
	    					// The installer is started as a separate process and the application
	    					// exits so it can replace the installed files.
	    					Runtime.getRuntime().exec(new String[]{updatePath + "\\" + setupFile});
	    					System.exit(0);
	    				}
					}else{
						d.writeTask(taskFile);
					}
				}else if(isAuto){
					// An unchecked box writes serverVersion=0, overwriting the file so only the
					// latest declined version is remembered.
					if(!prompt.getPrompt()){
						PrintWriter pw = null;
						try{
							pw = new PrintWriter(new FileOutputStream(updatePath + "\\notPrompt.txt"));
							pw.println(serverVersion+"=0");
							pw.flush();
						}catch(Throwable tt){
						}finally{
							try{
								pw.close();
							}catch(Exception ee){}
						}
					}
				}	
			}else{
				// Manual checks tell the user they are up to date; automatic checks stay silent.
				if(!isAuto) GM.showException(ManageMsg.get().getMessage("update.islatest"));
				return;
			}	
		}catch (Throwable t){
			if(isAuto){
				t.printStackTrace();
			}else{
				GM.showException(t);
			}
		}
		
	}
	public static void update(byte product){
		doUpdate(product, false);
	}
}

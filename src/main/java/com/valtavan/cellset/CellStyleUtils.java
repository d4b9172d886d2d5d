/*
 * Converts cell style settings between text forms and numeric codes: border styles, horizontal and
 * vertical alignment, visibility, and colors given as hex, rgb(...) or one of a fixed set of
 * names. The string-to-code methods compare case-insensitively and fall back to a default value,
 * so null or unknown text gives a result instead of an error. Color parsing runs from getRGBColor
 * into isHexColorAndApply or isRgbColorAndApply, and getHexValue formats an int color back to
 * text. The other methods are regex checks that test whole strings for simple numeric, pixel or
 * hex forms. The class has no fields, so no state is shared between calls.
 */
package com.valtavan.cellset;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CellStyleUtils {
	

	
	/**
	 * Maps a border name to its code (none 0, dotted 1, dashed 2, solid 3, double 4); null or any
	 * other text gives 3, the same as solid. getBorderStyleStr is its inverse, so these five names
	 * round-trip.
	 */
	public static byte getBorderStyleByte(String borderStyle){
		if("solid".equalsIgnoreCase(borderStyle)){
			return 3;
		}else if("dashed".equalsIgnoreCase(borderStyle)){
			return 2;
		}else if("dotted".equalsIgnoreCase(borderStyle)){
			return 1;
		}else if("double".equalsIgnoreCase(borderStyle)){
			return 4;
		}else if("none".equalsIgnoreCase(borderStyle)){
			return 0;
		}else
			return 3;
	}
	/**
	 * Any code outside 0 to 4 reads back as solid, matching the fallback of getBorderStyleByte.
	 */
	public static String getBorderStyleStr(byte borderStyle){
		if(3==borderStyle){
			return "solid";
		}else if(0==borderStyle){
			return "none";
		}else if(4==borderStyle){
			return "double";
		}else if(1==borderStyle){
			return "dotted";
		}else if(2==borderStyle){
			return "dashed";
		}else 
			return "solid";

	}
	/**
	 * Codes 0, 1 and 2 give left, center and right; every other code reads as left, including 3,
	 * which getTextAlignByte returns for unknown names.
	 */
	public static String getHTextAlignStr(byte hAlign){
		if(hAlign==0){
			return "left";
		}else if(hAlign==1){
			return "center";
		}else if(hAlign==2){
			return "right";
		}else{ 
			return "left";
		}
	}
	/**
	 * Formats the red, green and blue parts as an upper-case #RRGGBB string; for example 0x0A0BFF
	 * gives #0A0BFF.
	 */
	public static String getHexValue(int color){
		Color c = new Color(color, false);
		String r=null,g=null,b=null,hex=null;
		if(c.getAlpha()==0){
			return "transparent";
		}
		r=Integer.toHexString(c.getRed());
		g=Integer.toHexString(c.getGreen());
		b=Integer.toHexString(c.getBlue());
		// toHexString drops leading zeros, so a part of 10 comes back as a single a and needs a 0
		// in front to keep two digits.
		if(r.length()==1){
			r=new StringBuffer("0").append(r).toString();
		}
		if(g.length()==1){
			g=new StringBuffer("0").append(g).toString();
		}
		if(b.length()==1){
			b=new StringBuffer("0").append(b).toString();
		}
		hex=new StringBuffer("#").append(r).append(g).append(b).toString();
		
		return hex.toUpperCase();
	}
	/**
	 * Chooses a parser by the start of the string: # goes to the hex parser, rgb goes to the rgb
	 * parser with the whole string, and anything else is checked against a fixed list of names.
	 * Null, empty or unmatched text returns defaultValue unchanged.
	 */
	public static int getRGBColor(String color, int defaultValue) {
		if (color == null||"".equals(color))
			return defaultValue;
		if (color.startsWith("#")) {
			String hexValue = color.substring(1);
			int value = isHexColorAndApply(hexValue, defaultValue);
			// The parsed value, or defaultValue when the hex is rejected, is rebuilt through
			// Color(int), which sets alpha to 255; #FF8000 gives 0xFFFF8000.
			return new Color(value).getRGB();

		} else if (color.startsWith("rgb")) {
			return isRgbColorAndApply(color, defaultValue);

		} else if ("red".equalsIgnoreCase(color)) {
			// Each named color likewise comes back with full alpha, because Color(int) ignores the
			// top byte and uses 255.
			return new Color(0XFF0000).getRGB();
			
		} else if ("Transparent".equalsIgnoreCase(color)) {
			// returned without alpha bits
			return 0XFFFFFF;
			
		} else if ("blue".equalsIgnoreCase(color)) {
			return new Color(0X0000FF).getRGB();
			
		} else if ("yellow".equalsIgnoreCase(color)) {
			return new Color(0xFFFF00).getRGB();
			
		} else if ("Black".equalsIgnoreCase(color)) {
			return new Color(0x000000).getRGB();
		
		}else if ("White".equalsIgnoreCase(color)) {
			return new Color(0xFFFFFF).getRGB();
			
		}else if ("Lime".equalsIgnoreCase(color)) {
			return new Color(0x00FF00).getRGB();
			
		}else if ("Aqua".equalsIgnoreCase(color)) {
			return new Color(0x00FFFF).getRGB();
		
		}else if ("Fuchsia".equalsIgnoreCase(color)) {
			return new Color(0xFF00FF).getRGB();
		
		}else if ("Gray".equalsIgnoreCase(color)) {
			return new Color(0x808080).getRGB();
			
		}else if ("Silver".equalsIgnoreCase(color)) {
			return new Color(0xC0C0C0).getRGB();
			
		}else if ("Maroon".equalsIgnoreCase(color)) {
			return new Color(0x800000).getRGB();
			
		}else if ("Olive".equalsIgnoreCase(color)) {
			return new Color(0x808000).getRGB();
			
		}else if ("Green".equalsIgnoreCase(color)) {
			return new Color(0x008000).getRGB();
			
		}else if ("Teal".equalsIgnoreCase(color)) {
			return new Color(0x008080).getRGB();
			
		}else if ("Navy".equalsIgnoreCase(color)) {
			return new Color(0x000080).getRGB();
		
		}else if ("Purple".equalsIgnoreCase(color)) {
			return new Color(0x800080).getRGB();
			
		}else if ("skyblue".equalsIgnoreCase(color)) {
			return new Color(0X87CEEB).getRGB();
			
		}else if ("powderblue".equalsIgnoreCase(color)) {
			return new Color(0XB0E0E6).getRGB();
			
		}else {
			return defaultValue;
		}	

	}
	/**
	 * Null and unknown names give 3, a code that getHTextAlignStr shows as left.
	 */
	public static byte getTextAlignByte(String hAlign){
		if("left".equalsIgnoreCase(hAlign)){
			return 0;
		}else if("center".equalsIgnoreCase(hAlign)){
			return 1;
		}else if("right".equalsIgnoreCase(hAlign)){
			return 2;
		}else{
			return 3;
		}
	}
	/**
	 * Any code other than 0, 1 or 2 falls back to middle.
	 */
	public static String getVTextAlignStr(byte vAlign){
		if(vAlign==0){
			return "top";
		}else if(vAlign==1){
			return "middle";
		}else if(vAlign==2){
			return "bottom";
		}else{ 
			return "middle";
		}
	}
	/**
	 * Null and unknown names map to 1, the same code as middle, which matches the fallback of
	 * getVTextAlignStr.
	 */
	public static byte getValignByte(String vAlign){
		if("top".equalsIgnoreCase(vAlign)){
			return 0;
		}else if("bottom".equalsIgnoreCase(vAlign)){
			return 2;
		}else if("middle".equalsIgnoreCase(vAlign)){
			return 1;
		}else{
			return 1;
		}
	}
	/**
	 * Only the word hidden, in any case, gives false; null and all other text count as visible.
	 */
	public static boolean getVisibilityStatus(String visibility){
		if("hidden".equalsIgnoreCase(visibility)){
			return false;
		}else if("visible".equalsIgnoreCase(visibility)){
			return true;
		}else 
			return true;
	}
	
	/**
	 * Accepts at most six characters made only of digits and the letters p and x, in any order;
	 * the empty string passes because the pattern allows zero characters. A null argument throws
	 * on the length check.
	 */
	public static boolean isDigPX(String text){
		if(text.length()>6){
			return false;
		}
		Pattern p=null;
		Matcher m=null;
		p=Pattern.compile("[0-9px]*");
		m=p.matcher(text);
		if(m.matches()){
			  return true;
			  }else{
				  return false;
			  }
	}
	/**
	 * Same shape as isDigPX but for hex digits of either case; the empty string passes here too.
	 */
	public static boolean isHexColor(String text){
		if(text.length()>6){
			return false;
		}
		Pattern p=null;
		Matcher m=null;
		p=Pattern.compile("[0-9a-fA-F]*");
		m=p.matcher(text);
		if(m.matches()){
			  return true;
			  }else{
				  return false;
			  }
	}
	/**
	 * Adds each digit times 16 to the power of its place, counting places from the rightmost
	 * digit; text failing isHexColor returns defaultValue. For ff8000: 15*16^5 + 15*16^4 + 8*16^3
	 * = 16744448, which is 0xFF8000. An empty string passes isHexColor and yields 0.
	 */
	public static int isHexColorAndApply(String hexValue, int  defaultValue){
		if(!isHexColor(hexValue)){
			return defaultValue;
		}else{
			double d=0;
			// Lower-casing lets the switch cover only a to f; every other character is a decimal
			// digit by then and gets its value from Character.getNumericValue.
			char[]  hexValueArr=hexValue.toLowerCase().toCharArray();
			for (int j=hexValueArr.length-1;j<hexValueArr.length&&j>=0;j--) {
				switch(hexValueArr[j]){
				case 'a':
					d=d+10*Math.pow(16, (hexValueArr.length-1-j));
					break;
				case 'b':
					d=d+11*Math.pow(16, (hexValueArr.length-1-j));
					break;
				case 'c':
					d=d+12*Math.pow(16, (hexValueArr.length-1-j));
					break;
				case 'd':
					d=d+13*Math.pow(16, (hexValueArr.length-1-j));
					break;
				case 'e':
					d=d+14*Math.pow(16, (hexValueArr.length-1-j));
					break;
				case 'f':
					d=d+15*Math.pow(16, (hexValueArr.length-1-j));
					break;
				default:
					d=d+Character.getNumericValue(hexValueArr[j])*Math.pow(16, (hexValueArr.length-1-j));	
				break;
				}
			}	
			// With six digits at most the sum stays below 16^6, well inside int range.
			return (new Double(d)).intValue();
			}
	}
	/**
	 * Tests for decimal digits only; the empty string counts as numeric.
	 */
	public static boolean isNumeric(String num){
		Pattern p=null;
		Matcher m=null;
		p=Pattern.compile("[0-9]*");
		m=p.matcher(num);
		if(m.matches()){
			  return true;
			  }else{
				  return false;
			  }
	}
	/**
	 * Parses rgb(r,g,b) after lower-casing, allowing spaces only between rgb and the opening
	 * parenthesis or after the closing one; each part must be digits in 0 to 255. Text longer than
	 * 16 characters returns defaultValue as given, while every other rejection returns
	 * defaultValue rebuilt with full alpha. The 16-character cap also keeps each part short enough
	 * for Integer.parseInt.
	 */
	public static int isRgbColorAndApply(String rgbValue, int  defaultValue){
		if(rgbValue.length()>16){
			return defaultValue;
		}
		int rgb=0;
		rgbValue=rgbValue.toLowerCase();
		if(!rgbValue.startsWith("rgb")){
			return new Color(defaultValue).getRGB();
		}else{
			rgbValue=rgbValue.substring(3, rgbValue.length());
			rgbValue=rgbValue.trim();
			if(!rgbValue.startsWith("(")){
				return new Color(defaultValue).getRGB();
			}else{
				if(!rgbValue.endsWith(")")){
					return new Color(defaultValue).getRGB();
				}else{
					rgbValue=rgbValue.substring(1,rgbValue.length()-1);
					Pattern p=null;
					Matcher m=null;
					p=Pattern.compile("[0-9,]*");
					m=p.matcher(rgbValue);
					if(!m.matches()){
					return new Color(defaultValue).getRGB();	
					}else{
						// An empty component, as in "rgb(1,,3)", is rejected like a wrong count.
						String[] rgbs=rgbValue.split(",");
						// split drops trailing empty strings, so rgb(1,2,) yields two parts and
						// fails the count test.
						if(rgbs.length!=3||rgbs[0].length()==0||rgbs[1].length()==0||rgbs[2].length()==0){
							return new Color(defaultValue).getRGB();
						}else{
							if((Integer.parseInt(rgbs[0])>255)||(Integer.parseInt(rgbs[1])>255)||(Integer.parseInt(rgbs[2])>255)){
								return new Color(defaultValue).getRGB();
							}else{
								rgb=new Color(Integer.parseInt(rgbs[0]),Integer.parseInt(rgbs[1]),Integer.parseInt(rgbs[2]), 0).getRGB();
							}	
						}				
					}
				}
			}
			
		}
		
		// The Color above is built with alpha 0, but Color(int) here forces alpha to 255;
		// rgb(255,128,0) ends as 0xFFFF8000.
		return new Color(rgb).getRGB();
		
	}
	/**
	 * Accepts digits with at most one dot anywhere and needs at least one character: 12.5, .5 and
	 * a lone dot pass, while 1.2.3 and the empty string fail.
	 */
	public static boolean isSimpleFloatPX(String floatstr){
		Pattern p=null;
		Matcher m=null;
		p=Pattern.compile("[0-9]*[0-9.][0-9]*");
		m=p.matcher(floatstr);
		
		if(m.matches()){
			  return true;
			  }else{
				  return false;
			  }
	}
	/**
	 * Compiles regex on every call and requires it to match the whole of str, not just a part of
	 * it.
	 */
	public static boolean isMatch(String str,String regex){
		Pattern p=null;
		Matcher m=null;
		p=Pattern.compile(regex);
		m=p.matcher(str);
		if(m.matches()){
			  return true;
			  }else{
				  return false;
			  }		
	}
	
	public static void main(String[] args){
		
		String text="89";
		String s="<report:html name=\"q.raq\" width=\"333\" />sdfsdf<report:html name=\"s.raq\" width=\"ddddd\" />";
		String regex="[0-9]*.[0-9]*";
		Pattern.compile(regex);
		Pattern p=null;
		p=Pattern.compile("(?<=<report:html.*/>)");
		Matcher m=p.matcher(s);
		}
		
}

/*
 * Converts chart color settings from a Flex client's "-_-"-delimited property strings into the
 * chart engine's list form, and from that list form into a JSON array text. Both methods drop
 * partial output when any entry fails.
 */
package com.ixrotor.flexdesigner;

import com.valtavan.chartengine.ChartColor;
import com.valtavan.chartengine.ChartTools;

import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;

import org.json.JSONObject;

public class DMChartColor {
	
	public String parseArray(ArrayList chartColorList) {
		String result = "";
		try {
			StringBuffer sb = new StringBuffer();
				for (int i = 0; i < chartColorList.size(); i++) {
					ASObject obj = (ASObject) chartColorList.get(i);
					result = (String) obj.get("propertyValues");
					// Fields are type, angle, color and, for type 2, a second color;
					// "2-_-90-_-255-_-65280" gives colors "255" and "65280".
					String[] resultArr = result.split("-_-");
					ChartColor cc = new ChartColor();
					int type = Integer.parseInt(resultArr[0]);
					cc.setType(type);
					cc.setAngle(Integer.parseInt(resultArr[1]));
					cc.setColor(Integer.parseInt(resultArr[2]));
					if(type == 2){
						ArrayList<String> colorAl = new ArrayList<String>();
						colorAl.add(resultArr[2]);
						colorAl.add(resultArr[3]);
						cc.setColors(colorAl);
					}
					sb.append(cc.toArrayList().toString()).append(",");
				}
				result = sb.toString();
				// Drops the trailing comma; an empty list gives "".
				if(result.endsWith(","))result = result.substring(0, result.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse, cast or index failure discards every entry.
			result = "";
		}
		return result;
	}
	
	public static String parseSplit(String colorStr){
		StringBuffer sb = new StringBuffer("[");
		// Strips the outer brackets outside the try, so input shorter than two characters throws
		// to the caller.
		String tempStr = colorStr.substring(1, colorStr.length() - 1);
		try {
			ArrayList list = ChartTools.toArrayList(tempStr,",",null);
			for (int i = 0; i < list.size(); i++) {
				JSONObject jsObject = new JSONObject();
				ArrayList colorList = (ArrayList) list.get(i);
				ChartColor cc = ChartColor.parse(colorList);
				jsObject.put("angle", cc.getAngle());
				jsObject.put("type", cc.getType());
				// Two-color entries emit color1 and color2; others only color1.
				if(cc.getColors()!=null){
					jsObject.put("color1", cc.getColors().get(0));
					jsObject.put("color2", cc.getColors().get(1));
				}else{
					jsObject.put("color1", cc.getColor());
				}
				sb.append(jsObject.toString()).append(",");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Keeping only "[" makes a failed parse return "[]".
			sb.setLength(1);
		}
		String result = sb.toString();
		if(result.endsWith(",")) result = result.substring(0, result.length() - 1);
		result += "]";
		return result;
	}
}

/*
 * Builds the placeholder a pivot view shows when a query returns no data. The WARNING code in the
 * incoming JSON picks one of three fixed one-cell payloads, which differ only in their message
 * text. The two public methods then wrap that payload in a delimited string or in a five-slot
 * array, and both header-size methods report zero.
 */
package com.ixrotor.appalone.impl;

import com.ixrotor.appalone.interfaces.IShowNoDataForPivot;

import org.jdom.Document;
import org.json.JSONException;
import org.json.JSONObject;

public class RQShowNoDataForPIvot implements IShowNoDataForPivot {
	
	public String genNoDataJson(Document mdaDom,String result)
	{
		// The payload sits between these markers; when no payload is chosen, concatenation turns
		// null into the text "null", giving "-_--_--_-null-_-".
		return "-_--_--_-" + buildNoDataResult(result) + "-_-";
	}
	
	public Object[] genNoDataObjectArr(Document mdaDom,String result)
	{
		// Slots 0 to 2 hold empty strings, slot 3 holds the payload, and slot 4 stays null.
		Object[] dp = new Object[5];
		dp[2] = "";
		dp[1] = "";
		dp[0] = "";
		dp[3] = buildNoDataResult(result);
		return dp;
	}
	
	private String buildNoDataResult(String result)
	{
		//result中的WARNING：0(计算时报错)，1(无记录)，2(数据量过大)，其他值返回null
		int warning = -1;
		try
		{
			JSONObject jsonobj = new JSONObject(result);
			// A missing WARNING key raises JSONException and leaves warning at -1, so null is
			// returned; a non-numeric value throws NumberFormatException, which is not caught
			// here.
			warning = Integer.parseInt(jsonobj.getString("WARNING"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		if(warning == 0)
		{
			return "{\"vs\":\"1.0\",\"ft\":\"2\",\"cs\":[{\"p\":\"0\",\"ty\":\"-80\",\"w\":\"99\",\"cV\":\"true\",\"cP\":\"false\"}],\"rs\":{\"pN\":\"1\",\"pRC\":\"20\",\"rC\":\"20\",\"pAN\":\"1\",\"rs\":[{\"gL\":\"1\",\"rV\":\"true\",\"cls\":[{\"va\":\"报表运算出错，可能是因为数据量过大\",\"dp\":\"报表运算出错，可能是因为数据量过大\",\"sN\":\"\",\"cP\":\"1\",\"cS\":\"1\",\"rS\":\"1\",\"rP\":\"1\"}]}]}}";
		}
		if(warning == 1)
		{
			return "{\"vs\":\"1.0\",\"ft\":\"2\",\"cs\":[{\"p\":\"0\",\"ty\":\"-80\",\"w\":\"99\",\"cV\":\"true\",\"cP\":\"false\"}],\"rs\":{\"pN\":\"1\",\"pRC\":\"20\",\"rC\":\"20\",\"pAN\":\"1\",\"rs\":[{\"gL\":\"1\",\"rV\":\"true\",\"cls\":[{\"va\":\"无记录\",\"dp\":\"无记录\",\"sN\":\"\",\"cP\":\"1\",\"cS\":\"1\",\"rS\":\"1\",\"rP\":\"1\"}]}]}}";
		}
		if(warning == 2)
		{
			return "{\"vs\":\"1.0\",\"ft\":\"2\",\"cs\":[{\"p\":\"0\",\"ty\":\"-80\",\"w\":\"99\",\"cV\":\"true\",\"cP\":\"false\"}],\"rs\":{\"pN\":\"1\",\"pRC\":\"20\",\"rC\":\"20\",\"pAN\":\"1\",\"rs\":[{\"gL\":\"1\",\"rV\":\"true\",\"cls\":[{\"va\":\"数据量过大\",\"dp\":\"数据量过大\",\"sN\":\"\",\"cP\":\"1\",\"cS\":\"1\",\"rS\":\"1\",\"rP\":\"1\"}]}]}}";
		}
		return null;
	}

	/**
	 * 指定列头占用的行数.
	 * @return int
	 */
	public int getColHeaderRowNum() {
		return 0;
	}

	/**
	 * 指定行头占用的列数.
	 * @return int
	 */
	public int getRowHeaderColNum() {
		return 0;
	}
}

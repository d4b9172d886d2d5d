/*
 * Checks that DMChartColor.parseArray turns the designer's fill items, each a "-_-"-separated
 * propertyValues text, into a bracketed list text, and that parseSplit turns that text, wrapped in
 * brackets, back into JSON objects with type, angle and color fields.
 */
package com.ixrotor.flexdesigner;

import static org.junit.Assert.*;

import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class DMChartColorTest {

	/** 设计器传来的填充色写成列表串，再拆回各项 */
	@Test
	public void colorsRoundTrip() {
		ArrayList list = new ArrayList();
		ASObject solid = new ASObject();
		solid.put("propertyValues", "1-_-0-_-255");
		ASObject gradient = new ASObject();
		gradient.put("propertyValues", "2-_-45-_-16711680-_-65280");
		list.add(solid);
		list.add(gradient);
		// The solid item becomes [1, [2, 255]], and the gradient's angle 45 moves behind its two
		// colours.
		String text = new DMChartColor().parseArray(list);
		assertEquals("[1, [2, 255]],[2, [3, [16711680, 65280]], [4, 45]]", text);

		JSONArray colors = new JSONArray(DMChartColor.parseSplit("[" + text + "]"));
		JSONObject c1 = colors.getJSONObject(0), c2 = colors.getJSONObject(1);
		assertEquals(1, c1.getInt("type"));
		assertEquals(255, c1.getInt("color1"));
		assertEquals(2, c2.getInt("type"));
		assertEquals(45, c2.getInt("angle"));
		assertEquals(16711680, c2.getInt("color1"));
		assertEquals(65280, c2.getInt("color2"));
	}
}

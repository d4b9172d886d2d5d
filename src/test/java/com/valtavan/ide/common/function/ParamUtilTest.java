/*
 * Covers the two steps of the expression editors. getEditingFunc reads a JTextPane and caret
 * position and returns the call around the caret, whose setters rewrite the pane text.
 * matchFuncInfoParams splits a parameter string by the preSign of each FuncParam definition,
 * returning null when the string does not fit the definitions.
 */
package com.valtavan.ide.common.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valtavan.dm.Context;

import java.util.ArrayList;

import javax.swing.JTextPane;

import org.junit.Test;

/**
 * The expression editors find the call under the caret and match what is typed in it against the
 * function definitions.
 */
public class ParamUtilTest {
	/**
	 * Each call resets the text and caret of the same pane, so results from earlier calls are not
	 * reused.
	 */
	private static EditingFuncInfo at(JTextPane pane, String text, int caret) {
		pane.setText(text);
		pane.setCaretPosition(caret);
		return ParamUtil.getEditingFunc(pane, null, new Context());
	}

	@Test
	public void findsTheInnermostCallAndRewritesItsOptions() {
		JTextPane pane = new JTextPane();
		String text = "ifn(a,if(x:1,y))+2";
		// The caret on x lies inside if( ), which is nested in ifn( ), and the innermost call
		// wins.
		EditingFuncInfo efi = at(pane, text, text.indexOf('x'));
		assertEquals("if", efi.getFuncName());
		assertEquals("x:1,y", efi.getFuncParam().getParamString());
		// The param start is the index just past the opening parenthesis.
		assertEquals(text.indexOf('x'), efi.getFuncParamStart());
		assertEquals(102, efi.getMajorType());
		// On a name, that call; in plain parentheses, the call around them; outside, none.
		assertEquals("ifn", at(pane, text, 1).getFuncName());
		// Index 3 is the 1 inside the plain (1+2), so the call found is f.
		assertEquals("f", at(pane, "f((1+2))", 3).getFuncName());
		// At the end of the text, after +2, the caret is in no call.
		assertNull(at(pane, text, text.length()));

		// Index 6 is the x inside f@a( ); the option is the text between @ and the parenthesis.
		efi = at(pane, "1+f@a(x)", 6);
		assertEquals("a", efi.getFuncOption());
		// Both setters rewrite the pane text in place around the call.
		efi.setFuncOption("bc");
		assertEquals("1+f@bc(x)", pane.getText());
		EditingFuncParam p = new EditingFuncParam();
		p.setParamString("x,y");
		efi.setFuncParam(p);
		assertEquals("1+f@bc(x,y)", pane.getText());

		// A major object that cannot be computed counts as another object.
		assertEquals(101, at(pane, "nosuch.select(1)", 8).getMajorType());
	}

	/**
	 * Builds a definition only; the value is filled in by matching.
	 */
	private static FuncParam param(String desc, char sign, boolean repeatable, boolean sub) {
		FuncParam p = new FuncParam();
		p.setDesc(desc);
		p.setPreSign(sign);
		p.setRepeatable(repeatable);
		p.setSubParam(sub);
		return p;
	}

	private static String values(FuncInfo fi) {
		StringBuffer sb = new StringBuffer();
		ArrayList ps = fi.getParams();
		for (int i = 0; i < ps.size(); i++) {
			FuncParam p = (FuncParam) ps.get(i);
			sb.append(p.getDesc()).append('=').append(p.getParamValue()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void repeatsGroupsAndRefusesSurplusParameters() {
		FuncInfo fi = new FuncInfo();
		ArrayList defs = new ArrayList();
		defs.add(param("cond", ' ', true, false));
		defs.add(param("value", ':', false, true));
		defs.add(param("default", ',', false, false));
		fi.setParams(defs);
		// cond repeats and value is its sub-parameter, so a:1 and b:2 each make one cond/value
		// pair, and the last part, 3, goes to default.
		assertEquals("cond=a value=1 cond=b value=2 default=3", values(ParamUtil.matchFuncInfoParams(fi, "a:1,b:2,3")));
		// Separators inside brackets belong to the parameter.
		assertEquals("cond=a value=f(1,2) default=\"x,y\"", values(ParamUtil.matchFuncInfoParams(fi, "a:f(1,2),\"x,y\"")));
		// The definition is left without values.
		assertNull(((FuncParam) defs.get(0)).getParamValue());

		defs = new ArrayList();
		defs.add(param("x", ' ', false, false));
		defs.add(param("y", ';', false, false));
		fi.setParams(defs);
		// A missing trailing param comes back with a null value.
		assertEquals("x=1 y=null", values(ParamUtil.matchFuncInfoParams(fi, "1")));
		// One more ; than y can take makes the match fail.
		assertNull(ParamUtil.matchFuncInfoParams(fi, "1;2;3"));
		// A comma is the separator of neither x nor y, so the string does not fit.
		assertNull(ParamUtil.matchFuncInfoParams(fi, "1,2"));
	}
}

package com.ralnetia.services.admin.ldap;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class CommandRequest 
{
	String commandStr = null;
	StringTokenizer m_st = null;
	BufferedReader m_in = null;
	int offset = 0;
	boolean commentFlag = false;

	public CommandRequest(BufferedReader in) {
		m_in = in;
	}

	private String getCommandString() throws Exception {
		// An empty line or end of input becomes the command "quit".
		String line = getNextLine();

		int pos;
		String tmp;
		String retStr = "";

		while (true) {
			if (commentFlag == false) {
				if ((pos = line.indexOf("//")) != -1) {
					// one-line comment
					line = line.substring(0, pos).trim();
					if (line.length() != 0)
						return line;
				} else if ((pos = line.indexOf("/*")) != -1) {
					// comment found.
					retStr = line.substring(0, pos);

					// check whether end of comment is present or
					// not
					int endPos;
					if ((endPos = line.lastIndexOf("*/")) != -1) {
						// comment closed on the same line:
						// keep the text before and after it
						tmp = line.substring(endPos+2);
						retStr += tmp;
						line = retStr.trim();
						retStr = "";

						if (line.length() != 0)
							return line;
					} else {
						commentFlag = true;
					}
				} else {
					return line;
				}
			} else {
				// A non-empty joined line goes round the loop again with commentFlag cleared, so
				// it is scanned for more comments.
				if ((pos = line.indexOf("*/")) != -1) {
						// end of multi-line comment
						commentFlag = false;

						// join the text before the comment
						// with the text after it
						tmp = line.substring(pos+2);
						retStr += tmp;
						line = retStr.trim();
						retStr = "";

						// process the rest of the line
						if (line.length() != 0)
							continue;
				}
			}

			// read the next line
			line = getNextLine();
		}
	}

	private String getNextLine() throws IOException {
		String line = m_in.readLine();

		if (line == null || line.length() == 0) {
			// end of input also closes any open block comment
			if (line == null)
				commentFlag = false;
			return "quit";
		}

		line = line.trim();

		offset = 0;
		return line;
	}

	public String getCommand() throws Exception {

		commandStr = getCommandString();

		m_st = new StringTokenizer(commandStr, ";\r\n");

		// Input made only of delimiters, such as ";;", also gives "quit".
		if (m_st.countTokens() == 0) {
			return "quit";
		} else {
			return chkReturn (m_st.nextToken());
		}
	}

	/**
	 * Throws NoSuchElementException from StringTokenizer when no tokens are left.
	 */
	public String getNextParam() throws Exception {
		assertState();
		return chkReturn(m_st.nextToken());
	}

	public String[] getNextParamArray() throws Exception {
		assertState();
		Vector v = new Vector();
		String token;
		while (m_st.countTokens() != 0)
		{
			token = m_st.nextToken();
			if (token == null || token.length() == 0)
				break;
			v.add(token);
		}
		return (String [])(v.toArray(new String[v.size()]));
	}

	private String chkReturn(String s) {
		if (s == null || s.length() == 0)
			return "";
		else
			return s;
	}

	/**
	 * getCommand() must be called first to create the tokenizer.
	 */
	private void assertState() throws Exception {
		if (m_st == null)
			throw new Exception ("Invalid command request");
	}
}

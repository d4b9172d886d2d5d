/*
 * Loads the cell style dialog page from the web application's resources under DMServlet.dmdir,
 * decoding it as GBK. It returns the page as one string with {appmap} replaced by the request's
 * URL prefix.
 */
package com.valtavan.web.view.tag;

import com.valtavan.common.StringUtils;
import com.valtavan.web.view.DMServlet;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class CellStyleDialog {
	private CellStyleDialog(){		
	}

	public static String read(ServletContext sc,HttpServletRequest request) throws Exception{	
		InputStream inputStream = null;
		try{
			inputStream = sc.getResourceAsStream(DMServlet.dmdir + "/cellStyleDialog.html");
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream,"GBK"));
			
			String line = null;
			StringBuffer sb = new StringBuffer();
			while( (line=br.readLine())!=null){
				 // readLine strips line terminators, so a newline is added back after every line.
				 sb.append(line + "\n");
			}
			
			// 替换页面中的占位符
			String dialogText = sb.toString();
			dialogText = StringUtils.replace(dialogText, "{appmap}", DMServlet.getUrlPrefix(request));
			return dialogText;
		}finally{
			// Closing the underlying stream in finally releases it even when reading or replacing
			// throws.
			if(inputStream!=null)inputStream.close();
		}
	}

}

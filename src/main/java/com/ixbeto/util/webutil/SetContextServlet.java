/*
 * Sets up the report context only when the system property ___designerFlag is "true". A
 * DesignerConfigContext becomes the initial Context and is stored in the servlet context under
 * ___initReportContext, and the default data source is registered with DMUtil; otherwise init does
 * nothing.
 */
package com.ixbeto.util.webutil;

import com.ixbeto.report4.ide.base.DataSource;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.IConnectionFactory;
import com.ixbeto.report4.util.DMUtil;
import com.ixbeto.report4.view.ReportServlet;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public class SetContextServlet extends ReportServlet {

	private boolean isRmiJdbcServerStarted = false;

	public void init() throws ServletException {
		String designerFlag = System.getProperty("___designerFlag");
		if ("true".equals(designerFlag)) {
			Context dcc = new DesignerConfigContext();
			Context.setInitCtx(dcc);
			ServletContext application = getServletContext();
			application.setAttribute("___initReportContext", dcc);
			String dsname = dcc.getDefDataSourceName();
			IConnectionFactory dscf = dcc.getConnectionFactory(dsname);
			
			DataSource ds = (DataSource)dscf;
			try {
				// A null factory skips registration; an exception thrown by registration is
				// printed and init still completes.
				if(ds != null){
					DMUtil.setDataSource(dsname, ds.getDBType(), 
							ds.getDBCharset(), ds.getClientCharset(), 
							ds.getNeedTranSentence(), ds.getNeedTranContent(),
							ds.getDriver(), ds.getUrl(), ds.getUser(), ds.getPassword(), 
							ds.isUseSchema(), ds.isCaseSentence(), ds.getExtend(), ds.isAddTilde());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

}

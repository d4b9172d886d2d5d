/*
 * Base for building a DataSetConfig from a V4 report definition, where subclasses implement
 * getV5DataSetConfig. The helpers copy SQL dataset parameters into the config and register the
 * request's data sources in a calculation Context. setCalcContext needs a current AMFContext on
 * the calling thread, because it takes the HTTP request from it to list the data sources.
 */
package com.ixrotor.flexdesigner.interfaces;

import com.ixbeto.base4.util.PwdUtils;
import com.ixbeto.report4.ide.base.DataSource;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSourceConfig;
import com.ixbeto.report4.usermodel.SQLDataSetConfig;
import com.ixrotor.flexdesigner.AMFContext;
import com.ixrotor.flexdesigner.impl.V5DataSetConfigTool;
import com.ixrotor.flexdesigner.vo.DataSetConfig;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.ngr.data.IDBManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 此类提供V4/V5的数据集配置信息，并把相应的数据封装到DataSetConfig对象中。
 * 参数说明： 
 * Context context : 报表的计算上下文，提供运行时所需的相关信息
 * ReportDefine define:V4报表的格式。 
 * LANG: 表明开发什么语言版本
 * 
 * */
public abstract class AbstractTranV4DataSetConfig extends V5DataSetConfigTool {
    protected static final String LANG = "简体中文";

    /**
     * 返回由v⑸数据集配置信息转换而来数据集bean
     * 
     * @param ctx
     *        包含了计算上下文相关的信息。注意，此时作为非展现环境，可以不用关心宏的替换
     * @param rDef
     *        报表对象
     * @return 返回由v⑸数据集配置得到的DataSetConfig对象，此时作为V6的ParamQuery参数
     */
    public abstract DataSetConfig getV5DataSetConfig(Context ctx, ReportDefine rDef) throws Exception;

    /**
     * 把参数信息附着到dscXML中，目前实现时，仅配置上查询展示==false即可。
     * 
     * @param dscXML
     *        需要添加参数的数据集回显bean
     * @param sqlDSC
     *        提供参数信息的SQL数据集配置
     * @return 返回添加的参数列表
     * **/
    protected List<Param> addDataSetParam(DataSetConfig dscXML, SQLDataSetConfig sqlDSC) {
        // One Param is made per SQL parameter, in order, named rqjr plus its index (rqjr0, rqjr1,
        // ...), with paramType "1", hidden from the common query and flagged as a dataset
        // parameter. The list replaces whatever params dscXML held and is also returned, and with
        // zero parameters both are empty.
        int pc = sqlDSC.getParamCount();

        List<Param> pl = new ArrayList<Param>();

        for (int i = 0; i < pc; i++) {
            String pe = sqlDSC.getParamExp(i);

            Param tempPa = null;
            tempPa = new Param();
            tempPa.setParamName("rqjr" + i);
            tempPa.setParamExp(pe);
            // The numeric type is stored as text, so type 3 becomes "3".
            tempPa.setDataType("" + sqlDSC.getParamType(i));
            tempPa.setParamType("1");
            tempPa.setShowInCommonQuery(false);
            tempPa.setDsParam(true);

            pl.add(tempPa);
        }
        dscXML.setParams(pl);
        return pl;

    }

    protected void setCalcContext(Context ctx) {
        AMFContext context = AMFContext.getCurrentContext();
        HttpServletRequest request = context.getRequest();
        IDBManager idb = null;

        DataSource dataSource = null;
        List<String> dsList = new ArrayList<String>();
        try {
            idb = DataManagerUtils.newDBManager();

            dsList = idb.getDataSources(request);

            // For each data source name available to the request, the password is encrypted in
            // place before the DataSource is registered as the connection factory. Entries named
            // "其他数据源" or with no DataSource are skipped. An exception stops the loop with the
            // earlier data sources already registered, and the manager is released either way.
            for (int i = 0; i < dsList.size(); i++) {
                String dataSourceName = dsList.get(i);

                dataSource = idb.getDataSource(dataSourceName);

                if (dataSource != null) {
                    dataSource.setPassword(PwdUtils.encrypt(dataSource.getPassword()));
                }

                DataSourceConfig dataSourceConfig = null;
                if (!"其他数据源".equals(dataSourceName) && dataSource != null) {
                    dataSourceConfig = createDataSourceConfig(dataSource);
                }

                if (dataSourceConfig != null) {
                    ctx.setDataSourceConfig(dataSourceName, dataSourceConfig);
                    ctx.setConnectionFactory(dataSourceName, dataSource);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (idb != null)
                idb.release();
        }
    }

    /**
     * Copies only the charsets, database type and translation flags. Connection details stay on
     * the DataSource, which setCalcContext registers separately as the connection factory.
     */
    private DataSourceConfig createDataSourceConfig(DataSource dataSource) {
        DataSourceConfig dataSourceConfig = new DataSourceConfig();
        dataSourceConfig.setClientCharset(dataSource.getClientCharset());
        dataSourceConfig.setDBCharset(dataSource.getDBCharset());
        dataSourceConfig.setDBType(dataSource.getDBType());
        dataSourceConfig.setNeedTranContent(dataSource.getNeedTranContent());
        dataSourceConfig.setNeedTranSentence(dataSource.getNeedTranSentence());
        return dataSourceConfig;
    }
}

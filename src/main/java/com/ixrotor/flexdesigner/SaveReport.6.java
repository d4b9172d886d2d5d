package com.ixrotor.flexdesigner;
import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.usermodel.BuiltinDataSetConfig;
import com.ixbeto.report4.usermodel.CSQLDataSetConfig;
import com.ixbeto.report4.usermodel.CustomDataSetConfig;
import com.ixbeto.report4.usermodel.Macro;
import com.ixbeto.report4.usermodel.MacroMetaData;
import com.ixbeto.report4.usermodel.ParamMetaData;
import com.ixbeto.report4.usermodel.SQLDataSetConfig;
import com.ixbeto.report4.usermodel.XMLDataSetConfig;
import com.ixbeto.report4.usermodel.input.Validity;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.flexdesigner.vo.DataSetConfig;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.flexdesigner.vo.ReportXML;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts the designer's value objects (datasets, parameters, macros, validity rules) into
 * report4 settings on a ReportDefine2. Extra per-parameter and per-macro display settings go into
 * the report's custom properties as Base64-encoded JSON.
 */
public class SaveReport {

    private static final String _$5 = "com.ixbeto.report5.flash.FlashChart";
    private static final String _$4 = "com.ixbeto.report5.svg.SvgChart";
    private static final String _$3 = "com.ixrotor.custom.graph.GISMapChart";
    private static String[] _$2 = {
            "categoryExpStr",
            "targetPictureStr"
    };
    private static final byte _$1 = 107;

    /**
     * 将一个字符串转化为输入流
     */
    private static InputStream _$6(String sInputString) {
        // Null, empty or whitespace-only input gives null instead of a stream. An encoding failure
        // is printed and also gives null.
        if (sInputString != null && !sInputString.trim().equals("")) {
            try {
                ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(sInputString
                        .getBytes("UTF-8"));
                return tInputStringStream;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 生成XML数据集配置
     */
    private com.ixbeto.report4.usermodel.DataSetConfig _$1(DataSetConfig dsc, String reportName) {
        XMLDataSetConfig xdsc = new XMLDataSetConfig();
        xdsc.setName(dsc.getName());
        xdsc.setDataSourceName(dsc.getDataSourceName());
        xdsc.setEncoding("UTF-8");
        xdsc.setFileName(dsc.getFileName());

        String fileName = "";
        // Only role type "private" gets a derived file name. Any other role, including null, uses
        // the dataset's file name as given, which replaces the one set above.
        if ("private".equals(dsc.getRoleType())) {
            fileName = _$5(dsc, reportName);
        } else {
            fileName = dsc.getFileName();
        }
        xdsc.setFileName(fileName);
        return xdsc;
    }

    private com.ixbeto.report4.usermodel.DataSetConfig _$3(ReportDefine2 rd2, DataSetConfig dsc) {
        //自定义
        CustomDataSetConfig cdsc = new CustomDataSetConfig();

        cdsc.setName(dsc.getName());
        cdsc.setDataSourceName(dsc.getDataSourceName());
        cdsc.setFactoryClass(dsc.getClassName());

        List<Param> paramList = dsc.getParams();
        List<com.ixrotor.flexdesigner.vo.Macro> macroList = dsc.getMacros();

        ParamMetaData pmd = rd2.getParamMetaData();
        MacroMetaData mmd = rd2.getMacroMetaData();
        if (pmd == null)
            pmd = new ParamMetaData();

        // Parameters and macros share one pair of argument arrays and one running index. For
        // example, 2 parameters and 1 macro give length 3, with the macro at index 2.
        int size = 0;
        if (null != paramList) {
            size += paramList.size();
        }
        if (null != macroList) {
            size += macroList.size();
        }
        String[] argNames = new String[size];
        String[] argValues = new String[size];
        int index = 0;
        if (paramList != null) {
            Iterator pi = paramList.iterator();
            while (pi.hasNext()) {
                Param param = (Param) pi.next();
                argNames[index] = param.getParamName();
                argValues[index++] = param.getValue();

                //为空才添加进rq.pmd
                if (pmd.getParam(param.getParamName()) == null) {
                    com.ixbeto.report4.usermodel.Param pa = new com.ixbeto.report4.usermodel.Param();
                    pa.setParamName(param.getParamName());
                    pa.setDescription(param.getDescription());
                    // Byte.parseByte throws NumberFormatException for null, empty or non-numeric
                    // strings, and nothing here catches it.
                    pa.setParamType(Byte.parseByte(param.getParamType()));
                    pa.setValue(param.getValue());

                    //添加数据类型
                    pa.setDataType(Byte.parseByte(param.getDataType()));

                    pmd.addParam(pa);
                }
            }
        }
        if (macroList != null) {
            Iterator pi = macroList.iterator();
            while (pi.hasNext()) {
                com.ixrotor.flexdesigner.vo.Macro macro = (com.ixrotor.flexdesigner.vo.Macro) pi.next();
                String macroName = macro.getMacroName();
                String macroValue = macro.getValue();
                String relation = macro.getRelation();
                argNames[index] = macro.getMacroName();
                //如果关联值为空,则使用macro内容替换
                argValues[index++] = "".equals(relation) ? macroValue : relation;
                if (mmd.getMacro(macroName) == null) {
                    Macro ma = new Macro();
                    ma.setMacroName(macroName);
                    ma.setType(Byte.parseByte(macro.getType()));
                    ma.setMacroValue(macroValue);
                    mmd.addMacro(ma);
                }
            }
        }
        cdsc.setArgNames(argNames);
        cdsc.setArgValues(argValues);
        // Only parameter metadata is set back. New macros were added to the metadata object the
        // report already holds.
        rd2.setParamMetaData(pmd);

        return cdsc;
    }

    private com.ixbeto.report4.usermodel.DataSetConfig _$2(ReportDefine2 rd2, DataSetConfig dsc) {
        //自定义
        CustomDataSetConfig cdsc = new CustomDataSetConfig();

        // Same as the custom builder above, but with a fixed Excel factory class and parameters
        // only. The dataset's macros are not read.
        cdsc.setName(dsc.getName());
        cdsc.setDataSourceName(dsc.getDataSourceName());
        cdsc.setFactoryClass("com.ixrotor.impl.dataset.ExcelDataSet");

        List paramList = dsc.getParams();
        ParamMetaData pmd = rd2.getParamMetaData();
        if (pmd == null)
            pmd = new ParamMetaData();

        // With a null parameter list, no argument arrays are set and the report's parameter
        // metadata is left as it was.
        int size = 0;
        if (null != paramList) {
            size = paramList.size();
            String[] argNames = new String[size];
            String[] argValues = new String[size];
            int index = 0;
            Iterator pi = paramList.iterator();
            while (pi.hasNext()) {
                Param param = (Param) pi.next();
                argNames[index] = param.getParamName();
                argValues[index++] = param.getValue();

                //为空才添加进rq.pmd
                if (pmd.getParam(param.getParamName()) == null) {
                    com.ixbeto.report4.usermodel.Param pa = new com.ixbeto.report4.usermodel.Param();
                    pa.setParamName(param.getParamName());
                    pa.setDescription(param.getDescription());
                    pa.setParamType(Byte.parseByte(param.getParamType()));
                    pa.setValue(param.getValue());

                    //添加数据类型
                    pa.setDataType(Byte.parseByte(param.getDataType()));

                    pmd.addParam(pa);
                }
            }

            cdsc.setArgNames(argNames);
            cdsc.setArgValues(argValues);
            rd2.setParamMetaData(pmd);
        }
        return cdsc;
    }

    /**
     * 生成内建数据集配置
     */
    private com.ixbeto.report4.usermodel.DataSetConfig _$2(DataSetConfig dsc) {
        BuiltinDataSetConfig bidsc = new BuiltinDataSetConfig();
        bidsc.setName(dsc.getName());
        bidsc.setDataSourceName(dsc.getDataSourceName());

        List colNameXML = dsc.getColNames();
        List colTypeXML = dsc.getColTypes();
        // The column count comes from the type list. The name list must be at least as long, or
        // get(i) throws.
        String[] colNames = new String[colTypeXML.size()];
        byte[] colTypes = new byte[colTypeXML.size()];
        for (int i = 0; i < colTypeXML.size(); i++) {
            String type = (String) colTypeXML.get(i);
            colTypes[i] = Byte.parseByte(type);
            colNames[i] = (String) colNameXML.get(i);
        }
        bidsc.setColNames(colNames);
        bidsc.setColTypes(colTypes);

        List values = dsc.getValues();
        // Rows are sized to the column count. A shorter row leaves its trailing cells null, and a
        // longer row throws ArrayIndexOutOfBoundsException.
        String[][] values2RAQ = new String[values.size()][colTypeXML.size()];
        for (int i = 0; i < values.size(); i++) {
            List value1 = (List) values.get(i);
            for (int j = 0; j < value1.size(); j++) {
                values2RAQ[i][j] = (String) value1.get(j);
            }
        }
        bidsc.setValues(values2RAQ);
        return bidsc;
    }

    private CSQLDataSetConfig _$1(ReportDefine2 rd2, DataSetConfig dsc) {
        CSQLDataSetConfig sqlDsc = new CSQLDataSetConfig();
        sqlDsc.setName(dsc.getName());
        sqlDsc.setDataSourceName(dsc.getDataSourceName());
        sqlDsc.setSQL(dsc.getSql());
        sqlDsc.setListenerClass(dsc.getDataSetFactoryName());
        // Null or empty begin and end rows are not passed on to the config.
        if (dsc.getBeginRow() != null && !"".equals(dsc.getBeginRow()))
            sqlDsc.setBeginRow(dsc.getBeginRow());
        if (dsc.getEndRow() != null && !"".equals(dsc.getEndRow()))
            sqlDsc.setEndRow(dsc.getEndRow());
        List paramList = dsc.getParams();

        _$1(sqlDsc, paramList);

        return sqlDsc;
    }

    private void _$1(List paramList, MacroMetaData mmd) {
        // 宏值中引用的非数据集参数替换为参数表达式
        if (paramList != null && mmd != null) {
            // For macros of type 1, each "@name" of a non-dataset parameter in the macro value is
            // replaced by that parameter's expression.
            for (int i = 0; i < mmd.getMacroCount(); i++) {
                Macro macro = mmd.getMacro(i);
                //宏:字符替换型
                if (macro.getType() == 1) {
                    String macroValue = macro.getMacroValue();
                    Iterator pi = paramList.iterator();
                    while (pi.hasNext()) {
                        Param param = (Param) pi.next();
                        if (param.isDsParam()) continue;
                        String paramName = param.getParamName();
                        if (macroValue.indexOf("@" + paramName) != -1) {
                            macroValue = macroValue.replaceAll("@" + paramName, param.getParamExp());
                            macro.setMacroValue(macroValue);
                        }
                    }
                }
            }
        }
    }

    private String _$1(List paramList, String paramExp) {
        String rlt = paramExp;
        Iterator pi = paramList.iterator();
        while (pi.hasNext()) {
            Param param = (Param) pi.next();
            if (param.isDsParam()) continue;

            String paramName = "@" + param.getParamName();
            if (rlt.indexOf(paramName) != -1) {
                rlt = rlt.replaceAll(paramName
                        , "(" + ("".equals(param.getParamExp()) ? param.getValue() : param.getParamExp()) + ")");
            }
        }

        return rlt.toString();
    }

    /**
     * Only dataset parameters become SQL parameters, added in list order. The expression falls
     * back to the value when it is empty. For parameter type "1", references to non-dataset
     * parameters are inlined first.
     */
    private void _$1(SQLDataSetConfig sqlDsc, List paramList) {
        if (paramList != null) {
            Iterator pi = paramList.iterator();
            while (pi.hasNext()) {
                Param param = (Param) pi.next();
                if (!param.isDsParam())
                    continue;

                String dsParamStr = param.getParamExp();
                if ("".equals(dsParamStr))
                    dsParamStr = param.getValue();

                if (param.getParamType().equals("1"))
                    dsParamStr = _$1(paramList, dsParamStr);

                sqlDsc.addParam(dsParamStr, Byte.valueOf(param.getDataType()));
            }
        }
    }

    private com.ixbeto.report4.usermodel.DataSetConfig _$1(DataSetConfig dsc) {
        com.ixbeto.report4.usermodel.DataSetConfig sqlDsc = new SQLDataSetConfig();
        sqlDsc.setName(dsc.getName());
        sqlDsc.setDataSourceName(dsc.getDataSourceName());
        ((SQLDataSetConfig) sqlDsc).setSQL(dsc.getSql());
        ((SQLDataSetConfig) sqlDsc).setSchema("全部".equals(dsc.getSchema()) ? "" : dsc.getSchema());
        _$1((SQLDataSetConfig) sqlDsc, dsc.getParams());
        return sqlDsc;
    }

    /**
     * 填写xml参数和定义参数
     */
    @SuppressWarnings("unchecked")
    private void _$4(ReportXML report, ReportDefine2 rd2) {
        List params = report.getParams();
        List macros = report.getMacros();
        Map customerProMap = rd2.getCustomProperties();

        //参数处理
        JSONArray paramArray = null;
        JSONArray macroArray = null;
        try {
            // Arrays already stored under these keys are decoded, and new entries are appended to
            // them. A missing key starts an empty array.
            if (customerProMap.get("paramFeature") == null) {
                paramArray = new JSONArray();
            } else {
                paramArray = new JSONArray(Base64Util.Base64Decode(customerProMap.get("paramFeature").toString()));
            }
            if (customerProMap.get("macroFeature") == null) {
                macroArray = new JSONArray();
            } else {
                macroArray = new JSONArray(Base64Util.Base64Decode(customerProMap.get("macroFeature").toString()));
            }
            if (params != null && params.size() > 0) {
                // Parameter metadata is rebuilt from scratch and replaces the report's. With no
                // parameters, both the metadata and paramFeature stay as they were.
                ParamMetaData pmd = new ParamMetaData();
                Param v5Param;
                for (Iterator iter = params.iterator(); iter.hasNext(); ) {
                    JSONObject paramObj = new JSONObject();
                    v5Param = (Param) iter.next();
                    paramObj.put("isShowInCommonQuery", v5Param.isShowInCommonQuery());
                    paramObj.put("editStyle", v5Param.getEditStyle());
                    paramObj.put("paramName", v5Param.getParamName());
                    paramObj.put("paramType", Byte.parseByte(v5Param.getParamType()));
                    paramObj.put("dataType", Byte.parseByte(v5Param.getDataType()));
                    // Each entry is stored as a JSON string, not as a nested object.
                    paramArray.put(paramObj.toString());

                    com.ixbeto.report4.usermodel.Param paramRq = new com.ixbeto.report4.usermodel.Param();
                    paramRq.setParamName(v5Param.getParamName());
                    paramRq.setDescription(v5Param.getDescription());
                    paramRq.setDataType(Byte.parseByte(v5Param.getDataType()));
                    // Precision and scale are parsed only when non-null. An empty string still
                    // throws NumberFormatException.
                    if (v5Param.getPrecision() != null) {
                        paramRq.setPrecision(Short.parseShort(v5Param.getPrecision()));
                    }
                    if (v5Param.getScale() != null) {
                        paramRq.setScale(Short.parseShort(v5Param.getScale()));
                    }
                    // Only the exact string "true" makes the parameter nullable.
                    paramRq.setNullable("true".equals(v5Param.getNullAble()));
                    paramRq.setFormat(v5Param.getFormat());
                    paramRq.setValue(v5Param.getValue());


                    if (v5Param.getParamType() != null) paramRq.setParamType(Byte.parseByte(v5Param.getParamType()));
                    pmd.addParam(paramRq);
                }
                rd2.setParamMetaData(pmd);
                customerProMap.put("paramFeature", Base64Util.Base64Encode(paramArray.toString()));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        //宏处理:数据集过滤条件中的宏名为"数据集名_macro"
        if (macros != null && macros.size() > 0) {
            List<String> dataSetNameList = new ArrayList<String>();
            List datasets = report.getDatasets();
            if (datasets != null && datasets.size() > 0) {
                DataSetConfig dsc;
                for (Iterator iter = datasets.iterator(); iter.hasNext(); ) {
                    dsc = (DataSetConfig) iter.next();
                    // Names are trimmed before the suffix is added, so dataset "ds1 " gives
                    // "ds1_macro".
                    dataSetNameList.add(dsc.getName().trim() + "_macro");
                }
            }//end if
            MacroMetaData mmd = new MacroMetaData();
            for (Iterator iter = macros.iterator(); iter.hasNext(); ) {
                com.ixrotor.flexdesigner.vo.Macro macroXML = (com.ixrotor.flexdesigner.vo.Macro) iter.next();
                JSONObject macroObj = new JSONObject();
                try {
                    macroObj.put("isShowInCommonQuery", macroXML.isShowInCommonQuery());
                    macroObj.put("macroName", (Object) macroXML.getMacroName());
                    String editStyle = macroXML.getEditStyle();
                    // The literal text "null" is treated like a missing edit style.
                    if (editStyle == null || "null".equals(editStyle)) {
                        editStyle = "";
                    }
                    macroObj.put("editStyle", editStyle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Macro macroRq = new Macro();
                macroRq.setDescription(macroXML.getDescription());
                macroRq.setMacroName(macroXML.getMacroName());
                // This check comes before the macroFeature put and addMacro, so a macro with an
                // empty name is left out of both. A null name passes.
                if ("".equals(macroXML.getMacroName())) {
                    continue;
                }
                //如果是数据集过滤条件中的宏则macro中的值为"2=2"
                if (dataSetNameList.contains(macroXML.getMacroName())) {
                    // Dataset filter macros get a condition that is always true, so the filter
                    // text stays a valid condition and removes no rows.
                    macroRq.setMacroValue(" 2=2 ");
                } else {
                    macroRq.setMacroValue(macroXML.getValue());
                }
                macroRq.setType(Byte.parseByte(macroXML.getType()));
                macroArray.put(macroObj.toString());
                mmd.addMacro(macroRq);
            }
            customerProMap.put("macroFeature", Base64Util.Base64Encode(macroArray.toString()));
            rd2.setMacroMetaData(mmd);
        }
        // Custom properties are written back even when there are no parameters or macros.
        rd2.setCustomProperties(customerProMap);
    }

    private void _$3(ReportXML report, ReportDefine2 rd2) {
        List totalValids = report.getTotalValids();
        JSONArray ja = new JSONArray();
        Map totalValidMap = rd2.getCustomProperties();
        // A report without custom properties gets a new map. Unlike the feature keys, totalValid
        // is stored as plain JSON text, not Base64.
        if (rd2.getCustomProperties() == null) {
            totalValidMap = new HashMap();
        }
        for (int i = 0; i < totalValids.size(); i++) {
            com.ixrotor.flexdesigner.vo.Validity va = (com.ixrotor.flexdesigner.vo.Validity) totalValids.get(i);
            ja.put(genJsonFromVa(va));
        }
        totalValidMap.put("totalValid", ja.toString());
        rd2.setCustomProperties(totalValidMap);
    }

    public JSONObject genJsonFromVa(com.ixrotor.flexdesigner.vo.Validity va) {
        // org.json drops a key whose value is null, so unset fields are missing from the object. A
        // JSON failure is printed and the partly filled object is returned.
        JSONObject jo = new JSONObject();
        try {
            jo.put("exp", va.getExp());
            jo.put("prompt", va.getPrompt());
            jo.put("checkNoDelay", va.getCheckNoDelay());
            jo.put("forceSubmit", va.getForceSubmit());
            jo.put("validType", va.getValidType());
            jo.put("foreColor", va.getForeColor());
            jo.put("backColor", va.getBackColor());
            jo.put("lineStyle", va.getLineStyle());
            jo.put("borderColor", va.getBorderColor());
            jo.put("lineType", va.getLineType());
            jo.put("lineWide", va.getLineWide());
            jo.put("sefJs", va.getSefJs());
            jo.put("faultCellType", va.getFaultCellType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}

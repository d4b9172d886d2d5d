/*
 * Abstract base for report-group processors that builds the control-panel JSON for a group and
 * stores or loads it next to the group file. createCommonQuery writes a JSON object by hand into a
 * buffer: size fields, an optional empty btnGroups, then a groups array. That array holds one
 * parameter-and-macro group, built with org.json from Filter objects, followed by the dataset
 * groups of every report, each written once per data source and dataset pair. The text is then
 * merged with the panel already saved on the group, so saved filters and layout settings win where
 * they match. Subclasses supply creation, reading and saving of groups, and the panel file is
 * named after the group file with .rpg removed and _arg.json appended.
 */
package com.ixrotor.utils;

import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.Context;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.vo.Filter;
import com.ixrotor.flexdesigner.commonquery.DesignerToCommonQuery;
import com.ixrotor.flexdesigner.vo.DataSetConfig;
import com.ixrotor.flexdesigner.vo.Macro;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.flexdesigner.vo.ReportGroupVO;
import com.ixrotor.flexdesigner.vo.ReportXML;
import com.ixrotor.ngr.alias.AliasManager;
import com.ixrotor.ngr.alias.AliasManagerUtils;
import com.ixrotor.ngr.alias.IAliasManager;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.schedule.utils.RequestUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shared helpers below keep no fields, so each call builds its result from its arguments and
 * the services it fetches.
 */
public abstract class AReportGroupProcesor {

  public abstract ReportGroupVO createReportGroup(String[] filePathAry, String filePath);

  public abstract String saveReportGroup(ReportGroupVO reportGroup, String filePath, String fileName);

  public abstract String saveRPGReport(Map parameters, ReportGroupVO reportGroup, String filePath, String fileName);

  public abstract ReportGroupVO createReportGroup(int groupTypeId);

  public abstract ReportXML getReportXMLByRes(String resPath, String filePath);

  public abstract ReportGroupVO readReportGroup(String resPath, String fileName, String userName);

  public abstract String checkReportGroupSourceName(String groupSourceName, String sourceOldName, String filePath, String fileName);

  public abstract String createGroupItemSource(String parentName, String tempGroupSourceName, String groupType, String filePath, String fileName, String groupDesc);


  /**
   * 创建控制面板Json串
   */
  public String createCommonQuery(ReportGroupVO reportGroup) {
    // An exception thrown before the buffer becomes text is printed, and null is returned instead
    // of partial JSON.
    StringBuffer sb = new StringBuffer();
    String tempResult = null;
    try {
      sb.append("{");

      // 宽度和高度
      sb.append(DesignerToCommonQuery.buildWidthHeightJson());
      sb.append(",");

      // 是否显示按钮组合
      if (reportGroup.getCommonQuery() == null || "".equals(reportGroup.getCommonQuery())) {
        // The empty btnGroups is written only when no panel is saved; otherwise the key is left
        // out here, and mergeCommonQuery copies it from the saved panel if that panel has one.
        sb.append("\"btnGroups\":[]" + ",");
      }

      sb.append("\"groups\"").append(":").append("[");
      // 第一步： 拼接工作簿参数和宏的json
      String paramAndMacroJson = getParamAndMacroJson(reportGroup);
      // An empty string means no parameter or macro is shown in the panel, so neither a group nor
      // a comma is written.
      if ("".equals(paramAndMacroJson)) {
      } else {
        sb.append(paramAndMacroJson).append(",");
      }

      // 第二步： 拼接从数据集过滤的json
      sb = appendDataSetJson(reportGroup, sb);

      // appendDataSetJson closes the groups array and the outer object, so the text is complete
      // JSON here; it can return a new buffer, which is why sb was reassigned.
      tempResult = sb.toString();
      // 融合已存在的控制面板配置
      tempResult = mergeCommonQuery(tempResult, reportGroup.getCommonQuery());
    } catch (Exception e) {
      e.printStackTrace();
    }

    return tempResult;
  }

  /**
   * 获取宏和参数的json串
   */
  private String getParamAndMacroJson(ReportGroupVO reportGroup) throws JSONException {
    List<Filter> fList = getFilterList(reportGroup);
    return buildFilterGroupJson(fList);
  }

  /**
   * Parameters are added before macros, which fixes their order inside the parameter group.
   */
  private List<Filter> getFilterList(ReportGroupVO reportGroup) {
    List<Filter> paramList = new ArrayList<Filter>();
    paramList.addAll(getParamFilters(reportGroup));
    paramList.addAll(getMacroFilters(reportGroup));
    return paramList;
  }

  // 获取行参Filter列表
  private List<Filter> getParamFilters(ReportGroupVO reportGroup) {
    List<Filter> tempParamList = new ArrayList<Filter>();
    List<Param> paramsList = reportGroup.getParams();
    if (paramsList != null && paramsList.size() > 0) {
      Iterator<Param> iter = paramsList.iterator();
      while (iter.hasNext()) {
        Param param = iter.next();
        // Only parameters flagged for the panel and of type 0 become filters; Byte.parseByte
        // throws NumberFormatException on non-numeric text, and createCommonQuery's catch then
        // handles it.
        if (param.isShowInCommonQuery()) {
          int iparamType = Byte.parseByte(param.getParamType());
          if (iparamType == 0) {

            Filter f = new Filter();

            // 拆分编辑器
            String editStyle = param.getEditStyle();
            String paramValue = param.getValue();
            String desc = param.getDescription();
            String paramName = param.getParamName();
            String dataType = param.getDataType();
            // The edit style is Base64 text that decodes to editor, editor argument, editor config
            // and config argument, separated by -_-. Any other part count keeps only the value as
            // the editor argument, and an empty second part also falls back to the value.
            if (!"".equals(editStyle)) {
              editStyle = Base64Util.Base64Decode(editStyle);
              // split drops trailing empty parts, so a decoded style such as a-_-b-_-c-_- gives
              // three parts and takes the else branch, which sets no editor.
              String[] editStyles = editStyle.split("-_-");

              if (editStyles.length == 4) {
                f.setEditor(editStyles[0]);
                f.setEditorArg("".equals(editStyles[1]) ? paramValue : editStyles[1]);
                f.setEditorConfig(editStyles[2]);
                f.setEditorConfigArg(editStyles[3]);
              } else {
                f.setEditorArg(param.getValue());
              }
            } else {
              f.setEditorArg(param.getValue());
            }

            f.setName(param.getParamName()); // 名称
            // The title falls back to the parameter name when the description is null or empty.
            f.setTitle((desc != null && !"".equals(desc)) ? desc : paramName);// 中文名称
            f.setCondition("1"); // 运算关系
            f.setCol(-1); // 显示列
            f.setRow(-1); // 显示行
            f.setLeftBrace(0); // 左括号
            f.setRightBrace(0); // 右括号
            // dataType must be numeric text, because Integer.parseInt throws on null or on
            // non-digits.
            f.setDataType(Integer.parseInt(dataType));// 数据类型
            f.setCompare(1); // 比较关系
            f.setWidth(-1);// 控件宽度,-1表示使用配置中指定的宽度
            f.setHeight(-1);// 控件高度,-1表示使用配置中指定的高度
            tempParamList.add(f);
          }
        }
      }
    }
    return tempParamList;
  }

  // 获取宏Filter列表
  private List<Filter> getMacroFilters(ReportGroupVO reportGroup) {
    List<Filter> tempMacroList = new ArrayList<Filter>();
    List<Macro> macroList = reportGroup.getMacros();
    if (macroList != null && macroList.size() > 0) {
      Iterator<Macro> iter = macroList.iterator();
      while (iter.hasNext()) {
        Macro macro = iter.next();
        // Macros follow the same edit-style rules as parameters, but their data type is fixed at
        // 11 below instead of being read from the macro.
        if (macro.isShowInCommonQuery() && 0 == Byte.parseByte(macro.getType())) {// 0 文本宏
          Filter f = new Filter();
          // 拆分编辑器
          String editStyle = macro.getEditStyle();
          String macroName = macro.getMacroName();
          String desc = macro.getDescription();
          String macroValue = macro.getValue();

          f.setName(macroName);
          f.setTitle((desc != null && !"".equals(desc)) ? desc : macroName);
          f.setCondition("1");
          if (!"".equals(editStyle)) {
            editStyle = Base64Util.Base64Decode(editStyle);
            String[] editStyles = editStyle.split("-_-");

            if (editStyles.length == 4) {
              f.setEditor(editStyles[0]);
              f.setEditorArg("".equals(editStyles[1]) ? macroValue : editStyles[1]);
              f.setEditorConfig(editStyles[2]);
              f.setEditorConfigArg(editStyles[3]);
            } else {
              f.setEditorArg(macroValue);
            }
          } else {
            f.setEditorArg(macroValue);
          }

          f.setCol(-1); // 显示列
          f.setRow(-1); // 显示行
          f.setLeftBrace(0); // 左括号
          f.setRightBrace(0); // 右括号
          f.setDataType(11);// 数据类型
          f.setCompare(1);// 比较关系
          f.setWidth(-1);// 控件宽度,-1表示使用配置中指定的宽度
          f.setHeight(-1);// 控件高度,-1表示使用配置中指定的高度
          tempMacroList.add(f);
        }
      }
    }

    return tempMacroList;
  }

  /**
   * 数据集字段json串
   */
  private StringBuffer appendDataSetJson(ReportGroupVO reportGroup, StringBuffer sb) throws JSONException {
    // 第一步： 拿到group下面的所有报表
    ReportXML[] reportXMLArray = reportGroup.getReportXMLList().toArray(new ReportXML[0]);
    // nameList is shared by all reports, so a dataset used by several reports in the group is
    // written only once.
    List<String> nameList = new ArrayList<String>();
    int reportCount = reportXMLArray.length;
    for (int i = 0; i < reportCount; i++) {
      ReportXML reportXML = reportXMLArray[i];
      // 第二步：拿到每个报表下面的所有数据集
      appendReportDataSets(reportXML, nameList, sb);
      // A separator goes only between reports, and not when the buffer already ends in one or
      // nothing has been written into the array yet.
      if (i != reportCount - 1) {
        if (!sb.toString().endsWith(",") && !sb.toString().endsWith("[")) {
          sb.append(",");// json之间的分隔符
        }
      }
    }
    // A trailing comma can remain, for example when report A writes a group, the separator
    // follows, and report B writes nothing. It is stripped before the array and the object opened
    // in createCommonQuery are closed.
    sb = removeTrailingSymbol(sb, ",");
    sb.append("]");
    sb.append("}");
    return sb;
  }

  // 拿到每个报表下面的所有数据集,然后取数据集中的过滤类型，拼接json串
  private void appendReportDataSets(ReportXML reportXML, List<String> nameList, StringBuffer sb) throws JSONException {
    // Appends one JSON group for each dataset of the report, skipping data source and dataset
    // pairs already in nameList.
    List datasets = reportXML.getDatasets();
    IAliasManager iam = null;
    AliasManager am = null;

    try {
      if (datasets != null) {
        int size = datasets.size();
        if (size > 0) {
          // The alias managers are fetched only when the report has at least one dataset; iam is
          // released in the finally block.
          iam = AliasManagerUtils.newAliasManager();
          am = AliasManager.getInstance();
        }
        for (int i = 0; i < size; i++) {
          try {
          DataSetConfig dsc = (DataSetConfig) datasets.get(i);
          String dataSourceName = dsc.getDataSourceName();
          String dataSetName = dsc.getName();
          // 此步骤选择只拼接一次
          if (nameList.contains(dataSourceName + "," + dataSetName)) {
            continue;
          }
          // The length before appending lets the separator step below tell whether this dataset
          // wrote anything.
          int lenBefore = sb.length();
          String xmlInfo = dsc.getXmlInfo();
          String complexSQL = dsc.getComplexSQL();
          // toInputStream gives null for blank XML, and parseRootElement then returns null, so
          // nothing is written in the XML branch.
          InputStream is = toInputStream(xmlInfo);
          // Non-empty complexSQL is read as JSON holding a macros array and takes priority over
          // the XML info.
          if (!"".equals(complexSQL)) {
            JSONObject macroObj = new JSONObject(complexSQL);
            JSONArray macroArray = macroObj.getJSONArray("macros");
            Map<String, List<String[]>> macroMap = parseMacroMap(macroArray);
            String tempFieldJson = DesignerToCommonQuery.buildDataSetJsonForMacro(macroMap, dataSourceName, dataSetName);
            sb.append(tempFieldJson);
          } else {
            String lang = "简体中文";
            lang = am.getDefAlias();
            String dataSetAlias = iam.getDataSetAlias(dataSourceName, dataSetName, lang);
            Element rootElement = parseRootElement(is);
            if (rootElement != null) {
              String dataSetType = rootElement.getAttributeValue("type");
              // Datasets whose root type attribute is complex_sql write nothing in this branch.
              if (!"complex_sql".equals(dataSetType)) {
                sb.append(DesignerToCommonQuery.buildDataSetJsonForFreedomOrComplex(rootElement, dataSetAlias, dataSetName, dataSourceName, RequestUtil.getRequest()));
              }
            }
          }
          // A comma follows only a dataset that wrote text and is not last in the list. If the
          // last dataset is a skipped duplicate, the comma stays, and appendDataSetJson strips it
          // at the end.
          if (i != size - 1 && sb.length() > lenBefore) {
            sb.append(",");
          }
          // The key is recorded even when nothing was written, so a dataset that produces no JSON
          // is not tried again for later reports; a dataset interrupted by an exception is not
          // recorded.
          nameList.add(dataSourceName + "," + dataSetName);
          } catch (Exception e) {
            // A failure in one dataset is printed and the loop goes on; any text it appended
            // before failing stays in the buffer.
            e.printStackTrace();
          }
        }
      }
    } catch (Exception e) {
      // An exception outside a single dataset ends this report's datasets; text already appended stays in the buffer.
      e.printStackTrace();
    } finally {
      if (iam != null) {
        iam.release();
      }
    }
  }

  /**
   * Returns an empty string instead of a group with no filters, and createCommonQuery relies on
   * this to skip both the group and its comma.
   */
  private String buildFilterGroupJson(List<Filter> fList) throws JSONException {
    JSONObject tjoGroup = new JSONObject();
    tjoGroup.put("name", "参数");
    tjoGroup.put("title", "参数和宏");
    // dataSource is the literal text undefined, which mergeCommonQuery compares as a string when
    // it matches this group with a saved one.
    tjoGroup.put("dataSource", "undefined");
    JSONArray ja = buildFilterArray(fList);
    if (ja.length() == 0) {
      return "";
    }
    tjoGroup.put("filters", ja);
    return tjoGroup.toString();
  }

  private JSONArray buildFilterArray(List<Filter> fList) throws JSONException {
    JSONArray jaFilters = new JSONArray();

    for (int j = 0; j < fList.size(); j++) {
      Filter f = fList.get(j);
      JSONObject joFilter = new JSONObject();
      joFilter.put("name", f.getName());
      joFilter.put("title", f.getTitle());
      joFilter.put("compare", f.getCompare());
      // A data type of 0 is written as 11.
      joFilter.put("dataType", f.getDataType() == 0 ? 11 : f.getDataType());
      joFilter.put("editor", f.getEditor());
      joFilter.put("condition", f.getCondition());
      joFilter.put("editorArg", f.getEditorArg());
      joFilter.put("editorConfig", f.getEditorConfig());
      joFilter.put("editorConfigArg", f.getEditorConfigArg());
      joFilter.put("leftBrace", f.getLeftBrace());
      joFilter.put("rightBrace", f.getRightBrace());
      joFilter.put("logic", f.getLogic());
      joFilter.put("row", f.getRow());
      joFilter.put("col", f.getCol());
      // Width and height are fixed at 300 and 30 here, so the -1 values set on each Filter never
      // reach the JSON.
      joFilter.put("width", 300);
      joFilter.put("height", 30);

      jaFilters.put(joFilter);
    }
    return jaFilters;
  }

  /**
   * Null or whitespace-only text yields null; any other text yields a stream over its UTF-8 bytes.
   */
  private static InputStream toInputStream(String sInputString) {
    if (sInputString == null || sInputString.trim().equals("")) {
      return null;
    }

    try {
      return new ByteArrayInputStream(sInputString.getBytes("UTF-8"));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Maps each macro name to rows of six strings: source, schema, table alias, table, fields (empty
   * when the key is absent) and the macro alias, repeated on every row. A later entry with the
   * same macro name replaces an earlier one.
   */
  private Map<String, List<String[]>> parseMacroMap(JSONArray macroArray) throws JSONException {
    Map<String, List<String[]>> rlt = new HashMap<String, List<String[]>>();
    for (int i = 0; i < macroArray.length(); i++) {
      JSONObject subObject = (JSONObject) macroArray.get(i);
      String marcoName = subObject.getString("macro");
      String macroAlias = subObject.getString("macroAlias");

      JSONArray tableArray = subObject.getJSONArray("tables");
      List<String[]> tableList = new ArrayList<String[]>();
      for (int j = 0; j < tableArray.length(); j++) {
        String[] tableInfo = new String[6];
        JSONObject tableObject = (JSONObject) tableArray.get(j);
        tableInfo[0] = tableObject.getString("source");
        tableInfo[1] = tableObject.getString("schema");
        tableInfo[2] = tableObject.getString("tableAlias");
        tableInfo[3] = tableObject.getString("table");
        if (tableObject.has("fields")) {
          tableInfo[4] = tableObject.getString("fields");
          tableInfo[4] = tableInfo[4] == null ? "" : tableInfo[4];
        } else {
          tableInfo[4] = "";
        }
        tableInfo[5] = macroAlias;

        tableList.add(tableInfo);
      }
      rlt.put(marcoName, tableList);
    }
    return rlt;
  }

  /**
   * 获取配置文件中数据集的xml
   *
   * @param is 数据集xml的输入流
   */
  private Element parseRootElement(InputStream is) {
    // Returns null after printing the error on any parse failure, including a null stream; a
    // non-null stream is closed whether parsing succeeds or not.
    Document doc = null;
    try {
      SAXBuilder builder = new SAXBuilder();
      // 禁止解析外部实体
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      doc = builder.build(new InputStreamReader(is, "UTF-8"));
    } catch (Exception e) {
      System.out.println("[Error:] 解析数据文件出错！");
      e.printStackTrace();
    } finally {
      try {
        if (is != null)
          is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (doc != null) {
      return doc.getRootElement();
    }
    return null;
  }

  /**
   * Removes only one trailing occurrence and returns a new buffer in that case, or the same buffer
   * otherwise, so callers must use the return value.
   */
  private StringBuffer removeTrailingSymbol(StringBuffer sb, String symbol) {
    if (sb != null) {
      if (sb.toString().endsWith(symbol)) {
        return new StringBuffer(sb.toString().substring(0, sb.toString().length() - symbol.length()));
      }
    }
    return sb;
  }

  /**
   * Writes nothing when the group has no panel JSON. For fileName sales.rpg the text goes to
   * filePath + sales_arg.json, so filePath needs its own trailing separator because the two
   * strings are simply joined.
   */
  protected void saveCommonQuery(ReportGroupVO reportGroup, String filePath, String fileName, IDataWriter dw) throws IOException {
    String commonQueryJson = reportGroup.getCommonQuery();
    if (commonQueryJson != null && !"".equals(commonQueryJson)) {
      // replace removes every .rpg in the name, not only the suffix; x.rpgA.rpg becomes xA.
      String jsonFileName = ((fileName.endsWith(".rpg")) ? fileName.replace(".rpg", "") : fileName);
      jsonFileName += "_arg.json";
      OutputStream os = dw.getOutputStream(filePath + jsonFileName);
      os.write(commonQueryJson.getBytes("UTF-8"));
      os.close();
    }
  }

  // 融合控制面板的配置
  private String mergeCommonQuery(String newRlt, String savedRlt) {
    // Returns newRlt unchanged when nothing is saved, or when either text fails to parse, because
    // newRlt is reassigned only at the end.
    try {
      if (savedRlt == null || "".equals(savedRlt)) {
        return newRlt;
      }
      JSONObject newRltObj = new JSONObject(newRlt);
      JSONObject savedRltObj = new JSONObject(savedRlt);

      JSONArray newJSONArray = newRltObj.getJSONArray("groups");
      JSONArray savedJSONArray = savedRltObj.getJSONArray("groups");

      // Groups match on both name and dataSource. In each matching pair, new filters with a saved
      // namesake take the saved version, other new filters stay, and saved filters with no new
      // counterpart are dropped.
      for (int i = 0; i < newJSONArray.length(); i++) {
        JSONObject newSubObject = newJSONArray.getJSONObject(i);
        String newDataSetName = newSubObject.getString("name");
        String newDataSourceName = newSubObject.getString("dataSource");

        for (int j = 0; j < savedJSONArray.length(); j++) {
          JSONObject savedSubObject = savedJSONArray.getJSONObject(j);
          String savedDataSetName = savedSubObject.getString("name");
          String savedDataSourceName = savedSubObject.getString("dataSource");
          if (newDataSetName.equals(savedDataSetName) && newDataSourceName.equals(savedDataSourceName)) {
            mergeGroupFilters(newSubObject, savedSubObject);
            break;
          }
        }
      }

      // btnGroups
      if (savedRltObj.has("btnGroups")) {
        // The saved button groups replace whatever createCommonQuery wrote, including the empty
        // placeholder.
        JSONArray btnGroupsObj = savedRltObj.getJSONArray("btnGroups");
        newRltObj.put("btnGroups", btnGroupsObj);
      }
      // Each saved layout setting below overwrites the new value and is read with getString, which
      // expects it stored as a string.
      if (savedRltObj.has("lines")) {
        newRltObj.put("lines", savedRltObj.getString("lines"));
      }
      if (savedRltObj.has("conditionNum")) {
        newRltObj.put("conditionNum", savedRltObj.getString("conditionNum"));
      }

      if (savedRltObj.has("conditionDefaultWidth")) {
        newRltObj.put("conditionDefaultWidth", savedRltObj.getString("conditionDefaultWidth"));
      }

      if (savedRltObj.has("conditionDefaultHeight")) {
        newRltObj.put("conditionDefaultHeight", savedRltObj.getString("conditionDefaultHeight"));
      }

      if (savedRltObj.has("queryMode")) {
        newRltObj.put("queryMode", savedRltObj.getString("queryMode"));
      }
      if (savedRltObj.has("hasCondition")) {
        newRltObj.put("hasCondition", savedRltObj.getString("hasCondition"));
      }
      if (savedRltObj.has("version")) {
        newRltObj.put("version", savedRltObj.getString("version"));
      }
      if (savedRltObj.has("fieldfontSize")) {
        newRltObj.put("fieldfontSize", savedRltObj.getString("fieldfontSize"));
      }
      if (savedRltObj.has("fieldnameWidth")) {
        newRltObj.put("fieldnameWidth", savedRltObj.getString("fieldnameWidth"));
      }
      if (savedRltObj.has("manualPanelSize")) {
        newRltObj.put("manualPanelSize", savedRltObj.getString("manualPanelSize"));
      }
      if (savedRltObj.has("manualPanelWidth")) {
        newRltObj.put("manualPanelWidth", savedRltObj.getString("manualPanelWidth"));
      }
      if (savedRltObj.has("manualPanelHeight")) {
        newRltObj.put("manualPanelHeight", savedRltObj.getString("manualPanelHeight"));
      }

      newRlt = newRltObj.toString();

    } catch (Exception e) {
      e.printStackTrace();
    }
    return newRlt;
  }

  // 融合两个group的过滤条件
  private void mergeGroupFilters(JSONObject newSubObject, JSONObject savedSubObject) throws JSONException {
    // Each new filter is replaced in place by a copy of the first saved filter with the same name;
    // copying through toString keeps the two objects apart.
    JSONArray newJSONArray = newSubObject.getJSONArray("filters");
    JSONArray oldJSONArray = savedSubObject.getJSONArray("filters");
    for (int i = 0; i < newJSONArray.length(); i++) {
      JSONObject newJSONObject = newJSONArray.getJSONObject(i);
      for (int j = 0; j < oldJSONArray.length(); j++) {
        JSONObject oldJSONObject = oldJSONArray.getJSONObject(j);
        if (newJSONObject.getString("name").equals(oldJSONObject.getString("name"))) {
          newJSONArray.put(i, new JSONObject(oldJSONObject.toString()));
          break;
        }
      }
    }
  }

  /**
   * Returns the saved panel JSON for a group file, or an empty string when its _arg.json file does
   * not exist; a failed existence check is rethrown as a plain Exception that carries only the
   * message.
   */
  protected String getReportGroupCommonQuery(String filePath, String fileName) throws Exception {
    String jsonFileName = ((fileName.endsWith(".rpg")) ? fileName.replace(".rpg", "") : fileName);
    jsonFileName += "_arg.json";
    boolean fileExist = false;
    IDataWriter writerJSON = null;
    try {
      writerJSON = IOManagerUtils.getWriter();
      fileExist = writerJSON.fileExists(filePath + jsonFileName);
    } catch (Exception e) {
      e.printStackTrace();
      throw new Exception(e.getMessage());
    } finally {
      if (writerJSON != null) {
        // The writer serves only the existence check and is closed before the file is read.
        writerJSON.close();
      }
    }
    String Content = "";
    // 如果文件存在则读取文件内容
    if (fileExist) {
      Content = readFileContent(filePath + jsonFileName);
    }

    return Content;
  }

  // 读取文件内容
  private String readFileContent(String filepath) {
    // Lines are joined without their line breaks; a read failure is printed, and whatever was read
    // so far is returned.
    BufferedReader bufReader = null;
    String rlt = "";
    IDataReader reader = null;
    try {
      reader = IOManagerUtils.getReader();
      bufReader = new BufferedReader(new InputStreamReader(reader.getInputStream(filepath), "UTF-8"));
      String temp = "";
      while ((temp = bufReader.readLine()) != null) {
        rlt += temp;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (bufReader != null) {
        try {
          bufReader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      reader.close();
    }
    return rlt;
  }

  // 修复老版本的控制面板数据的问题。
  protected void fixOldVersionCommonQuery(ReportDefine reportDefine, String tempUrl) {
    // tempUrl must contain .raq, or substring throws. For /a/b/rep.raq, sp is 5 and ep is 8,
    // giving argFile rep_arg.json and midPath /a/b/, so the file looked up is the main directory
    // followed by /a/b/rep_arg.json.
    int sp = tempUrl.lastIndexOf("/") + 1;
    int ep = tempUrl.lastIndexOf(".raq");
    String argFile = tempUrl.substring(sp, ep);
    // midPath is the text before the file name.
    String midPath = tempUrl.substring(0, sp);
    argFile = tempUrl.substring(sp, ep) + "_arg.json";
    String jsonFile = Context.getMainDir() + midPath + argFile;
    boolean fileExist = false;
    IDataWriter writerJSON = null;
    String content = null;
    try {
      writerJSON = IOManagerUtils.getWriter();
      fileExist = writerJSON.fileExists(jsonFile);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (writerJSON != null) {
        writerJSON.close();
      }
    }
    if (fileExist) {
      content = readFileContent(jsonFile);
    }

    // content stays null when the file is missing or the check failed, and the report is then left
    // as it is; a read failure gives an empty string, which is still stored.
    if (content == null) {
      return;
    }

    // A property map is created when the report has none, so the panel can be stored under
    // commonQuery, replacing any earlier value.
    if (reportDefine.getCustomProperties() == null) {
      reportDefine.setCustomProperties(new HashMap<>());
    }
    reportDefine.getCustomProperties().put("commonQuery", content);

  }
}

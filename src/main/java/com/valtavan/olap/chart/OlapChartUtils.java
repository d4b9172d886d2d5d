/*
 * Turns OLAP cube data and grouped record sets into chart drawing commands, supports drill-down on
 * those charts, and renders commands to JPEG bytes. Both processChart variants build four parallel
 * sequences (category names, series names, values, tip strings). They bind these into the context
 * under parameter names taken from the chart type's OlapChartConfig, then run that config's cell
 * set while holding a lock on OlapChartConfigs; the first Sequence result is the command list. The
 * cube variant also builds a drill link whose query keys (cn, cdn, sdn, ocr, csl, ocv, osr, ssl,
 * osv, lastcat, lastsery) are exactly those the drillChart overloads read back, from a servlet
 * request or a URL string, before drillChartWithMap rewrites a cloned chart's ranges and renders
 * it again.
 */
package com.valtavan.olap.chart;

import com.valtavan.cellset.datamodel.PgmCellSet;
import com.valtavan.chartengine.ChartEngine;
import com.valtavan.chartengine.ChartTools;
import com.valtavan.chartengine.params.PVUtil;
import com.valtavan.common.ArgumentTokenizer;
import com.valtavan.common.ImageUtils;
import com.valtavan.common.Logger;
import com.valtavan.dm.Context;
import com.valtavan.dm.MatrixUtil;
import com.valtavan.dm.NumericMatrix;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Session;
import com.valtavan.expression.Expression;
import com.valtavan.ide.chart.edit.ChartDialog4Group;
import com.valtavan.olap.model.AnalyzeField;
import com.valtavan.olap.model.AnalyzeType;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeGraphDimension;
import com.valtavan.olap.model.DimensionDefine;
import com.valtavan.olap.model.GroupChart4Report4;
import com.valtavan.olap.model.GroupModelConfig;
import com.valtavan.olap.model.OlapChart4Report4;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class OlapChartUtils {
	
	/**
	 * Maps null to "" so a parsed parameter value is never null; parseUrlParams applies it to each
	 * value.
	 */
	private static String orEmpty(String param){
		if(param==null){
			return "";
		}else{
			return param;
		}
	}
	
	/**
	 * Rebuilds a chart one level deeper after a click: map holds the drill link's keys plus x and
	 * z, the clicked category and series positions (1-based within the shown level). An axis that
	 * is not flagged as last level and has a position gets the clicked level as its new range,
	 * with the clicked member's position recomputed against the whole, un-narrowed level.
	 * Otherwise the axis keeps the range it was drawn with. The result is rendered with allData
	 * false.
	 */
	private static Sequence drillChartWithMap(BaseConfig baseConfig,HashMap map,Context ctx) throws Exception{
		String chartName = (String)map.get("cn"); //当前统计图名称
		String x = (String)map.get("x");
		String z = (String)map.get("z");
		String catDimName = (String)map.get("cdn");//当前统计图聚匹字段
		String seryDimName = (String)map.get("sdn");//当前统计图分组字段
		String catRangeName = (String)map.get("ocr");//原始统计图聚匹字段
		String catShowLevel = (String)map.get("csl");
		// A missing or non-numeric "ocv" makes parseInt throw, which is swallowed, so the range
		// value stays 0; "osv" below behaves the same.
		int catRangeValue = 0;
		try{
			catRangeValue = Integer.parseInt((String)map.get("ocv"));
		}catch(Exception e){
			
		}//原始统计图聚匹字段值
		String seryRangeName = (String)map.get("osr");//原始统计图分组字段
		String seryShowLevel = (String)map.get("ssl");
		int seryRangeValue = 0;
		try{
			seryRangeValue = Integer.parseInt((String)map.get("osv"));
		}catch(Exception e){
			
		}//原始统计图分组字段值
		
		String lastcat = (String)map.get("lastcat");
		String lastsery = (String)map.get("lastsery");
		
		DimensionDefine dims[] = baseConfig.getDimensionDefine();
		OlapChart4Report4 chart = null;
		// A chart name absent from the configured charts falls back to the relation chart.
		if(baseConfig.getCharts()!=null&&baseConfig.getCharts().get(chartName)!=null){
			chart = (OlapChart4Report4)baseConfig.getCharts().get(chartName);
		}else{
			chart = baseConfig.getRelationChart();	
		}
		// The range settings below are written to the object returned by clone, not to the
		// reference held in baseConfig.
		chart = (OlapChart4Report4)chart.clone();
		CubeGraphDimension cat = chart.getCate();
		cat.setDimName(catDimName);
		// The level the user clicked on becomes the range level and the shown level is cleared, so
		// processChart then defaults to the next level down.
		if(!"1".equals(lastcat)&&x!=null){
			cat.setRangeName(catShowLevel);//最后一层
			cat.setShowLevel("");
			Sequence catDim = null;
			//catH: 横轴维维表层次C结构
			for(int i=0;i<dims.length;i++){
				// Only used dimensions are searched, matched by column name; catDim stays null if
				// none matches.
				if((dims[i].isUsed())&&(catDimName.equals(dims[i].getColName()))){
					catDim = dims[i].getHSeries4Analyze(baseConfig.isReallySlice(),true);
					break;
				}
			}
			String catDimCols[] = catDim.getLevelInfo();
			// Positions of every member of the clicked level across the whole dimension; the new
			// range value must index this list, because processChart resolves the range against
			// the un-narrowed hierarchy.
			Sequence nextCatRangeH = catDim.get(catDim.plevel(catShowLevel));
			//处理由区间+钻透得到的统计图
			if(catRangeName!=null&&catRangeName.length()>0){
				int m = 0;
				for(int i=0;i<catDimCols.length;i++){
					if(catDimCols[i].equals(catRangeName)){
						m = i;
						break;
					}
				}
				String psliceCols[] = new String[m+1];
				Object psliceValues[] = new Object[m+1];
				String calOpt[] = new String[m+1];
				int rowNo =(Integer)catDim.plevel(catRangeName).get(catRangeValue);
				Record r = (Record)catDim.get(rowNo);
				for(int i=0;i<psliceCols.length;i++){
					
					psliceCols[i] = catDimCols[i];
					psliceValues[i] = r.getFieldValue(catDimCols[i]);
					calOpt[i] = "v";
				}
				Sequence catDimP = catDim.locate(psliceCols,psliceValues,calOpt,null);
				catDim = catDim.get(catDimP);
				// The sub-sequence is given the same level columns again, since plevel is called
				// on it next.
				catDim.setLevelInfo(catDimCols,null);
			}
			
			// The record at position x of the narrowed level is found in the full level by equals,
			// and its position there becomes the range value; if none matches, the cloned value
			// stays. Example: 24 months over two years, narrowed to year 2, x=3 is the 15th month
			// overall, so the range value is 15.
			Sequence oldCatH = catDim.get(catDim.plevel(catShowLevel));

			//得出ocv在原始统计图中的序数
			Record r = (Record)oldCatH.get(Integer.parseInt(x));
			for(int i=1;i<=nextCatRangeH.length();i++){
				Record rr =(Record)(nextCatRangeH.get(i));
				if(r.equals(rr)){
					cat.setRangeValue(i);
					break;
				}
			}
			
		}else{
			// Bottom level or no click: the axis keeps its original range name, value and shown
			// level.
			cat.setRangeName(catRangeName);
			cat.setRangeValue(catRangeValue);	
			cat.setShowLevel(catShowLevel);
		}
		
		CubeGraphDimension sery = chart.getSeries();
		sery.setDimName(seryDimName);
		// The series axis goes through the same steps using z, osr, osv and ssl.
		if(!"1".equals(lastsery)&&z!=null){
			sery.setRangeName(seryShowLevel);//最后一层
			sery.setShowLevel("");
			Sequence seryDim = null;
			for(int i=0;i<dims.length;i++){
				if((dims[i].isUsed())&&(seryDimName.equals(dims[i].getColName()))){
					seryDim = dims[i].getHSeries4Analyze(baseConfig.isReallySlice(),true);
					break;
				}
			}
			String seryDimCols[] = seryDim.getLevelInfo();
			Sequence nextSeryRangeH = seryDim.get(seryDim.plevel(seryShowLevel));
			
			//处理由区间+钻透得到的统计图
			if(seryRangeName!=null&&seryRangeName.length()>0){
				int m = 0;
				for(int i=0;i<seryDimCols.length;i++){
					if(seryDimCols[i].equals(seryRangeName)){
						m = i;
						break;
					}
				}
				String psliceCols[] = new String[m+1];
				Object psliceValues[] = new Object[m+1];
				String calOpt[] = new String[m+1];
				int rowNo =(Integer)seryDim.plevel(seryRangeName).get(seryRangeValue);
				Record r = (Record)seryDim.get(rowNo);
				for(int i=0;i<psliceCols.length;i++){
					
					psliceCols[i] = seryDimCols[i];
					psliceValues[i] = r.getFieldValue(seryDimCols[i]);
					calOpt[i] = "v";
				}
				Sequence seryDimP = seryDim.locate(psliceCols,psliceValues,calOpt,null);
				seryDim = seryDim.get(seryDimP);
				seryDim.setLevelInfo(seryDimCols,null);
			}
			
			Sequence oldSeryH = seryDim.get(seryDim.plevel(seryShowLevel));
			
			//得出osv在原始统计图中的序数
			Record r = (Record)oldSeryH.get(Integer.parseInt(z));
			for(int i=1;i<=nextSeryRangeH.length();i++){
				Record rr =(Record)(nextSeryRangeH.get(i));
				if(r.equals(rr)){
					sery.setRangeValue(i);
					break;
				}
			}
		}else{
			sery.setRangeName(seryRangeName);
			sery.setRangeValue(seryRangeValue);
			sery.setShowLevel(seryShowLevel);
		}
			
		// allData false: the drilled chart uses the analysis hierarchy and the numeric matrix.
		return processChart( chartName,  chart,  baseConfig,  ctx, false);
	}
	
	
	/**
	 * Copies the drill keys from the request into the map; lastcat and lastsery are put only when
	 * "1", the only value drillChartWithMap tests for.
	 */
	public static Sequence drillChart(BaseConfig baseConfig,HttpServletRequest request,Context ctx) throws Exception{
		
		HashMap map = new HashMap();
		map.put("cn",request.getParameter("cn"));
		map.put("x",request.getParameter("x"));
		map.put("z",request.getParameter("z"));
		//原始统计图信息
		map.put("cdn",request.getParameter("cdn"));//当前统计图聚匹字段
		map.put("sdn",request.getParameter("sdn"));//当前统计图分组字段
		
		map.put("ocr",request.getParameter("ocr"));//原始统计图聚匹字段
		map.put("csl",request.getParameter("csl"));
		map.put("ocv",request.getParameter("ocv"));//原始统计图聚匹字段值
		map.put("osr",request.getParameter("osr"));//原始统计图分组字段
		map.put("ssl",request.getParameter("ssl"));
		map.put("osv",request.getParameter("osv"));//原始统计图分组字段值
		if("1".equals(request.getParameter("lastcat"))){
			map.put("lastcat","1");
		}
		if("1".equals(request.getParameter("lastsery"))){
			map.put("lastsery","1");
		}
		return drillChartWithMap(baseConfig,map,ctx);
	}
	
	/**
	 * Same drill, reading the keys from the query part of url; x and z must be present in url for
	 * either axis to drill.
	 */
	public static Sequence drillChart(BaseConfig baseConfig,String url,Context ctx) throws Exception{
		
		HashMap map = parseUrlParams(url);
		return drillChartWithMap(baseConfig,map,ctx);
	}
	
	/**
	 * Used while building the drill link, so absent names become empty values, which
	 * drillChartWithMap treats as no range.
	 */
	private static String orEmptyString(String param){
		if(param==null){
			return "";
		}else{
			return param;
		}
	}
	
	 /**
	* 
	 * @param commands 图形命令
	 * @param link 图形的链接链接
	 * @throws Exception
	 */
	public static byte[] getImageBytesAndLink(Sequence commands,	StringBuffer link,int width,int height)throws Exception {
		// Draws one chart from the command sequence at width by height pixels; returns null when
		// the engine produced no image, otherwise JPEG bytes, and appends the engine's tip and
		// link HTML to link when it is given.
		ChartEngine ce = new ChartEngine(null);
		ArrayList list = new ArrayList();
		list.add(ChartTools.parse(commands.toString()));
		Logger.debug("graph command--------------------------width="+width+";  height="+height );
		Logger.debug(commands.toString());
		
		ce.drawChart(list, width, height);
		
		BufferedImage bi = ce.getBufferedImage();
		if (bi == null)return null;
		if(link!=null){
			link.append(ce.getUrlTipsHtml());
		}
		
		return ImageUtils.writeJPEG(bi);
	
	}
	
	//判断是否数据的最后一层
	private static boolean isLastLevel(Sequence dimH,String layer){
		// True when there is no hierarchy, when layer is the final level column, or when layer is
		// not among the level columns. Example: levels [year, month] give true for "month" and
		// false for "year".
		if(dimH==null)return true;
		String[] layers = dimH.getLevelInfo();
		for(int i=0;i<layers.length;i++){
			if(layer.equals(layers[i])){
				return i==layers.length-1;
			}
		}
		return true;
	}
	
	/**
	 * Builds chart commands from the record set gMC.getSeries() grouped in memory. With isEnums
	 * false, the cate and series expressions both group the records and one value field is
	 * aggregated; with isEnums true only the category groups, and each field in getFields becomes
	 * its own series.
	 */
	public static Sequence processChart(GroupChart4Report4 chart,GroupModelConfig gMC,Context ctx) throws Exception{
		Sequence s = gMC.getSeries();
		
		Expression[] exps = null; 
		String[] names = null;
		Expression[] calcExps = null;
		String[] calcNames = null;
		chart.getType();
		
		//不定个数统计字段
		Sequence cates = new Sequence();  //x轴

		Sequence series = new Sequence();//状态
		Sequence values = new Sequence();//状态对应的数据
		Sequence tips = new Sequence();//弹出框数据
		
		//此时系列个数不定
		if(!chart.isEnums()){//值+分组字段
			
			exps = new Expression[2];
			names = new String[2];
			
			exps[0] = new Expression(ctx,chart.getCate());
			names[0] = chart.getCate();
			
			exps[1] = new Expression(ctx,chart.getSeries());
			names[1] = chart.getSeries();
			
			
			calcExps = new Expression[1];
			calcNames = new String[1];
			
			
			String exp = chart.getValueField();
			String exp1 = exp;
			// A value field containing "count" has its first "count" replaced by "id" and
			// ".count()" appended, e.g. "count(amount)" becomes "id(amount).count()"; the
			// unrewritten text names the column.
			if(exp.indexOf("count")>=0){
				exp1 = exp.replaceFirst("count", "id")+".count()";
			}
			
			String  name = ChartDialog4Group.getFieldInfo(exp,null,8);
			
			calcExps[0] = new Expression(ctx,exp1);
			calcNames[0] = name;
			
			//分别分组
			Sequence cateS = s.group(new Expression[]{exps[0]}, new String[]{names[0]}, calcExps, calcNames,"i",ctx);
			Sequence seriS = s.group(new Expression[]{exps[1]}, new String[]{names[1]}, calcExps, calcNames,"i",ctx);
			 s = s.group(exps,names,calcExps,calcNames,"i",ctx);
			 for(int i=1;i<=cateS.count();i++){
				 Record r1 = (Record)cateS.get(i);
				 Object cName = r1.getFieldValue(names[0]);
				
				 String cNameStr = cName==null?"":cName.toString();
				 
				 // The current category and series go into context parameters _g_c_c_ and _g_c_s_
				 // so the select expression can compare against them.
				 ctx.setParamValue("_g_c_c_",cName);
				 
				 cates.add(cNameStr);
				
				 for(int j=1;j<=seriS.count();j++){
					 Record r2 = (Record)seriS.get(j);
					 Object sName = r2.getFieldValue(names[1]);
					 
					 // Null series values are skipped in every category, so each category adds one
					 // value per non-null series and values is a category-major grid. Example:
					 // categories A, B and series x, y give A/x, A/y, B/x, B/y.
					 if(sName!=null){
						 ctx.setParamValue("_g_c_s_",sName);
						 // The select result is treated as one Record or null; a pair absent from
						 // the grouped set contributes 0.
						 Object value = s.select(new Expression(names[0]+"=="+"_g_c_c_"+" && "+names[1]+"=="+"_g_c_s_"),"1",ctx);
						 String sNameStr = sName==null?"":sName.toString();
						 // Series names are collected only during the first category, so each
						 // appears once.
						 if(i==1){
							 series.add(sNameStr);
						 }
						
						 Object tjValue = null;
						 if(value==null){
							 tjValue = new Integer(0);
						 }else{
							 tjValue = ((Record)value).getFieldValue(name);
						 }
						 
						 String tjValueStr = tjValue==null?"":tjValue.toString();
						 if("Infinity".equalsIgnoreCase(tjValueStr)){
							 tjValue = new Integer(0);
							 tjValueStr = "0";
						 }
						 values.add(tjValue);
						 
						 tips.add(new StringBuffer().append(cNameStr).append(" ").append(sNameStr).append(" ").append(tjValueStr).toString());
					 }
				 }
			 }
			 
			 
		}else{//交叉统计
			// Cross layout: one grouping by category with one aggregate per field, and each
			// aggregate's column name is a series.
			exps = new Expression[1];
			names = new String[1];
			
			
			exps[0] = new Expression(ctx,chart.getCate());
			names[0] = chart.getCate();
			
			ArrayList al = chart.getFields();
			calcExps = new Expression[al.size()];
			calcNames = new String[al.size()];
			for(int i =0;i<al.size();i++){
				String exp = al.get(i).toString();
				String exp1 = exp;
				if(exp.indexOf("count")>=0){
					exp1 = exp.replaceFirst("count", "id")+".count()";
				}
				String  name = ChartDialog4Group.getFieldInfo(exp,null,8);
				
				calcExps[i] = new Expression(ctx,exp1);
				calcNames[i] = name;
			}
			
			s = s.group(exps,names,calcExps,calcNames,"i",ctx);
			for(int i=1;i<=s.length();i++){
				Record r = (Record)s.get(i);
				Object o = r.getFieldValue(names[0]);
				String cName = o==null?"":o.toString();
				
				cates.add(cName);
				for(int j=0;j<calcNames.length;j++){
					if(i==1)series.add(calcNames[j]);
					Object tjO = r.getFieldValue(calcNames[j]);
					if(tjO==null){
						tjO = new Integer(0);
					}
					// Null aggregates count as 0; any other non-numeric aggregate aborts with an
					// exception.
					if(!(tjO instanceof Number)){
						throw new Exception("需要数字类型字段");
					}
					Number tjValue = (Number)tjO;
					
					if("Infinity".equalsIgnoreCase(tjValue.toString())){
						tjValue = new Integer(0);
					}
					values.add(tjValue);
					tips.add(new StringBuffer().append(cName).append(" ").append(calcNames[j]).append(" ").append(tjValue.toString()).toString());
				}
			}
			
		}
		
		//报表作为参数引用的过程
		String chartType = chart.getType();
		// The chart type selects the config that names the context parameters and supplies the
		// cell set; its parameter values are computed into ctx before the four sequences are
		// bound.
		OlapChartConfig occ = OlapChartConfigs.getChartConfig(chartType);
		PVUtil.calculate(occ.getParamValues(),ctx,null);
		ctx.setParamValue(occ.getCateParam(),cates);
		ctx.setParamValue(occ.getSeryParam(),series);
		ctx.setParamValue(occ.getSeryValueParam(),values);
		ctx.setParamValue(occ.getTipsParam(),tips);//弹出框内容
		
		//特别的处理参数群组参数，例如环形图内外环半径
		String cps = gMC.getChartParams();
		if(cps!=null&&cps.length()>0){
			String params[] = cps.split(";");
			for(int i=0;i<params.length;i++){
				String param[] = params[i].split(":");
				if(param.length==2){
					ctx.setParamValue(param[0].trim(),param[1].trim());
				}
			}
		}
		
		// The lock on OlapChartConfigs covers repointing the static shared legend cell set and the
		// config's cell set to this ctx and calculating, so two calls from this class do not swap
		// contexts mid-run.
		synchronized(OlapChartConfigs.class){
		PgmCellSet pcs = occ.getDfx();
		Session session = new Session();
		PgmCellSet legend = OlapChartConfigs.legend;
		legend.getContext().setParent(ctx);
		session.addCellSet("legend", legend);
		ctx.setSession(session);
		pcs.setContext(ctx);
		pcs.calculateResult();
		Sequence commands = null;
		// Only the first result is read, and only a Sequence counts; otherwise null is returned.
		if (pcs.hasNextResult()) {
            Object result = pcs.nextResult();
            if (result instanceof Sequence) {
                commands = (Sequence) result;
            }
        }
		return commands;
		}
	}
	
	/**
	 * Cube variant: finds the matrix dimensions of the category and series axes, narrows them to a
	 * drill range if set, aggregates the matrix to the shown levels, reads the chosen measure per
	 * cell and renders with a drill link. allData true uses the sub hierarchy and the middle
	 * matrix; false uses the analysis hierarchy and the numeric matrix.
	 */
	public static Sequence processChart(String chartName,OlapChart4Report4 chart,BaseConfig baseConfig,Context ctx,boolean  allData) throws Exception{
		DimensionDefine dims[] = baseConfig.getDimensionDefine();
		
		
		CubeGraphDimension cat = chart.getCate();
		String catDimName = cat.getDimName();
		String catRangeName = cat.getRangeName();
		
		int catRangeValue = cat.getRangeValue();
		
		Sequence catDim = null;
		//catH: 横轴维维表层次C结构
		int catDimIndex = -1;
		for(int i=0;i<dims.length;i++){
			if(dims[i].isUsed()){
				// catDimIndex counts only used dimensions, giving the 0-based position among them
				// that is then used as the matrix dimension index.
				catDimIndex++;
				if(catDimName.equals(dims[i].getColName())){
					catDim =allData?dims[i].getHSeriesSub(): dims[i].getHSeries4Analyze(baseConfig.isReallySlice(),true);
					break;
				}
			}
		}
		CubeGraphDimension sery = chart.getSeries();
		
		String seryDimName = sery.getDimName();
		String seryRangeName = sery.getRangeName();
		int seryRangeValue = sery.getRangeValue();
		// If no used dimension matches the series name, seryDim stays null and categories alone
		// are charted; seryDimIndex is then not consulted.
		Sequence seryDim = null;
		int seryDimIndex = -1;
		for(int i=0;i<dims.length;i++){
			if(dims[i].isUsed()){
				seryDimIndex ++;
				if(seryDimName.equals(dims[i].getColName())){
					seryDim = allData?dims[i].getHSeriesSub():dims[i].getHSeries4Analyze(baseConfig.isReallySlice(),true);
					break;
				}
			}
		}

		Sequence catDimP = null;
		Sequence seryDimP = null;
		
	
		String catDimCols[] = catDim.getLevelInfo();
		String catShowLevel = cat.getShowLevel();
		
		//处理由区间+钻透得到的统计图
		if(catRangeName!=null&&catRangeName.length()>0){
			int m = 0;
			for(int i=0;i<catDimCols.length;i++){
				if(catDimCols[i].equals(catRangeName)){
					m = i;
					break;
				}
			}
			String psliceCols[] = new String[m+1];
			Object psliceValues[] = new Object[m+1];
			String calOpt[] = new String[m+1];
			int rowNo =(Integer)catDim.plevel(catRangeName).get(catRangeValue);
			Record r = (Record)catDim.get(rowNo);
			for(int i=0;i<psliceCols.length;i++){
				
				psliceCols[i] = catDimCols[i];
				psliceValues[i] = r.getFieldValue(catDimCols[i]);
				calOpt[i] = "v";
			}
			catDimP = catDim.locate(psliceCols,psliceValues,calOpt,null);
			catDim = catDim.get(catDimP);
			catDim.setLevelInfo(catDimCols,null);
			
			// With a range but no shown level, the next level is shown, e.g. range quarter over
			// [year, quarter, month] shows month.
			if(catShowLevel==null||catShowLevel.trim().length()==0){//默认显示区间聚合后的下一级
				for(int i=0;i<catDimCols.length;i++){
					if(catRangeName.equals(catDimCols[i])){
						catShowLevel = catDimCols[i+1];
						break;
					}
				}
			}
		}else{
			// With no range and no shown level, the top level is shown.
			if(catShowLevel==null||catShowLevel.trim().length()==0){
				catShowLevel = catDimCols[0];
			}
		}
		
		String seryShowLevel = sery.getShowLevel();
		if(seryDim!=null){
			
			String seryDimCols[] = seryDim.getLevelInfo();
			if(seryRangeName!=null&&seryRangeName.length()>0){
				int m = 0;
				for(int i=0;i<seryDimCols.length;i++){
					if(seryDimCols[i].equals(seryRangeName)){
						m = i;
						break;
					}
				}
				String psliceCols[] = new String[m+1];
				Object psliceValues[] = new Object[m+1];
				String calOpt[] = new String[m+1];
				int rowNo =(Integer)seryDim.plevel(seryRangeName).get(seryRangeValue);
				Record r = (Record)seryDim.get(rowNo);
				for(int i=0;i<psliceCols.length;i++){
					
					psliceCols[i] = seryDimCols[i];
					psliceValues[i] = r.getFieldValue(seryDimCols[i]);
					calOpt[i] = "v";
				}
				seryDimP = seryDim.locate(psliceCols,psliceValues,calOpt,null);
				seryDim = seryDim.get(seryDimP);
				seryDim.setLevelInfo(seryDimCols,null);
				
				if(seryShowLevel==null||seryShowLevel.trim().length()==0){//默认显示区间聚合后的下一级
					for(int i=0;i<seryDimCols.length;i++){
						if(seryRangeName.equals(seryDimCols[i])){
							seryShowLevel = seryDimCols[i+1];
							break;
						}
					}
				}
			}else{
				if(seryShowLevel==null||seryShowLevel.trim().length()==0){
					seryShowLevel = seryDimCols[0];
				}
			}
			
		}
		//利用这些条件来筛选初始矩阵
		NumericMatrix M = (NumericMatrix)(allData?baseConfig.getMiddleMatrix():baseConfig.getNumericMatrix());
		
		// When either axis was narrowed, a smaller matrix is built with the same dimension order
		// (numbered from 1). A narrowed dimension gets as many positions as were located plus an
		// inv mapping from its original positions; every other dimension gets the identity list
		// 1..size. MatrixUtil.plus then adds the source into it, with the same field names and
		// each collect sign passed as a one-character option.
		if(catDimP!=null||seryDimP!=null){
			char[] signs = M.getCollectSign();
			String[] opts = new String[signs.length];
			for(int i=0;i<opts.length;i++){
				opts[i]=signs[i]+"";
			}
			int dimensions[] = new int[M.getDimensionCount()];
			int sizes[] = new int[M.getDimensionCount()];
			Sequence poses[] = new Sequence[M.getDimensionCount()];
			for(int i=0;i<dimensions.length;i++){
				dimensions[i] = i + 1;
				if(catDimP!=null&&catDimIndex==i){
					sizes[i] = catDimP.count();
					poses[i] = catDimP.inv(M.getDimensionSize()[catDimIndex]);
				}else if(seryDimP!=null&&seryDimIndex==i){
					sizes[i] = seryDimP.count();
					poses[i] = seryDimP.inv(M.getDimensionSize()[seryDimIndex]);
				}else{
					sizes[i] = M.getDimensionSize()[i];
					Sequence s = new Sequence();
					for(int j=1;j<=sizes[i];j++){
						s.add(new Integer(j));
					}
					poses[i] = s;
				}
			}
			
			NumericMatrix dest = new NumericMatrix(sizes,M.getFieldNames(),opts,baseConfig.getDecimals());
			MatrixUtil.plus(dest, M, dimensions, poses, M.getFieldNames(), null);
			M = dest;			
		}
		
		
		Sequence catShowLevelP = catDim.plevel(catShowLevel);
		Sequence seryShowLevelP = null;
		if(seryDim!=null){
			seryShowLevelP = seryDim.plevel(seryShowLevel);
		}
		
		
		// posInfo holds, for the category and series dimensions only, the positions of members at
		// the shown level; converge aggregates the matrix to those levels.
		Sequence[] posInfo = new Sequence[M.getDimensionCount()];
		
		posInfo[catDimIndex] = catShowLevelP;
		if(seryDim!=null){
			posInfo[seryDimIndex] = seryShowLevelP;
		}
		
		//真正的聚合数据处理
		M = M.converge(posInfo,"n");
		
		// The measure is written as type(field), e.g. "sum(amount)" gives typeName "sum" and field
		// "amount".
		String ceduTitle = chart.getCedu();
		String typeName = ceduTitle.substring(0,ceduTitle.indexOf("("));
		String field = ceduTitle.substring(ceduTitle.indexOf("(")+1,ceduTitle.length()-1);
		
		// An unknown field and an unknown type for that field both stop with the same error.
		AnalyzeField af = baseConfig.getAnalyzeFieldByName(field);
		if(af==null){
			throw new Exception("统计图中选的测度“"+ceduTitle+"”不存在");
		}
		AnalyzeType at = af.getType(typeName);
		if(at==null){
			throw new Exception("统计图中选的测度“"+ceduTitle+"”不存在");
		}
		
		String valueColName = at.getFieldString();//度量名称
		
		/**************************************** 需要的 cates series values tips *************************************************************/		
		Sequence catH = catDim.get(catShowLevelP);
		Sequence cates = new Sequence();
		Sequence series = new Sequence();
		Sequence values = new Sequence();
		Sequence tips = new Sequence();
		
		// Categories form the outer loop, so values and tips are category-major, matching cates by
		// series.
		for(int i=1;i<=catH.length();i++){
			String cName = ((Record)catH.get(i)).getFieldValue(catShowLevel).toString();
			cates.add(cName);
			if(seryDim!=null){
				Sequence seryH = seryDim.get(seryShowLevelP);
				for(int j=1;j<=seryH.length();j++){
					String sName = ((Record)seryH.get(j)).getFieldValue(seryShowLevel).toString();	
					if(i==1)series.add(sName);
					
					double[] r = null;
					// Row of cell (i, j) in the aggregated matrix: the axis with the larger
					// dimension index varies fastest. Example: 3 categories, 2 series, category
					// dimension first: i=2, j=1 gives (2-1)*2+1=3; with series first it gives
					// (1-1)*3+2=2.
					if(catDimIndex>seryDimIndex){
						r = M.getFieldValues((j-1)*catH.count()+i);
					}else{
						r = M.getFieldValues((i-1)*seryH.count()+j);
					}
					Number tjValue = null;
					// Type 10 binds each calc field's base-type column of this measure under the
					// calc field's name in a fresh Context and evaluates the calc expression; type
					// 100 binds every getMtx field by position under its mapped name and evaluates
					// the free expression; other types read the measure's own column.
					if(at.getType()==10){
						Context c = new Context();
						String[] fields = at.getCalcFields();
						for(int k=0;k<fields.length;k++){
							String name = AnalyzeType.getFieldString(AnalyzeType.getBaseType(fields[k]), af.getField());
							Object value = new Double(r[M.getFieldIndex(name)]);
							c.setParamValue(fields[k], value);
						}
						Expression exp = new Expression(at.getCalcExp());
						tjValue = (Number)exp.calculate(c);
					}else if(at.getType()==100){
						Context c = new Context();
						String[] names = baseConfig.getMtx().getFieldNames();
						for(int k=0;k<names.length;k++){
							c.setParamValue(baseConfig.getFieldNamesMapping().get(names[k]).toString(), new Double(r[k]));
						}
						Expression exp = new Expression(at.getExp());
						tjValue = (Number)exp.calculate(c);
					}else{
						tjValue = new Double(r[M.getFieldIndex(valueColName)]);
					}
					
					// A null result, or one whose text is "Infinity", is plotted as 0.
					if(tjValue==null||"Infinity".equalsIgnoreCase(tjValue.toString())){
						tjValue = new Integer(0);
					}
					values.add(tjValue);
					tips.add(new StringBuffer().append(cName).append(" ").append(sName).append(" ").append(tjValue.toString()).toString());
				}
			}else{
				// Without a series axis the matrix row is the category position; series holds only
				// the first category's name, while values holds one entry per category.
				if(i==1)series.add(cName);
				double[] r = M.getFieldValues(i);
				Number tjValue = null;
				if(at.getType()==10){
					Context c = new Context();
					String[] fields = at.getCalcFields();
					for(int k=0;k<fields.length;k++){
						String name = AnalyzeType.getFieldString(AnalyzeType.getBaseType(fields[k]), af.getField());
						Object value = new Double(r[M.getFieldIndex(name)]);
						c.setParamValue(fields[k], value);
					}
					Expression exp = new Expression(at.getCalcExp());
					tjValue = (Number)exp.calculate(c);
				}else if(at.getType()==100){
					Context c = new Context();
					String[] names = baseConfig.getMtx().getFieldNames();
					for(int j=0;j<names.length;j++){
						c.setParamValue(baseConfig.getFieldNamesMapping().get(names[j]).toString(), new Double(r[j]));
					}
					Expression exp = new Expression(at.getExp());
					tjValue = (Number)exp.calculate(c);
				}else{
					tjValue = new Double(r[M.getFieldIndex(valueColName)]);
				}
				
				if(tjValue==null||"Infinity".equalsIgnoreCase(tjValue.toString())){
					tjValue = new Integer(0);
				}
				
				values.add(tjValue);
				tips.add(new StringBuffer().append(cName).append("  ").append(tjValue.toString()).toString());
			}
		}
		
		String chartType = chart.getType();
		OlapChartConfig occ = OlapChartConfigs.getChartConfig(chartType);
		PVUtil.calculate(occ.getParamValues(),ctx,null);
		ctx.setParamValue(occ.getCateParam(),cates);
		ctx.setParamValue(occ.getSeryParam(),series);
		ctx.setParamValue(occ.getSeryValueParam(),values);
		ctx.setParamValue(occ.getTipsParam(),tips);
		
		//特别的处理参数群组参数，例如环形图内外环半径
		String cps = baseConfig.getChartParams();
		if(cps!=null&&cps.length()>0){
			String params[] = cps.split(";");
			for(int i=0;i<params.length;i++){
				String param[] = params[i].split(":");
				if(param.length==2){
					ctx.setParamValue(param[0].trim(),param[1].trim());
				}
			}
		}
		// The link records the current axis settings under the keys drillChartWithMap reads; null
		// names become empty, which it treats as no range. The clicked positions x and z are not
		// part of it.
		String link = "{appmap}/DMServlet?action=25&cn="+orEmptyString(chartName)+
			"&cdn="+orEmptyString(catDimName)+"&sdn="+orEmptyString(seryDimName)+"&ocr="+orEmptyString(catRangeName)+"&csl="+orEmptyString(catShowLevel)
			+"&ocv="+catRangeValue+"&osr="+orEmptyString(seryRangeName)+"&ssl="+orEmptyString(seryShowLevel)+"&osv="+seryRangeValue;
		
		// lastcat and lastsery mark an axis already at its bottom level, so drillChartWithMap
		// leaves it as is; when both are at the bottom, the link parameter is not set.
		boolean isLastCat = isLastLevel(catDim,catShowLevel);
		boolean isLastSery = isLastLevel(seryDim,seryShowLevel);
		
		if(isLastCat){
			link = link + "&lastcat=1";
		}
		if(isLastSery){
			link = link +"&lastsery=1";
		}
		String linkParam = occ.getLinkParam();
		
		if(linkParam!=null&&linkParam.trim().length()>0){
			if(isLastCat&&isLastSery){//最后一层不再可以钻透
			}else{
				ctx.setParamValue(linkParam,link);
			}
		}
		
		// Same locked rendering as the grouped variant, with the same first-result rule.
		synchronized(OlapChartConfigs.class){
		PgmCellSet pcs = occ.getDfx();
		Session session = new Session();
		PgmCellSet legend = OlapChartConfigs.legend;
		legend.getContext().setParent(ctx);
		session.addCellSet("legend", legend);
		ctx.setSession(session);
		pcs.setContext(ctx);
		pcs.calculateResult();
		Sequence commands = null;
		if (pcs.hasNextResult()) {
            Object result = pcs.nextResult();
            if (result instanceof Sequence) {
                commands = (Sequence) result;
            }
        }
		return commands;
		}
	}
	
	/**
	 * Renders a configured chart by name over all data, i.e. with the sub hierarchy and middle
	 * matrix.
	 */
	public static Sequence processChart(String chartName,BaseConfig baseConfig,Context ctx) throws Exception{
		OlapChart4Report4 chart = (OlapChart4Report4)baseConfig.getCharts().get(chartName);
		return processChart( chartName,  chart,  baseConfig,  ctx, true);
	}
	
	/**
	 * Splits a link's query into a name-to-value map, dropping everything up to the first "?"
	 * unless "?" is the first character. Each "&" token splits at its first "=" with both sides
	 * trimmed; a token without "=", or starting with it, maps the whole token to "". Later
	 * duplicates overwrite earlier ones. Example: "a.jsp?cn=A&x= 3&flag" gives cn="A", x="3",
	 * flag="".
	 */
	private static HashMap parseUrlParams(String url){ 
		HashMap map = new HashMap();
		int pos = url.indexOf("?");
		if(pos>0){
			url = url.substring(pos+1);
		}
		ArgumentTokenizer at = new ArgumentTokenizer(url,'&');
		while(at.hasMoreTokens()){
			String tmp = at.nextToken();
			pos = tmp.indexOf("=");
			String name = "";
			String value = "";
			if(pos>0){
				name = tmp.substring(0,pos).trim();
				value = tmp.substring(pos+1).trim();
				value = orEmpty(value);
				
			}else{
				name = tmp;
			}
			map.put(name,value);
		}
		
		return map;
	}
}

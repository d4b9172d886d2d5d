/*
 * Holds one analysis value definition: type code, expression string, title, show flag, count and
 * parallel base and range layer arrays, attached to an AnalyzeType parent that holds the array of
 * values. Two static maps shared by all instances hold the default name-to-expression choices, one
 * for TYPE_CIRCLE and one for every other type. listCodeTypes and listDispTypes read these maps,
 * and the addDefines methods extend them. write and read keep a fixed field order led by a version
 * byte, and read takes count only from version 2 on.
 */
package com.valtavan.olap.model;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class AnalyzeValue {
	public static final int TYPE_AGGRE = 3;//规范 1介质 2过程量 3聚合量
	public static final int TYPE_BASE = 1;//规范 1介质 2过程量 3聚合量
	public static final int TYPE_CIRCLE = 2; //过程量

	public static final String FANG_CHA = "x.variance()";//方差
	public static final String PING_JUN = "x.avg()";//平均
	public static final String TONG_BI = "x.(~/x[-1])";//同比
	public static final String ZHAN_BI = "(a=x.sum(),x.(~/a))";//占比
	public static final String LEI_JI = "(a=0,x.(a=a+~))";//累计
	public static final String PAI_MING = "x.rank()"; //排名
	public static final String S_FANG_CHA="方差";
	public static final String S_PING_JUN="平均";
	public static final String S_TONG_BI="同比";
	public static final String S_ZHAN_BI="占比";
	public static final String S_LEI_JI="累计";
	public static final String S_PAI_MING="排名";
	/**
	 * Static and mutable, so addDefines changes the choices every caller sees; HashMap iteration
	 * order need not follow insertion order.
	 */
	public static Map defaults=new HashMap();//默认的配置
	public static Map defaults4Aggre=new HashMap();//默认的配置
	public static final String ALL_LAYER="全部";

	static
	{   //计算类型
		defaults.put(S_TONG_BI, TONG_BI);//同比
		defaults.put(S_ZHAN_BI, ZHAN_BI);//占比
		defaults.put(S_LEI_JI, LEI_JI);//累计
		defaults.put(S_PAI_MING, PAI_MING);//排名
		defaults4Aggre.put(S_PING_JUN, PING_JUN);//平均
		defaults4Aggre.put(S_FANG_CHA, FANG_CHA);//方差
	}
	private String[] baseLayer; //基层
	private int count;
	private String dimName;
	private DimensionDefine dimensionDefine;
	/**
	 * The default expression is the same text as LEI_JI.
	 */
	private String exp="(a=0,x.(a=a+~))";

	private AnalyzeType parent;
	private String[] rangeLayer; //统计层序列
	private static final long serialVersionUID = 1L;//序列ID
	private boolean show;
	private String title;
	private int type = TYPE_CIRCLE; //过程量

	public AnalyzeValue() {
		show=true;
	}
	public static void addDefines(Map map)
	{
		defaults.putAll(map);
	}
	public static void addDefines4Aggre(Map map)
	{
		defaults4Aggre.putAll(map);
	}
	public Object clone()
	  {  return null;  }

	public String[] getBaseLayer()
	{
		return baseLayer;
	}

	public int getCount()
	{
		return count;
	}

	public String getDimName()
	{
		return dimName;
	}
	public DimensionDefine getDimensionDefine()
	{
		return dimensionDefine;
	}

	public String getDispTitle()
	{
		return title==null?"基础值":title;
	}
	public String getExp()
	{
		return exp;
	}

	public AnalyzeType getParent()
	{
		return parent;
	}

	/**
	 * The two layer arrays are parallel: the range layer at the index of the first matching base
	 * layer is returned, so base {A,B} with range {X,Y} gives Y for B. The result is null when no
	 * base layer matches, and baseLayer must be set before the call.
	 */
	public String getRangeLayer(String theBaseLayer)
	{
		for (int i=0;i<baseLayer.length;i++)
		{
			if (baseLayer[i].equals(theBaseLayer))
			{
				return rangeLayer[i];
			}
		}
		return null;
	}
	public String[] getRangeLayer() {
		return rangeLayer;
	}
	public String getTitle()
	{
		return title;
	}
	public int getType()
	{
		return type;
	}

	public boolean isShow()
	{
		return show;
	}

	/**
	 * TYPE_CIRCLE lists the general defaults and any other type lists the aggregate ones; the
	 * elements are Map.Entry objects.
	 */
	public static Vector listCodeTypes(int type)
	{
		Vector v=new Vector();
		Iterator iter=type==TYPE_CIRCLE?defaults.entrySet().iterator():defaults4Aggre.entrySet().iterator();
		while (iter.hasNext())
		{
			v.add(iter.next());
		}
		return v;
	}
	/**
	 * Each name is followed by its expression in brackets, so a name mapped to x.rank() shows as
	 * name(x.rank()).
	 */
	public static Vector listDispTypes(int type)
	{
		Vector v=new Vector();
		Iterator iter=type==TYPE_CIRCLE?defaults.keySet().iterator():defaults4Aggre.keySet().iterator();
		while (iter.hasNext())
		{
			String name=iter.next().toString();
			String value=type==TYPE_CIRCLE?defaults.get(name).toString():defaults4Aggre.get(name).toString();
			v.add(new StringBuffer().append(name).append("(").append(value).append(")").toString());
		}
		return v;
	}
	/**
	 * Fields are read in the order write uses. Only the dimension column name is restored, into
	 * dimName, while dimensionDefine keeps its earlier value. Data of version 1 leaves count
	 * unchanged.
	 */
	public void read(ObjectInputStream in)
		throws IOException, IOException, ClassNotFoundException {
		byte ver=in.readByte();
		type=in.readInt();
		baseLayer=(String[])in.readObject();
		Object o=in.readObject();
		if (o!=null)dimName=(String)o;
		exp=(String)in.readObject();
		rangeLayer = (String[]) in.readObject();
		o=in.readObject();
		if (o!=null)title=o.toString();
		show = in.readBoolean();
		if (ver>=2)
		{
			count=in.readInt();
		}
	}
	/**
	 * Consumes only the version byte that writeExternal writes.
	 */
	public void readExternal(ObjectInput in)
	throws IOException, IOException, ClassNotFoundException {
		byte ver=in.readByte();
	}

	/**
	 * Rebuilds the parent's array without this instance, keeping the others in order; the new
	 * array is one element shorter, so this value must be present in a non-null parent.
	 */
	public void removeFromParent()
	{
		AnalyzeValue[] vs=new AnalyzeValue[parent.getValues().length-1];
		int count=0;
		for (int i=0; i<parent.getValues().length; i++)
		{
			if (parent.getValues()[i] != this)
			{
				vs[count]=parent.getValues()[i];
				count++;
			}
		}
		parent.setValues(vs);
	}
	public void setCount(int count)
	{
		this.count=count;
	}
	public void setDimensionDefine(DimensionDefine dimension)
	{
		this.dimensionDefine=dimension;
	}
	public void setExp(String exp) {
		this.exp = exp;
	}
	public void setLayers(String[] baseLayer, String[] rangeLayer) {
		this.baseLayer = baseLayer;
		this.rangeLayer = rangeLayer;
	}
	public void setParent(AnalyzeType parent) {
		this.parent = parent;
	}
	public void setShow(boolean show) {
		this.show = show;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(int type)
	{
		this.type=type;
	}
	 /**
	  * Semicolon-separated: type, expression, title, dimension column name, comma-joined base
	  * layers and comma-joined range layers. For example, type 2 with the default expression, no
	  * title, no dimension and layers {a,b} and {c} gives 2;(a=0,x.(a=a+~));null;null;a,b;c.
	  */
	 public String toString()
	 {
		String s="";
		s += type + ";";
		s +=exp + ";";
		s +=title==null?"null":title;
		s +=";";
		//以逗号分隔字段名称
		s += (dimensionDefine==null?"null":dimensionDefine.getColName()) + ";";
		for (int i=0; baseLayer!=null && i<baseLayer.length; i++) {
			if (i > 0) s +=",";
			s += baseLayer[i];
		}
		s +=";";

		for (int i=0; rangeLayer!=null && i<rangeLayer.length; i++) {
			if (i > 0) s +=",";
			s +=  rangeLayer[i];
		}
		return s;
	 }
	/**
	 * Writing version 2 makes read also take the trailing count.
	 */
	public void write(ObjectOutputStream out) throws IOException {
		out.writeByte(2); //一个字节标识类版本号
		out.writeInt(type);
		out.writeObject(baseLayer); //String序列
		if (dimensionDefine == null) {
			out.writeObject(null);
		} else {
			out.writeObject(dimensionDefine.getColName()); //字符串
		}
		out.writeObject(exp); //字符串表达式
		out.writeObject(rangeLayer); //String序列
		out.writeObject(title); //字符串
		out.writeBoolean(show);
		out.writeInt(count);
	}
	/**
	 * Writes only the version byte, which is all readExternal reads.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(2); //一个字节标识类版本号
	}
}

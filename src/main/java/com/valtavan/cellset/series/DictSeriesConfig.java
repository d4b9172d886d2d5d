/*
 * Holds the parameters of a dictionary-driven query (selected description names with aggregate and
 * alias, where, group by, order by, having, a left-join table and a row limit) and turns them into
 * a compact semicolon-separated expression through toExp or into a SQL statement through toSQL.
 * toSQL looks up each description name in the dictionaries of the session's SpaceManager and reads
 * the description's table/column pairs. Descriptions with several pairs that link two or more
 * selected tables become join paths, either as a left-join chain from the left table or as
 * equality conditions in the where clause. A table referenced by more than one select gets the
 * alias "table name plus 1" wherever it is written. The nested Select and Orderby entries and the
 * outer class serialize through versioned Externalizable methods whose read order must match their
 * write order.
 */
package com.valtavan.cellset.series;

import com.valtavan.common.DBConfig;
import com.valtavan.common.DBTypes;
import com.valtavan.dm.Description;
import com.valtavan.dm.Dictionary;
import com.valtavan.dm.Session;
import com.valtavan.dm.Space;
import com.valtavan.dm.SpaceManager;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 通过字典描述构造序列的输入参数集合
 */
public class DictSeriesConfig extends ISeriesConfig{
	private static final long serialVersionUID = 1L;
	
	 //查询字段相关
	  /**********************************************************************************************/
	  //用于存放select定义的字段数据，即字段名(字段对应描述的名字)、聚合函数、字段别名
	  public static class Select implements Externalizable{
		private static final long serialVersionUID = 2L;
		/**
		 * Aggregate codes stored in func; toSQL maps 1 to 5 to count, sum, max, min and avg, and
		 * any other value, FUNC_NONE included, to a bare table.column reference.
		 */
		public static final byte FUNC_NONE = 0;
		public static final byte FUNC_COUNT = 1;
		public static final byte FUNC_SUM = 2;
		public static final byte FUNC_MAX = 3;
		public static final byte FUNC_MIN = 4;
		public static final byte FUNC_AVG = 5;
	    // 描述名称
	    public String descName;
	    // 函数
	    public byte func = FUNC_NONE;
	    // 别名
	    public String alias;

		/**
		 * The leading version byte is read and not used; the fields follow in the same order
		 * writeExternal writes them: descName, func, alias.
		 */
		public void readExternal(ObjectInput is) throws IOException,ClassNotFoundException {
			byte version = is.readByte();
			
			descName = (String)is.readObject();
			func = is.readByte();
			alias = (String)is.readObject();
		}
		
		/**
		 * Version 1 is written first so that readExternal can consume that byte before the fields.
		 */
		public void writeExternal(ObjectOutput os) throws IOException {
			byte version = 1;
			os.writeByte(version);
			
			os.writeObject(descName);
			os.writeByte(func);
			os.writeObject(alias);
		}
	    
	  }
	  //select数组
	  private Select[] selects;
	  //查询字段相关　end
	  /**********************************************************************************************/
	  

	  //用于存放where语句
	  private String where;
	  //用于存放分组语句
	  
	  private String[] groupby;
	  //用于存放orderby语句信息
	  public static class Orderby implements Externalizable{
		private static final long serialVersionUID = 3L;
		/**
		 * toSQL looks alias up first as a description name and then among the select aliases or
		 * column names; asc false appends " desc".
		 */
		public String alias; //别名或者字段名
	    public boolean asc;

		/**
		 * The version byte is read and ignored; alias and asc follow in write order.
		 */
		public void readExternal(ObjectInput is) throws IOException,ClassNotFoundException {
			byte version = is.readByte();
			alias = (String)is.readObject();
			asc = is.readBoolean();
		}

		public void writeExternal(ObjectOutput os) throws IOException {
			byte version = 1;
			os.writeByte(version);
			
			os.writeObject(alias);
			os.writeBoolean(asc);
		}
	  }
	  private Orderby[] orderby;
	  
	  //用户存放having语句
	  private String having;
	 
	  /**
	   * Table name; when it equals (case-sensitively) the table of a resolved select, toSQL builds
	   * the from clause as a left-join chain starting at that table; it is only read back from
	   * streams of version 2 or later.
	   */
	  private String left;
	  //结果集最大行数
	  private int maxRows = -1;
	  
	  //同一张表被多个查询字段引用时，返回该表固定的别名，否则返回null
	  private String uniqueSuffix(SpaceManager spaceManager, String tableName) {
		  // Counts the resolved selects whose description's first table equals tableName, ignoring
		  // case. When more than one matches, it returns tableName followed by 1: two selects on
		  // "person" give "person1", and one select gives null.
		  if(spaceManager == null) return null;
		  Select s;
		  Description desc;
		  String[] tableData;
		  
		  int selectCount = selects == null ? 0 : selects.length;
		  int count = 0;
		  for(int i = 0; i < selectCount; i++) {
			  s = selects[i];
			  if (s == null) continue;
			  
			  desc = findDescription(s.descName, spaceManager);
			  if (desc == null) continue;
			  
			  tableData = desc.getTableCols();
			  if(tableData==null||tableData.length<2) continue;
			  if(tableName.equalsIgnoreCase(tableData[0])) {
				  count ++;
			  }
		  }
		  
		  if (count > 1) {
			  return new StringBuffer(tableName).append(1).toString();
		  }
		  
		  return null;
	  }
	   
	  //将字符串表达式分为字段和其余部分两段，如<person.f1>4  分为 person.f1、 >4
	 private String[] splitExpression(String exp) {      
		// Trimming first stops a leading space, such as one left over from splitting on "and",
		// from ending the field at index 0. '.' is not a stop character, so " person.f1 >4" splits
		// into "person.f1" and " >4". An empty string gives two empty parts.
		exp = exp.trim();
		int len = exp.length();
		int i = 0;
		while (i < len) {
			char c = exp.charAt(i);
			
			if (Character.isWhitespace(c) || c == '+' || c == '-' || c == '*' || c == '/' || c == '%' || c == '=' || c == '&' || c == '|' || c == '!' || c == ':' || c == ',' || c == '>' || c == '<' || c == '(' || c == ')' || c == '[' || c == ']' || c == '{' || c == '}') break;

			i++;
		}

		String[] parts = new String[2];
		parts[0] = exp.substring(0, i);
		parts[1] = exp.substring(i);
		return parts;
	}
	 
	/**
	 * Spaces are searched in index order, and the first dictionary that knows descName wins, so a
	 * name defined in several spaces resolves to the earliest one.
	 */
	private Description findDescription(String descName, SpaceManager spaceManager) {
		  Space s;
		  Dictionary dict;
		  Description desc;
		  
		  int count = spaceManager.count();
		  for(int i = 0; i < count; i++) {
			  s = spaceManager.get(i);
			  dict = s == null ? null : s.getDictionary();
			  if (dict == null) continue;
			  
			  desc = dict.get(descName);
			  if (desc == null) continue;
			  
			  return desc;
		  }
		  
		  return null;
	  }
	  
	  //寻找关联的字段
	  private ArrayList findJoinDescriptions(ArrayList<String> fields, SpaceManager spaceManager) {
		  // fields holds table names taken from the selects, duplicates included. The result holds
		  // the descriptions with at least two table/column pairs whose tables match two distinct
		  // names in fields. The size check counts duplicates, so ["a","a"] passes it but finds
		  // nothing. Returns null instead of an empty list.
		  if (fields == null || fields.size() < 2) return null;
		  ArrayList descs = new ArrayList();
		  Space s;
		  Dictionary dict;
		  Description desc;
		  String f, ff;
		  String[] tableData;
		  
		  int count = spaceManager.count();
		  for(int i = 0; i < count; i++) {
			  s = spaceManager.get(i);
			  dict = s == null ? null : s.getDictionary();
			  if (dict == null) continue;
			  
			  int descCount = dict.count();
			  for (int m = 0; m < descCount; m++) {
				  desc = dict.get(m);
				  tableData = desc.getTableCols();
				  // getTableCols alternates table and column: [table0, col0, table1, col1, ...].
				  // Fewer than four entries means a single pair, which cannot link two tables.
				  if (tableData == null || tableData.length < 4) continue;
				  
				  int count2 = 0;
				  int fieldCount = fields == null ? 0 : fields.size();
				  for (int n = 0; n < fieldCount; n++) {
					  f = fields.get(n);
					  // An earlier occurrence of the same name (indexOf < n) is skipped so that a
					  // repeated table cannot count as a second match.
					  if (f == null || f.trim().length() < 1 || fields.indexOf(f) < n) continue;
					  boolean b = false;
					  
					  int dCount = tableData == null ? 0 : tableData.length;
					  // The stride of 2 compares only the table slots, ignoring case.
					  for (int dd = 0; dd < dCount; dd += 2) {
						  ff = tableData[dd];
						  if(f.equalsIgnoreCase(ff)) {
							  b = true;
							  break;
						  }
					  }
					  
					  // count2 records the first matched field; the second one adds the
					  // description and stops scanning it. With fields ["a","b"] and pairs
					  // [a,id,b,aid], a sets count2 and b adds the description.
					  if (b) {
						  if (count2 == 0) {
							  count2 = 1;
						  } else {
							  descs.add(desc);
							  count2 = 0;
							  break;
						  }
					  }
				  }//end of for n 
			  }//end of for m
		  }//end of for i

		  if (descs.size() > 0) {
			  return descs;
		  } else {
			  return null;
		  }
	  }
	  
	  /**
	   * 获取查询字段
	   * @return DictSeriesConfig$Select[]
	   */
	  public DictSeriesConfig.Select[] getSelect() {
	    return selects;
	  }

	  /**
	   * The superclass state is read first, matching writeExternal. For a version-1 stream left is
	   * not read and stays unset, so the remaining reads must keep this order.
	   */
	  public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException {
		super.readExternal(is);  
		byte version = is.readByte();
		maxRows = is.readInt();
		selects = (Select[])is.readObject();
		where = (String)is.readObject();
		groupby = (String[])is.readObject();
		orderby = (Orderby[])is.readObject();
		having = (String)is.readObject();
		if (version > 1) left = (String)is.readObject();
	  }
	  
	  /**
	   * 设置分组字段
	   * @param groupby String[]
	   */
	  public void setGroupby(String[] groupby) {
	    this.groupby = groupby;
	  }

	  /**
	   * 设置having语句
	   * @param having String
	   */
	  public void setHaving(String having) {
	    this.having = having;
	  }

	  /**
	   * 设置left语句
	   * @param left String
	   */
	  public void setLeft(String left) {
	    this.left = left;
	  }

	  /**
	   * 设置最大返回行数
	   * @param maxRows int
	   */
	  public void setMaxRows(int maxRows) {
	    this.maxRows = maxRows;
	  }

	  /**
	   * 设置排序字段
	   * @param orderby DictSeriesConfig$Orderby[]
	   */
	  public void setOrderby(DictSeriesConfig.Orderby[] orderby) {
	    this.orderby = orderby;
	  }

	  /**
	   * 设置查询字段
	   * @param select DictSeriesConfig$Select[]
	   */
	  public void setSelect(DictSeriesConfig.Select[] select) {
	    selects = select;
	  }

	  /**
	   * 设置筛选条件
	   * @param where String
	   */
	  public void setWhere(java.lang.String where) {
	    this.where = where;
	  }

	  /**
	   * 获取要分组的字段数组
	   * @return String[]
	   */
	  public String[] getGroupby() {
	    return groupby;
	  }

	  /**
	   * 获取having语句
	   * @return String
	   */
	  public String getHaving() {
	    return having;
	  }

	  /**
	   * 获取left语句
	   * @return String
	   */
	  public String getLeft() {
	    return left;
	  }

	  /**
	   * 获取最大返回行数
	   * @return int
	   */
	  public int getMaxRows() {
	    return maxRows;
	  }

	  /**
	   * 获取排序字段
	   * @return DictSeriesConfig$Orderby[]
	   */
	  public DictSeriesConfig.Orderby[] getOrderby() {
	    return orderby;
	  }

	  /**
	   * 获取过滤条件
	   * @return String
	   */
	  public String getWhere() {
	    return where;
	  }

	  //获取工厂类对象名称
	public String getFactoryClassName() {
		return "com.valtavan.cellset.series.DictSeriesFactory";
	}

	/**
	 * Builds seven sections separated by ';'. Selects are written as descName:alias:func, joined
	 * by commas, and null entries are skipped. Then come where, the group-by items, the order-by
	 * items as alias:asc, having, left and maxRows.
	 */
	public String toExp(DBConfig dbc){
		StringBuffer cond = new StringBuffer();
		String item;
		
		boolean snull = true;
		int selectCount = selects == null ? 0 : selects.length;
		for (int i=0;i<selectCount;i++){
			Select select = selects[i];
			if(select==null) continue;
			
			if(snull){
				snull = false;
			}else{
				cond.append(",");
			}
			cond.append(select.descName).append(":");
			if(select.alias!=null) cond.append(select.alias);
			cond.append(":").append(select.func);
		}
		cond.append(";");

		if(where!=null) cond.append(where);
		cond.append(";");

		snull = true;
		int groupCount = groupby == null ? 0 : groupby.length;
		for (int i=0;i<groupCount;i++){
			item = groupby[i];
			if(item==null) continue;
			
			if(snull){
				snull = false;
			}else{
				cond.append(",");
			}

			cond.append(item);
		}
		cond.append(";");

		snull = true;
		int orderByCount = orderby == null ? 0 : orderby.length;
		for (int i=0;i<orderByCount;i++){
			Orderby orderbyItem = orderby[i];
			if(orderbyItem==null) continue;
			
			if(snull){
				snull = false;
			}else{
				cond.append(",");
			}

			cond.append(orderbyItem.alias);
			cond.append(":").append(orderbyItem.asc);
		}
		cond.append(";");
		
		if(having!=null) cond.append(having);
		cond.append(";");
		if(left!=null) cond.append(left);
		cond.append(";");
		// With one select "d" having no alias and func 2, and everything else empty, the result is
		// "d::2;;;;;;-1".
		cond.append(this.maxRows);
		return cond.toString();
	}
  
	//生成SQL语句
	public String toSQL(DBConfig dbc,Session session) {
		// Returns null without a space manager, because no description name could be resolved.
		SpaceManager spaceManager = session.getSpaceManager();
		if (spaceManager == null) return null;		  
		
		StringBuffer sql = new StringBuffer();
		//select 子句
		sql.append("select ");
		ArrayList<String> aliaslist = new ArrayList<String>();
		
		Select field;
		Description desc;
		String[] tableData;
		String sqlFunc;
		String leftTilde="";
		String rightTilde="";
		
		// Identifier quote characters come from DBTypes for the configured database type;
		// otherwise they stay empty and names are written bare.
		if (dbc.isAddTilde()){
			leftTilde = DBTypes.getLeftTilde(dbc.getDBType());
			rightTilde = DBTypes.getRightTilde(dbc.getDBType());
		}
		
		int selectCount = selects == null ? 0 : selects.length;
		ArrayList<String> fields = new ArrayList();
		boolean isFirst = true;
		//查询字段中与left相同的表
		String leftTable = null;
		String f;
		String suffix;

		for (int i = 0; i < selectCount; i++) {
			field = selects[i];
			if(field == null) continue;				
			
			desc = findDescription(field.descName, spaceManager);
			if (desc == null) continue;				
			
			// For a plain field the pairs are [table, column]; entries with fewer than two items
			// are dropped from the select list.
			tableData = desc.getTableCols();
			if(tableData==null||tableData.length<2) continue;
			
			if (left != null && left.equals(tableData[0])) leftTable = tableData[0];
			// fields collects the table of every resolved select, duplicates included. The from
			// clause and findJoinDescriptions work from this list.
			fields.add(tableData[0]);

			// When the table is shared by several selects, the column reference uses the alias
			// (for example person1.name) so it matches the alias declared in the from clause.
			suffix = uniqueSuffix(spaceManager, tableData[0]);
			if (suffix != null) {
				tableData = new String[] {suffix, tableData[1]};
			}
			if(isFirst){
				isFirst = false;
			}else{
				sql.append(", ");
			}

			sqlFunc ="";					
			if (field.func == Select.FUNC_COUNT) {
				sqlFunc = "count";
			} else if (field.func == Select.FUNC_SUM) {
				sqlFunc = "sum";
			} else if (field.func == Select.FUNC_MAX) {
				sqlFunc = "max";
			} else if (field.func == Select.FUNC_MIN) {
				sqlFunc = "min";
			} else if (field.func == Select.FUNC_AVG) {
				sqlFunc = "avg";
			} 

			if(sqlFunc.length()>0){
				sql.append(sqlFunc).append("(");
				sql.append(leftTilde+tableData[0]+rightTilde).append(".").append(leftTilde+tableData[1]+rightTilde);
				sql.append(")");
			}else{
				sql.append(leftTilde+tableData[0]+rightTilde).append(".").append(leftTilde+tableData[1]+rightTilde);
			}
			
			// aliaslist records the alias, or the column name when there is none. The where, group
			// by, order by and having passes later accept a term verbatim only if its leading name
			// is in this list.
			if(field.alias!=null&&field.alias.trim().length()>0){
				sql.append(" as ").append(field.alias);				
				aliaslist.add(field.alias);
			}
			else aliaslist.add(tableData[1]) ; //没有别名时默认使用字段名称
		}
		// No select resolved, so there is no column list and no statement is produced.
		if (isFirst) return null;
		sql.append(" from ");

		int len = fields.size();
		boolean also = true;
		int id, size;
		String t, et, at;
		// Left-join mode. The join description that contains the left table is found and written
		// first, then the other join descriptions are attached to the tables already joined,
		// recorded in jtables.
		if (leftTable != null) {
			ArrayList jfields = findJoinDescriptions(fields, spaceManager);
			ArrayList<String> jtables = new ArrayList<String>();
			//暂时无法与已连接的表关联的描述，留待最后处理
			ArrayList afields = new ArrayList();
			Description jfield;

			// id holds the index of the start description so that it is skipped after the loop
			// restarts.
			id = -1;
			size = jfields == null ? 0 : jfields.size();
			for (int i = 0; i < size; i++) {
				if (i == id) continue;
				jfield = (Description) jfields.get(i);
				tableData = jfield.getTableCols();
				if (tableData == null || tableData.length < 4) continue;
				int len2 = tableData.length / 2;
				t = tableData[0];
				f = tableData[1];

				// also stays true until a description containing the left table has been written.
				// Until then, descriptions without it are passed over and revisited after the
				// restart.
				if (also) {
					//先找到包含left表的描述，以left表开始连接
					int leftIndex = -1;
					for (int m = 0; m < len2; m++) {
						t = tableData[2 * m];
						if (!leftTable.equals(t)) continue;

						sql.append(leftTilde+t+rightTilde);
						suffix = uniqueSuffix(spaceManager, t);
						if (suffix != null) sql.append(" " + suffix);
						jtables.add(t);
						f = tableData[2 * m + 1];
						leftIndex = m;
						also = false;
						break;
					}

					if (!also) {
						// Each other pair is left-joined on the previous pair's table.column. With
						// pairs [a,id,b,aid] and left "b", this writes "b left join a on b.aid =
						// a.id".
						for (int m = 0; m < len2; m++) {
							if (m == leftIndex) continue;
							et = tableData[2 * m];
							sql.append(" left join ").append(leftTilde+et+rightTilde);
							suffix = uniqueSuffix(spaceManager, et);
							if (suffix != null) sql.append(" " + suffix);
							sql.append(" on ");

							if ((at = uniqueSuffix(spaceManager, t)) != null) {
								sql.append(leftTilde+at+rightTilde);
							} else {
								sql.append(leftTilde+t+rightTilde);
							}

							sql.append(".").append(leftTilde+f+rightTilde);
							sql.append(" = ");
							t = et;
							f = tableData[2 * m + 1];

							if ((at = uniqueSuffix(spaceManager, t)) != null) {
								sql.append(leftTilde+at+rightTilde);
							} else {
								sql.append(leftTilde+t+rightTilde);
							}

							sql.append(".").append(leftTilde+f+rightTilde);
							jtables.add(t);
						}

						//从头处理其余描述，跳过已处理的这一个
						id = i;
						i = -1;
					}
					continue;
				}

				for (int m = 0; m < len2; m++) {
					t = tableData[2 * m];
					if (jtables.indexOf(t) > -1) continue;

					// When the first pair's table is not joined yet, the join is anchored on the
					// first later pair whose table already is. If there is none, the description
					// is deferred to afields and retried after all the others.
					if (m == 0) {
						boolean find = false;
						for (int n = 1; n < len2; n++) {
							t = tableData[2 * n];
							if (jtables.indexOf(t) > -1) {
								f = tableData[2 * n + 1];
								find = true;
								break;
							}
						}

						if (!find) {
							afields.add(jfield);
							break;
						}
					}

					et = tableData[2 * m];
					sql.append(" left join ").append(leftTilde+et+rightTilde);
					suffix = uniqueSuffix(spaceManager, et);
					if (suffix != null) sql.append(" " + suffix);
					sql.append(" on ");

					if ((at = uniqueSuffix(spaceManager, t)) != null) {
						sql.append(leftTilde+at+rightTilde);
					} else {
						sql.append(leftTilde+t+rightTilde);
					}

					sql.append(".").append(leftTilde+f+rightTilde);
					sql.append(" = ");
					f = tableData[2 * m + 1];

					if ((at = uniqueSuffix(spaceManager, et)) != null) {
						sql.append(leftTilde+at+rightTilde);
					} else {
						sql.append(leftTilde+et+rightTilde);
					}

					sql.append(".").append(leftTilde+f+rightTilde);
					jtables.add(et);
				}//end of for m
			}//end of for i

			//没有描述从left表开始连接时，只列出left表
			if (also) {
				sql.append(leftTilde+leftTable+rightTilde);
				if ((suffix = uniqueSuffix(spaceManager, leftTable)) != null) sql.append(" " + suffix);
			}

			// Deferred descriptions get one more pass under the same anchoring rule; a description
			// still without an anchor is dropped.
			size = afields.size();
			for (int i = 0; i < size; i++) {
				jfield = (Description) afields.get(i);
				tableData = jfield.getTableCols();
				if (tableData == null || tableData.length < 4) continue;
				int len2 = tableData.length / 2;
				f = tableData[1];

				for (int m = 0; m < len2; m++) {
					t = tableData[2 * m];
					if (jtables.indexOf(t) > -1) continue;

					if (m == 0) {
						boolean find = false;
						for (int n = 1; n < len2; n++) {
							t = tableData[2 * n];
							if (jtables.indexOf(t) > -1) {
								f = tableData[2 * n + 1];
								find = true;
								break;
							}
						}

						if (!find) break;
					}

					et = tableData[2 * m];
					sql.append(" left join ").append(leftTilde+et+rightTilde);
					suffix = uniqueSuffix(spaceManager, et);
					if (suffix != null) sql.append(" " + suffix);
					sql.append(" on ");

					if ((suffix = uniqueSuffix(spaceManager, t)) != null) t = new String(suffix);

					sql.append(leftTilde+t+rightTilde);
					sql.append(".").append(leftTilde+f+rightTilde);
					sql.append(" = ");
					f = tableData[2 * m + 1];
					if ((at = uniqueSuffix(spaceManager, et)) != null) {
						sql.append(leftTilde+at+rightTilde);
					} else {
						sql.append(leftTilde+et+rightTilde);
					}
					sql.append(".").append(leftTilde+f+rightTilde);
				}
			}
		} else {
			//无左连接表时，直接列出各查询字段所在的表
			for (int i = 0; i < len; i++) {
				f = fields.get(i);
				if (f == null || f.trim().length() <= 0 || fields.indexOf(f) < i) continue;

				if (also) {
					also = false;
				} else {
					sql.append(", ");
				}

				sql.append(leftTilde+f+rightTilde);
				if ((suffix = uniqueSuffix(spaceManager, f)) != null) {
					sql.append(" " + suffix);
				}
			}
		}

		//where 关联条件
		boolean find = true;
		// In left-join mode the links are already in the on clauses; otherwise each join
		// description adds chained equalities. Pairs [a,id,b,aid,c,bid] give "a.id = b.aid and
		// b.aid = c.bid". find is shared with the where pass below, so user conditions continue
		// with " and ".
		if (leftTable == null) {
			ArrayList joinDescs = findJoinDescriptions(fields, spaceManager);
			Description joinDesc;

			int jdSize = joinDescs == null ? 0 : joinDescs.size();
			for(int i=0;i<jdSize;i++){
				joinDesc = (Description)joinDescs.get(i);
				tableData = joinDesc.getTableCols();
				if (tableData == null || tableData.length < 4) continue;
				
				int th = tableData.length / 2;
				t = tableData[0];
				if ((suffix = uniqueSuffix(spaceManager, t)) != null) t = new String(suffix);
				
				f = tableData[1];
				
				for (int n = 1; n < th; n++){
					if (find) {
						sql.append(" where ");
						find = false;
					} else {
						sql.append(" and ");
					}
					
					sql.append(leftTilde + t + rightTilde + ".").append(leftTilde+f+rightTilde);
					sql.append(" = ");
					t = tableData[2 * n];
					if ((suffix = uniqueSuffix(spaceManager, t)) != null) t = new String(suffix);
					
					f = tableData[2 * n + 1];
					sql.append(leftTilde + t + rightTilde + ".").append(leftTilde+f+rightTilde);
				}
			}
		}
		//where 语句
		if (where != null) {
			// The filter is split on the standalone word "and", ignoring case; "or" and
			// parentheses are not split, so such text stays inside one term.
			Pattern p = Pattern.compile("\\band\\b", Pattern.CASE_INSENSITIVE);
			String[] ands = p.split(where, 0);
			int len2 = ands.length;
			String expresssion;
			String[] expss;
			String leftValue;
			for (int i = 0; i < len2; i++) {
				expresssion = ands[i];
				expss = splitExpression(expresssion);
				leftValue = expss[0];
				
				// A term whose leading name is a description has that name replaced by its
				// table.column (aliased when shared), followed by the rest of the term, for
				// example "person.age>30".
				if ((desc = findDescription(leftValue, spaceManager)) != null) {
					tableData = desc.getTableCols();
					if ((suffix = uniqueSuffix(spaceManager, tableData[0])) != null) tableData = new String[] {suffix, tableData[1]};

					if (find) {
						sql.append(" where ");
						find = false;
					} else {
						sql.append(" and ");
					}
					sql.append(leftTilde+tableData[0]+rightTilde + ".").append(leftTilde+tableData[1]+rightTilde);
					sql.append(expss[1]);
				} else {
					// Otherwise the term is kept verbatim only if its leading name is a select
					// alias or column name; any other term is dropped from the SQL.
					if ((id = aliaslist.indexOf(expss[0])) > -1) {
						if (find) {
							sql.append(" where ");
							find = false;
						} else {
							sql.append(" and ");
						}
						sql.append(expresssion);
					}
				}
			}
		}
		
		//group by字句
		find = true;
		// Each group-by entry is resolved to table.column when it names a description, kept as
		// written when it names a select alias or column, and skipped otherwise.
		if(groupby != null) {
			int len2 = groupby.length;
			for (int i = 0; i < len2; i++) {
				String fieldName = groupby[i];
				if ((desc = findDescription(fieldName, spaceManager)) != null) {
					tableData = desc.getTableCols();
					if ((suffix = uniqueSuffix(spaceManager, tableData[0])) != null) tableData = new String[] {suffix, tableData[1]};

					if (find) {
						sql.append(" group by ");
						find = false;
					} else {
						sql.append(",");
					}
					sql.append(leftTilde+tableData[0]+rightTilde).append(".").append(leftTilde+tableData[1]+rightTilde);
				} else {
					if ((id = aliaslist.indexOf(groupby[i])) > -1) {
						if (find) {
							sql.append(" group by ");
							find = false;
						} else {
							sql.append(",");
						}

						sql.append(fieldName);
					}
				}
			}
		}
      
		//order by 子句
		find = true;
		if(orderby != null) {
			int len2 = orderby.length;
			for (int i = 0; i < len2; i++) {
				Orderby orderbyItem = orderby[i];
				if (orderbyItem == null) continue;
				
				// Order-by entries resolve the same way as group-by entries, with " desc" added
				// when asc is false.
				if ((desc = findDescription(orderbyItem.alias, spaceManager)) != null) {
					tableData = desc.getTableCols();

					if ((suffix = uniqueSuffix(spaceManager, tableData[0])) != null) tableData = new String[] {suffix, tableData[1]};

					if (find) {
						sql.append(" order by ");
						find = false;
					} else {
						sql.append(",");
					}
					sql.append(leftTilde + tableData[0] + rightTilde).append(".").append(leftTilde+tableData[1]+rightTilde);

					if (!orderbyItem.asc) sql.append(" desc");
				} else {
					if ((id = aliaslist.indexOf(orderbyItem.alias)) > -1) {
						if (find) {
							sql.append(" order by ");
							find = false;
						} else {
							sql.append(",");
						}

						sql.append(orderbyItem.alias);
						if (!orderbyItem.asc) sql.append(" desc");
					}
				}
			}
		}

		//having 字句
		find = true;
		// Having terms are split and resolved exactly like the where terms and are written after
		// the order by clause.
		if(having != null) {
			Pattern p = Pattern.compile("\\band\\b", Pattern.CASE_INSENSITIVE);
			String[] ands = p.split(having, 0);
			int len2 = ands.length;
			String expresssion;
			String[] expss;
			String leftValue;
			for (int i = 0; i < len2; i++) {
				expresssion = ands[i];
				expss = splitExpression(expresssion);
				leftValue = expss[0];
				
				if ((desc = findDescription(leftValue, spaceManager)) != null) {
					tableData = desc.getTableCols();
					if ((suffix = uniqueSuffix(spaceManager, tableData[0])) != null) tableData = new String[] {suffix, tableData[1]};

					if (find) {
						sql.append(" having ");
						find = false;
					} else {
						sql.append(" and ");
					}
					sql.append(leftTilde+tableData[0]+rightTilde + ".").append(leftTilde+tableData[1]+rightTilde);
					sql.append(expss[1]);
				} else {
					
					if ((id = aliaslist.indexOf(expss[0])) > -1) {
						if (find) {
							sql.append(" having ");
							find = false;
						} else {
							sql.append(" and ");
						}
						sql.append(expresssion);
					}
				}
			}
		}
		return sql.toString();
	}

	/**
	 * The superclass goes first, then version 2 and the fields in the order readExternal reads
	 * them; a version-2 stream carries left as its last object.
	 */
	public void writeExternal(ObjectOutput os) throws IOException {
		super.writeExternal(os);
		
		byte version = 2;
		os.writeByte(version);
		
		os.writeInt(maxRows);
		os.writeObject(selects);
		os.writeObject(where);
		os.writeObject(groupby);
		os.writeObject(orderby);
		os.writeObject(having);
		os.writeObject(left);
	}

}

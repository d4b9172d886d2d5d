/*
 * Holds a referenced data set's settings (name, data source name, wrapped real data set, type
 * code, extra filter) in one map rather than in the parent's fields, and names its factory class.
 * serialize and fillRecord are inverses: serialize writes a 4-byte little-endian length, then the
 * Java-serialized map, then the parent's own serialized bytes. fillRecord splits a buffer laid out
 * that way, restoring the map before handing the rest to the parent. deepClone builds a new
 * instance by copying the five map-backed settings and several parent properties through setters.
 */
package com.ixrotor.ngr.data;

import com.ixbeto.report4.usermodel.DataSetConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 引用数据集配置，属性保存在独立的映射中，序列化时写在父类数据之前。
 */
public class ReferDataSetConfig extends DataSetConfig {
    private static final long serialVersionUID = 7680456170124280360L;
    public static final byte TYPE_SIMPLESQL = 1; //简单SQL
    public static final byte TYPE_COMPLEXSQL = 2;//复杂SQL
    public static final byte TYPE_PROCEDURE = 3; //存储过程
    public static final byte TYPE_TEXT = 4;      //文本文件
    public static final byte TYPE_XML = 5;       //XML文件
    public static final byte TYPE_BUILDIN = 6;   //报表内置
    public static final byte TYPE_DFX = 7;       //DFX
    public static final byte TYPE_ESS = 8;       //ESS
    public static final byte TYPE_VIEW = 9;      //VIEW模式
    public static final byte TYPE_CUSTOM = 10;   //自定义类型
    /**
     * Backing store for the accessors below, keyed by fixed strings; it is this class's only state
     * written by serialize, and fillRecord replaces it wholesale.
     */
    private Map properties = new HashMap();
    
     
    public void setDataSourceName(String name){
        properties.put("datasourcename", name);
    }
    public String getDataSourceName(){
        return (String) properties.get("datasourcename");
    }

    public void setName(String name){
        properties.put("name", name);
    }
    public String getName(){
        return (String) properties.get("name");
    }
    
    public void setRealDataset(DataSetConfig ds){
        properties.put("dataset", ds);
    }
    public DataSetConfig getRealDataset(){
        return (DataSetConfig ) properties.get("dataset");
    }

    public void setType(byte type){
        properties.put("type", new Byte(type));
    }
    public byte getType(){
        Byte type = (Byte )properties.get("type");
        // An unset type reads as 0, which matches none of the TYPE_ constants (1 to 10).
        if(type != null)return type.byteValue();
        else return 0;
    }
    
    public void setAddonFilter(String filter){
        properties.put("addonFilter", filter);
    }
    public String getAddonFilter(){
        return (String)properties.get("addonFilter");
    }
    
    public String getFactoryClass() {
        return "com.ixrotor.ngr.data.ReferDataSetFactory";
    }
  
    
    public byte[] serialize() throws IOException {
        // The parent's bytes are produced first but placed last in the output.
        byte[] objBuf = super.serialize();
       
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(properties);
        oos.flush();
        // Read after flush so that buffered stream data has reached baos.
        byte[] propBuf = baos.toByteArray();
        oos.close();

        int len = propBuf.length;
        // Example: a 300-byte property block gives lenBuf {0x2C, 0x01, 0, 0}, low byte first.
        byte[] lenBuf = intToBytes(propBuf.length);

        //合并两个byte数组
        //byte[]{lenBuf} + byte[]{propBuf} + byte[]{objBuf};

        byte[] buf = new byte[objBuf.length + len + 4];
        System.arraycopy(lenBuf, 0, buf, 0, 4);
        System.arraycopy(propBuf, 0, buf, 4, len);
        // Parent bytes start at offset len + 4; fillRecord depends on this exact layout to know
        // where the map ends.
        System.arraycopy(objBuf, 0, buf, len + 4, objBuf.length);
        lenBuf = null;
        propBuf = null;
        objBuf = null;
        return buf;

    }

    public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
        //分离两个byte数组
        byte[] lenBuf = new byte[4];
        System.arraycopy(buf, 0, lenBuf, 0, 4);
        // Decoded with bytesToInt, the inverse of intToBytes, so both sides use the same byte
        // order.
        int len = bytesToInt(lenBuf);
       
        lenBuf = null;
        
        byte[] propBuf = new byte[len];
        System.arraycopy(buf, 4, propBuf, 0, len);
        ByteArrayInputStream bais = new ByteArrayInputStream(propBuf);
        ObjectInputStream ois = new ObjectInputStream(bais);
        // Replaces the whole map, so any properties set before fillRecord are discarded.
        this.properties = (HashMap) ois.readObject();
        ois.close();
       
        propBuf = null;
       
        // Everything after the 4-byte header and the len map bytes is parent data; e.g. a
        // 1000-byte buffer with len 300 leaves 696 bytes.
        byte[] objBuf = new byte[buf.length - len - 4];
        System.arraycopy(buf, len + 4, objBuf, 0, buf.length - len - 4);
        super.fillRecord(objBuf);
        objBuf = null;  

    }

    /**
     * int类型转换成4个字节的byte数组.
     * @param i 要转换的int型数值
     * @return 返回转换后的byte数组
     */
    private byte[] intToBytes(int i) {

        byte[] buf = new byte[4];
        for (int j = 0; j < 4; j++) {
            // Byte j holds bits 8j to 8j+7, giving little-endian order.
            buf[j] = (byte)((i >> (j * 8)) & 0xff);
        }

        return buf;
    }
    /**
    * byte数组转换成int值.
    * 此方法与intToBytes为互逆操作
    * @param buf byte数组
    * @return 返回转换后的int值
    */
   private int bytesToInt(byte[] buf) {
       int i = 0;
       for (int j = 0; j < buf.length; j++) {
           // Masking with 0xff stops negative bytes from sign-extending; the loop covers
           // buf.length, which is 4 when called from fillRecord.
           i = i | ((buf[j] & 0xff) << (j * 8));
       }
       return i;
   }
   public Object deepClone(){
       ReferDataSetConfig referDataSetConfig = new ReferDataSetConfig();
       referDataSetConfig.setName(this.getName());
       // The real data set is copied through its own deepClone; the remaining values pass straight
       // from getters to setters.
       referDataSetConfig.setRealDataset((DataSetConfig)this.getRealDataset().deepClone());
       referDataSetConfig.setDataSourceName(this.getDataSourceName());
       referDataSetConfig.setAddonFilter(this.getAddonFilter());
       // Parent settings are copied separately because the map holds only this class's own
       // settings.
       referDataSetConfig.setCacheData(this.getCacheData());
       referDataSetConfig.setColTitles(this.getColTitles());
       referDataSetConfig.setListenerClass(this.getListenerClass());
       referDataSetConfig.setReleaseMode(this.getReleaseMode());
       referDataSetConfig.setType(this.getType());
       return referDataSetConfig;
   }
}

package com.ixrotor.flexdesigner.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示值信息
 */
public class DisplayValueInfoVO implements Serializable {

    /**
     * Changing this value breaks reading back instances that were serialized with the old one.
     */
    private static final long serialVersionUID = 5427001411792126978L;

    /**
     * The default empty string matches neither listed code, so neither mode is chosen until it is
     * set.
     */
    private String tabValue = ""; // 取值方式 1=表达式 2= 固定值
    
    private String dispValue = ""; // 固定值
    
    private String dispValueExp = ""; // 表达式值
    /**
     * 对应valueTrunVO.java
     */
    private List valueTrunArrayCollection = new ArrayList();

    private String targetDataSet = ""; // 目标数据集

    private String targetDataSetFieldName = ""; // 目标数据集字段名

    /**
     * This field and the two above it start empty, and nothing here checks that they are set
     * together.
     */
    private String targetDataSetCompareFieldName = ""; // 目标数据集对比字段名

    /**
     * get取值方式
     * @return the tabValue
     */
    public String getTabValue() {
        return tabValue;
    }

    /**
     * set取值方式 
     * @param tabValue the tabValue to set
     */
    public void setTabValue(String tabValue) {
        this.tabValue = tabValue;
    }

    /**
     * get固定值
     * @return the dispValue
     */
    public String getDispValue() {
        return dispValue;
    }

    /**
     * set固定值
     * @param dispValue the dispValue to set
     */
    public void setDispValue(String dispValue) {
        this.dispValue = dispValue;
    }

    /**
     * get表达式值
     * @return the dispValueExp
     */
    public String getDispValueExp() {
        return dispValueExp;
    }

    /**
     * set表达式值
     * @param dispValueExp the dispValueExp to set
     */
    public void setDispValueExp(String dispValueExp) {
        this.dispValueExp = dispValueExp;
    }

    /**
     * get数值类
     * @return the valueTrunArrayCollection
     */
    public List getValueTrunArrayCollection() {
        // This returns the live list, so changes by the caller alter this object directly.
        return valueTrunArrayCollection;
    }

    /**
     * set数值类
     * @param valueTrunArrayCollection the valueTrunArrayCollection to set
     */
    public void setValueTrunArrayCollection(List valueTrunArrayCollection) {
        this.valueTrunArrayCollection = valueTrunArrayCollection;
    }

    public String getTargetDataSet() {
        return targetDataSet;
    }

    public void setTargetDataSet(String targetDataSet) {
        this.targetDataSet = targetDataSet;
    }

    public String getTargetDataSetFieldName() {
        return targetDataSetFieldName;
    }

    public void setTargetDataSetFieldName(String targetDataSetFieldName) {
        this.targetDataSetFieldName = targetDataSetFieldName;
    }

    public String getTargetDataSetCompareFieldName() {
        return targetDataSetCompareFieldName;
    }

    public void setTargetDataSetCompareFieldName(String targetDataSetCompareFieldName) {
        this.targetDataSetCompareFieldName = targetDataSetCompareFieldName;
    }

}

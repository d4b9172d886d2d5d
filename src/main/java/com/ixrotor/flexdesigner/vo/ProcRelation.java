package com.ixrotor.flexdesigner.vo;

import java.io.Serializable;

/**
 * 存储过程实体类
 * 
 */
public class ProcRelation implements Serializable {

    /**
     * Changing this value breaks reading back instances that were serialized with the old one.
     */
    private static final long serialVersionUID = -7177304241226943591L;

    /**
     * This is boxed, so the setter can store null even though the default is false.
     */
    private Boolean modifyFlag = false;

    private String dataSourceName = ""; // 数据源

    private String proExp = ""; // 内容

    /**
     * This is the only field that defaults to null, so callers must check it. Serializing a
     * ProcRelation with it set works only if the referenced object is Serializable.
     */
    private RelationParams relationParams = null;

    /**
     * @return the modifyFlag
     */
    public Boolean getModifyFlag() {
        return modifyFlag;
    }

    /**
     * @param modifyFlag
     *            the modifyFlag to set
     */
    public void setModifyFlag(Boolean modifyFlag) {
        this.modifyFlag = modifyFlag;
    }

    /**
     * @return the dataSourceName
     */
    public String getDataSourceName() {
        return dataSourceName;
    }

    /**
     * @param dataSourceName
     *            the dataSourceName to set
     */
    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    /**
     * @return the proExp
     */
    public String getProExp() {
        return proExp;
    }

    /**
     * @param proExp
     *            the proExp to set
     */
    public void setProExp(String proExp) {
        this.proExp = proExp;
    }

    /**
     * @return the relationParams
     */
    public RelationParams getRelationParams() {
        return relationParams;
    }

    /**
     * @param relationParams
     *            the relationParams to set
     */
    public void setRelationParams(RelationParams relationParams) {
        this.relationParams = relationParams;
    }



}

/*
 * Describes how a picture is attached to a report cell: its position, how its address is given,
 * and whether the address comes from a dataset column. picType and picPosition hold display-text
 * values, and two methods turn them into byte codes. Other code can store those codes instead of
 * the text. picUrlOrClassName and picFileUrlOrClassName hold their values separately, so switching
 * type keeps the earlier entry. All fields are plain and mutable, with non-null defaults.
 */
package com.ixrotor.flexdesigner.vo;

import java.io.Serializable;

public class DisplayPictureInfoVO implements Serializable {

    /**
     * The explicit version number keeps stored serialized forms readable after a recompile.
     * Changing it makes previously serialized objects fail to load.
     */
    private static final long serialVersionUID = 9211047925894599517L;

    private boolean cellLayers = false;// 开启多层单元格背景图

    /**
     * The default text "前景图" is not "背景图", so a new object yields position code 11 from
     * getLayerPicPosTypeByType.
     */
    private String picPosition = "前景图";// 位置

    /**
     * The default "URL路径" is not "自定义类", so a new object yields type code 0 from
     * getLayerPicTypeByType.
     */
    private String picType = "URL路径";// 图片地址类型

    private String urlOrClassName = "";// 固定URL或者实现类

    private boolean picColumnFlag = false;// 从数据集取值

    /**
     * A separate string code from picType. The two fields are not kept in sync by this class.
     */
    private String pictureType = "0";// 图片地址类型

    private String dataSetName = "";// 数据集

    private String picColumn = "";// 字段

    // 注意，此处虽是从数据集里获取图片，但是依然属于类型不同的，所以要保存之前的URL和URLDATASET类型
    private String picUrlOrClassName = "";// URL/URLDATASET字段值

    /**
     * Kept apart from picUrlOrClassName, so a value entered under one address type survives while
     * the other type is in use.
     */
    private String picFileUrlOrClassName = "";// ClassName字段值

    /**
     * 
     * 开启多层单元格背景图
     * 
     * @return
     */
    public boolean isCellLayers() {
        return cellLayers;
    }

    /**
     * 
     * 开启多层单元格背景图
     * 
     * @param cellLayers
     */
    public void setCellLayers(boolean cellLayers) {
        this.cellLayers = cellLayers;
    }

    /**
     * 
     * 位置
     * 
     * @return
     */
    public String getPicPosition() {
        return picPosition;
    }

    /**
     * 
     * 位置
     * 
     * @param picPosition
     */
    public void setPicPosition(String picPosition) {
        this.picPosition = picPosition;
    }

    /**
     * 
     * 图片地址类型
     * 
     * @return
     */
    public String getPicType() {
        return picType;
    }

    /**
     * 
     * 图片地址类型
     * 
     * @param picType
     */
    public void setPicType(String picType) {
        this.picType = picType;
    }

    /**
     * 
     * 固定URL或者实现类
     * 
     * @return
     */
    public String getUrlOrClassName() {
        return urlOrClassName;
    }

    /**
     * 
     * 固定URL或者实现类
     * 
     * @param urlOrClassName
     */
    public void setUrlOrClassName(String urlOrClassName) {
        this.urlOrClassName = urlOrClassName;
    }

    /**
     * 
     * 从数据集取值
     * 
     * @return
     */
    public boolean isPicColumnFlag() {
        return picColumnFlag;
    }

    /**
     * 
     * 从数据集取值
     * 
     * @param picColumnFlag
     */
    public void setPicColumnFlag(boolean picColumnFlag) {
        this.picColumnFlag = picColumnFlag;
    }

    /**
     * 
     * 图片地址类型
     * 
     * @return
     */
    public String getPictureType() {
        return pictureType;
    }

    /**
     * 
     * 图片地址类型
     * 
     * @param pictureType
     */
    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    /**
     * 
     * 数据集
     * 
     * @return
     */
    public String getDataSetName() {
        return dataSetName;
    }

    /**
     * 
     * 数据集
     * 
     * @param dataSetName
     */
    public void setDataSetName(String dataSetName) {
        this.dataSetName = dataSetName;
    }

    /**
     * 
     * 字段
     * 
     * @return
     */
    public String getPicColumn() {
        return picColumn;
    }

    /**
     * 
     * 字段
     * 
     * @param picColumn
     */
    public void setPicColumn(String picColumn) {
        this.picColumn = picColumn;
    }

    /**
     * 
     * URL/URLDATASET字段值
     * 
     * @return
     */
    public String getPicUrlOrClassName() {
        return picUrlOrClassName;
    }

    /**
     * 
     * URL/URLDATASET字段值
     * 
     * @param picUrlOrClassName
     */
    public void setPicUrlOrClassName(String picUrlOrClassName) {
        this.picUrlOrClassName = picUrlOrClassName;
    }

    /**
     * 
     * ClassName字段值
     * 
     * @return
     */
    public String getPicFileUrlOrClassName() {
        return picFileUrlOrClassName;
    }

    /**
     * 
     * ClassName字段值
     * 
     * @param picFileUrlOrClassName
     */
    public void setPicFileUrlOrClassName(String picFileUrlOrClassName) {
        this.picFileUrlOrClassName = picFileUrlOrClassName;
    }

    // 自定义类返回1，其余返回0
    public byte getLayerPicTypeByType() {
        // The literal is the receiver of equals, so a null picType returns 0 instead of throwing.
        // The match is exact: "自定义类" gives 1, and the same text with a trailing space gives 0.
        if ("自定义类".equals(this.getPicType())) {
            return 1;
        } else {
            return 0;
        }
    }

    // 背景图返回10，其余返回11
    public byte getLayerPicPosTypeByType() {

        // An exact match on "背景图" gives 10. Anything else gives 11, including the default "前景图",
        // any other text or null.
        if ("背景图".equals(this.getPicPosition())) {
            return 10;
        } else {
            return 11;
        }

    }

}

package com.fendavik.resource.service;

/**
 * 主题分组资源扩展类
 * 
 */
public class ReportGroupResourceService extends DefaultResourceService{

}

package com.fendavik.resource.service;

/**
 * 复杂报表资源扩展类
 * 
 */
public class ComplexReportResourceService extends DefaultResourceService{

}

package com.ralnetia.api.datasource;

/**
 * A file object of an OLAP server (report script, calc script, rules file...).
 */
public interface IEssOlapFileObject
{
    String getName();
}

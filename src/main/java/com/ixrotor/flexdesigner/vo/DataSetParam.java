package com.ixrotor.flexdesigner.vo;

/**
 * Declares an empty class with no fields or methods.
 */
public class DataSetParam 
{
}

package com.brinera.dsf.api;

/**
 * HTTP plugin of the DSF: a call is an HTTP POST whose body is a Java-serialized
 * Serializable[] (service id first), and whose answer is the serialized result.
 */
public class DsfOrbPluginHttp
{
    /** Content type of a POST that carries a serialized call. Other POSTs are read as SOAP. */
    public static final String s_contentType = "application/x-java-serialized-object";
}

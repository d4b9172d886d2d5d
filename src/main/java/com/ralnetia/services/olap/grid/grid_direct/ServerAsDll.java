package com.ralnetia.services.olap.grid.grid_direct;

/**
 * The OLAP server's engine loaded into this process as a library: a request packed as it would
 * go on the wire goes in, and the server's reply comes back with no network in between. The
 * library is outside code that cannot be had here, like the JNI client library of the native
 * route; the direct route talks to the server over the network and does not load it.
 */
public class ServerAsDll
{
    /**
     * Hands a packed grid request (Operation.retrieveAgainstServerAsDll) to the engine.
     */
    public static native void CallSSExtract(byte[] request);

    /**
     * @return  The engine's reply to a packed report request (EssMAPIDir.ReportASAD).
     */
    public static native byte[] CallSSReport(byte[] request);
}

/*
 * Stand-in for the fhttpserver library's NanoHTTPD (not served by any registry): the served
 * org.nanohttpd server, whose Response, Response.Status and static response builders come with it.
 */
package cn.hotapk.fhttpserver;

public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

    public NanoHTTPD(int port) {
        super(port);
    }
}

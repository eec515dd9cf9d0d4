/*
 * Stand-in for the fhttpserver library's FHttpManager (not served by any registry): an HTTP server
 * over org.nanohttpd. A request whose path matches a controller's @RequestMapping calls that method
 * with its @RequestParam values taken from the query; another is answered from the resource folder's
 * files, by name. Cross-origin headers are added when allowed.
 */
package cn.hotapk.fhttpserver;

import android.content.Context;
import android.util.Log;

import cn.hotapk.fhttpserver.annotation.RequestMapping;
import cn.hotapk.fhttpserver.annotation.RequestParam;
import cn.hotapk.fhttpserver.utils.FStaticResUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FHttpManager {
    private static Server running;
    private final Class<?>[] controllers;
    private final Map<String, String> filels = new ConcurrentHashMap<>();
    private int port = 8080;
    private String resdir;
    private boolean allowCross;

    private FHttpManager(Class<?>[] controllers) {
        this.controllers = controllers;
    }

    public static FHttpManager init(Context context, Class<?>... controllers) {
        return new FHttpManager(controllers);
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setResdir(String resdir) {
        this.resdir = resdir;
    }

    public void setAllowCross(boolean allowCross) {
        this.allowCross = allowCross;
    }

    public Map<String, String> getFilels() {
        return filels;
    }

    /**
     * Starts serving; a server this process started before is stopped first, so that the port is free.
     */
    public void startServer() {
        if (resdir != null) {
            filels.putAll(FStaticResUtils.getFiles(resdir, ".*"));
        }
        synchronized (FHttpManager.class) {
            if (running != null) {
                running.stop();
            }
            running = new Server(port);
            try {
                running.start(fi.iki.elonen.NanoHTTPD.SOCKET_READ_TIMEOUT, false);
            } catch (IOException e) {
                Log.e("FHttpManager", "server not started on port " + port, e);
            }
        }
    }

    private class Server extends NanoHTTPD {

        Server(int port) {
            super(port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            Response response = route(session.getUri().replaceFirst("^/", ""), session.getParms());
            if (allowCross) {
                response.addHeader("Access-Control-Allow-Origin", "*");
                response.addHeader("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
                response.addHeader("Access-Control-Allow-Headers", "*");
            }
            return response;
        }

        private Response route(String path, Map<String, String> query) {
            try {
                for (Class<?> controller : controllers) {
                    for (java.lang.reflect.Method method : controller.getMethods()) {
                        RequestMapping mapping = method.getAnnotation(RequestMapping.class);
                        if (mapping != null && mapping.value().replaceFirst("^/", "").equals(path)) {
                            return (Response) method.invoke(controller.newInstance(), arguments(method, query));
                        }
                    }
                }
                String file = filels.get(path);
                if (file != null) {
                    return newChunkedResponse(Response.Status.OK, URLConnection.guessContentTypeFromName(file),
                            new FileInputStream(new File(file)));
                }
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
            } catch (Exception e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
            }
        }

        private Object[] arguments(java.lang.reflect.Method method, Map<String, String> query) {
            Annotation[][] annotations = method.getParameterAnnotations();
            Object[] args = new Object[annotations.length];
            for (int i = 0; i < annotations.length; i++) {
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof RequestParam) {
                        args[i] = query.get(((RequestParam) annotation).value());
                    }
                }
            }
            return args;
        }
    }
}

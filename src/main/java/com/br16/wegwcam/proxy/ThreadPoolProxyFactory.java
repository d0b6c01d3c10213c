/*
 * Lazily builds one shared pool of five threads with a 3000 ms keep-alive and returns it to every
 * caller.
 */
package com.br16.wegwcam.proxy;

public class ThreadPoolProxyFactory {

    private static ThreadPoolProxy normalPoolProxy;

    /**
     * 普通线程池，全局共用一个
     */
    public static synchronized ThreadPoolProxy createNormalPoolProxy() {
        if (normalPoolProxy == null) {
            normalPoolProxy = new ThreadPoolProxy(5, 5, 3000);
        }
        return normalPoolProxy;
    }
}

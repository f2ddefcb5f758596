package com.jalnovia.biframe.privilege.webosimpl;

/**
 * WebOS客户端信息
 */
public class InitClient {
    
    /**
     * WebOS服务端的地址,例如http://127.0.0.1:8080/ServerTest/WebOSMemoryFlashServiceServlet
     */
    public static String WEBOS_SERVER = null;

    /**
     * 应用标识码
     */
    public static String APP_ID = null;

   
}

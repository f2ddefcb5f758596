package com.jalnovia.biframe.privilege.foura.util;

/**
 * Settings of the 4A portal connection, a Spring bean.
 */
public class ConfigureProperties
{
    /** host:port of the 4A server, for example "10.1.22.205:8080". */
    private String serverIpAndPort;

    public String getServerIpAndPort()
    {
        return serverIpAndPort;
    }

    public void setServerIpAndPort(String serverIpAndPort)
    {
        this.serverIpAndPort = serverIpAndPort;
    }
}

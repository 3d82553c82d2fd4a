/*
 * Immutable host and port of a server, with port 1863 used when only a host is given.
 */
package com.alsara.msn;

public class ServerInfo
{
    private final String host;
    private final int port;

    public ServerInfo(String host)
    {
        this(host, 1863);
    }

    public ServerInfo(String host, int port)
    {
        this.host = host;
        this.port = port;
    }

    public String getHost()
    {
        return this.host;
    }

    public int getPort()
    {
        return this.port;
    }
}

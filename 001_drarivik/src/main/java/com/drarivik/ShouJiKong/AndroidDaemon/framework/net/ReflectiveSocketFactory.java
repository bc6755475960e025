/*
 * Wraps the stock Apache SSLSocketFactory and forwards each call to it unchanged, except the
 * layered createSocket. That method first writes the requested host name into the plain socket's
 * InetAddress by reflection and then builds the TLS layer. ApacheHttpConnector registers a new
 * instance for https on port 443 on every request.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

final class ReflectiveSocketFactory implements LayeredSocketFactory
{
    SSLSocketFactory delegate;
    
    public ReflectiveSocketFactory ()
    {
        // Each instance takes the shared default factory, so certificate and host checks are
        // whatever that factory applies.
        delegate = SSLSocketFactory.getSocketFactory ();
    }
    
    /**
     * 连接Socket
     */
    @Override
    public final Socket connectSocket (Socket sock, String host, int port, InetAddress localAddress, int localPort,
            HttpParams params) throws IOException
    {
        return delegate.connectSocket (sock, host, port, localAddress, localPort, params);
    }
    
    /**
     * 创建Socket
     */
    @Override
    public final Socket createSocket () throws IOException
    {
        return delegate.createSocket ();
    }
    
    /**
     * 创建Socket
     */
    @Override
    public final Socket createSocket (Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        // Any failure of the reflection, such as the field not existing on this runtime, is
        // ignored and the TLS socket is still created.
        try
        {
            // 通过反射把主机名写入套接字的InetAddress
            Field field = InetAddress.class.getDeclaredField ("hostName");
            field.setAccessible (true);
            field.set (socket.getInetAddress (), host);
        }
        catch (Exception exception)
        {
        }
        return delegate.createSocket (socket, host, port, autoClose);
    }
    
    /**
     * 安全标志
     */
    @Override
    public final boolean isSecure (Socket sock)
    {
        return delegate.isSecure (sock);
    }
}

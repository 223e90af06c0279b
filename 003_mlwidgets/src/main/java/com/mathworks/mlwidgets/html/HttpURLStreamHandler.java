package com.mathworks.mlwidgets.html;

import ice.net.HttpURLConnection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class HttpURLStreamHandler extends URLStreamHandler
{
    @Override
    public URLConnection openConnection(final URL url)
    {
        return new HttpURLConnection(url);
    }

    @Override
    public URLConnection openConnection(final URL url,
                                        final Proxy proxy) throws IOException
    {
        // The proxy must have an InetSocketAddress; any other address type fails here.
        // Proxy.NO_PROXY has a null address and opens a direct connection.
        InetSocketAddress address = (InetSocketAddress) proxy.address();
        if (address != null)
        {
            address.getHostName();
            address.getPort();
        }
        return new sun.net.www.protocol.http.HttpURLConnection(url, proxy);
    }
}

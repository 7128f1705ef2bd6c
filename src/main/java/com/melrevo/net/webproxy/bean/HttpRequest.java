/*
 * Describes a request to forward: a host id, host name, uri, port and protocol id, with optional
 * params, an optional header list and an optional body. write emits the scalars, then a one-byte
 * flag before params, a short header count before the headers, and a one-byte flag before the
 * body. read consumes the same layout, building HttpParams, KeyValue and HttpBody through
 * readBean, so the two methods must keep the same order.
 */
package com.melrevo.net.webproxy.bean;

import com.melrevo.net.webproxy.buff.IoBuffer;

import java.util.ArrayList;
import java.util.List;

public class HttpRequest extends Bean
{
    private String             host;

    /**
     * Defaults to 80 until set; read always overwrites it with the value from buff.
     */
    private int                port = 80;

    private int                protocolId;

    private String             uri;

    /**
     * First value on the wire, written before host.
     */
    private int                hostId          = 0;

    private HttpParams         params;

    private List<KeyValue>     headers;

    private HttpBody           body;

    public HttpRequest()
    {
    }

    public HttpBody getBody()
    {
        return body;
    }

    public List<KeyValue> getHeaders()
    {
        return headers;
    }

    public String getHost()
    {
        return host;
    }

    public int getHostId()
    {
        return hostId;
    }

    public HttpParams getParams()
    {
        return params;
    }

    public int getPort()
    {
        return port;
    }

    public int getProtocolId()
    {
        return protocolId;
    }

    public String getUri()
    {
        return uri;
    }

    @Override
    public boolean read(IoBuffer buff)
    {
        hostId = readInt(buff);
        host = readString(buff);
        uri = readString(buff);
        port = readInt(buff);
        protocolId = readInt(buff);

        // Only a flag byte of exactly 1 means params follow; any other value skips it and leaves
        // params as it was, null on a fresh instance.
        boolean hasParams = readByte(buff) == 1;
        if (hasParams)
        {
            params = (HttpParams) readBean(buff, HttpParams.class);
        }

        // A count of zero or less leaves headers untouched, so an empty list written by write
        // reads back as null.
        int size = readShort(buff);
        if (size > 0)
        {
            headers = new ArrayList<KeyValue>();
            for (int i = 0; i < size; i++)
            {
                headers.add((KeyValue) readBean(buff, KeyValue.class));
            }

        }

        boolean hasBody = readByte(buff) == 1;
        if (hasBody)
        {
            body = (HttpBody) readBean(buff, HttpBody.class);
        }

        return true;
    }

    public void setBody(HttpBody body)
    {
        this.body = body;
    }

    public void setHeaders(List<KeyValue> headers)
    {
        this.headers = headers;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public void setHostId(int hostId)
    {
        this.hostId = hostId;
    }

    public void setParams(HttpParams params)
    {
        this.params = params;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public void setProtocolId(int protocolId)
    {
        this.protocolId = protocolId;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }

    @Override
    public boolean write(IoBuffer buff)
    {
        writeInt(buff, hostId);
        writeString(buff, host);
        writeString(buff, uri);
        writeInt(buff, port);
        writeInt(buff, protocolId);

        boolean hasParams = params != null;
        // Flag byte 1 or 0 tells read whether an HttpParams bean follows.
        writeByte(buff, hasParams ? (byte) 1 : 0);
        if (hasParams)
        {
            writeBean(buff, params);
        }

        // Null headers are written as count 0, the same as an empty list.
        int size = headers != null ? headers.size() : 0;
        writeShort(buff, size);
        if (size > 0)
        {
            for (KeyValue bean : headers)
            {
                writeBean(buff, bean);
            }
        }

        boolean hasBody = body != null;
        // Same presence flag as params, here guarding the HttpBody bean.
        writeByte(buff, hasBody ? (byte) 1 : 0);
        if (hasBody)
        {
            writeBean(buff, body);
        }

        return true;
    }

}

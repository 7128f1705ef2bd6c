/*
 * Wraps a single string result, which read and write each move through the buffer with one Bean
 * string helper call.
 */
package com.melrevo.net.webproxy.bean;

import com.melrevo.net.webproxy.buff.IoBuffer;

public class HttpResponse extends Bean
{

    private String res;

    public HttpResponse()
    {
    }

    public String getRes()
    {
        return res;
    }

    @Override
    public boolean read(IoBuffer buff)
    {
        res = readString(buff);
        return true;
    }

    public void setRes(String res)
    {
        this.res = res;
    }

    @Override
    public boolean write(IoBuffer buff)
    {
        writeString(buff, res);
        return true;
    }

}

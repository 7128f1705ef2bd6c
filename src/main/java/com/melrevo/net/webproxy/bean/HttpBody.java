/*
 * Holds a body in up to three forms, a list of key/value pairs, a string and a raw byte array, and
 * moves them to and from an IoBuffer through the Bean read and write helpers. write emits the pair
 * count, each pair, the string, then the byte count and the bytes. read consumes them in that same
 * order, so any change to one method must be made in the other at the same position.
 */
package com.melrevo.net.webproxy.bean;

import com.melrevo.net.webproxy.buff.IoBuffer;

import java.util.ArrayList;
import java.util.List;

public class HttpBody extends Bean
{
    /**
     * 不定长体
     */
    private List<KeyValue> keyValues;

    private String stringValue;

    private byte[] bytesValue;

    public HttpBody()
    {
    }

    public byte[] getBval()
    {
        return bytesValue;
    }

    public List<KeyValue> getKys()
    {
        return keyValues;
    }

    public String getSval()
    {
        return stringValue;
    }

    @Override
    public boolean read(IoBuffer buff)
    {
        short size = readShort(buff);
        // A count of zero or less skips the loop and leaves keyValues as it was, which is null on
        // a fresh instance, so a body written with an empty list reads back with a null list.
        if (size > 0)
        {
            keyValues = new ArrayList<KeyValue>();
            for (int i = 0; i < size; i++)
            {
                KeyValue keyValue = (KeyValue) readBean(buff, KeyValue.class);
                keyValues.add(keyValue);
            }
        }

        stringValue = readString(buff);

        size = readShort(buff);
        // The byte count comes back as a short, matching the Short.MAX_VALUE limit write enforces;
        // a count of 3 makes three readByte calls, and zero or less leaves bytesValue as it was.
        if (size > 0)
        {
            bytesValue = new byte[size];
            for (int i = 0; i < size; i++)
            {
                byte b = (byte) readByte(buff);
                bytesValue[i] = b;
            }
        }

        return true;
    }

    public void setBval(byte[] bytesValue)
    {
        this.bytesValue = bytesValue;
    }

    public void setKys(List<KeyValue> keyValues)
    {
        this.keyValues = keyValues;
    }

    public void setSval(String stringValue)
    {
        this.stringValue = stringValue;
    }

    @Override
    public boolean write(IoBuffer buff)
    {
        // Checked before anything is written, so an oversized array makes this method throw
        // without putting any part of the body into buff.
        if (bytesValue != null && bytesValue.length > Short.MAX_VALUE)
        {
            throw new IllegalArgumentException("byte array longer than " + Short.MAX_VALUE + " bytes");
        }
        // A null list is written as a count of 0, which read turns back into a null list rather
        // than an empty one.
        int size = keyValues != null ? keyValues.size() : 0;
        writeShort(buff, size);
        if (size > 0)
        {
            for (int i = 0; i < size; i++)
            {
                Bean bean = keyValues.get(i);
                writeBean(buff, bean);
            }
        }

        writeString(buff, stringValue);

        size = bytesValue != null ? bytesValue.length : 0;
        writeShort(buff, size);
        for (int i = 0; i < size; i++)
        {
            writeByte(buff, bytesValue[i]);
        }

        return true;
    }

}

/*
 * Carries a client's identity, version, device, network, location and cell details plus an open
 * list of extra key/value pairs, serialized field by field with the Bean helpers. read and write
 * walk the fields in one fixed order: appId, gameId, channel, userId, the three version strings,
 * imei, imsi and iccid, the carrier and network strings, the device strings, the location strings,
 * the cell strings, then deviceToken, key, time, embedGameId, supportType and finally a short
 * count followed by the pairs. Any field added, removed or moved must change in both methods at
 * the same position, or every value after it lands in the wrong field.
 */
package com.melrevo.net.webproxy.bean;

import com.melrevo.net.webproxy.buff.IoBuffer;

import java.util.ArrayList;
import java.util.List;

public class HttpParams extends Bean
{

    /**
     * First value on the wire; both read and write start with it.
     */
    private String                              appId;

    /**
     * One of only four int fields, with userId, time and embedGameId; every other scalar here is a
     * String.
     */
    private int                                 gameId;

    private String                              channel;

    /**
     * Written as an int right after channel, so it sits between two strings on the wire.
     */
    private int                                 userId;

    private String                              apkVersion;

    private String                              sdkVersion;

    private String                              gameVersion;

    /**
     * Starts the imei, imsi, iccid group that follows the three version strings.
     */
    private String                              imei;

    private String                              imsi;

    private String                              iccid;

    /**
     * Starts the carrier, network, networkSubtype group that follows iccid.
     */
    private String                              carrier;

    private String                              network;

    private String                              networkSubtype;

    /**
     * Starts the device, osInfo, mfr, dpi group that follows networkSubtype.
     */
    private String                              device;

    private String                              osInfo;

    private String                              mfr;

    private String                              dpi;

    /**
     * Starts the location group of addr, radius, latitude and lontitude, all kept as strings and
     * never parsed here.
     */
    private String                              addr;

    private String                              radius;

    /**
     * 纬度
     */
    private String                              latitude;

    /**
     * 经度
     */
    private String                              lontitude;

    /**
     * With mnc, cId and lac, forms the cell group serialized right after lontitude.
     */
    private String                              mcc;

    private String                              mnc;

    /**
     * 基站Id
     */
    private String                              cId;

    /**
     * 基站位置区域编码
     */
    private String                              lac;

    /**
     * Starts the tail group that follows lac: deviceToken, key, time, embedGameId, supportType.
     */
    private String                              deviceToken;

    private String                              key;

    /**
     * 时间
     */
    private int                                 time;

    /**
     * An int serialized after time and before supportType.
     */
    private int                                 embedGameId;

    /**
     * Last scalar field; the key/value count and pairs come right after it.
     */
    private String                              supportType;

    /**
     * 扩展
     */
    private List<KeyValue>                      keyValues        = new ArrayList<KeyValue>();

    public String getAddr()
    {
        return addr;
    }

    public String getApkVersion()
    {
        return apkVersion;
    }

    public String getAppId()
    {
        return appId;
    }

    public String getCarrier()
    {
        return carrier;
    }

    public String getChannel()
    {
        return channel;
    }

    public String getDevice()
    {
        return device;
    }

    public String getDeviceToken()
    {
        return deviceToken;
    }

    public String getDpi()
    {
        return dpi;
    }

    public int getEmbedGameId()
    {
        return embedGameId;
    }

    public int getGameId()
    {
        return gameId;
    }

    public String getGameVersion()
    {
        return gameVersion;
    }

    public String getIccid()
    {
        return iccid;
    }

    public String getImei()
    {
        return imei;
    }

    public String getImsi()
    {
        return imsi;
    }

    public String getKey()
    {
        return key;
    }

    /**
     * Returns the list itself, not a copy, so callers that add to it change what write emits.
     */
    public List<KeyValue> getKvs()
    {
        return keyValues;
    }

    public String getLac()
    {
        return lac;
    }

    public String getLatitude()
    {
        return latitude;
    }

    public String getLontitude()
    {
        return lontitude;
    }

    public String getMcc()
    {
        return mcc;
    }

    public String getMfr()
    {
        return mfr;
    }

    public String getMnc()
    {
        return mnc;
    }

    public String getNetwork()
    {
        return network;
    }

    public String getNetworkSubtype()
    {
        return networkSubtype;
    }

    public String getOsInfo()
    {
        return osInfo;
    }

    public String getRadius()
    {
        return radius;
    }

    public String getSdkVersion()
    {
        return sdkVersion;
    }

    public String getSupportType()
    {
        return supportType;
    }

    public int getTime()
    {
        return time;
    }

    public int getUserId()
    {
        return userId;
    }

    public String getcId()
    {
        return cId;
    }

    @Override
    public boolean read(IoBuffer buff)
    {
        // Each call consumes the next value from buff, so this sequence must stay identical to the
        // one in write.
        appId = readString(buff);
        gameId = readInt(buff);
        channel = readString(buff);
        userId = readInt(buff);

        apkVersion = readString(buff);
        sdkVersion = readString(buff);
        gameVersion = readString(buff);

        imei = readString(buff);
        imsi = readString(buff);
        iccid = readString(buff);

        carrier = readString(buff);
        network = readString(buff);
        networkSubtype = readString(buff);

        device = readString(buff);
        osInfo = readString(buff);
        mfr = readString(buff);
        dpi = readString(buff);

        addr = readString(buff);
        radius = readString(buff);
        latitude = readString(buff);
        lontitude = readString(buff);

        mcc = readString(buff);
        mnc = readString(buff);
        cId = readString(buff);
        lac = readString(buff);

        deviceToken = readString(buff);
        key = readString(buff);
        time = readInt(buff);
        embedGameId = readInt(buff);
        supportType = readString(buff);

        // The count is a short; zero or a negative value reads no pairs.
        short size = readShort(buff);
        for (int i = 0; i < size; i++)
        {
            // Appends to the existing list rather than replacing it, so pairs already present,
            // including any from an earlier read on the same instance, stay ahead of the new ones.
            keyValues.add((KeyValue) readBean(buff, KeyValue.class));
        }

        return true;
    }

    public void setAddr(String addr)
    {
        this.addr = addr;
    }

    public void setApkVersion(String apkVersion)
    {
        this.apkVersion = apkVersion;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public void setCarrier(String carrier)
    {
        this.carrier = carrier;
    }

    public void setChannel(String channel)
    {
        this.channel = channel;
    }

    public void setDevice(String device)
    {
        this.device = device;
    }

    public void setDeviceToken(String deviceToken)
    {
        this.deviceToken = deviceToken;
    }

    public void setDpi(String dpi)
    {
        this.dpi = dpi;
    }

    public void setEmbedGameId(int embedGameId)
    {
        this.embedGameId = embedGameId;
    }

    public void setGameId(int gameId)
    {
        this.gameId = gameId;
    }

    public void setGameVersion(String gameVersion)
    {
        this.gameVersion = gameVersion;
    }

    public void setIccid(String iccid)
    {
        this.iccid = iccid;
    }

    public void setImei(String imei)
    {
        this.imei = imei;
    }

    public void setImsi(String imsi)
    {
        this.imsi = imsi;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setKvs(List<KeyValue> keyValues)
    {
        // Stores the caller's list without copying it; later changes the caller makes show up in
        // write.
        this.keyValues = keyValues;
    }

    public void setLac(String lac)
    {
        this.lac = lac;
    }

    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
    }

    public void setLontitude(String lontitude)
    {
        this.lontitude = lontitude;
    }

    public void setMcc(String mcc)
    {
        this.mcc = mcc;
    }

    public void setMfr(String mfr)
    {
        this.mfr = mfr;
    }

    public void setMnc(String mnc)
    {
        this.mnc = mnc;
    }

    public void setNetwork(String network)
    {
        this.network = network;
    }

    public void setNetworkSubtype(String networkSubtype)
    {
        this.networkSubtype = networkSubtype;
    }

    public void setOsInfo(String osInfo)
    {
        this.osInfo = osInfo;
    }

    public void setRadius(String radius)
    {
        this.radius = radius;
    }

    public void setSdkVersion(String sdkVersion)
    {
        this.sdkVersion = sdkVersion;
    }

    public void setSupportType(String supportType)
    {
        this.supportType = supportType;
    }

    public void setTime(int time)
    {
        this.time = time;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public void setcId(String cId)
    {
        this.cId = cId;
    }

    @Override
    public boolean write(IoBuffer buff)
    {
        // Mirrors read: same fields, same order, same int or String choice for each.
        writeString(buff, appId);
        writeInt(buff, gameId);
        writeString(buff, channel);
        writeInt(buff, userId);

        writeString(buff, apkVersion);
        writeString(buff, sdkVersion);
        writeString(buff, gameVersion);

        writeString(buff, imei);
        writeString(buff, imsi);
        writeString(buff, iccid);

        writeString(buff, carrier);
        writeString(buff, network);
        writeString(buff, networkSubtype);

        writeString(buff, device);
        writeString(buff, osInfo);
        writeString(buff, mfr);
        writeString(buff, dpi);

        writeString(buff, addr);
        writeString(buff, radius);
        writeString(buff, latitude);
        writeString(buff, lontitude);

        writeString(buff, mcc);
        writeString(buff, mnc);
        writeString(buff, cId);
        writeString(buff, lac);

        writeString(buff, deviceToken);
        writeString(buff, key);
        writeInt(buff, time);
        writeInt(buff, embedGameId);
        writeString(buff, supportType);

        // The count goes out before the pairs so read knows how many KeyValue beans follow; two
        // pairs write 2, then two beans.
        writeShort(buff, keyValues.size());
        for (Bean keyValue : keyValues)
        {
            writeBean(buff, keyValue);
        }

        return true;
    }

}

/*
 * Converts HTTP requests to and from the HttpRequest message. UrlToPB parses a URL, JSON headers,
 * form params and body into an HttpRequest and serializes it into an IoBuffer. PBtoUrl and
 * getBaseUrl rebuild a URL string from such a message. Both directions use URLDefine to replace
 * known host names with numeric ids and back. Recognised query keys map to typed HttpParams
 * fields, and any other key goes into the params' key-value list. Two gzip helpers are also
 * included.
 */
package com.melrevo.net.webproxy.util;

import android.text.TextUtils;

import com.melrevo.net.webproxy.bean.HttpBody;
import com.melrevo.net.webproxy.bean.HttpParams;
import com.melrevo.net.webproxy.bean.HttpRequest;
import com.melrevo.net.webproxy.bean.KeyValue;
import com.melrevo.net.webproxy.buff.IoBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ProxyHttpUtil {

	/**
	 * protobuf group 数据转换成标准URL，用于执行实际访问
	 * @param req
	 * @return
	 */
	public static String PBtoUrl( HttpRequest req ) {
		StringBuilder strbuf = new StringBuilder();
		// Only protocolId 1 yields https; every other value yields http.
		if( req.getProtocolId() != 1 ) {
			strbuf.append("http");
		} else {
			strbuf.append("https");
		}
		strbuf.append("://");
		String host = URLDefine.getHostById(req.getHostId());
		// A registered host id wins; the literal host is the fallback for unregistered ids.
		strbuf.append(host != null ? host : req.getHost());
		if( req.getPort() != 80 )
			strbuf.append(":").append(req.getPort());
		strbuf.append(req.getUri());
		// The "?" is appended even when no parameter follows.
		strbuf.append("?");
		Map<String, String> map = new HashMap<String, String>();
		HttpParams params = req.getParams();
		if( !TextUtils.isEmpty(params.getAppId()) ) {
			map.put("appId", params.getAppId());
		}
		// Numeric fields equal to 0 and empty strings are treated as absent and not written to the
		// query.
		if( params.getGameId() != 0 ) {
			map.put("gameId", ""+params.getGameId());
		}
		if( !TextUtils.isEmpty(params.getChannel()) ) {
			map.put("channel", params.getChannel());
		}
		if( params.getUserId() != 0 ) {
			map.put("userId", ""+params.getUserId());
		}
		if( !TextUtils.isEmpty(params.getApkVersion()) ) {
			map.put("apkVersion", params.getApkVersion());
		}
		if( !TextUtils.isEmpty(params.getSdkVersion()) ) {
			map.put("sdkVersion", params.getSdkVersion());
		}
		if( !TextUtils.isEmpty(params.getGameVersion()) ) {
			map.put("gameVersion", params.getGameVersion());
		}
		if( !TextUtils.isEmpty(params.getImei()) ) {
			map.put("imei", params.getImei());
		}
		if( !TextUtils.isEmpty(params.getImsi()) ) {
			map.put("imsi", params.getImsi());
		}
		if( !TextUtils.isEmpty(params.getIccid()) ) {
			map.put("iccid", params.getIccid());
		}
		if( !TextUtils.isEmpty(params.getCarrier()) ) {
			map.put("carrier", params.getCarrier());
		}
		if( !TextUtils.isEmpty(params.getNetwork()) ) {
			map.put("network", params.getNetwork());
		}
		if( !TextUtils.isEmpty(params.getNetworkSubtype()) ) {
			map.put("networkSubtype", params.getNetworkSubtype());
		}
		if( !TextUtils.isEmpty(params.getDevice()) ) {
			map.put("device", params.getDevice());
		}
		if( !TextUtils.isEmpty(params.getOsInfo()) ) {
			map.put("osInfo", params.getOsInfo());
		}
		if( !TextUtils.isEmpty(params.getMfr()) ) {
			map.put("mfr", params.getMfr());
		}
		if( !TextUtils.isEmpty(params.getDpi()) ) {
			map.put("dpi", params.getDpi());
		}
		if( !TextUtils.isEmpty(params.getAddr()) ) {
			map.put("addr", params.getAddr());
		}
		if( !TextUtils.isEmpty(params.getRadius()) ) {
			map.put("radius", params.getRadius());
		}
		if( !TextUtils.isEmpty(params.getLatitude()) ) {
			map.put("latitude", params.getLatitude());
		}
		if( !TextUtils.isEmpty(params.getLontitude()) ) {
			map.put("lontitude", params.getLontitude());
		}
		if( !TextUtils.isEmpty(params.getMcc()) ) {
			map.put("mcc", params.getMcc());
		}
		if( !TextUtils.isEmpty(params.getMnc()) ) {
			map.put("mnc", params.getMnc());
		}
		if( !TextUtils.isEmpty(params.getcId()) ) {
			map.put("cId", params.getcId());
		}
		if( !TextUtils.isEmpty(params.getLac()) ) {
			map.put("lac", params.getLac());
		}
		if( !TextUtils.isEmpty(params.getDeviceToken()) ) {
			map.put("deviceToken", params.getDeviceToken());
		}
		if( !TextUtils.isEmpty(params.getKey()) ) {
			map.put("key", params.getKey());
		}
		if( params.getTime() != 0 ) {
			map.put("time", ""+params.getTime());
		}
		if( params.getEmbedGameId() != 0 ) {
			map.put("embedGameId", ""+params.getEmbedGameId());
		}
		if( !TextUtils.isEmpty(params.getSupportType()) ) {
			map.put("supportType", params.getSupportType());
		}
		List<KeyValue> kvs = params.getKvs();
		// Extra pairs are put last, so a pair whose key matches a built-in name overwrites that
		// value; getKvs must not return null here.
		for(KeyValue kv : kvs) {
			map.put(kv.getKey(), kv.getValue());
		}
		boolean isFirst = true;
		// Parameter order follows HashMap iteration, not the order of the puts above, and keys and
		// values are appended without escaping.
		for(String key:map.keySet()) {
			if( !isFirst )
				strbuf.append("&");
			else
				isFirst = false;
			strbuf.append(key).append("=").append(map.get(key));
		}
		
		return strbuf.toString();
	}

	/**
	 * Returns the serialized request, or null if the URL is malformed, a header cannot be read, or
	 * req.write fails.
	 */
	public static byte[] UrlToPB( String strUrl, JSONObject headers, Map<String, String> params,
			String strBody, byte[] binBody) {
		HttpRequest req = null;
		try {
			req = new HttpRequest();
			URL url = new URL(strUrl);
			Integer hostId = URLDefine.getIdOfHost(url.getHost());
			// Registered hosts are sent as their id; any other host is sent by name.
			if( hostId==null || hostId<0 ) //如果没有此HOST就直接赋值URL中的HOST
				req.setHost(url.getHost());
			else
				req.setHostId(hostId);
			// Only the path goes into the uri field; the query string is moved into HttpParams
			// below.
			req.setUri(url.getPath());
			if( "https".equalsIgnoreCase(url.getProtocol()) )
				req.setProtocolId(1);
			// URL.getPort returns -1 when the URL has no explicit port, and in that case the
			// request's port is left unchanged.
			if( url.getPort()!=-1 ) 
				req.setPort(url.getPort());
			
			if( headers!=null ) {
				List<KeyValue> headerKvList = new ArrayList<KeyValue>();
				try {
					Iterator<String> iter = headers.keys();
					while( iter.hasNext() ) {
						KeyValue kv = new KeyValue();
						String key = iter.next();
						kv.setKey(key);
						kv.setValue( headers.get(key).toString() );
						headerKvList.add(kv);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
				req.setHeaders(headerKvList);
			}
			
			HttpParams paramsPb = new HttpParams();
			String query = url.getQuery();
			String[] urlParams = query==null ? new String[0] : query.split("&");
			for(String param : urlParams) {
				// Splitting on "=" keeps only the first two parts: "a=b=c" yields key "a" and
				// value "b". A pair without "=" gets an empty value.
				String[] kvs = param.split("=");
				if( kvs.length<2 )
					kvs = new String[]{ kvs[0], "" };
				// Keys are matched case-insensitively, and "version" is accepted as an alias for
				// apkVersion.
				if( "appid".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setAppId(kvs[1]);
				}
				else if( "gameid".equals(kvs[0].toLowerCase()) ) {
					// Integer.valueOf throws NumberFormatException for a non-numeric or empty
					// value; that exception is not caught here and reaches the caller.
					paramsPb.setGameId(Integer.valueOf(kvs[1]));
				}
				else if( "channel".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setChannel(kvs[1]);
				}
				else if( "userid".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setUserId(Integer.valueOf(kvs[1]));
				}
				else if( "apkversion".equals(kvs[0].toLowerCase()) ||
						"version".equals(kvs[0].toLowerCase())) {
					paramsPb.setApkVersion(kvs[1]);
				}
				else if( "sdkversion".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setSdkVersion(kvs[1]);
				}
				else if( "gameversion".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setGameVersion(kvs[1]);
				}
				else if( "imei".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setImei(kvs[1]);
				}
				else if( "imsi".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setImsi(kvs[1]);
				}
				else if( "iccid".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setIccid(kvs[1]);
				}
				else if( "carrier".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setCarrier(kvs[1]);
				}
				else if( "network".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setNetwork(kvs[1]);
				}
				else if( "networksubtype".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setNetworkSubtype(kvs[1]);
				}
				else if( "device".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setDevice(kvs[1]);
				}
				else if( "osinfo".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setOsInfo(kvs[1]);
				}
				else if( "mfr".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setMfr(kvs[1]);
				}
				else if( "dpi".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setDpi(kvs[1]);
				}
				else if( "addr".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setAddr(kvs[1]);
				}
				else if( "radius".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setRadius(kvs[1]);
				}
				else if( "latitude".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setLatitude(kvs[1]);
				}
				else if( "lontitude".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setLontitude(kvs[1]);
				}
				else if( "mcc".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setMcc(kvs[1]);
				}
				else if( "mnc".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setMnc(kvs[1]);
				}
				else if( "cid".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setcId(kvs[1]);
				}
				else if( "lac".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setLac(kvs[1]);
				}
				else if( "devicetoken".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setDeviceToken(kvs[1]);
				}
				else if( "key".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setKey(kvs[1]);
				}
				else if( "time".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setTime(Integer.valueOf(kvs[1]));
				}
				else if( "embedgameid".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setEmbedGameId(Integer.valueOf(kvs[1]));
				}
				else if( "supporttype".equals(kvs[0].toLowerCase()) ) {
					paramsPb.setSupportType(kvs[1]);
				}
				else {
					// Unrecognised keys keep their original case and are added to the params'
					// existing list.
					KeyValue kvPb = new KeyValue();
					kvPb.setKey(kvs[0]);
					kvPb.setValue(kvs.length>1?kvs[1]:"");
					List<KeyValue> lstKvPb = paramsPb.getKvs();
					lstKvPb.add(kvPb);
					paramsPb.setKvs(lstKvPb);
				}
			}
			req.setParams(paramsPb);
			
			HttpBody body = null;
			// A body is attached only if binBody is non-null, strBody is non-empty, or params has
			// entries; all three fill the same HttpBody object.
			if( binBody != null ) {
				body = new HttpBody();
				body.setBval(binBody);
			}
			if( body!=null )
				req.setBody(body);
			
			if( body==null )
				body = new HttpBody();
			if( !TextUtils.isEmpty(strBody) ) {
				body.setSval(strBody);
				req.setBody(body);
			}
			
			if( params!=null && !params.isEmpty() ) {
				// Each form parameter is appended to the body's key-value list, and a list is
				// created when the body has none yet.
				for(String key:params.keySet()) {
					KeyValue kvPb = new KeyValue();
					kvPb.setKey(key);
					kvPb.setValue(params.get(key));
					List<KeyValue> lstKvPb = body.getKys();
					if( lstKvPb==null )
						lstKvPb = new ArrayList<KeyValue>();
					lstKvPb.add(kvPb);
					body.setKys(lstKvPb);
				}
				req.setBody(body);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}

		// Starts at 8 bytes and relies on auto-expansion to grow while req.write serializes into
		// it.
		IoBuffer buff = IoBuffer.allocate(8);
		buff.setAutoExpand(true);
		if( !req.write(buff) )
			return null;
		
		// Returns the buffer's backing array directly.
		byte[] data = buff.array();
		return data;
	}
	
	/**
	 * 获取不带参数的URL
	 * @param req
	 * @return
	 */
	public static String getBaseUrl( HttpRequest req ) {
		StringBuilder strbuf = new StringBuilder();
		if( req.getProtocolId() != 1 ) {
			strbuf.append("http");
		} else {
			strbuf.append("https");
		}
		strbuf.append("://");
		// Uses the same scheme, host and port rules as PBtoUrl but stops after the path, so no
		// query is added.
		if( URLDefine.getHostById(req.getHostId())==null )
			strbuf.append(req.getHost());
		else
			strbuf.append(URLDefine.getHostById(req.getHostId()));
		if( req.getPort() != 80 )
			strbuf.append(":").append(req.getPort());
		strbuf.append(req.getUri());
		
		return strbuf.toString();
	}

	/**
	 * Same as NodeMessage.cmpress: returns null if gzip writing throws.
	 */
	public static byte[] cmpress(byte[] data) {
		byte[] output = null;
		GZIPOutputStream gzip;
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			gzip = new GZIPOutputStream(out);
			gzip.write(data);
			gzip.finish();
			gzip.flush();
			gzip.close();
			output = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Unlike the NodeMessage version, this one passes IOException to the caller instead of
	 * returning null.
	 */
	public static byte[] uncompress(byte[] data) throws IOException {
		if( data==null || data.length==0 )
			return data;
		byte[] output = null;
		GZIPInputStream newGzip;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(data);

		// The GZIPInputStream constructor reads the gzip header, so non-gzip input throws here,
		// before the try block.
		newGzip = new GZIPInputStream(in);
		try {
			byte[] buf = new byte[256];
			int num = 0;
			while ((num = newGzip.read(buf)) >= 0) {
				out.write(buf, 0, num);
			}
		} finally {
			newGzip.close();
		}
		output = out.toByteArray();
		return output;
	}
}

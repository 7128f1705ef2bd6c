/*
 * Keeps two-way lookups between numeric ids and host names and between numeric ids and URI paths.
 * The lookups are held in four ConcurrentHashMaps and filled by the static block when the class
 * loads. addHost and addUri write both directions together. ConcurrentHashMap rejects null keys
 * and values, so null host or URI arguments throw.
 */
package com.melrevo.net.webproxy.util;

import com.melrevo.net.NetHosts;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 域名、URI与编号之间的映射
 */
public class URLDefine {

	private static Map<String, Integer> host2id = new ConcurrentHashMap<String, Integer>();
	private static Map<String, Integer> uri2id = new ConcurrentHashMap<String, Integer>();
	private static Map<Integer, String> id2host = new ConcurrentHashMap<Integer, String>();
	private static Map<Integer, String> id2uri = new ConcurrentHashMap<Integer, String>();

	/**
	 * Re-using an id with a new host replaces the id-to-host entry but leaves the old host-to-id
	 * entry in place.
	 */
	public static void addHost( int id, String host ) {
		host2id.put(host, id);
		id2host.put(id, host);
		
	}
	
	public static void addUri( int id, String uri ) {
		uri2id.put(uri, id);
		id2uri.put(id, uri);
		
	}
	
	public static String getHostById( int id ) {
		// The stored name, which is null for an unregistered id, is passed through
		// NetHosts.resolve before being returned.
		return NetHosts.resolve(id2host.get(id));
	}
	
	public static Integer getIdOfHost( String host ) {
		return host2id.get(host);
	}
	
	public static Integer getIdOfUri( String uri ) {
		return uri2id.get(uri);
	}
	
	public static String getUriById( int id ) {
		return id2uri.get(id);
	}
	
	static{
		// Host ids 1 to 6 and 100, and URI ids 1 and 2, are registered at class load.
		addHost(1,"www.gameportal.example");
		addHost(2,"static.gameportal.example");
		addHost(3,"res.gameportal.example");
		addHost(4,"report.gameportal.example");
		addHost(5,"upload.gameportal.example");
		addHost(6,"ad.gameportal.example");
		addHost(100,"192.168.1.231");
		
		addUri(1,"/pay/common/getNewPayType");
		addUri(2,"/pay/common/getRecomItem");
		
	}
	
}

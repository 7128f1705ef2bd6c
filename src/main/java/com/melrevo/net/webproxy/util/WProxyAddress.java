package com.melrevo.net.webproxy.util;

/**
 * Mutable holder pairing a host name with a port number.
 */
public class WProxyAddress {

	private String Host;
	private int Port;

	public String getHost() {
		return this.Host;
	}

	public int getPort() {
		return this.Port;
	}

	public void setHost(String host) {
		this.Host = host;
	}

	public void setPort(int port) {
		this.Port = port;
	}
}

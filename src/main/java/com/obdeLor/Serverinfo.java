package com.obdeLor;

/**
 * Address of an ID-card decoding server.
 */
public class Serverinfo {
	public String host;
	public int port;

	public Serverinfo(String host, int port) {
		this.host = host;
		this.port = port;
	}
}

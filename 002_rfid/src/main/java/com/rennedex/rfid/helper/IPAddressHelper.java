/*
 * Holds an id, an IP address, a name and a docket, all set in the constructor; the class offers
 * getters only and no setters.
 */
package com.rennedex.rfid.helper;

public class IPAddressHelper {

	int id;
	String ipaddress;
	String name;
	String docket;

	public IPAddressHelper(int id, String ipaddress, String name, String docket) {
		this.id = id;
		this.ipaddress = ipaddress;
		this.name = name;
		this.docket = docket;
	}

	public int getId() {
		return id;
	}

	public String getIpaddress() {
		return ipaddress;
	}

	public String getName() {
		return name;
	}

	public String getDocket() {
		return docket;
	}
}

/*
 * Holds one scanned Wi-Fi access point; its fields can only be set from outside and are read back
 * only through toString.
 */
package com.garveren.lock.entity;

/**
 * 扫描到的一个 wifi 热点
 */
public class WifiAp {
	private String name;
	private String mac;
	private int rssi;
	private boolean connected;

	public void setName(String name) {
		this.name = name;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	// ssid、bssid、rssi
	@Override
	public String toString() {
		// Comma-joined with no escaping, e.g. name "Home", rssi -60 gives "Home,<mac>,-60";
		// connected is not included.
		return name + "," + mac + "," + rssi;
	}
}

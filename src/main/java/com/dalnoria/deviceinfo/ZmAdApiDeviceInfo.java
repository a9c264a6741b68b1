/*
 * Base for device-info holders, with public fields for network kind, carrier, device identity,
 * screen, orientation and location that a subclass fills in its initialize method.
 */
package com.dalnoria.deviceinfo;

public abstract class ZmAdApiDeviceInfo {
	

    public boolean networkIsAvailable;
    public  boolean networkIsWifi = false;
    public boolean networkIs2G = false;
    public boolean networkIs3G = false;
    public boolean networkIs4G = false;
    public boolean isChinaMobile = false;
    public boolean isChinaUnicom = false;
    public boolean isChinaTelecom = false;

    public String imsi;
    public String operator;
    public String packageName;
    public String userAgent;
    public String osVersion;
    public String model;
    public String manufacturer;
    public String deviceId;
    public int deviceHeight;
    public int deviceWidth;
	public int networkType;
	public int networkSubtype;
	public double density;
	public String ip4;
	public int orientation;
	
	abstract public void initialize();
	
	public double longitude = 0;
    public double latitude = 0;
    public long coordtime = 0;
    public ZmAdApiDeviceInfo() {
        // initialize runs from this constructor, before the subclass's own field initializers run.
        // Any subclass field that has an initializer is reset to that value after initialize
        // returns.
        initialize();
    }
}

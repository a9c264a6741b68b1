package com.garveren.lock.entity;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import com.garveren.lock.util.PhoneManager;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Process-wide holder of device and app details filled by init. Any group of fields whose lookup
 * throws keeps its constructor default or earlier value.
 */
public class StartUser {
	Context context;
	public String sesstionid;
	public int retry_times = 0; // 重试数量
	public String appid;
	public String userid;
	public String phoneNumber;
	public String channel;
	public String appVersion;
	public int orientation = 0;
	public String appVersionCode;
	public String sdkVersion;
	public String packageName;
	public String timestamp;
	public String osName;
	public String osVer;
	public String devicetype;
	public String manufacturer;
	public String imei;
	public String macAddress;
	public String typeDev;
	public String simOper;
	public int screenWidth;
	public int screenHeight;
	public String netType;
	public String phonetype;		//信号类型
	public String deviceSoftwareVer;
	public String countrycode;
	public boolean networkEnable;
	public boolean isEmulator;
	public String bssid;
	public int cid;		//小区标识（cdma为基站id）
	public int lac;		//位置区域码（cdma为系统id）
	public int networkid;	//cdma的基站网络号
	public String offerType; // offer类型，推荐为tj
	public String ip;
	public double longi;
	public double lat;
	public boolean isInitilized = false;
	public String brand;
	public String codename;
	List<WifiAp> wifiapList;
	public int networktsubype;
	public int networktype;
	public boolean isTablet;
	public boolean isRoot = false;
	public List<Integer> sensorList;
	public String wifistre;
	public int wifi;
	public String userAgent;
	double density;

	public static int sdkVer = android.os.Build.VERSION.SDK_INT;
	private static StartUser instance;

	/**
	 * These defaults are what remain when the matching part of init throws.
	 */
	private StartUser(Context context) {

		this.simOper = "";
		this.phonetype = new String("NONE");
		this.netType = new String("2G/3G");
		this.deviceSoftwareVer = "";
		this.countrycode = "";
		this.bssid = "";
	}

	/**
	 * The context is not used here; fields stay unset until init is called.
	 */
	public static synchronized StartUser getInstance(Context context) {
		if (instance == null) {
			instance = new StartUser(context);
		}
		return instance;
	}

	// 初始化设备和应用信息
	public void init(Context context) {
		// Stored first because isEmulator, called at the end of this method, reads it.
		this.context = context;
		this.appid = "";
		this.userid = "";
		this.appVersion = Utils.getVersionInfo(context).versionName;
		this.osName = "android";
		this.isInitilized = true;
		this.sesstionid = UUID.randomUUID().toString(); // sessionid
		this.offerType = "tj";
		this.retry_times = 0;	//重试次数

		// 时间戳
		String time = Long.toString(new Date().getTime());
		if (time.length() < 13) {
			this.timestamp = time;
		} else {
			// 13位毫秒取前10位，即秒
			this.timestamp = time.substring(0, 10);
		}
		this.sdkVersion = "3.1.0"; // 使用的当前sdk版本号
		this.channel = Utils.getMetaByKey(context, "UMENG_CHANNEL"); // 得到当前渠道，从meta-data中获取
		// Each group sits in its own try, so one failing service still leaves the other groups
		// filled.
		try {
			// 系统参数相关
			this.manufacturer = android.os.Build.MANUFACTURER.toLowerCase();

			this.devicetype = android.os.Build.MODEL.toLowerCase().trim();

			this.typeDev = android.os.Build.MODEL.toLowerCase().trim();

			this.osVer = (new String(android.os.Build.VERSION.RELEASE)).trim();

			this.codename = android.os.Build.VERSION.CODENAME;
			this.brand = android.os.Build.BRAND;
			
			// 获得方向
			this.orientation = context.getResources().getConfiguration().orientation ==  
					Configuration.ORIENTATION_PORTRAIT ? 0 : 1;
		} catch (Exception e) {
			Log_E("in init method,get system params eoccur error");
		}

		try {
			// 包相关
			this.packageName = context.getPackageName();
			int vCode = context.getPackageManager().getPackageInfo(packageName,
					0).versionCode;
			this.appVersionCode = String.valueOf(vCode);
		} catch (Exception e) {
			Log_E("in init method,get PackageManager params eoccur error");
		}

		try {
			// 获取分辨率(单位像素)
			int resolu[] = PhoneUtil.getResolution(context);
			this.screenWidth = resolu[0];
			this.screenHeight = resolu[1];
			// 获取密度
			this.density = PhoneUtil.getDensity(context);

			// 是否平板
			this.isTablet = PhoneUtil.isPad(context);
		} catch (Exception e) {
			Log_E("in init method,get WindowManager params eoccur error");
		}

		try {
			// 基站相关
			TelephonyManager tm = PhoneManager.getTelephonyManager(context);
			this.imei = tm.getDeviceId();
			this.networktsubype = tm.getNetworkType();
			// 1 and 2 are PHONE_TYPE_GSM and PHONE_TYPE_CDMA.
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				this.phonetype = "GSM";
			} else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
				this.phonetype = "CDMA";
			} else {
				this.phonetype = "NONE";
			}

			// 5 is SIM_STATE_READY, so operator and cell data are read only with a ready SIM.
			if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
				this.simOper = tm.getSimOperator();
				// GPRS, EDGE and HSDPA network types give a GSM cell location; cid and lac come
				// from it and networkid is 0.
				if ((this.networktsubype == TelephonyManager.NETWORK_TYPE_GPRS) || (this.networktsubype == TelephonyManager.NETWORK_TYPE_EDGE)
						|| (this.networktsubype == TelephonyManager.NETWORK_TYPE_HSDPA)) {

					GsmCellLocation gsm = (GsmCellLocation) tm.getCellLocation();
					if (gsm != null) {
						this.simOper = tm.getSimOperator();
						this.cid = gsm.getCid();
						this.lac = gsm.getLac();
						this.networkid = 0;
					} else {
						Log_E("GsmCellLocation is null!!!");
					}
				} else if ((this.networktsubype == TelephonyManager.NETWORK_TYPE_CDMA)
						|| (this.networktsubype == TelephonyManager.NETWORK_TYPE_1xRTT)
						|| (this.networktsubype == TelephonyManager.NETWORK_TYPE_EVDO_0)
						|| (this.networktsubype == TelephonyManager.NETWORK_TYPE_EVDO_A)) {
					// For CDMA, 1xRTT, EVDO_0 and EVDO_A, simOper becomes the first three digits
					// of the network operator followed by the system id, e.g. "460" and 13824 give
					// "46013824".
					CdmaCellLocation cdma = (CdmaCellLocation) tm.getCellLocation();
					if (cdma != null) {
						String mcc = tm.getNetworkOperator().substring(0, 3);
						String mnc = String.valueOf(cdma.getSystemId());
						this.simOper = new StringBuilder(String.valueOf(mcc)).append(mnc).toString();
						this.cid = cdma.getBaseStationId();
						this.lac = cdma.getSystemId();
						this.networkid = cdma.getNetworkId();
					} else {
						Log_E("CdmaCellLocation is null!!!");
					}
				}
			}

			this.deviceSoftwareVer = tm.getDeviceSoftwareVersion();
			this.countrycode = tm.getNetworkCountryIso().toLowerCase();

			this.phoneNumber = tm.getLine1Number();

		} catch (Exception e) {
			Log_E("in init method,get TelephonyManager params eoccur error");
		}

		try {
			// 网络相关
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			this.networktype = cm.getActiveNetworkInfo().getType();

			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				if (ni.isConnected()) {
					this.networkEnable = true;
				}

				this.netType = ni.getTypeName();

				if ("WIFI".equalsIgnoreCase(this.netType)) {
					this.wifi = 1;
				}
			}
		} catch (Exception e) {
			Log_E("in init method,get ConnectivityManager params eoccur error");
		}

		try {
			// WIFI相关
			WifiManager wm = PhoneManager.getWifiManager(context);
			// 3 is WIFI_STATE_ENABLED. With Wi-Fi in any other state, bssid, ip and the access
			// point list keep their previous values.
			if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				WifiInfo wifiinfo = wm.getConnectionInfo();
				this.bssid = wifiinfo.getBSSID();
				if (wifiinfo.getMacAddress() != null) {
					this.macAddress = wifiinfo.getMacAddress();
				}
				this.wifistre = Integer.toString(wifiinfo.getRssi());

				int ipAddress = wifiinfo.getIpAddress();
				int address[] = new int[4];
				address[0] = (ipAddress & 0xFF);
				address[1] = (ipAddress >> 8 & 0xFF);
				address[2] = (ipAddress >> 16 & 0xFF);
				address[3] = (ipAddress >> 24 & 0xFF);

				this.ip = address[0] + "." + address[1] + "." + address[2]
						+ "." + address[3];

				// wifi列表
				List<ScanResult> list = null;
				WifiInfo wifiInfo = null;
				this.wifiapList = new ArrayList<WifiAp>();
				wifiInfo = wm.getConnectionInfo(); // 获取当前ssid、bssid、rssi
				list = wm.getScanResults(); // 获取扫描到的wifi集合
				wifiInfo.getNetworkId();

				// Each scan result becomes a WifiAp, marked connected when its BSSID equals the
				// current connection's BSSID.
				for(ScanResult scanResult : list){
					// ssid、mac、rssi、isConnected
					WifiAp wifiap = new WifiAp();
					String ssid = scanResult.SSID;
					String macs = scanResult.BSSID;
					int rssi = scanResult.level;
					boolean isConnected = false;
					if(macs.equals(wifiInfo.getBSSID())){
						isConnected = true;
					}
					wifiap.setName(ssid);
					wifiap.setMac(macs);
					wifiap.setRssi(rssi);
					wifiap.setConnected(isConnected);
					wifiapList.add(wifiap);
				}
			}
		} catch (Exception e) {
			Log_E("in init method,get WifiManager params eoccur error");
		}

		try {
			// 经纬度
			double[] lat_Longdouble = getLong_lat(context);
			this.longi = lat_Longdouble[0];
			this.lat = lat_Longdouble[1];
		} catch (Exception e) {
			Log_E("in init method,get LocationManager params eoccur error");
		}

		// 传感器
		SensorManager sm = PhoneManager.getSensorManager(context);
		List<Sensor> allSensors = sm.getSensorList(Sensor.TYPE_ALL);
		if ((allSensors != null) && (allSensors.size() > 0)) {
			this.sensorList = new ArrayList<Integer>();
			for (Sensor sendor : allSensors) {
				int type = sendor.getType();
				// Sensor types of 100 and above are left out.
				if (type < 100) {
					this.sensorList.add(Integer.valueOf(type));
				}
			}
		}
		this.userAgent = context.getSharedPreferences(
				"sp", Context.MODE_PRIVATE)
				.getString("userAgent", "");
		this.isEmulator = isEmulator();
	}
	/**
	 * Returns {0, 0} when there is no enabled provider, no last known location, or any call
	 * throws.
	 */
	public double[] getLong_lat(Context context) {
		double long_lat[] = new double[2];
		try {
			LocationManager locationManager = PhoneManager.getLocationManager(context);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);// 高精度
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);// 低功耗
			String provider = locationManager.getBestProvider(criteria, true); // 获取最佳定位提供者
			Location location = locationManager.getLastKnownLocation(provider); // 获取最后已知位置
			long_lat[0] = location.getLongitude();
			long_lat[1] = location.getLatitude();
		} catch (Exception e) {
			Log_E("get Longi and lat occur error!");
		}
		return long_lat;
	}
	public String getCellids()
	{
		// CDMA gives "cid_lac_networkid" and other types give "cid_lac", e.g. "4321_56".
		return this.phonetype.equals("CDMA") ? this.cid + "_" + this.lac + "_" + this.networkid : this.cid + "_" + this.lac;
	}
	void Log_E(String string) {

	}
	void Log_I(String string) {

	}
	
	
	/**
	 * Treats an empty ANDROID_ID, or a product of "sdk" or "google_sdk", as an emulator. It needs
	 * init to have set context first.
	 */
	public boolean isEmulator(){
		final String ANDROID_ID = Settings.Secure.getString(context.
                getContentResolver(), Settings.Secure.ANDROID_ID);  
		Log.d("ares" , "ANDROID_ID: " + ANDROID_ID);  
		Log.d("ares" , "Build.PRODUCT: " + Build.PRODUCT);   
		return TextUtils.isEmpty(ANDROID_ID) || "google_sdk".equals(Build.PRODUCT) || "sdk" .equals(Build.PRODUCT);
	}
	/**
	 * Returns true as soon as any listed directory holds an su file; an exception while checking
	 * gives false.
	 */
	public static boolean isRootSystem(){
		final String[] kSuSearchPaths = { "/system/bin/" ,  "/system/xbin/" ,  "/system/sbin/" ,  "/sbin/" ,  "/vendor/bin/" };  
		try {  
			for ( int i = 0; i < kSuSearchPaths.length; i++) {  
				File file = new File(kSuSearchPaths[i] + "su" );  
				if (file != null && file.exists()) {  
					return true;  
				}  
			}  
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
		return false;  
	}    
}

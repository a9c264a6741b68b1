/*
 * Collects a snapshot of device, app, telephony, network, Wi-Fi, location and sensor details into
 * public fields, built once per process through getInstance. The constructor runs init, which
 * fills each group of fields in its own try block. A failure in one group, such as a missing
 * permission or a null service, leaves that group at its defaults and calls Log_E, whose body is
 * empty. The sensor list, the WebView user agent and the emulator check sit outside any try, so an
 * exception there escapes init and the constructor. getCellids and the static isRootSystem read
 * the results afterwards.
 */
package com.dalnoria.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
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
import android.webkit.WebView;

import com.garveren.lock.entity.WifiAp;
import com.garveren.lock.util.PhoneManager;
import com.garveren.lock.util.PhoneUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EndUser {
	public String appid = "";
	public String appVersion = "";
	public String userid = "";
	public String osName = "";

	public boolean isInitilized = false;
	public String sesstionid = "";
	public String offerType = "";
	public int retry_times = 0;
	public String manufacturer = "";
	public String devicetype = "";
	public String typeDev = "";
	public String osVer = "";
	public long timestamp = 0L;
	public String sdkVersion = "";
	public int orientation = 0;
	public String packageName = "";
	public String appVersionCode = "0";
	public int screenWidth = 0;
	public int screenHeight = 0;
	public double density = 0;
	public boolean isTablet = false;
	public boolean isRoot = false;
	public String imei = "";
	public String simOper = "";
	/**
	 * Stays NONE unless the telephony group reports a GSM or CDMA phone.
	 */
	public String phonetype = new String("NONE");
	public String deviceSoftwareVer = "";
	public String countrycode = "";
	public String phoneNumber = "";
	public int cid = 0;
	public int lac = 0;
	public int networkid = 0;
	public static int sdkVer = Build.VERSION.SDK_INT;
	public String netType = new String("2G/3G");
	public boolean networkEnable = false;
	public int wifi = 0;
	public String macAddress = "";
	public String wifistre = "";
	public String ip = "";
	public String bssid = "";
	public double lat = 0;
	public double longi = 0;
	/**
	 * Stays null unless Wi-Fi was enabled during init.
	 */
	List<WifiAp> wifiapList;
	public String channel = "";
	public String userAgent = "";
	/**
	 * Stays null when the device reports no sensors.
	 */
	public List<Integer> sensorList;
	public String codename ="";
	public String brand ="";
	public boolean isEmulator=false;

	Context context;
	private static EndUser instance = null;
	public int networktype = 0;
	public int networktsubype = 0;

	private EndUser(Context context) {
		init(context);
	}

	/**
	 * Synchronized so only one instance is created. The context from the first call is kept, and
	 * contexts passed on later calls are ignored.
	 */
	public synchronized static EndUser getInstance(Context context) {
		if (instance == null) {
			instance = new EndUser(context);
		}
		return instance;
	}

	/**
	 * Public, so a second call collects everything again and creates a new session id. Any group
	 * that fails on the second run keeps the values from the earlier run.
	 */
	public void init(Context context) {
		this.context = context;
		this.appid = "";
		this.userid = "";
		this.appVersion = "";
		this.osName = "android";
		this.isInitilized = true;
		this.sesstionid = UUID.randomUUID().toString();
		this.offerType = "tj";
		this.retry_times = 0;
		// Seconds since the epoch; for example 1700000000123 gives 1700000000.
		this.timestamp = System.currentTimeMillis() / 1000L;
		this.sdkVersion = "3.1.0";
		this.channel = "";
		try {
			this.manufacturer = Build.MANUFACTURER.toLowerCase();
			this.devicetype = Build.MODEL.toLowerCase().trim();
			this.typeDev = Build.MODEL.toLowerCase().trim();
			osVer = new String(Build.VERSION.RELEASE).trim();
			codename = Build.VERSION.CODENAME;
			brand= Build.BRAND;
			// 0 means portrait; 1 covers every other orientation value, including landscape and
			// undefined.
			this.orientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 0
					: 1;
		} catch (Exception e) {
			Log_E("in init method,get system params eoccur error");
		}
		try {
			this.packageName = context.getPackageName();
			// Flag 0 requests no extra package details. The integer versionCode is stored as text,
			// so 42 becomes "42".
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
					0);
			int vCode = packageInfo.versionCode;
			appVersionCode = String.valueOf(vCode);
			appVersion = packageInfo.versionName;
		} catch (Exception e) {
			Log_E("in init method,get PackageManager params eoccur error");
		}

		try {
			int[] resolu = PhoneUtil.getResolution(context);
			// Index 0 of the resolution array is read as width and index 1 as height.
			screenWidth = resolu[0];
			screenHeight = resolu[1];
			density = PhoneUtil.getDensity(context);
			this.isTablet = PhoneUtil.isPad(context);
		} catch (Exception e) {
			Log_E("in init method,get WindowManager params eoccur error");
		}
		try {

			TelephonyManager tm = PhoneManager.getTelephonyManager(context);
			this.imei = tm.getDeviceId();
			this.networktsubype = tm.getNetworkType();
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				this.phonetype = "GSM";
			} else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
				this.phonetype = "CDMA";
			} else {
				this.phonetype = "NONE";
			}
			// Operator and cell fields are read only when the SIM is ready. Otherwise simOper,
			// cid, lac and networkid keep their previous values.
			if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
				this.simOper = tm.getSimOperator();
				int type = this.networktsubype;
				// GPRS, EDGE and HSDPA subtypes are read as GSM cells. Subtypes outside both lists
				// leave the cell fields unchanged.
				if ((type == TelephonyManager.NETWORK_TYPE_GPRS)
						|| (type == TelephonyManager.NETWORK_TYPE_EDGE)
						|| (type == TelephonyManager.NETWORK_TYPE_HSDPA)) {
					GsmCellLocation gsm = (GsmCellLocation) tm.getCellLocation();
					if (gsm != null) {
						this.simOper = tm.getSimOperator();
						this.cid = gsm.getCid();
						this.lac = gsm.getLac();
						this.networkid = 0;
					} else {
						Log_E("GsmCellLocation is null!!!");
					}
				} else if ((type == TelephonyManager.NETWORK_TYPE_EVDO_0)
						|| (type == TelephonyManager.NETWORK_TYPE_EVDO_A)
						|| (type == TelephonyManager.NETWORK_TYPE_CDMA)
						|| (type == TelephonyManager.NETWORK_TYPE_1xRTT)) {
					CdmaCellLocation cdma = (CdmaCellLocation) tm.getCellLocation();
					if (cdma != null) {
						// The first three characters of the network operator are taken as the
						// country code and joined with the CDMA system id; for example 310 and
						// system id 4 give 3104. If the operator string is shorter than three
						// characters, this throws and ends the telephony group.
						String mcc = tm.getNetworkOperator().substring(0, 3);
						String mnc = String.valueOf(cdma.getSystemId());
						this.simOper = mcc + mnc;
						this.cid = cdma.getBaseStationId();
						// 这个维度对应Cdma(LAC)系统唯一确定一个无线接入网络识别码
						this.lac = cdma.getSystemId();
						// 网络识别码，
						this.networkid = cdma.getNetworkId();
					} else {
						Log_E("CdmaCellLocation is null!!!");
					}
				}

			}

			this.deviceSoftwareVer = tm.getDeviceSoftwareVersion();
			// If the country ISO is null, this throws, and phoneNumber is left unset.
			this.countrycode = tm.getNetworkCountryIso().toLowerCase();
			this.phoneNumber = tm.getLine1Number();
		} catch (Exception e) {
			Log_E("in init method,get TelephonyManager params eoccur error");
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network this call throws, so the group ends here and networkEnable,
			// netType and wifi keep their defaults.
			this.networktype = cm.getActiveNetworkInfo().getType();
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				if (ni.isConnected()) {
					networkEnable = true;
				}
				this.netType = ni.getTypeName();
				// wifi becomes 1 only when the type name equals WIFI, ignoring case.
				if ("WIFI".equalsIgnoreCase(this.netType))
					this.wifi = 1;
			}
		} catch (Exception e) {
			Log_E("in init method,get ConnectivityManager params eoccur error");
		}

		try {
			WifiManager wm = PhoneManager.getWifiManager(context);

			if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				WifiInfo wifiinfo = wm.getConnectionInfo();
				this.bssid = wifiinfo.getBSSID();
				if (wifiinfo.getMacAddress() != null)
					this.macAddress = wifiinfo.getMacAddress();
				this.wifistre = Integer.toString(wifiinfo.getRssi());
				int ipAddress = wifiinfo.getIpAddress();
				// The lowest byte is taken as the first octet, so 0x0101A8C0 splits into 192, 168,
				// 1 and 1, giving 192.168.1.1.
				int[] ipAddr = new int[] { ipAddress & 0xFF,
						(ipAddress >> 8) & 0xFF, (ipAddress >> 16) & 0xFF,
						ipAddress >> 24 & 0xFF };
				this.ip = ipAddr[0] + "." + ipAddr[1] + "." + ipAddr[2] + "."
						+ ipAddr[3];
				// Rebuilt from a fresh scan list on each init in which Wi-Fi is enabled.
				this.wifiapList = new ArrayList<WifiAp>();
				WifiInfo connectionInfo = wm.getConnectionInfo();
				List<ScanResult> scanResults = wm.getScanResults();

				connectionInfo.getNetworkId();
				for (ScanResult scanResult : scanResults)
				{
					String sSID = scanResult.SSID;
					String bSSID = scanResult.BSSID;
					int level = scanResult.level;
					boolean select = false;
					// An access point is marked connected when its BSSID matches the current
					// connection's. A null BSSID in a scan result throws and stops the rest of the
					// Wi-Fi group.
					if (bSSID.equals(connectionInfo.getBSSID())) {
						select = true;
					}
					
					WifiAp wifiap = new WifiAp();
					wifiap.setName(sSID);
					wifiap.setMac(bSSID);
					wifiap.setRssi(level);
					wifiap.setConnected(select);
					wifiapList.add(wifiap);
				}

			}
		}

		catch (Exception e) {
			Log_E("in init method,get WifiManager params eoccur error");
		}
		try {
			// Index 0 is longitude and index 1 is latitude. Both are 0 when no location could be
			// read.
			double[] lat_Longdouble = getLong_lat(context);
			this.longi = lat_Longdouble[0];
			this.lat = lat_Longdouble[1];
		} catch (Exception e) {
			Log_E("in init method,get LocationManager params eoccur error");
		}

		SensorManager sm = PhoneManager.getSensorManager(context);
		List<Sensor> allSensors = sm.getSensorList(Sensor.TYPE_ALL);
		if (allSensors != null && allSensors.size() > 0) {
			this.sensorList = new ArrayList<Integer>();
			for (Sensor sendor : allSensors) {
				int type = sendor.getType();
				// Only type codes below 100 are kept. One entry is added per sensor, so a device
				// with two sensors of the same type gets that code twice.
				if (type < 100) {
					sensorList.add(type);
				}
			}
		}
		
		// A throwaway WebView supplies the default user agent string. Any exception here
		// propagates out of init.
		userAgent = new WebView(context).getSettings().getUserAgentString();
		
		// Runs last and depends on the context field that init sets at its start.
		isEmulator = isEmulator();
		
	}
	void Log_I(String log) {
	}

	void Log_E(String log) {
	}

	/**
	 * Picks the best enabled provider for fine accuracy at low power, without altitude or bearing,
	 * then reads that provider's last known fix. If no provider is found or no fix is cached, the
	 * resulting exception is caught and both entries stay 0.
	 */
	public double[] getLong_lat(Context context) {
		double[] long_lat = new double[2];
		try {
			LocationManager locationManager = PhoneManager
					.getLocationManager(context);
			// 创建位置标准
			Criteria criteria = new Criteria();
			// 精度要求 精细
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			// 是否获得高度 不获取
			criteria.setAltitudeRequired(false);
			// 是否获方向
			criteria.setBearingRequired(false);
			// 是否允许花费
			criteria.setCostAllowed(true);
			// 电量要求 低
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			// 获得最佳提供者
			String provider = locationManager.getBestProvider(criteria, true);
			Location location = locationManager.getLastKnownLocation(provider);
			long_lat[0] = location.getLongitude();
			long_lat[1] = location.getLatitude();
		} catch (Exception e) {
			Log_E("get Longi and lat occur error!");
		}
		return long_lat;
	}

	/**
	 * Joins the cell values with underscores: cid_lac_networkid for CDMA, such as 12_34_5, and
	 * cid_lac otherwise, such as 12_34.
	 */
	public String getCellids() {
		String cellids;
		if (this.phonetype.equals("CDMA"))
			cellids = this.cid + "_" + this.lac + "_" + this.networkid;
		else
			cellids = this.cid + "_" + this.lac;
		return cellids;
	}

	/**
	 * 判断是否模拟器
	 * 
	 * @return
	 */
	public boolean isEmulator() {
		// Reports an emulator when ANDROID_ID is null or empty, or when Build.PRODUCT is exactly
		// google_sdk or sdk. It logs both values under the tag ares.
		String android_id = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.d("ares", "ANDROID_ID: " + android_id);

		Log.d("ares", "Build.PRODUCT: " + Build.PRODUCT);
		return TextUtils.isEmpty(android_id) || "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT);
	}

	/** 判断手机是否root，不弹出root请求框<br/> */
	public static boolean isRootSystem() {
		// Returns true as soon as a file named su exists in any of the five listed directories; it
		// only checks for existence and never runs the file. Returns false if no such file is
		// found or a check throws.
		boolean res = false;
		File f = null;
		final String kSuSearchPaths[] = { "/system/bin/", "/system/xbin/",
				"/system/sbin/", "/sbin/", "/vendor/bin/" };
		try {
			for (int i = 0; i < kSuSearchPaths.length; i++) {
				f = new File(kSuSearchPaths[i] + "su");
				if (f != null && f.exists()) {
					res = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

}

/*
 * Static configuration for the points SDK. It holds the SDK version, the HTTP timeout and charset,
 * and the local database name, version and tables. It also holds production and test endpoint
 * addresses, which DebugHelper chooses between, and external storage directories. The rest are
 * short request parameter keys, the point broadcast action with its extras, and loading text and
 * timing.
 */
package com.garveren.lock.xm.util;

import android.os.Environment;

public class Constant {
	/**
	 * SDK_VERSION
	 * @value value:"3.1.0"
	 */
	public static final String SDK_VERSION = "3.1.0";
	/**
	 * HTTP_REQUEST_TIMEOUT_MS
	 * 	@value  value:default "15000"
	 */
	public static final int HTTP_REQUEST_TIMEOUT_MS = 15000;
	/**
	 * Charset name used when encoding or decoding request text.
	 */
	public static final String CODE_TYPE = "UTF-8";
	
	/**
	 * Name, version and table names of the local database.
	 */
	public static final int DB_VERSION = 3;
	public static final String DB_NAME = "jfq.db";
	public static final String DB_TABLE = "sst_local";
	public static final String DB_TABLE_1 = "sst_more1";
	public static final String DB_TABLE_2 = "sst_more2";
	public static final String DB_TABLE_3 = "sst_more3";
	public static final String DB_TABLE_4 = "sst_more4";
	
	/**
	 * Initial point values; JFQManager.init(Context) passes POINT_TYPE_NONE.
	 */
	public static final int POINT_TYPE_NONE = 0;
	public static final int POINT_TYPE_ENCR = 1;

	public static final int SYSTEM_TYPE = 3;
	/**
	 * 调试环境的页面地址
	 */
	public static final String HTML_URL_BATES="http://static.example/jfq_html/jfq_html/index.html";
	/**
	 * The production page address, used when DebugHelper finds the environment is not TEST.
	 */
	public static final String HTML_URL = "http://static.example/jfq_html/jfq_html/index.html";

	/**
	 * DebugHelper.init assigns either this production proxy or the beta one below to
	 * DebugHelper.proxy.
	 */
	public static final String PROXY_URL_HTTPS = "http://proxy.example/jfq2/";
	public static final String PROXY_URL_HTTPS_BATES = "http://proxy-beta.example/jfq2/";
	public static final String WEB = "w";
	
	public static final int SST_TIME = 5;
	public static final int SST_AMOUNT = 10;
	public static final int APP_LIST_PAGE_SIZE = 50;

	/**
	 * Built when the class loads from the external storage directory. The string concatenation
	 * takes the File's path form.
	 */
	public static final String StorageLocation = Environment
			.getExternalStorageDirectory() + "/.com.xiaomainet/JFQ/apk/";
	public static final String DOWNLOAD_DIR =  Environment.getExternalStorageDirectory() + "/zm/";
	
	public static final String appinfo="appinfo";
	/**
	 * The same keys as sendtime ("sn") and actiontime ("at") below, wrapped in braces.
	 */
	public static final String TIMESTAMPSEND="{sn}";
	public static final String TIMESTAMPSAVE="{at}";
	public static final int serverTime=1;
	public static final int maxTimeGap=1;
	
	/**
	 * JFQManager appends its simple class name to this prefix to form its log tag.
	 */
	public static final String LOG_TAG = "JFQ_JS_";

	/**
	 * DebugHelper compares the result of BuildEnv.getEnv with this value to switch to test
	 * endpoints.
	 */
	public static final String TEST_ENV = "TEST";

	public static final String NEIWORKID = "0";//network id

	public static final String CONFIG_COULD_READ_MAX = "can_read_max";
	public static final String CONFIG_POINT_NAME = "point_name";
	public static final String CONFIG_POINTS_VALUE = "points_value";
	
	/**
	 * TOKEN, HTTP_P_TOKEN and PROXY_HTTP_P_TOKEN all use the key "t".
	 */
	public static final String TOKEN = "t";
	public static final String STATUS = "s";
	public static final String DATA = "data";
	public static final String HTTP_P_TOKEN = "t";
	public static final String HTTP_P_SERVER_TIME = "server_time";
	public static final String HTTP_P_LIMIT = "limit";
	public static final String HTTP_P_START = "start";
	public static final String HTTP_P_SERVER_SHOW_ALL = "sao";
	public static final String HTTP_API_TYPE = "action";
	public static final String HTTP_P_DEVICE_ID = "device_id";
	public static final String HTTP_P_OFFER_ID = "offer_id";
	public static final String HTTP_P_CHANNELID="channelid";
	public static final String HTTP_P_APPID="app_id";
	public static final String HTTP_P_MAC_ADDRESS="mac";
	
	public static final String PROXY_HTTP_P_TOKEN = "t";
	public static final String PROXY_HTTP_P_DATA = "data";
	
	/**
	 * Short keys for request fields; the Chinese comments name each field.
	 */
	public static final String adtype = "ad";
	/**
	 * developer_id 开发者id
	 */
	public static final String developer_id = "did";
	/**
	 * 应用包名
	 */
	public static final String app_key = "ap";
	
	/**
	 * offerid
	 */
	public static final String offer_id = "fi";

	public static final String affiliateid = "af";

	/**
	 * 渠道号
	 */
	public static final String chanelid = "ch";

	/**
	 * 分辨率
	 */
	public static final String resolution = "re";

	/**
	 * 广告用户id
	 */
	public static final String aduser_id = "aid";

	/**
	 * 广告用户会话id
	 */
	public static final String sessionid = "se";

	/**
	 * 操作类型
	 */
	public static final String actiontype = "ac";

	/**
	 * 操作时间
	 */
	public static final String actiontime = "at";

	/**
	 * 坐标
	 */
	public static final String position = "po";

	/**
	 * 发送时间
	 */
	public static final String sendtime = "sn";

	/**
	 * 运营商信息
	 */
	public static final String simOper = "si";

	
	/**
	 * 制造商
	 */
	public static final String manufacturer = "mfr";

	/**
	 * 设备id
	 */
	public static final String deviceid = "de";

	/**
	 * sdk的版本号
	 */
	public static final String sdk_version = "sv";

	/**
	 * 系统版本
	 */
	public static final String osVer = "os";

	/**
	 * 手机号码
	 */
	public static final String phonenumber = "po";

	/**
	 * 手机mac地址
	 */
	public static final String phonemac = "pac";

	/**
	 * 网络类型
	 */
	public static final String networktype = "ne";

	/**
	 * 手机类型
	 */
	public static final String phonetype = "ph";

	/**
	 * 国家码
	 */
	public static final String countrycode = "co";

	/**
	 * 版本号
	 */
	public static final String versioncode = "ve";

	public static final String appkeyvalue = "appkeyvalue";

	/**
	 * 当前连接的无线网络 BSSID
	 */
	public static final String bssid = "bsd";

	/**
	 * 设备软件版本号
	 */
	public static final String devicesoftwarever = "dv";

	/**
	 * 方向
	 */
	public static final String direction = "di";

	/**
	 * device type
	 * 
	 * @value ty
	 */
	public static final String typeDev = "ty";
	
	/**
	 * 是否为测试模式
	 * 
	 * @value te
	 */
	public static final String testmode = "te";

	/**
	 * 经纬度
	 */
	public static final String latlng = "la";

	/**
	 * 基站id cid
	 */
	public static final String cid = "cid";

	/**
	 * 基站 lac
	 */
	public static final String lac = "lac";

	/**
	 * 系统类型
	 */
	public static final String systemtype = "sy";
	
	/*------------- 积分相关信息 ------------------*/
	public static final String POINT_OFFER_ID = "offer_id"; // 赠点的offerID
	public static final String REWARD_POINT = "奖励积分"; // 赠点的offer名称
	public static final String POINT_TYPE = "type"; // 赠点的方式
	public static final String POINT_VALUE = "pointvalue"; // 赠点的数值
	/**
	 * The broadcast action JFQManager registers its PointReceiver for.
	 */
	public static final String POINT_RECEIVE = "pointReceive";
	
	public static final String JAVASCRIPT = "javascript:";
	/**
	 * The loading text means "Loading..." and the wait time works out to 10000.
	 */
	public static final String LOADING_WAIT_TEXT = "加载中...";
	public static final int LOADING_WAIT_TIME = 10 * 1000;
	
	/**
	 * Not final, unlike the other paths, so it can be reassigned at runtime.
	 */
	public static String ICON_PATH = Environment
			.getExternalStorageDirectory() + "/zm/icon/";
}

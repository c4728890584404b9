/*
 * Holds the app-wide constants that the other classes share: SharedPreferences keys, request and
 * scan codes, countdown and animation durations, file locations, and integer codes for detection
 * and start-up steps. Every member is static final, so the class is never instantiated to read
 * them.
 */
package com.jalvera.ui.constants;

import java.io.Serializable;

public class Constants  implements Serializable  {
	private static final long serialVersionUID = -7459752924352093311L;
	public static final String PIC_DIR = "/.JalveRa/pic/";// 若使用sd，则在sd卡目录
	public static final String PIC_SD_DIR = "/data/com.jalvera.ui/pic/";// 若使用内部存储，该目录在安装目录下
	public static final String DEVEICE_ID = "DEVEICE_ID"; // 计算所使用的设备id
	public static final String SHAREDPREFERENCES_NAME = "Account";
	public static final String SHAREDPREFERENCES_ID = "customerId";
	public static final String SHAREDPREFERENCES_VEHICLEID = "vehicleId";
	public static final String SHAREDPREFERENCES_UPDATEPATH = "updatePath";
	public static final String SHAREDPREFERENCES_MAPSTATUS = "isBMap";
	public static final String ExperienceAccount="demo_account";
	public static final String ExperiencePassword="EXPERIENCE_PASSWORD";

	/**
	 * This request code equals CAMERA_REQUEST and REQUEST_SELECT_BRAND (all 1), so a result
	 * handler can tell them apart only by which screen issued the request.
	 */
	public static final int REQUEST_CALENDAR = 0x01;

	/**
	 * Request codes for choosing a picture from the gallery (2) and taking a photo (1).
	 */
	public static final int PICTURE_REQUEST = 2; 
	public static final int CAMERA_REQUEST = 1; 

	public static final String BRAND_MODEL_NAME = "brand_model_name";

	public static final String VEHICLE_MODLE_ID = "vehicle_modle_id";

	/**
	 * REQUEST_SELECT_BRAND (1) is the request code, and BACK_SELECT_BRAND (3) is the code for the
	 * result sent back.
	 */
	public static final int REQUEST_SELECT_BRAND = 1;
	public static final int BACK_SELECT_BRAND = 3;

	// 第一次启动
	public static final String SHAREDPREFERENCES_IS_FIRST_RUN = "isFirstRun";
	// 第一次登录首页 由于如果先进行页面启动的话，这个值需要被重新赋值
	public static final String SHAREDPREFERENCES_IS_FIRST_START = "isFirstStart";
	// 总共一分钟
	public static final int COUNT_DOWN_TOTAL = 60000;
	// 改变 1000毫秒
	public static final int COUNT_DOWN_CHANGE = 1000;

	// 扫描二维码 登录
	public static final int SCAN_TYPE_LOGIN = 0x01; 
	// 扫描二维码 设备
	public static final int SCAN_TYPE_TERMINAL = 0x02; 
	// 扫描二维码 索引
	public static final int SCAN_TERMINAL = 0x03; 
	

	// 直接百分比现实
	public static final int SHOW_PERCENT = 0x01; 

	// 展开电池电量图案 适用于启动 闪烁 展开
	public static final long BASE_DURATION = 2300; 
	// 收缩电池中的跳跃文字
	public static final long ARROWS_DURATION = 1840; 
	// 启动动画总时间
	public static final long START_DURATION = 4260; 
	// 启动页面显示总时间
	public static final long SPLASH_TIME = 1000; 
	
	// 警报 闪烁时间
	public static final long WARNING_DURATION = 2200; 


	public static final String INFO_DIR = ".srdata/";// 若使用sd，则在sd卡目录
	/**
	 * File name used together with INFO_DIR, giving ".srdata/info.obj" relative to the chosen
	 * storage root.
	 */
	public static final String INFO_FILE = "info.obj";

	/**
	 * The DETECT_* values (2 to 5) and the START_* values below (6 to 11) never overlap, so one
	 * switch can handle all of them.
	 */
	public static final int DETECT_CHASSIS = 3; 
	public static final int DETECT_ENGINE = 2; 
	public static final int DETECT_NETWORK_SYSTEM = 5; 
	public static final int DETECT_BODY_CONTROL_SYSTEM = 4; 

	/**
	 * Step codes for the start-up sequence; the matching durations are the *_DURATION fields
	 * above.
	 */
	public static final int START_INIT_INDEX_ANIMATION = 8;
	public static final int START_ENGINE = 6;
	public static final int START_INIT_INDEX_DATA = 7;
	public static final int START_ARROW = 9;
	public static final int START_BASE = 10;
	public static final int START_WARNING= 11;
	
	
}

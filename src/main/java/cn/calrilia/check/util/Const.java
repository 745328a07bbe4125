/*
 * Central constants plus a few mutable globals shared across the app. They cover push message
 * types, HTTP request codes, JSON keys of server responses, SharedPreferences keys, user status
 * flags, broadcast actions and extras, location coordinate types and image-quality thresholds. The
 * static lat, lon and ADDRESS fields are overwritten by BaiduLocationUtil when it receives
 * location fixes.
 */
package cn.calrilia.check.util;

public class Const {
	
	public static final boolean IS_DEBUG = true;
	
	//push message type
	public static final String PUSH_UPDATE_RULE = "PUSH_UPDATE_RULE";
	/**
	 * These strings equal the serverupdate values that PushMessageReceiver compares against and
	 * the actions it broadcasts for them, so both sides must change together.
	 */
	public static final String PUSH_UPDATE_MACIP = "PUSH_UPDATE_MACIP";
	public static final String PUSH_UPDATE_VERSION = "PUSH_UPDATE_VERSION";
	
	//http change code
	
	//检测更新
	public static final int URL_check_update 				= 0;
	public static final int URL_check_update_mini 			= -1;
	//获取验证码
	public static final int URL_get_verification_code 		= 1;
	//注册
	public static final int URL_binding 					= 2;
	//检测内外网
	public static final int URL_check_intranet 				= 3;
	//识别
	public static final int URL_recognition 				= 4;
	// 申诉
	public static final int URL_complaint 					= 5;
	//获取打卡记录
	public static final int URL_get_checkin_record 			= 6;
	//获取考勤地址列表
	public static final int URL_update_addr_list 			= 7;
	//更新图片
	public static final int URL_update_image 				= 8;
	//意见反馈
	public static final int URL_upload_advise 				= 9;
	//用户注册
	public static final int URL_user_register 				= 10;
	//打卡
	public static final int URL_current_record 				= 11;
	public static final int URL_check_intranet_withlocal_ip  = 12;

	
	//http返回码
	public static final String HTTP_RESULT_status    			= "status";
	public static final String HTTP_RESULT_code    				= "code"; 
	public static final String HTTP_RESULT_msg    				= "msg";
	public static final String HTTP_RESULT_checkin_app_binding_response     					= "checkin_app_binding_response";
	public static final String HTTP_RESULT_checkin_app_recognition_response     				= "checkin_app_recognition_response";
	public static final String HTTP_RESULT_checkin_app_update_image_response     				= "checkin_app_update_image_response";
	public static final String HTTP_RESULT_checkin_app_user_register_response     				= "checkin_app_user_register_response";
	public static final String HTTP_RESULT_checkin_app_upload_advise_response     				= "checkin_app_upload_advise_response";
	public static final String HTTP_RESULT_app_get_verification_code_response     				= "app_get_verification_code_response";
	public static final String HTTP_RESULT_mobile_complaint_response     						= "mobile_complaint_response";
	public static final String HTTP_RESULT_checkin_record_response     							= "checkin_record_response";
	public static final String HTTP_RESULT_checkin_current_record_response     					= "checkin_current_record_response";
	public static final String HTTP_RESULT_app_check_intranet_response     						= "app_check_intranet_response";
	public static final String HTTP_RESULT_update_addr_list_response     						= "update_addr_list_response";
	public static final String HTTP_RESULT_app_check_update_response     						= "app_check_update_response";

	
	//Sp key
	public static final String PRE_KEY_USER 		= "user_info";
	public static final String PRE_KEY_USER_FLAG 	= "user_flag";
	public static final String PRE_KEY_RULE 		= "rule";
	public static final String PRE_KEY_CHECK_BUTTON = "PRE_KEY_CHECK_BUTTON";
	public static final String PRE_KEY_PHONE_NUM = "PRE_KEY_PHONE_NUM";
	public static final String PRE_KEY_verification_code = "PRE_KEY_verification_code";
	public static final String PRE_KEY_PUSH = "PRE_KEY_PUSH";
	public static final String PRE_KEY_SHOW_NAVIGATION_V2 = "PRE_KEY_SHOW_NAVIGATION_V2";
	public static final String PRE_KEY_addr_list_version = "addr_list_version";
	
	public static final int USER_FLAG_INIT 				= 0;				//USER_FLAG 初始标志
	public static final int USER_FLAG_REGISTER 			= 1;				//USER_FLAG 已注册标志
	public static final int USER_FLAG_UNPASS 			= 2;				//USER_FLAG 未通过审核标志
	public static final int USER_FLAG_PASS 				= 3;				//USER_FLAG 已通过审核标志
	
	// DateBase key
	public static final String DB_LOCALTION_KEY = "DB_LOCALTION_KEY"; 

	// Broadcast Action and intent extra
	public static final String IN_RING = "IN_RING"; 
	/**
	 * IN_RING and OUT_RING normally carry the nearest distance as an int under DISTANCE_KEY.
	 * OUT_RING has no distance when the rule has no locations.
	 */
	public static final String OUT_RING = "OUT_RING"; 
	/**
	 * Sent when a fix arrives with Double.MIN_VALUE coordinates.
	 */
	public static final String CANT_GET_POSITION = "cant_get_position"; 
	public static final String DISTANCE_KEY = "DISTANCE_KEY"; 
	/**
	 * Matches the extra name that Alarmreceiver reads for the notification id.
	 */
	public static final String Extra_Key_Id = "id"; 
	/**
	 * Alarmreceiver ignores any broadcast whose action is not this string.
	 */
	public static final String CHECK_ALARM = "CHECK_ALARM"; 
	/**
	 * Same strings that PushMessageReceiver uses as literals after saving a pushed message.
	 */
	public static final String RELOAD_PUSH_MESSAGE_LIST = "RELOAD_PUSH_MESSAGE_LIST"; //reload list message
	public static final String TAB_PUSH_MESSAGE_NOTIFY = "TAB_PUSH_MESSAGE_NOTIFY";// update msg notify  
	public static final String RELOAD_USER_LAYOUT = "RELOAD_USER_LAYOUT"; // reload layout  
	
	/**
	 * Two %s placeholders, latitude then longitude; for example, formatting 31.2 and 121.5 gives
	 * {"lat":31.2,"lon":121.5}.
	 */
	public static String GPS = "{\"lat\":%s,\"lon\":%s}"; 
	//单前的坐标
	public static double lat = -1.0d;
	public static double lon = -1.0d;
	//单前的地址
	public static String ADDRESS = "未获取打卡地点";
	// 邮箱地址反馈 
	public static final String MAIL_TO = "mailto:feedback@checkin.example";
	
	/**
	 * Same product name and bd09ll coordinate type that BaiduLocationUtil passes as literals to
	 * its client options.
	 */
	public static final String Baidu_ProdName = "faceapp";
	
	public static final String Loc_Type_bd09 		= "bd09"; 
	public static final String Loc_Type_bd09ll 		= "bd09ll"; 
	public static final String Loc_Type_gcj02 		= "gcj02"; 
	
	public static final String U9180 = "U9180";
	
	/**
	 * Numeric limits for blur and brightness; the four quality modes below are the distinct codes
	 * 0 to 3.
	 */
	public static final double blur = 22d;
	public static final int highlight = 200;
	public static final int lowlight = 50;
	public static final int FINE = 0;    	//正常模式
	public static final int HIGH_LIGHT = 1;	//图像过亮模式
	public static final int LOW_LIGHT = 2;  //图像过暗模式
	public static final int BLUR = 3;		//图像模糊模式
	public static final String device = "mobile_android";
	
}

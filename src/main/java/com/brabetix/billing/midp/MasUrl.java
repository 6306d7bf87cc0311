/*
 * Holds billing, trial and notification settings as mutable public static fields, so any code can
 * read or change them at run time. Most fields start as null strings or -1 counts and dates. A few
 * fields have their own starting values: the launch-run URL is fixed, expiration launches start at
 * 1, the activation flag starts at 0, and the billing description starts empty.
 */
package com.brabetix.billing.midp;

/** 
 * 用于存放业务中使用的URL
 */
public class MasUrl
{
	/**
	 * Starts null like most URLs here, so code reading it has to cope with the unset case.
	 */
	public static String MAS_SUBSCRIPTION_BASE_BILLING_URL = null;
	
	/** 按月或包月计费URL */
    public static String MAS_PACKET_BASE_BILLING_URL = null;
    
    /** 计费提示 */
    public static String BILLING_DESC = "";
    
    /** 是否激活 */
    public static  int IS_ACTIVE = 0;

    /** 预加载应用计费URL */
    public static String MAS_PRELOAD_APP_BASE_BILLING_URL = null;

    /** 预加载应用试用次数 */
    public static int MAS_PRELOAD_APP_TRY_TIMES = -1;

    /** 超过最大下载次数计费URL */
    public static String MAS_OVERSTEP_DOWNLOAD_BY_TIMES_BILLING_URL = null;

    /** 超过最大下载次数试用次数 */
    public static int MAS_OVERSTEP_DOWNLOAD_BY_TIMES_TRY_TIMES = -1;

    /** 超过最大下载天数计费URL */
    public static String MAS_OVERSTEP_DOWNLOAD_BY_DAYS_BILLING_URL = null;

    /** 超过最大下载天数试用天数 */
    public static int MAS_OVERSTEP_DOWNLOAD_BY_DAYS_TRY_DAYS = -1;

    /** 应用调起多少次进行计费URL */
    public static String MAS_ACTIVERUN_URL = "http://mbox.monternet.com/4g/w?d=MotorolaV180&url=http%3A%2F%2Ff%2FMasCmd%3Fc%3DTrialActiveRun%26key%3DYOUR_KEY%26appid%3DYOUR_APP_ID";

    /** 到期前的启动次数 */
    public static int MAS_EXPIRATION_LAUNCHES = 1;

    /** 到期日期 */
    public static long MAS_EXPIRATION_DATE = -1;

    /** (RMS)存放推送通知的record store名称 */
    public static String OTA_NOTIFICATION_RECORD_STORE = null;

    /** 推送通知的URL */
    public static String OTA_NOTIFICATION_URL = null;

    /**
     * Has no doc comment and starts null, the same as the timeout texts and URL below.
     */
    public static String DISPLAY_MESSAGE = null;
    
    /** 客户端计费超时的默认回复指令 */
    public static String DEFAULT_CLIENT_TIMED_RESPONSE_MESSAGE = null;
    
    /** 客户端计费超时的处理URL */
    public static String MAS_CLIENT_TIMED_EXPIRATION_URL = null;
    
    /** 客户端计费超时后按钮文本 */
    public static String CLIENT_TIMED_DECLINE_BUTTON_LABEL = null;
    
    /** 客户端计费超时前按钮文本 */
    public static String CLIENT_TIMED_PURCHASE_BUTTON_LABEL = null;
 
}

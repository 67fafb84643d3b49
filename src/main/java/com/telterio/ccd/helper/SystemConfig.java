/*
 * Holds app-wide settings as mutable static fields with built-in defaults, so any code can read or
 * overwrite them without an instance; the location intervals are in seconds.
 */
package com.telterio.ccd.helper;

public class SystemConfig {
	public static boolean isGetSuccess = false;
	public static long boot_time = 0;//开机时间
	public static long system_synchronization_time = 0;//系统同步时间
	public static int upload_location_interval = 60;//定位上传时间间隔单位秒
	public static int running_location_interval = 30;//运行定位时间间隔
	public static int upload_location_time = 60;//定位上传时间间隔单位秒
	public static int fee_create_group = 100000;//创建群费用
	public static long start_badding_time = 0;//竞拍开始时间
	public static long badding_limit = 600000;//竞拍限制
	public static String badding_time = "00:00";//每天竞拍时间
	public static String min_cash = "10000";//最小提现
	public static int quick_low = 1500;//多少以内默认为快递
}

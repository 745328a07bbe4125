/*
 * Shifts and measures "HH:mm:ss" clock strings. Each method parses its input with a new
 * SimpleDateFormat and loads the result into a Calendar. It then either adds hours or minutes and
 * formats the result back, or reads the hour and minute out.
 */
package cn.calrilia.check.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	public static String TimeAddHour(String time,int addtime)
	{	
		SimpleDateFormat dateFormat=new SimpleDateFormat("HH:mm:ss");//小写的mm表示的是分钟 
		Date tmpDate = null;
		try {
			tmpDate = dateFormat.parse(time);
		} catch (Exception e) {
			
		}
	    Calendar ca = Calendar.getInstance();
	    ca.setTime(tmpDate);
	    // Only the time of day is printed, so a shift past midnight wraps: "23:30:00" plus 2 gives
	    // "01:30:00".
	    ca.add(Calendar.HOUR_OF_DAY, addtime);//根据日历的规则，为给定的日历字段添加或减去指定的时间量       
		return dateFormat.format(ca.getTime());
	}
	
	public static String TimeAddMinute(String time,int addtime)
	{
		SimpleDateFormat dateFormat=new SimpleDateFormat("HH:mm:ss");//小写的mm表示的是分钟 
		Date tmpDate = null;
		try {
			tmpDate = dateFormat.parse(time);
		} catch (Exception e) {
			
		}
	    Calendar ca = Calendar.getInstance();
	    ca.setTime(tmpDate);
	    // A negative addtime subtracts and wraps the other way: "00:10:00" with -20 gives
	    // "23:50:00".
	    ca.add(Calendar.MINUTE, addtime);//根据日历的规则，为给定的日历字段添加或减去指定的时间量       
		return dateFormat.format(ca.getTime());
	}
	/**
	 * 将时间转换为从午夜开始的分钟数
	 */
	public static int TimeConvertMinute(String time)
	{
		SimpleDateFormat dateFormat=new SimpleDateFormat("HH:mm:ss");//小写的mm表示的是分钟 
		Date tmpDate = null;
		try {
			tmpDate = dateFormat.parse(time);
		} catch (Exception e) {
			
		}
	    Calendar ca = Calendar.getInstance();
	    ca.setTime(tmpDate);
	    int h=ca.get(Calendar.HOUR_OF_DAY);
	    int m=ca.get(Calendar.MINUTE);
		// Seconds are dropped: "08:30:45" gives 8*60+30 = 510.
		return h*60+m;
	}
}

/*
 * Formats and parses dates with the SimpleDateFormat patterns held in the constants, creating a
 * new formatter in each call. Millisecond timestamps become display strings, and "yyyyMMdd" day
 * strings are turned into weekday names. Calendar arithmetic yields month starts and alarm trigger
 * times. Weekend checks come in two forms: one reads Calendar.DAY_OF_WEEK, the other matches a
 * locale-dependent weekday name against the weekend list.
 */
package cn.calrilia.check.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	public static final String SIMPLE_DATE_FORMAT = "yy-MM-dd";
	public static final String SIMPLE_DATE_FORMAT_1 = "yyyy-MM-dd";
	public static final String SIMPLE_DATE_FORMAT_2 = "MM/dd";
	public static final String SIMPLE_DATE_FORMAT_3 = "yyyy-MM-dd HH:mm:ss";
	public static final String NOTIFY_REQUEST_CODE_FORMAT = "HHmmss";
	public static final String TIME = "HH:mm";
	public static final String TIME1 = "HH:mm:ss";
	public static final String DATEFORMAT = "yyyy年MM月dd日 E HH:mm";
	public static final String TIME_WITH_SECOND = "HH:mm:ss";
	public static final String DAYFORMAT = "yyyyMMdd";
	/**
	 * Entries are compared with a trimmed, lower-cased weekday name, so they must be lower case to
	 * match. "sun" and "sat" cover an English locale, and the Chinese entries cover Chinese short
	 * and long weekday names.
	 */
	public static final String[] weekend = { "周六","周日","星期六","星期日","sun","sat" };


	/**
	 * @param date 日期字符串
	 * @param pattern 为日期格式
	 * @return true为周末 false为非周末
	 */
	public static boolean isWeekend(String date,String pattern){  
		boolean result;
	    //创建一个格式化日期对象  
	    SimpleDateFormat df = new SimpleDateFormat(pattern);  
	    //为了转换成日期类的对象  
	    Date time = null;  
	    try {  
	        //把字符串转换为日期类型  
	        time = df.parse(date);  
	    } catch (ParseException e) {  
	        e.printStackTrace();  
	    }  
	    //创建日历类对象  
	    Calendar cal = Calendar.getInstance();  
	    //设置时间  
	    cal.setTime(time);  
	    // Only Saturday and Sunday return true, whatever the locale.
	    int day = cal.get(Calendar.DAY_OF_WEEK);
	    switch(day)
	    {
	      case Calendar.SATURDAY: //星期六 
	    	  result=true;
	    	  break;
	      case Calendar.SUNDAY: //星期日
	    	  result=true;
	    	  break;
	      default:
	    	  result=false;
	    	  break;
	    	  
	    }
	    return result;
	}

	public static boolean isWeekEnd(String day) {
		   // getWeekTime returns "" when the day string does not fit "yyyyMMdd"; that matches no
		   // entry, so the result is false.
		   String week = getWeekTime(day).trim();
		   for(int i=0;i<weekend.length;i++)
		   {
		     if(weekend[i].equals(week.toLowerCase()))return true;   
		   }
		   return false;
		} 
	
	public static String getDateStr(long timeStamp) {
		return getDateStr(timeStamp, DATEFORMAT);
	}
	
	public static String getDateStr(long timeStamp,String format) {
		Date date = new Date(timeStamp);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	public static String getTime(long timeStamp) {
		Date date = new Date(timeStamp);
		SimpleDateFormat sdf = new SimpleDateFormat(TIME);
		return sdf.format(date);
	}

	public static String getDate(long timeStamp) {
		Date date = new Date(timeStamp);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		return sdf.format(date);
	}

	public static String getWeekly(long timeStamp) {
		Date date = new Date(timeStamp);
		// The spaces in the pattern are kept, so the short weekday name comes back padded on both
		// sides.
		SimpleDateFormat sdf = new SimpleDateFormat(" E ");
		return sdf.format(date);
	}

	public static boolean isToday(long timeStamp, String day) {
		Date date = new Date(timeStamp);
		SimpleDateFormat sdf = new SimpleDateFormat(DAYFORMAT);
		// Matches on the end of the "yyyyMMdd" string, so day "05" matches the fifth of any month,
		// and a four-digit "MMdd" matches that day in any year.
		return sdf.format(date).endsWith(day);
	}

	public static String getFullDateWeekTime(String sDate) {
		String dateStr = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat(DAYFORMAT);
			Date date = format.parse(sDate);
			format.applyPattern("yyyy年MM月dd日 E");
			dateStr = format.format(date);
		} catch (ParseException ex) {
			System.out.println("TimeUtil  getFullDateWeekTime "
					+ ex.getMessage());
			ex.printStackTrace();
		}
		return dateStr;
	}
	public static String getWeekTime(String sDate) {
		String dateStr = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat(DAYFORMAT);
			Date date = format.parse(sDate);
			format.applyPattern("E");
			dateStr = format.format(date);
		} catch (ParseException ex) {
			System.out.println("TimeUtil  getFullDateWeekTime "
					+ ex.getMessage());
			ex.printStackTrace();
		}
		return dateStr;
	}	

	public static String getPreMonth(long timeStamp) {
		SimpleDateFormat sdf = new SimpleDateFormat(DAYFORMAT);
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(timeStamp));
		cal.add(Calendar.MONTH, -1);
		// Moves back one month first, then sets the day to that month's first, giving the first
		// day of the previous month as "yyyyMMdd".
		cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));
		return sdf.format(cal.getTime());
	}

	public static String getToday(long timeStamp) {
		Date date = new Date(timeStamp);
		return getToday(date);
	}
	public static String getToday(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(date);
	}

	public static String getDateStr(Date date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	/**
	 * Adds offDay days to the current time, then sets the hour and minute; seconds and
	 * milliseconds keep their current values. The minute is min minus forward, and the lenient
	 * Calendar rolls a negative minute back into the previous hour: hour 9, min 0, forward 10
	 * gives 08:50.
	 */
	public static long getTomorrowMinllisByTime(int hour, int min, int forward, int offDay) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, offDay);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min - forward);
		return cal.getTimeInMillis();
	}
	
	public static int getHour(String time, String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date;
		// Stays -1 when parsing fails; the hour is read in the default time zone.
		int hours = -1;
		try {
			date = sdf.parse(time);
			hours = date.getHours();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return hours;
	}
	
	public static int getMin(String time, String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date;
		int minutes = -1;
		try {
			date = sdf.parse(time);
			minutes = date.getMinutes();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return minutes;
	}

	@SuppressWarnings("deprecation")
	public static String getDate(int year, int month, int dayOfMonth, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// The deprecated Date constructor takes year minus 1900 and a zero-based month, so month 0
		// is January and 11 is December.
		Date date = new Date(year - 1900, month, dayOfMonth);
		return sdf.format(date);
	} 
}

/*
 * Formats and parses times with two shared SimpleDateFormat instances, one for yyyy.MM.dd and one
 * for yyyy-MM-dd HH:mm:ss. Each is used only inside a block synchronized on itself, because
 * SimpleDateFormat is not thread-safe. formatRelativeTime turns a Date into a short phrase
 * measured from now; relativeTimeFromString parses the full format first and then hands off to it.
 */
package com.norvonor.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateTimeUtils {

	private static final SimpleDateFormat dotDateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String timeStampToString(String timeStamp) {
    	
        String result = "";
        try {
            synchronized (dotDateFormat) {
                // The input is whole seconds, and appending three zeros makes milliseconds, so 1
                // becomes 1000 ms. Non-numeric or null input returns an empty string.
                Date date = new Date(Long.parseLong(timeStamp + "000"));
                result = dotDateFormat.format(date);
            }
        } catch (Exception e) {
            LogUtils.logError("DateTimeUtils", "timeStamp2Str --> NumberFormatException");

        }
        
        return result;
    }
    
	public static String formatDateTime(long mills) {
        String result;

        synchronized (dateTimeFormat) {
            result = dateTimeFormat.format(new Date(mills));
        }

        return result;
    }

    public static String formatDate(Date date) {
        String result;

        synchronized (dateTimeFormat) {
            result = dateTimeFormat.format(date);
        }

        return result;
    }
    
    public static String relativeTimeFromString(String time) {
    	
    	try {
    		Date date;
    		
    		synchronized (dateTimeFormat) {
    			date = dateTimeFormat.parse(time);
    		}
    		
    		time = formatRelativeTime(date);
    	}
    	catch(Exception e) {
    		
    	}

    	// When parsing fails, the input string is returned unchanged.
    	return time;
    }

    public static String formatRelativeTime(Date date) {
    	
    	Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        long specificSecond = date.getTime() / 1000;
        long currentSecond = (new Date()).getTime() / 1000;
        long diff = currentSecond - specificSecond;

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        String hourS;

        if (hour < 10) {
            hourS = "0" + hour;
        }
        else {
            hourS = hour + "";
        }

        String minS;

        if (min < 10) {
            minS = "0" + min;
        }
        else {
            minS = min + "";
        }

        // A future date has a negative difference and shows the full date-time. After that, bands
        // go by elapsed seconds: under 60 is just now; up to 3600, whole minutes; up to 86400,
        // whole hours; then yesterday and the day before, with the date's HH:mm. Next come whole
        // days up to 30 days, 30-day months up to 360 days, and 360-day years up to 3600 days. For
        // example, 5400 seconds gives 1 hour.
        if (diff < 0) {
            return formatDate(date);
        }
        else if (diff <= 3600) {
            if (diff / 60 == 0) {
                return "刚刚";
            }
            else {
                return (diff / 60) + "分钟前";
            }
        }
        else if (diff <= 86400) {
            return (diff / 3600) + "小时前";
        }
        else if (diff <= 172800) {
            return "昨天 " + hourS + ":" + minS;
        }
        else if (diff <= 259200) {
            return "前天 " + hourS + ":" + minS;
        }
        else if (diff <= 2592000) {
            return (diff / 86400) + "天前 " + hourS + ":" + minS;
        }
        else if (diff <= 31104000) {
            return (diff / 2592000) + "个月前";
        }
        else if (diff <= 311040000) {
            return (diff / 31104000) + "年前";
        }

        return formatDate(date);
    }
}

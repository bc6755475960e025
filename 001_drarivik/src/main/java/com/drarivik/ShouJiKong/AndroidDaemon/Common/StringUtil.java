/*
 * Small string helpers: byte sizes to megabytes, weekday and month-day labels from app resources,
 * hex encoding, MD5 digests as hex, null-tolerant comparisons, slash cleanup, newline-to-br
 * conversion and parsing of one fixed timestamp format. The resource-based methods read
 * DaemonApplication.mainContext, so it must be set before they are called.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.content.res.Resources;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class StringUtil {
	/**
	 * This is the pattern parseTimeMillis parses with, and it reads times in the default time
	 * zone.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * public static double toMegabytes(double size) convert to megabytes.
	 * 
	 * @param size
	 *            the unit is Byte
	 * @return size/(1024*1024), with 1 digit after the decimal point, at least 0.1
	 * 
	 * 1 Byte = 8 bit -> B
	 * 1kb = 1024 byte -> KB
	 * 1MB = 1024kb -> MB
	 * 1GB = 1024MB -> GB
	 * */
	public static double toMegabytes(double size) {
		double r = 0.0;
		if (size > 0.0) {
			// Rounded to one decimal: 1,572,864 bytes gives 1.5, while 10,000 bytes rounds to 0.0,
			// which the return turns into 0.1, as it does for any non-positive size.
			r = Math.round((double) (size / (1024.00 * 1024.00)) * 10.0) / 10.0;
		}
		return r <= 0.0 ? 0.1 : r;
	}

	/**
	 * public static String getWeekdayName(Date day)
	 * 
	 * @param day
	 *            . the date
	 * @return the weekday name of this date. sun, mon, ......, sat
	 * */
	public static String getWeekdayName(Date day) {
		Resources r = DaemonApplication.mainContext.getResources();
		String[] weekdayNames = r.getStringArray(R.array.weekday_abbr);

		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so the resource array must list seven names
		// starting with Sunday.
		int index = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (index < 0) {
			index = 0;
		}

		return weekdayNames[index];
	}

	/**
	 * Output is lowercase with two digits per byte (5 becomes 05, -1 becomes ff); a null or empty
	 * array returns null, not an empty string.
	 */
	public static String toHexString(byte[] array) {
		String s = null;
		if (array != null && array.length > 0) {
			StringBuilder sb = new StringBuilder(array.length * 2);
			String str;
			for (byte b : array) {
				str = Integer.toHexString(b & 0xFF);
				if (str.length() < 2) {
					sb.append("0");
				}
				sb.append(str);
			}

			s = sb.toString();
		}
		return s;
	}

	public static boolean isBlank(String s) {
		// Whitespace-only strings count as blank because of trim.
		return ((s == null) || (s.trim().length() <= 0));
	}
	/**
	 * returns true if and only if both Strings are null or have same contents
	 * @param sOne
	 * @param sTwo
	 * @return boolean
	 */
	public static boolean isEqual(String sOne, String sTwo) {
		return (sOne == sTwo) || ((sOne != null) && sOne.equals(sTwo));
	}


	public static String removeDoubleSlashes(String url) {
		String s;

		if (url == null) {
			s = "";
		} else {
			StringBuffer sb = new StringBuffer(url);
			int i = sb.indexOf("//");
			i = sb.indexOf("//", i + 2);
			while (i != -1) {
				sb.deleteCharAt(i);
				i = sb.indexOf("//", i + 1);
			}

			s = sb.toString();
		}

		return s;
	}

	public static String formatMonthDay(Date day) {
		String formatString = null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		// Calendar months are 0-based, so one is added before month and day fill the resource
		// pattern.
		int month = 1 + cal.get(Calendar.MONTH);
		int d = cal.get(Calendar.DAY_OF_MONTH);
		Resources r = DaemonApplication.mainContext.getResources();
		formatString = r.getString(R.string.sourcedate);
		formatString = String.format(formatString, month, d);
		return formatString;
	}

	/**
	 * Each char is cast to a byte, keeping only its low 8 bits, before hashing; the result is 32
	 * lowercase hex digits, and null input or any exception gives an empty string.
	 */
	public static String md5Chars(String s) {
		String resultStr = null ;
		try {
			final String algorithm = "MD5";
			MessageDigest md = MessageDigest.getInstance(algorithm);
			if (s == null) {
				return "" ;
			}
			char[] arr = s.toCharArray();
			byte[] barr = new byte[arr.length];
			for (int i = 0; i < arr.length; i++) {
				barr[i] = (byte) arr[i];
			}

			StringBuffer result = new StringBuffer(); // 结果

			barr = md.digest(barr);

			for (int i = 0; i < barr.length; i++) {
				int a = barr[i] & 0xff;

				if (a < 16) {
					result.append("0");
				}

				result.append(Integer.toHexString(a));
			}
			resultStr = result.toString() ;
		} catch (Exception e) {
			Logger.logException("StringUtil", e) ;
			return "" ;
		}
		return resultStr;
	}

	/**
	 * Hashes the bytes from the platform default charset and hex-encodes them through toHexString;
	 * null input or any failure gives an empty string.
	 */
	public static String md5(String in) {
		String out = "" ;
		if (in == null) {
			return out ;
		}

		try	{
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(in.getBytes());
			byte[] digest = m.digest();
			out = StringUtil.toHexString(digest);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			out = "" ;
		}
		return out;
	}

	public static String replaceNewlinesWithBr(String content) {
		String s = content;
		// Runs only when a newline is present; newline-carriage-return pairs are replaced first so
		// each pair becomes a single <br/> before lone newlines are replaced.
		if (content.indexOf("\n") != -1) {
			s = content.replaceAll("\n\r", "<br/>");
			s = s.replaceAll("\n", "<br/>");
		}
		return s;

	}

	/**
	 * Converts text in dateFormat's pattern to epoch milliseconds; null or unparsable input
	 * returns 0.
	 */
	public static long parseTimeMillis(String s) {
		long millis = 0;
		Date date;
		if (s != null) {
			try {
				date = dateFormat.parse(s);
				if (date != null) {
					millis = date.getTime();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return millis;
	}
}

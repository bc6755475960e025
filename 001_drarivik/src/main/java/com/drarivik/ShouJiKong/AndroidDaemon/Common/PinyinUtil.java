/*
 * Builds a lowercase romanized key for a string. ASCII digits and lowercase letters are copied,
 * uppercase letters are lowered, and every other character is replaced by its first toneless Hanyu
 * Pinyin reading from pinyin4j, or dropped when none exists. A null input gives null and an empty
 * one gives an empty string.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class PinyinUtil {
	/**
	 * Created on the first call and reused by later calls.
	 */
	private static HanyuPinyinOutputFormat pinyinFormat = null;

	public static String toPinyin(String s) {
		if (s == null) {
			return null;
		}

		if (pinyinFormat == null) {
			pinyinFormat = new HanyuPinyinOutputFormat();
			pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		}

		StringBuilder sb = new StringBuilder();

		int slen = s.length();
		if (slen <= 0) {
			return sb.toString();
		}

		// on failure, stop and keep what has been converted so far
		try {
			char c;
			for (int i = 0; i < slen; i++) {
				c = s.charAt(i);
				if ('0' <= c && c <= '9') {
					sb.append(c);
				} else {
					if ('a' <= c && c <= 'z') {
						sb.append(c);
					} else if ('A' <= c && c <= 'Z') {
						sb.append(Character.toLowerCase(c));
					} else {
						// For characters with several readings only the first is used, and
						// readings are joined with no separator, so "Ab1" becomes "ab1".
						String[] py = PinyinHelper.toHanyuPinyinStringArray(c,
								pinyinFormat);
						if (py != null && py.length > 0 && py[0] != null) {
							sb.append(py[0]);
						}
					}
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			Logger.logException("PinYinUtil", e);
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			System.gc();
		}

		return sb.toString();
	}
}

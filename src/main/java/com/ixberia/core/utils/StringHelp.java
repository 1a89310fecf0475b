/*
 * Converts a string to lowercase, toneless pinyin one character at a time through pinyin4j,
 * passing non-ideograph characters through unchanged; converterToPinYin joins the per-character
 * results of HantoPinYin.
 */
package com.ixberia.core.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.think.common.TAStringUtils;

public class StringHelp extends TAStringUtils {

	/**
	 * 
	 * @Title:converterToPinYin
	 * @Description: 将汉字转化为全拼
	 * @param chinese
	 *            汉字串
	 * @return String 拼音串
	 */
	public static String converterToPinYin(String chinese) {
		String pinyinString = "";
		// A null input throws here, outside the try block; an exception for any character inside
		// the loop discards the whole result and returns "".
		char[] chars = chinese.toCharArray();
		try {
			for (int i = 0; i < chars.length; i++) {
				pinyinString += HantoPinYin(chars[i]);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			pinyinString = "";
		}
		return pinyinString;
	}

	/**
	 * 
	 * @Title:HantoPinYin
	 * @Description: 汉字转化为拼音
	 * @param hanzi
	 * @return String
	 */
	public static String HantoPinYin(char hanzi) {
		// A new format object is built on every call, which means one per character when a whole
		// string is converted.
		HanyuPinyinOutputFormat hanyuPinyin = new HanyuPinyinOutputFormat();
		String chineseLetter = "";
		hanyuPinyin.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		hanyuPinyin.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü stays as the single Unicode letter instead of being spelled with v or u.
		hanyuPinyin.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
		try {
			// Only characters from U+4E00 to U+9FA5 are converted, and only the first reading is
			// kept for a character with several; for example, "中a" becomes "zhonga".
			if (hanzi >= 0x4E00 && hanzi <= 0x9FA5) {
				chineseLetter = PinyinHelper.toHanyuPinyinStringArray(hanzi,
						hanyuPinyin)[0];
			} else {
				chineseLetter = hanzi + "";
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
			chineseLetter = "";
		}
		return chineseLetter;
	}
}

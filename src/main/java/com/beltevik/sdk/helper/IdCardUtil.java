/*
 * Checks identity card numbers and derives facts from them. An 18-character number is verified by
 * turning its first 17 digits into ints with toDigitArray, weighting them with wi in
 * computeChecksum, and mapping the sum mod 11 to the expected last character in getCheckCode.
 * upgradeIdCard builds the 18-character form from a 15-digit one by widening the two-digit year
 * and appending that check character; isAdult and isValidIdCardAny send 15-digit input through it
 * first.
 */
package com.beltevik.sdk.helper;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 
 * 身份证校验工具
 *
 */
public class IdCardUtil {
	/**
	 * 前2位数字表示：所在省份的代码； 第3～4位数字表示：所在城市的代码； 第5～6位数字表示：所在区县的代码；
	 */
	private String[][] cities = { { "11", "" }, { "12", "" }, { "13", "" }, { "14", "" }, { "15", "" },
			{ "21", "" }, { "22", "" }, { "23", "" }, { "31", "" }, { "32", "" }, { "33", "" },
			{ "34", "" }, { "35", "" }, { "36", "" }, { "37", "" }, { "41", "" }, { "42", "" },
			{ "43", "" }, { "44", "" }, { "45", "" }, { "46", "" }, { "50", "" }, { "51", "" },
			{ "52", "" }, { "53", "" }, { "54", "" }, { "61", "" }, { "62", "" }, { "63", "" },
			{ "64", "" }, { "65", "" }, { "71", "" }, { "81", "" }, { "82", "" }, { "91", "" } };

	private String cityCode[] = { "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36",
			"37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71",
			"81", "82", "91" };

	/**
	 * 将15位的身份证转成18位身份证
	 * 
	 * @param idCard
	 * @return
	 */
	public String upgradeIdCard(String idCard) {
		if (idCard.length() != 15) {
			return null;
		}
		if (isNumeric(idCard)) {
			// Characters 6 to 11 of the 15-digit form are the yyMMdd birth date.
			String birthday = idCard.substring(6, 12);
			Date birthdate = null;
			try {
				// With the two-digit "yy" pattern SimpleDateFormat places the year within the
				// century window around the current date, so the year read back below has four
				// digits.
				birthdate = new SimpleDateFormat("yyMMdd").parse(birthday);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar cday = Calendar.getInstance();
			cday.setTime(birthdate);
			String year = String.valueOf(cday.get(Calendar.YEAR));

			// The four-digit year replaces the two year digits: 6 + 4 + 7 characters gives the 17
			// that the checksum needs.
			idCard = idCard.substring(0, 6) + year + idCard.substring(8);

			char[] cArr = idCard.toCharArray();
			int[] iCard = null;
			if (cArr != null) {
				iCard = new int[idCard.length()];
				iCard = this.toDigitArray(cArr);
				int iSum = this.computeChecksum(iCard);
				String sVal = this.getCheckCode(iSum);
				if (sVal == null) {
					return null;
				}
				// Appending the check character completes the 18-character number.
				idCard += sVal;
			}
			return idCard;
		}
		return null;
	}

	/**
	 * 判断是否满十八岁
	 * 
	 * @param idCard
	 * @return
	 */
	public boolean isAdult(String idCard) {
		// Any length other than 15 or 18, or an empty string, is not an adult.
		if (!TextUtils.isEmpty(idCard) && (15 == idCard.length() || 18 == idCard.length())) {
			if (15 == idCard.length()) {
				idCard = upgradeIdCard(idCard);
			}
			if (idCard == null) {
				return false;
			}
			// For 18 characters this takes indexes 6 to 13, the yyyyMMdd birth date.
			String year = idCard.substring(6, idCard.length() - 4);
			Calendar c = Calendar.getInstance();
			// 年
			int cYear = Integer.parseInt(year.substring(0, 4)) + 18;
			// 月
			int cMouth = Integer.parseInt(year.substring(4, 6)) - 1;
			// 日
			int cDay = Integer.parseInt(year.substring(6));
			// Month is reduced by one because Calendar months start at 0; the moment is 23:59 on
			// the 18th birthday, and any time at or after it counts as adult.
			c.set(cYear, cMouth, cDay, 23, 59);
			long delta = System.currentTimeMillis() - c.getTimeInMillis();
			if (0 <= delta) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 验证是不是数字
	 * 
	 * @param str
	 * @return
	 */
	public boolean isNumeric(String str) {
		// "".endsWith(str) is true only for an empty str, so null and "" are rejected even though
		// the pattern's "*" would match an empty string.
		if (str == null || "".endsWith(str)) {
			return false;
		}
		Pattern pattern = Pattern.compile("^[0-9]*$");
		return pattern.matcher(str).matches();
	}

	/**
	 * 验证身份证合法性
	 * 
	 * @param idCard
	 * @return
	 */
	public boolean isValidIdCard(String idCard) {
		// Lengths 15 to 17 pass only as exactly 15 digits, with no checksum, since that form has
		// no check character; from 18 on, the first 18 characters are checked.
		if (idCard.length() < 15) {// 长度
			return false;
		}
		if (idCard.length() >= 15 && idCard.length() < 18) {
			return idCard.length() == 15 && isNumeric(idCard);
		}
		String certificateNo = idCard.substring(0, 17);
		String last = idCard.substring(17, 18);
		if (isNumeric(certificateNo)) {
			int[] iCard = null;
			char[] cArr = certificateNo.toCharArray();
			if (cArr != null) {
				iCard = new int[certificateNo.length()];
				iCard = this.toDigitArray(cArr);
				int iSum = this.computeChecksum(iCard);
				String sVal = this.getCheckCode(iSum);
				if (sVal == null) {
					return false;
				}
				// Case-insensitive, so a lowercase "x" matches the "X" check code.
				if (!last.equalsIgnoreCase(sVal)) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 验证身份证（15或18位）是否合法
	 * 
	 * @param idString
	 * @return
	 */
	public boolean isValidIdCardAny(String idString) {
		String tStr = idString;
		// The upgraded number carries a check code computed by upgradeIdCard, so a 15-digit input
		// passes whenever the upgrade succeeds.
		if (idString.length() == 15) {
			tStr = upgradeIdCard(idString);
		}
		return tStr != null && isValidIdCard(tStr);
	}

	// 加权因子
	private int wi[] = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	// 校验码数组
	private String vi[] = { "1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2" };

	/**
	 * 按加权因子计算加权和
	 * 
	 * @param iArr
	 * @return
	 */
	public int computeChecksum(int iArr[]) {
		int iRetId = 0;
		// A length mismatch yields 0, which getCheckCode turns into "1", so callers pass exactly
		// 17 digits.
		if (wi.length != iArr.length) {
			return 0;
		}
		// The inner loop adds only when i == j, so the result is the plain sum of iArr[i] * wi[i].
		for (int i = 0; i < iArr.length; i++) {
			for (int j = 0; j < wi.length; j++) {
				if (i == j) {
					iRetId += iArr[i] * wi[j];
				}
			}
		}
		return iRetId;
	}

	/**
	 * 获取校验位
	 * 
	 * @param iSum
	 * @return
	 */
	public String getCheckCode(int iSum) {
		String sRetCode = null;
		// Remainder r maps to vi[r]; e.g. a sum of 200 leaves 2 and gives "X". Digits are
		// non-negative, so the remainder is always 0 to 10.
		switch (iSum % 11) {
		case 10:
			sRetCode = "2";
			break;
		case 9:
			sRetCode = "3";
			break;
		case 8:
			sRetCode = "4";
			break;
		case 7:
			sRetCode = "5";
			break;
		case 6:
			sRetCode = "6";
			break;
		case 5:
			sRetCode = "7";
			break;
		case 4:
			sRetCode = "8";
			break;
		case 3:
			sRetCode = "9";
			break;
		case 2:
			sRetCode = "X";
			break;
		case 1:
			sRetCode = "0";
			break;
		case 0:
			sRetCode = "1";
			break;
		}
		return sRetCode;
	}

	/**
	 * 将字符数组转换成数字数组
	 * 
	 * @param ca
	 * @return
	 */
	public int[] toDigitArray(char ca[]) {
		int aI[] = new int[ca.length];
		int i = 0;
		for (char cc : ca) {
			// A non-digit character makes parseInt throw, so callers test isNumeric first.
			aI[i++] = Integer.parseInt(String.valueOf(cc));
		}
		return aI;
	}
}

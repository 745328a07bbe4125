package cn.calrilia.check.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of names, lower case without tones (ü written v). Characters that have no pinyin are
 * kept as they are.
 */
public class PinYinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Full pinyin, e.g. 张三 gives zhangsan.
	 */
	public static String getFullSpell(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			String pinyin = toPinyin(c);
			sb.append(pinyin != null ? pinyin : String.valueOf(c));
		}
		return sb.toString();
	}

	/**
	 * Initials, e.g. 张三 gives zs.
	 */
	public static String getFirstSpell(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			String pinyin = toPinyin(c);
			sb.append(pinyin != null ? pinyin.charAt(0) : c);
		}
		return sb.toString();
	}

	/**
	 * The first reading of a Chinese character, or null for any other character.
	 */
	private static String toPinyin(char c) {
		try {
			String[] arr = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (arr != null && arr.length > 0 && arr[0].length() > 0)
				return arr[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}
}

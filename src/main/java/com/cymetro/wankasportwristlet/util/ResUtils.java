/*
 * Turns bracketed tokens like "[smile.png]" in text into HTML img tags whose src is the matching
 * R.drawable id, found by reflection on the name before the dot. It also reads dimensions, strings
 * and string arrays from resources.
 */
package com.cymetro.wankasportwristlet.util;

import android.content.Context;
import android.content.res.Resources;

import com.cymetro.wankasportwristlet.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResUtils {

	/**
	 * 将心情等的资源转换成html的表情内容
	 * 
	 * @param content
	 * @return
	 */
	public static String getHtmlString(String content) {
		if (content == null) {
			content = "";
		} else {
			try {
				// Matches "[", text with no dot or "]", one dot, more such text, then "]"; the
				// single capture group makes groupCount() 1, so the check below always passes.
				String regEx = "(\\[[^\\.\\]]+\\.[^\\.\\]]+\\])";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(content);
				while (m.find()) {
					if (m.groupCount() > 0) {
						// replace swaps every copy of the token while the matcher keeps scanning
						// the original text; a token with no matching drawable stays unchanged.
						content = content.replace(m.group(0),
								getImageString(m.group(0)));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}


	/**
	 * Handles only the first token: element 0 is its img tag (or the token itself when no drawable
	 * matches), element 1 is the text with every copy of that token removed. With no token it
	 * returns {"", content}; null content fails in matcher and yields null.
	 */
	public static String[] getHtmlStringForSignature(String content) {
		String[] htmlContent = null;
		try {
			htmlContent = new String[2];
			String regEx = "(\\[[^\\.\\]]+\\.[^\\.\\]]+\\])";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(content);
			String htmlText = "";
			String contetText = content;
			while (m.find()) {
				if (m.groupCount() > 0) {
					htmlText = getImageString(m.group(0)).toString();
					contetText = content.replace(m.group(0), "");
					break;
				}
			}
			htmlContent[0] = htmlText;
			htmlContent[1] = contetText;
		} catch (Exception e) {
			e.printStackTrace();
			htmlContent = null;
		}
		return htmlContent;
	}

	private static CharSequence getImageString(String content) {
		try {
			String start = "<img src=\"";
			String end = "\">";
			String fileName = content
					.substring(1, content.indexOf("."));
			int resourseId = getResouresIdByResourseName(fileName);
			if (resourseId != -1) {
				content = start + resourseId + end;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	public static int getResouresIdByResourseName(String fileName) {
		int resourceId = -1;
		try {
			Field field = R.drawable.class.getField(fileName);
			// The field is static, so the instance passed to getInt is ignored; a missing name
			// lands in the catch and -1 is returned.
			resourceId = field.getInt(new R.drawable());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resourceId;
	}

	/**
	 * 根据id获取dimen资源数据
	 * 
	 * @param id
	 * @param context
	 * @return
	 */

	public static int getDimen(int id, Context context) {
		int value = -1;
		try {
			// getDimension scales by density and the cast truncates, e.g. 10.7 becomes 10; -1
			// signals a failed lookup.
			value = (int) context.getResources().getDimension(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 根据资源id得到字符串
	 * 
	 * @param context
	 * @param id
	 *            资源id
	 * @return 字符串
	 */
	public static String getString(Context context, int id) {
		Resources resources = context.getResources();
		String result = resources.getString(id);
		return result;
	}
	/**
	 * 根据资源id得到字符串数组
	 * 
	 * @param id
	 *            资源id
	 * @param context
	 * @return 字符串数组
	 */
	public static String[] getStringArrayResoures(int id, Context context) {
		String[] content = context.getResources().getStringArray(id);
		return content;
	}
}

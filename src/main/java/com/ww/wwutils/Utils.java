/*
 * Static helpers for building and splitting strings, formatting prices, counting days until a date
 * and giving a folder path on external storage. None of them keep state.
 */
package com.ww.wwutils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

	/**
	 * 将商品id、活动id和数量用逗号拼接成一个字符串
	 * 
	 * @param productId
	 * @param promotionId
	 * @param count
	 * @return
	 */
	public static String getOrderProductStr(String productId,
			String promotionId, String count) {

		// %s turns a null argument into "null", so ("7", null, "2") gives "7,null,2".
		String productCountStr = String.format("%s,%s,%s",
				productId,promotionId,count);

		return productCountStr;
	}

	/**
	 * 
	 * 将两个数字各补零到10位后拼接成一个排序字符串
	 * 
	 * @param index
	 * @param total
	 * @return
	 */
	public static String getListOrder(int index, int total) {
		// Fixed width makes string order follow numeric order for non-negative values; (3, 12)
		// gives "00000000030000000012".
		String indexStr = String.format("%010d", index);
		String totalStr = String.format("%010d", total);
		String orderStr = indexStr + totalStr;

		return orderStr;
	}
	
	/**
	 * 将一个列表变成由split链接的字符串
	 * 
	 * @param lists
	 * @param split
	 * @return
	 */
	public static String implode(List<String> lists, String split) {
		if (lists != null) {
			StringBuilder builder = new StringBuilder();
			// The separator goes only between items; an empty list gives "".
			for (int i = 0; i < lists.size(); i++) {
				if (i == lists.size() - 1) {
					builder.append(lists.get(i));
				} else {
					builder.append(lists.get(i));
					builder.append(split);
				}

			}
			return builder.toString();
		}
		return "";

	}

	public static String[] explode(String str, String split) {
		if (str != null) {
			// split treats the separator as a regular expression, so "." or "|" need escaping, and
			// trailing empty pieces are dropped.
			return str.split(split);
		}
		return null;
	}

	public static String getPrice(String price) {
		try {
			if (price != null) {
				float pricev = Float.parseFloat(price);
				// One decimal place and at least one integer digit: "12.345" gives "12.3" and "5"
				// gives "5.0"; text that cannot be parsed is returned unchanged.
				DecimalFormat fnum = new DecimalFormat("##0.0");
				price = fnum.format(pricev);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return price;
	}
	
	/**
	 * 根据活动的结束时间获取活动结束的天数
	 * 
	 * @param activeEndTime
	 *            活动结束时间
	 * @return 活动结束时间的持续天数
	 */
	public static int getActiveLimitDay(String activeEndTime) {
		int afterDays = 0;
		if (!TextUtils.isEmpty(activeEndTime)) {
			long currTimeMillis = 0;
			long endTimeMillis = 0;
			SimpleDateFormat endSdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			try {
				Date endDate = endSdf.parse(activeEndTime);
				Date currDate = new Date();
				currTimeMillis = currDate.getTime();
				endTimeMillis = endDate.getTime();
				// The millisecond difference divided by one day truncates toward zero, then 1 is
				// added: 36 hours ahead gives 2, 12 hours past gives 1, 2 days past gives -1. A
				// date that cannot be parsed leaves 0.
				afterDays = (int) ((endTimeMillis - currTimeMillis) / (1000 * 60 * 60 * 24)) + 1;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return afterDays;
	}
	
	public static String getIconImagePath(){
		return Environment.getExternalStorageDirectory() + File.separator
				+ "riritao" + File.separator;
	}

}

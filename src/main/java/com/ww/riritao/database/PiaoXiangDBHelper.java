package com.ww.riritao.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Seeds the region tables when the database is created: a few provinces, their cities and the
 * cities' districts. Province ids are the two-digit, city ids the four-digit administrative codes,
 * so a city id is unique across provinces; district ids are the last two digits of their code.
 */
public class PiaoXiangDBHelper {

	/** id, name */
	private static final String[][] PROVINCES = {
			{ "11", "北京市" },
			{ "32", "江苏省" },
			{ "33", "浙江省" },
			{ "44", "广东省" } };

	/** id, name, pid */
	private static final String[][] CITIES = {
			{ "1101", "北京市", "11" },
			{ "3201", "南京市", "32" },
			{ "3205", "苏州市", "32" },
			{ "3301", "杭州市", "33" },
			{ "3302", "宁波市", "33" },
			{ "4401", "广州市", "44" },
			{ "4403", "深圳市", "44" },
			{ "4406", "佛山市", "44" } };

	/** id, name, pid, cid */
	private static final String[][] DISTRICTS = {
			{ "01", "东城区", "11", "1101" },
			{ "02", "西城区", "11", "1101" },
			{ "05", "朝阳区", "11", "1101" },
			{ "08", "海淀区", "11", "1101" },
			{ "02", "玄武区", "32", "3201" },
			{ "04", "秦淮区", "32", "3201" },
			{ "06", "鼓楼区", "32", "3201" },
			{ "05", "虎丘区", "32", "3205" },
			{ "06", "吴中区", "32", "3205" },
			{ "08", "姑苏区", "32", "3205" },
			{ "02", "上城区", "33", "3301" },
			{ "06", "西湖区", "33", "3301" },
			{ "08", "滨江区", "33", "3301" },
			{ "03", "海曙区", "33", "3302" },
			{ "05", "江北区", "33", "3302" },
			{ "12", "鄞州区", "33", "3302" },
			{ "03", "荔湾区", "44", "4401" },
			{ "04", "越秀区", "44", "4401" },
			{ "06", "天河区", "44", "4401" },
			{ "03", "罗湖区", "44", "4403" },
			{ "04", "福田区", "44", "4403" },
			{ "05", "南山区", "44", "4403" },
			{ "04", "禅城区", "44", "4406" },
			{ "05", "南海区", "44", "4406" },
			{ "06", "顺德区", "44", "4406" } };

	public static void insertProvincesDb(SQLiteDatabase db) {
		for (String[] row : PROVINCES) {
			db.execSQL("INSERT INTO " + SqliteHelper.TB_PROVINCES + " (id, name) VALUES (?, ?)", row);
		}
	}

	public static void insertCityDb(SQLiteDatabase db) {
		for (String[] row : CITIES) {
			db.execSQL("INSERT INTO " + SqliteHelper.TB_CITIES + " (id, name, pid) VALUES (?, ?, ?)", row);
		}
	}

	public static void insertDistrictsDb(SQLiteDatabase db) {
		for (String[] row : DISTRICTS) {
			db.execSQL("INSERT INTO " + SqliteHelper.TB_DISTRICTS
					+ " (id, name, pid, cid) VALUES (?, ?, ?, ?)", row);
		}
	}
}

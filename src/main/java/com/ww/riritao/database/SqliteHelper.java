/*
 * Defines the app's local SQLite schema as an SQLiteOpenHelper. It exposes thirteen table names as
 * constants and builds every table in onCreate through createTable, which runs one CREATE TABLE IF
 * NOT EXISTS statement per table and then seeds the province, city and district tables through
 * PiaoXiangDBHelper. The constructor opens a writable database at once on Honeycomb and later, so
 * a fresh file gets its schema during construction, before write-ahead logging is switched on.
 * onUpgrade is empty, so a higher version number leaves an existing database's tables as they are.
 */
package com.ww.riritao.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Silences lint about newer-API calls; the SDK_INT check in the constructor is what keeps
 * enableWriteAheadLogging off older devices at runtime.
 */
@SuppressLint("NewApi")
public class SqliteHelper extends SQLiteOpenHelper {
	/**
	 * Public so other classes can name tables without repeating the strings; createTable uses the
	 * same constants.
	 */
	public static final String TB_CATEGORY = "tb_category";
	public static final String TB_AGENT = "tb_agent";
	public static final String TB_REGISTERTOKEN = "tb_registertoken";
	public static final String TB_PROMOTION = "tb_promotion";
	public static final String TB_PRODUCT = "tb_product";
	public static final String TB_BUYCAR = "tb_buy_car";
	public static final String TB_PROFILE = "tb_profile";
	public static final String TB_DELIVERY = "tb_delivery";
	public static final String TB_ORDER = "tb_order";
	public static final String TB_ORDER_PRODUCT = "tb_order_product";
	public static final String TB_PROVINCES = "tb_provinces";
	public static final String TB_CITIES = "tb_cities";
	public static final String TB_DISTRICTS = "tb_districts";

	/**
	 * A null CursorFactory means queries return default cursors. Below Honeycomb nothing is opened
	 * here, and the database is created lazily on the first getReadableDatabase or
	 * getWritableDatabase call. On newer devices the open, and onCreate for a new file, runs on
	 * the calling thread. With WAL enabled, readers can proceed while a writer holds the database.
	 */
	public SqliteHelper(Context context, String name, int version) {
		super(context, name, null, version);
		int currentVersion = android.os.Build.VERSION.SDK_INT;
		if (currentVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			SQLiteDatabase db = getWritableDatabase();
			db.enableWriteAheadLogging();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	/**
	 * Because onCreate runs only for a new file, a table or column added to createTable will not
	 * reach an existing install unless this method creates it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Reuses one StringBuilder: each block appends one statement, runs it with execSQL, then
	 * empties the builder. SQLite ignores the varchar lengths, so they limit nothing, and prices,
	 * counts and flags are all stored as text. IF NOT EXISTS means running this against a database
	 * that already has a table leaves that table unchanged.
	 */
	private void createTable(final SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS " + TB_CATEGORY + "(");
		// AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
		sql.append("auto_id integer PRIMARY KEY autoincrement,");
		sql.append("category_id varchar(25),");
		sql.append("name varchar(255),");
		sql.append("icon varchar(255),");
		sql.append("desc text,");
		sql.append("weight varchar(10),");
		sql.append("promoted varchar(2),");
		sql.append("deleted varchar(2),");
		sql.append("created varchar(30),");
		sql.append("updated varchar(30),");
		sql.append("cid varchar(10),");
		// Rows inserted without parent or is_top get '-1' and '0'.
		sql.append("parent varchar(25) DEFAULT '-1',");
		sql.append("is_top varchar(1) DEFAULT '0' ");
		sql.append(")");
		db.execSQL(sql.toString());
		// Without this reset the next CREATE would be appended to the previous one and execSQL
		// would reject the combined text.
		sql.delete(0,sql.length());
		
		sql.append("CREATE TABLE IF NOT EXISTS " + TB_AGENT + "(");
		sql.append("auto_id integer PRIMARY KEY autoincrement,");
		sql.append("id varchar(25) ,");
		sql.append("name varchar(255),");
		sql.append("address varchar(255),");
		sql.append("distance varchar(255)");
		sql.append(")");
		db.execSQL(sql.toString());
		sql.delete(0,sql.length());		
		
		sql.append("CREATE TABLE IF NOT EXISTS " + TB_REGISTERTOKEN + "(");
		// One token row per member_id; a second plain insert for the same member fails unless it
		// uses a replace conflict strategy.
		sql.append("member_id varchar(25) PRIMARY KEY,");
		sql.append("token varchar(255)");
		sql.append(")");
		db.execSQL(sql.toString());
		sql.delete(0,sql.length());
		
		sql.append("CREATE TABLE IF NOT EXISTS " + TB_PROMOTION + "(");
		sql.append("promotion_id varchar(25),");
		sql.append("title varchar(255),");
		sql.append("promoted_image varchar(255),");
		sql.append("list_image varchar(255),");
		sql.append("top_image varchar(255),");
		sql.append("period_start varchar(35),");
		sql.append("period_end varchar(35),");
		// A declared column named rowid hides SQLite's built-in rowid alias, so "rowid" in queries
		// on this table reads this text column.
		sql.append("rowid varchar(10) DEFAULT '',");
		sql.append("description text,");
		sql.append("is_top varchar(1) DEFAULT '0', ");
		sql.append("list_order varchar(20) DEFAULT '0',");
		// The same promotion_id can be stored twice, once with is_top '0' and once with '1', but
		// not twice with the same is_top.
		sql.append("PRIMARY KEY (promotion_id, is_top)");
		sql.append(")");
		db.execSQL(sql.toString());
		sql.delete(0,sql.length());
	
		sql.append("CREATE TABLE IF NOT EXISTS " + TB_PRODUCT + "(");
		sql.append("product_id varchar(25) ,");
		sql.append("title varchar(255),");
		sql.append("list_price varchar(64),");
		sql.append("member_price varchar(64),");
		sql.append("promotion_price varchar(64),");
		sql.append("point varchar(64),");
		sql.append("is_promotion varchar(2),");
		sql.append("promotion_id varchar(64),");
		sql.append("total_sold varchar(64),");
		sql.append("total_comment varchar(12),");
		sql.append("score varchar(12),");
		sql.append("category_1 varchar(255),");
		sql.append("category_2 varchar(255),");
		sql.append("list_image varchar(255),");
		sql.append("stock varchar(255),");
		sql.append("youku varchar(255),");
		sql.append("detail text,");
		sql.append("instruction text,");
		sql.append("detail_img text,");
		sql.append("list_order varchar(20) DEFAULT '0',");
		sql.append("rowid varchar(10) DEFAULT '',");
		sql.append("is_top varchar(1) DEFAULT '0', ");
		sql.append("is_search varchar(1) DEFAULT '0', ");
		// The same product can be cached once per flag and promotion combination; for example,
		// ('p1','0','1','x') and ('p1','1','0','x') coexist as separate rows.
		sql.append("PRIMARY KEY (product_id, is_top, is_search, promotion_id)");
		sql.append(")");
		db.execSQL(sql.toString());
		sql.delete(0,sql.length());
				
		sql.append("CREATE TABLE IF NOT EXISTS " + TB_BUYCAR + "(");
		// Keyed on product_id alone, so each product has at most one row here and adding an
		// existing product must update that row rather than insert.
		sql.append("product_id varchar(25) PRIMARY KEY,");
		sql.append("title varchar(255),");
		sql.append("list_price varchar(64),");
		sql.append("member_price varchar(64),");
		sql.append("promotion_price varchar(64),");
		sql.append("point varchar(64),");
		sql.append("is_promotion varchar(2),");
		sql.append("promotion_id varchar(64),");
		sql.append("total_sold varchar(64),");
		sql.append("total_comment varchar(12),");
		sql.append("score varchar(12),");
		sql.append("category_1 varchar(255),");
		sql.append("category_2 varchar(255),");
		sql.append("list_image varchar(255),");
		sql.append("stock varchar(255),");
		sql.append("youku varchar(255),");
		sql.append("detail text,");
		sql.append("instruction text,");
		sql.append("detail_img text,");
		sql.append("count varchar(255),");
		sql.append("updated varchar(30)");
		sql.append(")");
		db.execSQL(sql.toString());
		sql.delete(0,sql.length());
						
		sql.append("CREATE TABLE IF NOT EXISTS " + TB_PROFILE + "(");
		sql.append("member_id varchar(25) PRIMARY KEY,");
		sql.append("name varchar(255),");
		sql.append("gender varchar(4),");
		sql.append("birthday varchar(4),");
		sql.append("mobile varchar(20),");
		sql.append("avatar varchar(255),");
		sql.append("unpaid_order varchar(20),");
		sql.append("finished_order varchar(20),");
		sql.append("payed_order varchar(20),");
		sql.append("unshipped_order varchar(20),");
		sql.append("shipped_order varchar(20),");
		sql.append("supplier_id varchar(20),");
		sql.append("supplier_name varchar(128),");
		sql.append("supplier_mobile varchar(20),");
		sql.append("supplier_address text,");
		sql.append("agent_id varchar(20),");
		sql.append("agent_name varchar(128),");
		sql.append("agent_mobile varchar(20),");
		sql.append("agent_address text");
		sql.append(")");
		db.execSQL(sql.toString());
		sql.delete(0,sql.length());

		sql.append("CREATE TABLE IF NOT EXISTS " + TB_DELIVERY + "(");
		sql.append("id varchar(25) PRIMARY KEY ,");
		sql.append("name varchar(255),");
		sql.append("phone varchar(255),");
		sql.append("member_id varchar(255),");
		sql.append("area_code varchar(255),");
		sql.append("province varchar(255),");
		sql.append("city varchar(255),");
		sql.append("district varchar(255),");
		// New addresses default to is_default '0' unless the insert sets it.
		sql.append("is_default varchar(1) DEFAULT '0',");
		sql.append("address text");
		sql.append(")");
		db.execSQL(sql.toString());
		sql.delete(0,sql.length());
		
		// Besides the order fields, each row carries a set of product_* columns for a single
		// product. Per-product lines are kept separately in tb_order_product.
		sql.append("CREATE TABLE IF NOT EXISTS " + TB_ORDER + "(");
		sql.append("id varchar(25) PRIMARY KEY,");
		sql.append("serial_number varchar(255),");
		sql.append("payment_price varchar(255),");
		sql.append("vote varchar(20),");
		sql.append("payment_info varchar(255),");
		sql.append("notify_url text,");
		sql.append("delivery_name varchar(255),");
		sql.append("delivery_phone varchar(255),");
		sql.append("delivery_address varchar(255),");
		sql.append("invoice_title_type varchar(255),");
		sql.append("invoice_title_content varchar(255),");
		sql.append("invoice_type varchar(255),");
		sql.append("invoice_delivery_name varchar(255),");
		sql.append("invoice_delivery_phone varchar(255),");
		sql.append("invoice_delivery_address varchar(255),");
		sql.append("status varchar(20),");
		sql.append("delivery_type varchar(25),");
		sql.append("order_total varchar(255),");
		sql.append("product_count varchar(255),");
		sql.append("promotion_price varchar(255),");
		sql.append("cancel_type varchar(10),");
		sql.append("created varchar(255),");
		sql.append("product_id varchar(255),");
		sql.append("product_quantity varchar(255),");
		sql.append("product_title varchar(255),");
		sql.append("product_price varchar(255),");
		sql.append("product_list_price varchar(255),");
		sql.append("product_member_price varchar(255),");
		sql.append("product_promotion_price varchar(255),");
		sql.append("product_category_1 varchar(255),");
		sql.append("product_category_2 varchar(255),");
		sql.append("product_point varchar(255),");
		sql.append("product_is_promotion varchar(255),");
		sql.append("product_promotion_id varchar(255),");
		// Like tb_promotion, this declares its own rowid column, which shadows SQLite's built-in
		// alias.
		sql.append("rowid varchar(10) DEFAULT '',");
		sql.append("list_order varchar(20) DEFAULT '0',");
		sql.append("splitted varchar(10) DEFAULT '0',");
		sql.append("post_name varchar(255),");
		sql.append("post_no varchar(255),");
		sql.append("product_list_img varchar(255)");
		sql.append(")");
		db.execSQL(sql.toString());
		sql.delete(0,sql.length());
		
		sql.append("CREATE TABLE IF NOT EXISTS " + TB_ORDER_PRODUCT + "(");
		// The key is (product_id, id), so one id value can appear on many rows as long as each has
		// a different product_id.
		sql.append("id varchar(80) ,");
		sql.append("product_id varchar(25) ,");
		sql.append("title varchar(255),");
		sql.append("point varchar(64),");
		sql.append("is_promotion varchar(2),");
		sql.append("promotion_id varchar(64),");
		sql.append("promotion_price varchar(64),");
		sql.append("score varchar(12),");
		sql.append("category_1 varchar(255),");
		sql.append("category_2 varchar(255),");
		sql.append("list_image varchar(255),");
		sql.append("price varchar(64),");
		sql.append("quantity varchar(255),");
		sql.append("created varchar(255),");
		sql.append("updated varchar(255),");
		sql.append("PRIMARY KEY (product_id, id)");
		sql.append(")");
		db.execSQL(sql.toString());
		sql.delete(0,sql.length());
		
		// The key (id, pid) lets the same id repeat under different pid values.
		sql.append("CREATE TABLE IF NOT EXISTS " + TB_CITIES + "(");
		sql.append("id varchar(5) ,");
		sql.append("name varchar(255),");
		sql.append("pid varchar(5),");
		sql.append("PRIMARY KEY (id, pid)");
		sql.append(")");
		db.execSQL(sql.toString());
		sql.delete(0,sql.length());
		
		// The key (id, pid, cid) lets a district id repeat for any distinct pid and cid pair.
		sql.append("CREATE TABLE IF NOT EXISTS " + TB_DISTRICTS + "(");
		sql.append("id varchar(5) ,");
		sql.append("name varchar(255),");
		sql.append("pid varchar(5),");
		sql.append("cid varchar(5),");
		sql.append("PRIMARY KEY (id, pid, cid)");
		sql.append(")");
		db.execSQL(sql.toString());
		sql.delete(0,sql.length());
		
		// Created last, but all three region tables exist before the seeding calls below run.
		sql.append("CREATE TABLE IF NOT EXISTS " + TB_PROVINCES + "(");
		sql.append("id varchar(5) PRIMARY KEY,");
		sql.append("name varchar(255)");
		sql.append(")");
		db.execSQL(sql.toString());
		sql.delete(0,sql.length());
		
		// Seeding must follow the three CREATE statements because it inserts into those tables.
		// SQLiteOpenHelper runs onCreate inside a transaction, so an exception here also rolls
		// back the tables created above, and seeding happens only when the database file is new.
		PiaoXiangDBHelper.insertProvincesDb(db);
		PiaoXiangDBHelper.insertCityDb(db);
		PiaoXiangDBHelper.insertDistrictsDb(db);
	}	
}

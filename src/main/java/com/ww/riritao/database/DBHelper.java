/*
 * Keeps the app's local SQLite copy of shop data, each kind in its own table: address regions,
 * promotions, products, categories, the member profile, delivery addresses, the shopping cart,
 * orders and order lines. A single shared DBHelper comes from getInstance and holds one
 * SqliteHelper, and every method asks that helper for the writable database on each call. Write
 * methods wrap their statements in a transaction and return false only when an exception was
 * thrown inside it. Read methods run a query, copy each cursor row onto an item object by column
 * name, and close the cursor. Many list readers append to a list the caller passes in, and create
 * a new one when given null.
 */
package com.ww.riritao.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ww.riritao.item.CategoryItem;
import com.ww.riritao.item.DeliveryItem;
import com.ww.riritao.item.OrderItem;
import com.ww.riritao.item.ProductItem;
import com.ww.riritao.item.ProfileItem;
import com.ww.riritao.item.PromotionItem;
import com.ww.riritao.item.ShoppingCarItem;
import com.ww.wwutils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor is private, so instances come only from getInstance, and code shares the one
 * object held in mDBHelper.
 */
public class DBHelper {

	/**
	 * File name handed to SqliteHelper together with DB_VERSION; changing it points the app at a
	 * different database file.
	 */
	private static String DB_NAME = "ww_riritao.db";

	/**
	 * Schema version passed to SqliteHelper with the name; what happens when this number changes
	 * is decided inside SqliteHelper.
	 */
	private static int DB_VERSION = 1;

	/**
	 * The helper every method draws its SQLiteDatabase from. The constructor sets it, and
	 * initDBHelper replaces it only while it is null.
	 */
	private SqliteHelper dbHelper;

	/**
	 * Shared instance, built lazily by getInstance and never reset in this class, so after close()
	 * getInstance still returns the same object.
	 */
	public static DBHelper mDBHelper;

	/**
	 * Builds the instance on the first call and returns it on every call. Only the Context given
	 * on that first call reaches SqliteHelper; later calls ignore their argument.
	 */
	public static DBHelper getInstance(Context context) {

		if (null == mDBHelper) {
			mDBHelper = new DBHelper(context);
		}

		return mDBHelper;
	}

	/**
	 * Builds the helper with the fixed file name and version. Being private, it runs only through
	 * getInstance.
	 */
	private DBHelper(Context context) {
		dbHelper = new SqliteHelper(context, DB_NAME, DB_VERSION);
	}

	/**
	 * Builds a SqliteHelper from the given context only when no helper is held; an existing helper
	 * is kept unchanged.
	 */
	public void initDBHelper(Context _context) {

		if (dbHelper == null) {
			dbHelper = new SqliteHelper(_context, DB_NAME, DB_VERSION);
		}
	}

	/**
	 * Hands out the same helper this class uses, so other code can work on the same database file
	 * and connection.
	 */
	public SqliteHelper getSqliteHelperInstance() {

		return dbHelper;
	}

	/**
	 * getWritableDatabase is called first so there is a database handle to close. The helper is
	 * then closed as well. mDBHelper keeps pointing at this object afterwards.
	 */
	public void close() {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.close();

		dbHelper.close();
	}

	/**
	 * 获得所有省份
	 * */
	public List<CityItem> getProvincesList(List<CityItem> list) {

		// Rows from tb_provinces are appended in whatever order SQLite returns them, since the
		// query has no ORDER BY. The passed list is not cleared, so entries it already holds stay
		// ahead of the new ones.
		if (list == null) {

			list = new ArrayList<CityItem>();
		}

		String sql = "SELECT * FROM tb_provinces";

		// The writable handle serves reads too. It is fetched anew on each call rather than kept
		// in a field.
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// The selection args are null because the statement has no ? placeholder.
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null) {

			while (cursor.moveToNext()) {

				CityItem temp = new CityItem();

				// Only id and name are read; provinces carry no parent id, so pid and cid stay
				// unset on these items.
				temp.setId(cursor.getString(cursor.getColumnIndex("id")));

				temp.setName(cursor.getString(cursor.getColumnIndex("name")));

				list.add(temp);
			}

			cursor.close();
		}

		return list;
	}

	/**
	 * 获得所有城市
	 * */
	public List<CityItem> getCitiesList(List<CityItem> list, String pid) {

		// Like getProvincesList, this appends to the given list and creates one only when the list
		// is null.
		if (list == null) {

			list = new ArrayList<CityItem>();
		}

		String sql = "SELECT * FROM tb_cities WHERE pid = ?";

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// String.valueOf turns a null pid into the text "null", so a null id does not throw; it
		// matches only rows whose pid is that text.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(pid) });

		if (cursor != null) {

			while (cursor.moveToNext()) {

				CityItem temp = new CityItem();

				temp.setId(cursor.getString(cursor.getColumnIndex("id")));

				temp.setName(cursor.getString(cursor.getColumnIndex("name")));

				// pid is kept on each city so the province it belongs to stays known when a
				// district is looked up next.
				temp.setPid(cursor.getString(cursor.getColumnIndex("pid")));

				list.add(temp);
			}

			cursor.close();
		}

		return list;
	}

	/**
	 * 获得所有区域
	 * */
	public List<CityItem> getDistricts(List<CityItem> list, String cid) {

		if (list == null) {

			list = new ArrayList<CityItem>();
		}

		// Districts are filtered by cid alone. Each row also carries its pid, and both ids are
		// copied onto the item.
		String sql = "SELECT * FROM tb_districts WHERE cid = ?";

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// As with cities, a null cid is bound as the text "null" and normally yields no rows.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(cid) });

		if (cursor != null) {

			while (cursor.moveToNext()) {

				CityItem temp = new CityItem();

				temp.setId(cursor.getString(cursor.getColumnIndex("id")));

				temp.setName(cursor.getString(cursor.getColumnIndex("name")));

				temp.setPid(cursor.getString(cursor.getColumnIndex("pid")));

				temp.setCid(cursor.getString(cursor.getColumnIndex("cid")));

				list.add(temp);
			}

			cursor.close();
		}

		return list;
	}

	/**
	 * 批量插入promotion列表
	 * */
	public boolean insertPromotion(ArrayList<PromotionItem> _list,
			boolean isDelete) {

		// Starts true, so a null or empty list reports success and leaves tb_promotion unchanged,
		// even when isDelete is true.
		boolean flag = true;

		if (null == _list || _list.isEmpty()) {
			return flag;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// The optional delete and all the inserts share one transaction. If any step throws,
		// setTransactionSuccessful is never reached, and endTransaction rolls back the delete too,
		// so the old promotions survive.
		db.beginTransaction();

		try {

			// With isDelete the table is emptied first, which turns the call into a full
			// replacement of the cached promotions.
			if (isDelete) {

				String sql = "delete from tb_promotion";

				db.execSQL(sql);
			}

			for (PromotionItem item : _list) {

				ContentValues cv = new ContentValues();

				// list_order goes into the row only when the item has one. Otherwise the column is
				// left out and the table's default applies.
				if (item.getOrderCount() != null)
					cv.put("list_order", item.getOrderCount());

				cv.put("promotion_id", item.getId());
				cv.put("title", item.getTitle());
				cv.put("promoted_image", item.getPromotedImage());
				cv.put("list_image", item.getListImage());
				cv.put("top_image", item.getTopImage());
				cv.put("period_start", item.getPeriodStart());
				cv.put("period_end", item.getPeriodEnd());
				cv.put("description", item.getDescription());
				// is_top splits banner entries from ordinary ones. The readers below filter on the
				// text values '1' and '0'.
				cv.put("is_top", item.getIsTop());
				// The item's row id is written into the rowid column, and getPromotionList reads
				// it back onto the item.
				cv.put("rowid", item.getRowId());

				// Plain insert is used here, while products, deliveries, orders and the cart use
				// replace.
				db.insert("tb_promotion", null, cv);
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();

			flag = false;
		} finally {
			// Runs on every path, including after a caught exception. The work is committed only
			// when setTransactionSuccessful was reached.
			db.endTransaction();
		}

		return flag;
	}

	public PromotionItem getPromotionDetail(String promotionId) {

		PromotionItem item = null;

		// Only ordinary (is_top '0') promotions are searched, so a banner entry with the same
		// promotion_id is never returned here.
		String sql = ("SELECT * FROM tb_promotion WHERE is_top = '0' AND promotion_id = ? limit 1");

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// A null promotionId is bound as the text "null" through String.valueOf.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(promotionId) });

		if (cursor != null) {

			// LIMIT 1 means the loop runs at most once. item stays null when nothing matches, so
			// callers must check for null.
			while (cursor.moveToNext()) {

				item = new PromotionItem();

				// is_top and rowid are not copied, so those fields stay unset on the returned
				// item.
				item.setId(cursor.getString(cursor.getColumnIndex("promotion_id")));

				item.setPromotedImage(cursor.getString(cursor.getColumnIndex("promoted_image")));

				item.setListImage(cursor.getString(cursor.getColumnIndex("list_image")));

				item.setTopImage(cursor.getString(cursor.getColumnIndex("top_image")));

				item.setPeriodStart(cursor.getString(cursor.getColumnIndex("period_start")));

				item.setPeriodEnd(cursor.getString(cursor.getColumnIndex("period_end")));

				item.setDescription(cursor.getString(cursor.getColumnIndex("description")));

				item.setTitle(cursor.getString(cursor.getColumnIndex("title")));

			}

			cursor.close();

		}

		return item;

	}

	public List<PromotionItem> getTopPromotionList(List<PromotionItem> list) {

		if (list == null) {

			list = new ArrayList<PromotionItem>();
		}

		// Returns at most six banner promotions, earliest period_end first. DISTINCT folds rows
		// that repeat the same id, title and image into one.
		String sql = ("SELECT distinct promotion_id, title, promoted_image FROM tb_promotion WHERE is_top = '1' order by period_end LIMIT 6");

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null) {

			while (cursor.moveToNext()) {

				PromotionItem item = new PromotionItem();

				// Only the three selected columns exist in this cursor; asking it for any other
				// column name would not find it.
				item.setId(cursor.getString(cursor.getColumnIndex("promotion_id")));

				item.setPromotedImage(cursor.getString(cursor.getColumnIndex("promoted_image")));

				item.setTitle(cursor.getString(cursor.getColumnIndex("title")));

				list.add(item);

			}

			cursor.close();

		}

		return list;

	}

	public List<PromotionItem> getPromotionList(List<PromotionItem> list) {

		if (list == null) {

			list = new ArrayList<PromotionItem>();

		}

		// Ordinary promotions ordered by period_end. The selected columns include rowid, so each
		// item gets back the value insertPromotion stored.
		String sql = ("SELECT distinct promotion_id,rowid, title, promoted_image,list_image,top_image,period_start,period_end,description FROM tb_promotion WHERE is_top = '0' order by period_end");

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null) {

			while (cursor.moveToNext()) {

				PromotionItem item = new PromotionItem();

				item.setId(cursor.getString(cursor
						.getColumnIndex("promotion_id")));

				item.setPromotedImage(cursor.getString(cursor
						.getColumnIndex("promoted_image")));

				item.setListImage(cursor.getString(cursor
						.getColumnIndex("list_image")));

				item.setTopImage(cursor.getString(cursor
						.getColumnIndex("top_image")));

				item.setPeriodStart(cursor.getString(cursor
						.getColumnIndex("period_start")));

				// setRowId is filled here but not in getPromotionDetail, which reads from SELECT *
				// without copying rowid.
				item.setRowId(cursor.getString(cursor.getColumnIndex("rowid")));

				item.setPeriodEnd(cursor.getString(cursor
						.getColumnIndex("period_end")));

				item.setDescription(cursor.getString(cursor
						.getColumnIndex("description")));

				item.setTitle(cursor.getString(cursor.getColumnIndex("title")));

				list.add(item);
			}

			cursor.close();
		}

		return list;
	}

	/**
	 * 批量插入product列表
	 * */
	public boolean insertProduct(ArrayList<ProductItem> _list,
			boolean isDelete) {

		// A null or empty list returns true without touching tb_product, so an empty download
		// never clears the cached products.
		boolean flag = true;

		if (null == _list || _list.isEmpty()) {
			return flag;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.beginTransaction();

		try {

			if (isDelete) {

				// With isDelete, products of every kind are removed, including top, search and
				// promotion rows, before the new list is written.
				String sql = "delete from tb_product";

				db.execSQL(sql);
			}

			for (ProductItem item : _list) {

				ContentValues cv = new ContentValues();

				cv.put("product_id", item.getId());
				cv.put("title", item.getTitle());
				// All three prices pass through Utils.getPrice before storage. The cart and order
				// writers use the same call, so stored prices share one form.
				cv.put("list_price", Utils.getPrice(item.getListPrice()));
				cv.put("member_price", Utils.getPrice(item.getMemberPrice()));
				cv.put("promotion_price",
						Utils.getPrice(item.getPromotionPrice()));
				cv.put("point", item.getPoint());
				cv.put("is_promotion", item.getIsPromotion());
				cv.put("promotion_id", item.getPromotionId());
				cv.put("total_sold", item.getTotalSold());
				cv.put("total_comment", item.getTotalComment());
				cv.put("score", item.getScore());
				cv.put("category_1", item.getCategory1());
				cv.put("category_2", item.getCategory2());
				cv.put("list_image", item.getListImage());
				// list_order is what every product reader sorts by; getProductList,
				// getTopProductList and the others use ORDER BY list_order.
				cv.put("list_order", item.getListOrder());
				cv.put("stock", item.getStock());
				cv.put("youku", item.getYouku());
				cv.put("detail", item.getDetail());
				cv.put("instruction", item.getInstruction());
				// The detail image list becomes one text column, joined by Utils.implode with the
				// separator "|||". getProductDetail hands that stored text back through
				// setDetailImageStr.
				cv.put("detail_img",
						Utils.implode(item.getDetailImage(), "|||"));
				// is_top and is_search decide which reader returns the row: the top list, the
				// search list, or the category, promotion and detail lookups that require is_top
				// '0' and exclude is_search '1'.
				cv.put("is_top", item.getIsTop());
				cv.put("is_search", item.getIsSearch());
				cv.put("rowid", item.getRowId());

				// replace overwrites a row whose unique key, as set by the table schema, matches
				// the new one; otherwise it inserts.
				db.replace("tb_product", null, cv);
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {

			e.printStackTrace();

			flag = false;
		} finally {
			db.endTransaction();
		}

		return flag;
	}

	public List<ProductItem> getProductListByPromotion(List<ProductItem> list,
			String promotionId) {

		if (list == null) {
			list = new ArrayList<ProductItem>();
		}

		// Ordinary products of one promotion, ordered by list_order. rowid, stock, detail and the
		// other unselected columns stay unset on these items.
		String sql = "SELECT distinct product_id, title, list_price, score,member_price,point,list_image,total_sold,category_1,category_2, is_promotion,promotion_id,promotion_price FROM tb_product WHERE is_top = '0' AND promotion_id = ? ORDER BY list_order";

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// A null promotionId is bound as the text "null", so it matches only rows stored with that
		// text.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(promotionId) });

		if (cursor != null) {

			while (cursor.moveToNext()) {

				ProductItem item = new ProductItem();

				item.setId(cursor.getString(cursor.getColumnIndex("product_id")));

				item.setTitle(cursor.getString(cursor.getColumnIndex("title")));

				item.setListPrice(cursor.getString(cursor
						.getColumnIndex("list_price")));

				item.setMemberPrice(cursor.getString(cursor
						.getColumnIndex("member_price")));

				item.setPoint(cursor.getString(cursor.getColumnIndex("point")));

				item.setScore(cursor.getString(cursor.getColumnIndex("score")));

				item.setListImage(cursor.getString(cursor
						.getColumnIndex("list_image")));

				item.setTotalSold(cursor.getString(cursor
						.getColumnIndex("total_sold")));

				item.setCategory1(cursor.getString(cursor
						.getColumnIndex("category_1")));

				item.setCategory2(cursor.getString(cursor
						.getColumnIndex("category_2")));

				item.setIsPromotion(cursor.getString(cursor
						.getColumnIndex("is_promotion")));

				item.setPromotionPrice(cursor.getString(cursor
						.getColumnIndex("promotion_price")));

				item.setPromotionId(cursor.getString(cursor
						.getColumnIndex("promotion_id")));

				list.add(item);

			}

			cursor.close();

		}

		return list;

	}

	public boolean insertProfile(ProfileItem item) {

		// A null profile returns true without deleting anything, so the stored profile is kept.
		boolean flag = true;

		if (null == item) {

			return flag;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.beginTransaction();

		try {

			// The profile table is emptied inside the same transaction as the insert. It holds
			// just the current member afterwards, and a thrown exception restores the previous
			// profile.
			String sql = "delete from tb_profile";

			db.execSQL(sql);

			ContentValues cv = new ContentValues();

			cv.put("member_id", item.getId());
			cv.put("name", item.getName());
			cv.put("gender", item.getGender());
			cv.put("birthday", item.getBirthday());
			cv.put("mobile", item.getMobile());
			cv.put("avatar", item.getAvatar());
			// Column and getter names differ in places, for example payed_order comes from
			// getPaid_order. getProfile reads the same column names back.
			cv.put("finished_order", item.getFinished_order());
			cv.put("unpaid_order", item.getUnpaidOrder());
			cv.put("payed_order", item.getPaid_order());
			cv.put("unshipped_order", item.getUnshippedOrder());
			cv.put("shipped_order", item.getShippedOrder());
			cv.put("supplier_id", item.getSupplierId());
			cv.put("supplier_name", item.getSupplierName());
			cv.put("supplier_mobile", item.getSupplierMobile());
			cv.put("supplier_address", item.getSupplierAddress());
			cv.put("agent_id", item.getAgentId());
			cv.put("agent_name", item.getAgentName());
			cv.put("agent_mobile", item.getAgentMobile());
			// The supplier and agent contact fields are stored flat in the profile row, with no
			// separate table.
			cv.put("agent_address", item.getAgentAddress());

			db.replace("tb_profile", null, cv);

			db.setTransactionSuccessful();

		} catch (Exception e) {

			e.printStackTrace();

			flag = false;
		} finally {
			db.endTransaction();
		}

		return flag;

	}

	public boolean updateProfile(ProfileItem item) {

		// Null input returns true without touching the database, the same as insertProfile.
		boolean flag = true;

		if (null == item) {

			return flag;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.beginTransaction();

		try {

			ContentValues cv = new ContentValues();

			// Only name and birthday change; every other profile column keeps its stored value.
			cv.put("name", item.getName());

			cv.put("birthday", item.getBirthday());

			// Rows are matched by member_id. If no row has that id, nothing changes and the method
			// still returns true.
			db.update("tb_profile", cv, "member_id =?",
					new String[] { item.getId() });

			db.setTransactionSuccessful();

		} catch (Exception e) {

			e.printStackTrace();

			flag = false;
		} finally {
			db.endTransaction();
		}

		return flag;

	}

	public ProfileItem getProfile() {

		// Created before the query, so the method never returns null. With an empty table every
		// field keeps the default ProfileItem gives it.
		ProfileItem item = new ProfileItem();

		String sql = "SELECT * FROM tb_profile";

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null) {

			// Each row is copied onto the same item, so if the table held several rows the last
			// one returned would win. insertProfile keeps the table to one row.
			while (cursor.moveToNext()) {

				item.setId(cursor.getString(cursor.getColumnIndex("member_id")));

				item.setName(cursor.getString(cursor.getColumnIndex("name")));

				item.setGender(cursor.getString(cursor.getColumnIndex("gender")));

				item.setBirthday(cursor.getString(cursor
						.getColumnIndex("birthday")));

				item.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));

				item.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));

				item.setUnpaidOrder(cursor.getString(cursor
						.getColumnIndex("unpaid_order")));

				item.setUnshippedOrder(cursor.getString(cursor
						.getColumnIndex("unshipped_order")));

				item.setPaid_order(cursor.getString(cursor
						.getColumnIndex("payed_order")));

				item.setShippedOrder(cursor.getString(cursor
						.getColumnIndex("shipped_order")));

				item.setFinished_order(cursor.getString(cursor
						.getColumnIndex("finished_order")));

				item.setSupplierId(cursor.getString(cursor
						.getColumnIndex("supplier_id")));

				item.setSupplierName(cursor.getString(cursor
						.getColumnIndex("supplier_name")));

				item.setSupplierMobile(cursor.getString(cursor
						.getColumnIndex("supplier_mobile")));

				item.setSupplierAddress(cursor.getString(cursor
						.getColumnIndex("supplier_address")));

				item.setAgentId(cursor.getString(cursor
						.getColumnIndex("agent_id")));

				item.setAgentName(cursor.getString(cursor
						.getColumnIndex("agent_name")));

				item.setAgentMobile(cursor.getString(cursor
						.getColumnIndex("agent_mobile")));

				item.setAgentAddress(cursor.getString(cursor
						.getColumnIndex("agent_address")));
			}

			cursor.close();

		}

		return item;
	}

	public boolean insertDelivery(ArrayList<DeliveryItem> _list,
			boolean isDelete) {

		boolean flag = true;

		// An empty list returns true before any delete, so an empty address list from the caller
		// leaves the stored addresses in place even when isDelete is true.
		if (null == _list || _list.isEmpty()) {

			return flag;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.beginTransaction();

		try {

			if (isDelete) {

				String sql = "delete from tb_delivery";

				db.execSQL(sql);

			}

			for (DeliveryItem item : _list) {

				ContentValues cv = new ContentValues();

				cv.put("id", item.getId());
				cv.put("member_id", item.getMemberId());
				cv.put("name", item.getName());
				cv.put("phone", item.getPhone());
				cv.put("area_code", item.getArea_code());
				cv.put("province", item.getProvince());
				cv.put("city", item.getCity());
				cv.put("district", item.getDistrict());
				cv.put("address", item.getAddress());
				// is_default is stored as given; setDefaultDeliveryById later rewrites it as '1'
				// for one row and '0' for all others.
				cv.put("is_default", item.getIsDefault());

				// replace lets re-sending an address with the same unique key overwrite it rather
				// than add a second copy, depending on the table's unique key.
				db.replace("tb_delivery", null, cv);

			}

			db.setTransactionSuccessful();

		} catch (Exception e) {

			e.printStackTrace();

			flag = false;
		} finally {
			db.endTransaction();
		}

		return flag;

	}

	/**
	 * 删除地址
	 * 
	 * */
	public boolean delDeliveryById(String id) {

		boolean flag = true;

		// There is no null check. A null id reaches String.valueOf below and becomes the text
		// "null".
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.beginTransaction();

		try {

			String sql = ("delete from tb_delivery WHERE id = ?");

			// Deleting the default address leaves no row marked '1'. getDefaultDeliveryDetail then
			// falls back to the row with the highest id.
			db.execSQL(sql, new Object[] { String.valueOf(id) });

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();

			flag = false;
		} finally {
			db.endTransaction();
		}

		return flag;
	}

	/**
	 * 设置默认地址
	 * */
	public boolean setDefaultDeliveryById(String id) {

		// Returns false only when one of the two updates throws. Because both run in one
		// transaction, that failure leaves the old default in place.
		boolean flag = true;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.beginTransaction();

		try {

			// The chosen row is marked first, then every other row is cleared. If the id matches
			// no row, the second update still clears all of them, leaving no default.
			ContentValues cv = new ContentValues();
			cv.put("is_default", "1");
			db.update("tb_delivery", cv, "id =?", new String[] { id });

			ContentValues cv1 = new ContentValues();
			cv1.put("is_default", "0");
			db.update("tb_delivery", cv1, "id <>?", new String[] { id });

			db.setTransactionSuccessful();

		} catch (Exception e) {

			e.printStackTrace();

			flag = false;
		} finally {
			db.endTransaction();
		}

		return flag;

	}

	/**
	 * 获得地址列表
	 * */
	public List<DeliveryItem> getDeliveryList(List<DeliveryItem> list) {

		if (list == null) {

			// The given list is appended to, not cleared, and is created only when null.
			list = new ArrayList<DeliveryItem>();

		}

		// Default first, then by id descending. For example rows (id 3, '0'), (id 5, '0'), (id 2,
		// '1') come back in the order 2, 5, 3.
		String sql = "SELECT * FROM tb_delivery ORDER BY is_default DESC, id DESC";

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null) {

			while (cursor.moveToNext()) {

				DeliveryItem item = new DeliveryItem();

				// member_id and area_code are stored by insertDelivery but not copied back here,
				// so those fields stay unset.
				item.setId(cursor.getString(cursor.getColumnIndex("id")));

				item.setName(cursor.getString(cursor.getColumnIndex("name")));

				item.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

				item.setProvince(cursor.getString(cursor
						.getColumnIndex("province")));

				item.setCity(cursor.getString(cursor.getColumnIndex("city")));

				item.setDistrict(cursor.getString(cursor
						.getColumnIndex("district")));

				item.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));

				item.setIsDefault(cursor.getString(cursor
						.getColumnIndex("is_default")));

				list.add(item);

			}

			cursor.close();

		}

		return list;
	}

	public DeliveryItem getDeliveryDetail(String id) {

		// Stays null when no row has this id, unlike getDefaultDeliveryDetail, which always
		// returns an object.
		DeliveryItem item = null;

		String sql = ("SELECT * FROM tb_delivery WHERE id = ? limit 1");

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// A null id is bound as the text "null" and normally finds nothing, so the method returns
		// null.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });

		if (cursor != null) {

			while (cursor.moveToNext()) {

				item = new DeliveryItem();

				item.setId(cursor.getString(cursor.getColumnIndex("id")));

				item.setName(cursor.getString(cursor.getColumnIndex("name")));

				item.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

				item.setProvince(cursor.getString(cursor
						.getColumnIndex("province")));

				item.setCity(cursor.getString(cursor.getColumnIndex("city")));

				item.setDistrict(cursor.getString(cursor
						.getColumnIndex("district")));

				item.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));

				item.setIsDefault(cursor.getString(cursor
						.getColumnIndex("is_default")));

			}

			cursor.close();

		}

		return item;

	}

	/**
	 * 获得默认地址，没有默认时取最新地址
	 * */
	public DeliveryItem getDefaultDeliveryDetail() {

		// Non-null even when the table is empty; callers then get an item whose fields are all
		// unset.
		DeliveryItem item = new DeliveryItem();

		// Uses the same ordering as getDeliveryList with LIMIT 1. With rows (id 4, '0') and (id 7,
		// '0') and none marked default, id 7 is returned.
		String sql = "SELECT * FROM tb_delivery ORDER BY is_default DESC, id DESC limit 1";

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null) {

			while (cursor.moveToNext()) {

				item.setId(cursor.getString(cursor.getColumnIndex("id")));

				item.setName(cursor.getString(cursor.getColumnIndex("name")));

				item.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

				item.setProvince(cursor.getString(cursor
						.getColumnIndex("province")));

				item.setCity(cursor.getString(cursor.getColumnIndex("city")));

				item.setDistrict(cursor.getString(cursor
						.getColumnIndex("district")));

				item.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));

				item.setIsDefault(cursor.getString(cursor
						.getColumnIndex("is_default")));

			}

			cursor.close();

		}

		return item;

	}

	/**
	 * 插入分类
	 * */
	public boolean insertCategory(ArrayList<CategoryItem> _list,
			boolean isDelete) {

		boolean flag = true;

		// A null or empty list returns true before the transaction starts, so the stored
		// categories stay.
		if (null == _list || _list.isEmpty()) {
			return flag;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.beginTransaction();

		// The delete runs after beginTransaction, so if an insert in the loop throws, the delete
		// is rolled back with it.
		if (isDelete) {

			String sql = "delete from tb_category";

			db.execSQL(sql);
		}

		try {

			for (CategoryItem item : _list) {

				ContentValues cv = new ContentValues();

				cv.put("category_id", item.getCategoryId());
				cv.put("name", item.getCategoryName());
				cv.put("icon", item.getCategoryIcon());
				cv.put("weight", item.getWeight());
				cv.put("promoted", item.getPromoted());
				cv.put("deleted", item.getDeleted());
				cv.put("created", item.getCreated());
				cv.put("updated", item.getUpdated());
				cv.put("cid", item.getCid());
				// desc and parent hold the description and parent id. getCategoryList filters on
				// parent and reads desc back.
				cv.put("desc", item.getCategoryDescription());
				cv.put("parent", item.getCategoryParent());
				cv.put("is_top", item.getIsTop());

				// Plain insert, as with promotions; isDelete is what keeps repeated syncs from
				// piling up rows.
				db.insert("tb_category", null, cv);
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {

			e.printStackTrace();

			flag = false;
		} finally {
			db.endTransaction();
		}

		return flag;
	}

	public List<CategoryItem> getTopCategoryList(List<CategoryItem> list) {

		if (list == null) {

			list = new ArrayList<CategoryItem>();

		}

		// Top-level categories flagged is_top '1'. There is no ORDER BY, so their order is
		// whatever SQLite returns.
		String sql = ("SELECT distinct category_id, name, icon FROM tb_category WHERE is_top = '1'");

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null) {

			while (cursor.moveToNext()) {

				CategoryItem item = new CategoryItem();

				item.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));

				item.setCategoryName(cursor.getString(cursor.getColumnIndex("name")));

				item.setCategoryIcon(cursor.getString(cursor.getColumnIndex("icon")));

				list.add(item);

			}

			cursor.close();

		}

		return list;

	}

	/**
	 * 获得置顶的产品列表
	 * */
	public List<ProductItem> getTopProductList(List<ProductItem> list) {

		if (list == null) {
			list = new ArrayList<ProductItem>();
		}

		// Top products ordered by list_order. Unlike getProductListByPromotion, this reads rowid
		// and is_top too, because it selects every column.
		String sql = "SELECT * FROM tb_product WHERE is_top = '1' order by list_order";

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null) {

			while (cursor.moveToNext()) {

				ProductItem item = new ProductItem();

				item.setId(cursor.getString(cursor.getColumnIndex("product_id")));

				item.setTitle(cursor.getString(cursor.getColumnIndex("title")));

				item.setListPrice(cursor.getString(cursor
						.getColumnIndex("list_price")));

				item.setMemberPrice(cursor.getString(cursor
						.getColumnIndex("member_price")));

				item.setPoint(cursor.getString(cursor.getColumnIndex("point")));

				item.setListImage(cursor.getString(cursor
						.getColumnIndex("list_image")));

				item.setTotalSold(cursor.getString(cursor
						.getColumnIndex("total_sold")));

				item.setRowId(cursor.getString(cursor.getColumnIndex("rowid")));

				item.setCategory1(cursor.getString(cursor
						.getColumnIndex("category_1")));

				item.setCategory2(cursor.getString(cursor
						.getColumnIndex("category_2")));

				item.setIsPromotion(cursor.getString(cursor
						.getColumnIndex("is_promotion")));

				item.setPromotionPrice(cursor.getString(cursor
						.getColumnIndex("promotion_price")));

				item.setPromotionId(cursor.getString(cursor
						.getColumnIndex("promotion_id")));

				item.setScore(cursor.getString(cursor.getColumnIndex("score")));

				item.setIsTop(cursor.getString(cursor.getColumnIndex("is_top")));

				list.add(item);

			}

			cursor.close();

		}

		return list;

	}

	/**
	 * 获得分类
	 * */
	public List<CategoryItem> getCategoryList(List<CategoryItem> list,
			String parentId) {

		if (list == null) {

			list = new ArrayList<CategoryItem>();

		}

		// Ordinary subcategories under one parent. There is no ORDER BY, so weight is read onto
		// each item but does not order the result.
		String sql = "SELECT distinct category_id, name, icon, desc, weight,"
				+ " promoted, deleted, created, updated, cid, parent, is_top "
				+ "FROM tb_category WHERE is_top = '0' AND parent = ? ";

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// The parent id is bound through ?. A null parentId becomes the text "null" and matches
		// only rows stored that way.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(parentId) });

		if (cursor != null) {

			while (cursor.moveToNext()) {

				CategoryItem item = new CategoryItem();

				item.setCategoryId(cursor.getString(cursor
						.getColumnIndex("category_id")));

				item.setCategoryName(cursor.getString(cursor
						.getColumnIndex("name")));

				item.setCategoryIcon(cursor.getString(cursor
						.getColumnIndex("icon")));

				item.setCategoryDescription(cursor.getString(cursor
						.getColumnIndex("desc")));

				item.setWeight(cursor.getString(cursor.getColumnIndex("weight")));

				item.setPromoted(cursor.getString(cursor
						.getColumnIndex("promoted")));

				item.setDeleted(cursor.getString(cursor
						.getColumnIndex("deleted")));

				item.setCreated(cursor.getString(cursor
						.getColumnIndex("created")));

				item.setUpdated(cursor.getString(cursor
						.getColumnIndex("updated")));

				item.setCid(cursor.getString(cursor.getColumnIndex("cid")));

				item.setParent(cursor.getString(cursor
						.getColumnIndex("parent")));

				item.setIsTop(cursor.getString(cursor.getColumnIndex("is_top")));

				list.add(item);

			}

			cursor.close();

		}

		return list;

	}

	/**
	 * 获得分类的产品列表
	 * */
	public List<ProductItem> getProductList(List<ProductItem> list,
			String category, String categoryType) {

		if (list == null) {
			list = new ArrayList<ProductItem>();
		}
		// Any categoryType other than exactly "parent", null included, selects category_2. For
		// example ("12", "parent") filters on category_1 = '12'.
		String categoryColumn;

		if ("parent".equals(categoryType))
			categoryColumn = "category_1";
		else
			categoryColumn = "category_2";

		// Only the two fixed column names can reach the SQL text; the category value itself is
		// bound through ?. Rows flagged is_search '1' are left to getSearchProductList.
		String sql = "SELECT * FROM tb_product WHERE is_top = '0' AND "
				+ categoryColumn + " = ? AND is_search <> '1' order by list_order";

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(category) });

		if (cursor != null) {

			while (cursor.moveToNext()) {

				ProductItem item = new ProductItem();

				item.setId(cursor.getString(cursor.getColumnIndex("product_id")));

				item.setTitle(cursor.getString(cursor.getColumnIndex("title")));

				item.setListPrice(cursor.getString(cursor
						.getColumnIndex("list_price")));

				item.setMemberPrice(cursor.getString(cursor
						.getColumnIndex("member_price")));

				item.setPoint(cursor.getString(cursor.getColumnIndex("point")));

				item.setListImage(cursor.getString(cursor
						.getColumnIndex("list_image")));

				item.setTotalSold(cursor.getString(cursor
						.getColumnIndex("total_sold")));

				// rowid is read here and in the top and search lists, so these items carry the
				// value insertProduct stored.
				item.setRowId(cursor.getString(cursor.getColumnIndex("rowid")));
				item.setCategory1(cursor.getString(cursor
						.getColumnIndex("category_1")));

				item.setCategory2(cursor.getString(cursor
						.getColumnIndex("category_2")));

				item.setIsPromotion(cursor.getString(cursor
						.getColumnIndex("is_promotion")));

				item.setPromotionPrice(cursor.getString(cursor
						.getColumnIndex("promotion_price")));

				item.setPromotionId(cursor.getString(cursor
						.getColumnIndex("promotion_id")));

				item.setIsTop(cursor.getString(cursor.getColumnIndex("is_top")));

				item.setScore(cursor.getString(cursor.getColumnIndex("score")));

				list.add(item);

			}

			cursor.close();

		}

		return list;

	}

	/**
	 * 获得产品的详情
	 * */
	public ProductItem getProductDetail(String productId, String promotionId) {

		// Stays null when no ordinary, non-search row matches both ids; callers must check for
		// null.
		ProductItem item = null;

		String sql = "SELECT * FROM tb_product WHERE is_top = '0' AND product_id = ?"
				+ " AND promotion_id = ?"
				+ "  AND is_search <> '1'  limit 1";

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// A null promotionId becomes "0", because ""+null is "null" and matches the check; the
		// literal text "null" is treated the same way. Any other value is bound as is. So a null
		// id finds only rows stored with promotion_id '0'.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(productId),
				((""+promotionId).equals("null") ? "0" : promotionId) });

		if (cursor != null) {

			while (cursor.moveToNext()) {

				item = new ProductItem();

				item.setId(cursor.getString(cursor.getColumnIndex("product_id")));

				item.setTitle(cursor.getString(cursor.getColumnIndex("title")));

				item.setListPrice(cursor.getString(cursor
						.getColumnIndex("list_price")));

				item.setMemberPrice(cursor.getString(cursor
						.getColumnIndex("member_price")));

				item.setPoint(cursor.getString(cursor.getColumnIndex("point")));

				item.setListImage(cursor.getString(cursor
						.getColumnIndex("list_image")));

				item.setTotalSold(cursor.getString(cursor
						.getColumnIndex("total_sold")));

				item.setCategory1(cursor.getString(cursor
						.getColumnIndex("category_1")));

				item.setCategory2(cursor.getString(cursor
						.getColumnIndex("category_2")));

				item.setScore(cursor.getString(cursor.getColumnIndex("score")));

				item.setTotalComment(cursor.getString(cursor
						.getColumnIndex("total_comment")));

				item.setIsPromotion(cursor.getString(cursor
						.getColumnIndex("is_promotion")));

				item.setPromotionId(cursor.getString(cursor
						.getColumnIndex("promotion_id")));

				item.setPromotionPrice(cursor.getString(cursor
						.getColumnIndex("promotion_price")));

				item.setStock(cursor.getString(cursor.getColumnIndex("stock")));

				item.setYouku(cursor.getString(cursor.getColumnIndex("youku")));

				item.setDetail(cursor.getString(cursor.getColumnIndex("detail")));

				item.setInstruction(cursor.getString(cursor
						.getColumnIndex("instruction")));

				// Receives the joined "|||" text exactly as insertProduct stored it; splitting it
				// is left to ProductItem.
				item.setDetailImageStr(cursor.getString(cursor
						.getColumnIndex("detail_img")));

				item.setIsTop(cursor.getString(cursor.getColumnIndex("is_top")));

			}

			cursor.close();
		}

		return item;

	}

	/**
	 * 获得搜索的产品列表
	 * */
	public List<ProductItem> getSearchProductList(List<ProductItem> list) {

		if (list == null) {
			list = new ArrayList<ProductItem>();
		}

		// Returns only the rows flagged is_search '1', which the category and detail lookups
		// exclude.
		String sql = "SELECT * FROM tb_product WHERE is_top = '0' AND is_search = '1' order by list_order";

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null) {

			while (cursor.moveToNext()) {

				ProductItem item = new ProductItem();

				item.setId(cursor.getString(cursor.getColumnIndex("product_id")));

				item.setTitle(cursor.getString(cursor.getColumnIndex("title")));

				item.setListPrice(cursor.getString(cursor
						.getColumnIndex("list_price")));

				item.setMemberPrice(cursor.getString(cursor
						.getColumnIndex("member_price")));

				item.setPoint(cursor.getString(cursor.getColumnIndex("point")));

				item.setListImage(cursor.getString(cursor
						.getColumnIndex("list_image")));

				item.setTotalSold(cursor.getString(cursor
						.getColumnIndex("total_sold")));

				item.setCategory1(cursor.getString(cursor
						.getColumnIndex("category_1")));

				item.setRowId(cursor.getString(cursor.getColumnIndex("rowid")));

				item.setCategory2(cursor.getString(cursor
						.getColumnIndex("category_2")));

				item.setIsPromotion(cursor.getString(cursor
						.getColumnIndex("is_promotion")));

				item.setPromotionPrice(cursor.getString(cursor
						.getColumnIndex("promotion_price")));

				item.setPromotionId(cursor.getString(cursor
						.getColumnIndex("promotion_id")));

				item.setIsTop(cursor.getString(cursor.getColumnIndex("is_top")));

				item.setScore(cursor.getString(cursor.getColumnIndex("score")));

				list.add(item);

			}

			cursor.close();

		}

		return list;

	}

	/**
	 * 插入进购物车
	 * */
	public boolean insertBuyCar(ProductItem item) {

		boolean flag = true;

		// A null product returns true and leaves the cart unchanged.
		if (item == null) {

			return flag;

		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.beginTransaction();

		try {

			ContentValues cv = new ContentValues();

			cv.put("product_id", item.getId());
			cv.put("title", item.getTitle());
			// Prices go through Utils.getPrice as in insertProduct; getShoppingCarList later
			// parses them with Float.parseFloat.
			cv.put("list_price", Utils.getPrice(item.getListPrice()));
			cv.put("member_price", Utils.getPrice(item.getMemberPrice()));
			cv.put("promotion_price",
					Utils.getPrice(item.getPromotionPrice()));
			cv.put("point", item.getPoint());
			cv.put("is_promotion", item.getIsPromotion());
			cv.put("promotion_id", item.getPromotionId());
			cv.put("total_sold", item.getTotalSold());
			cv.put("total_comment", item.getTotalComment());
			cv.put("score", item.getScore());
			cv.put("category_1", item.getCategory1());
			cv.put("category_2", item.getCategory2());
			cv.put("list_image", item.getListImage());
			cv.put("stock", item.getStock());
			cv.put("youku", item.getYouku());
			cv.put("detail", item.getDetail());
			cv.put("instruction", item.getInstruction());
			// The stored count is the item's own count, not added to any count already in the cart
			// for that product.
			cv.put("count", item.getCount());
			cv.put("detail_img",
					Utils.implode(item.getDetailImage(), "|||"));
			// updated is set to the current time in milliseconds here and on every change of count
			// in updateBuyCar.
			cv.put("updated", System.currentTimeMillis());

			// replace overwrites a cart row whose unique key matches, as defined by the table
			// schema, instead of adding a duplicate line.
			db.replace("tb_buy_car", null, cv);

			db.setTransactionSuccessful();

		} catch (Exception e) {

			e.printStackTrace();

			flag = false;
		} finally {

			db.endTransaction();

		}

		return flag;

	}

	/**
	 * 修改购物车
	 * */
	public boolean updateBuyCar(List<ShoppingCarItem> list) {

		boolean flag = true;

		// A null list returns true; an empty list opens and commits a transaction that changes
		// nothing.
		if (list == null) {

			return flag;

		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.beginTransaction();

		try {

			for (ShoppingCarItem item : list) {

				ContentValues cv = new ContentValues();

				cv.put("count", item.getCount());

				cv.put("updated", System.currentTimeMillis());

				// Only count and updated change. An item whose id is not in the cart updates no
				// row and raises no error.
				db.update("tb_buy_car", cv, "product_id =?",
						new String[] { item.getId() });

			}

			db.setTransactionSuccessful();

		} catch (Exception e) {

			e.printStackTrace();

			flag = false;
		}

		finally {
			db.endTransaction();
		}

		return flag;

	}

	/**
	 * 删除购物车的商品
	 * */
	public boolean deleteShoppingCarItme(List<String> ids) {

		boolean re = true;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.beginTransaction();

		try {

			// A null ids list throws inside the try, so the method returns false. Each id is
			// deleted by its own statement within one transaction, so either all of them go or
			// none do.
			for (int i = 0; i < ids.size(); i++) {

				String sql = "delete from tb_buy_car where product_id = ?";

				db.execSQL(sql, new Object[] { String.valueOf(ids.get(i)) });

			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();

			re = false;
		}

		finally {
			db.endTransaction();
		}

		return re;

	}

	/**
	 * 获得购物车的列表
	 * */
	public List<ShoppingCarItem> getShoppingCarList() {

		// A fresh list on every call, unlike the list readers that accept one from the caller.
		List<ShoppingCarItem> list = new ArrayList<ShoppingCarItem>();

		// There is no ORDER BY, so the cart comes back in whatever order SQLite returns.
		String sql = "select * from tb_buy_car ";

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null) {

			while (cursor.moveToNext()) {

				ShoppingCarItem item = new ShoppingCarItem();

				item.setId(cursor.getString(cursor.getColumnIndex("product_id")));

				item.setTitle(cursor.getString(cursor.getColumnIndex("title")));

				item.setListPrice(cursor.getString(cursor
						.getColumnIndex("list_price")));

				item.setMemberPrice(cursor.getString(cursor
						.getColumnIndex("member_price")));

				item.setPoint(cursor.getString(cursor.getColumnIndex("point")));

				item.setScore(cursor.getString(cursor.getColumnIndex("score")));

				item.setListImage(cursor.getString(cursor
						.getColumnIndex("list_image")));

				item.setTotalSold(cursor.getString(cursor
						.getColumnIndex("total_sold")));

				item.setCategory1(cursor.getString(cursor
						.getColumnIndex("category_1")));

				item.setCategory2(cursor.getString(cursor
						.getColumnIndex("category_2")));

				item.setIsPromotion(cursor.getString(cursor
						.getColumnIndex("is_promotion")));

				item.setPromotionId(cursor.getString(cursor
						.getColumnIndex("promotion_id")));

				item.setPromotionPrice(cursor.getString(cursor
						.getColumnIndex("promotion_price")));

				// count is read with getInt, so a stored null comes back as 0.
				item.setCount(cursor.getInt(cursor.getColumnIndex("count")));

				// 计算单价、差价和总价
				if (item.getIsPromotion() != null
						&& item.getIsPromotion().equals("1")) {

					// Promotional items use promotion_price. Example: list 100, promotion 80 gives
					// price 80 and difference 20.
					try {
						item.setPrice(Float.parseFloat(item.getPromotionPrice()));

						item.setDiffPrice(Float.parseFloat(item.getListPrice())
								- Float.parseFloat(item.getPromotionPrice()));
					} catch (NumberFormatException e) {
						e.printStackTrace();

						item.setPrice(0);
						item.setDiffPrice(0);
					} catch (NullPointerException e) {
						// A null price column makes Float.parseFloat throw NullPointerException.
						// As with a bad number, both price and difference fall back to 0.
						e.printStackTrace();

						item.setPrice(0);
						item.setDiffPrice(0);
					}

				} else {

					// Non-promotional items use member_price, and the difference is measured from
					// list_price the same way.
					try {
						item.setPrice(Float.parseFloat(item.getMemberPrice()));

						item.setDiffPrice(Float.parseFloat(item.getListPrice())
								- Float.parseFloat(item.getMemberPrice()));
					} catch (NumberFormatException e) {
						e.printStackTrace();

						item.setPrice(0);
						item.setDiffPrice(0);
					} catch (NullPointerException e) {
						e.printStackTrace();

						item.setPrice(0);
						item.setDiffPrice(0);
					}

				}

				// Example: count 3 at price 80 gives a total of 240. When parsing failed above,
				// the price is 0, so the total is 0 too.
				item.setTotalPrice(item.getCount() * item.getPrice());

				list.add(item);

			}

			cursor.close();

		}

		return list;

	}

	/**
	 * 获得购物车的单个商品
	 * */
	public ShoppingCarItem getShoppingCarProductById(String id) {

		String sql = ("select * from tb_buy_car WHERE product_id = ? LIMIT 1");

		// Returned even when the product is not in the cart; its fields then stay unset and
		// getTotalPrice is never filled.
		ShoppingCarItem item = new ShoppingCarItem();

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });

		if (cursor != null) {

			while (cursor.moveToNext()) {

				item.setId(cursor.getString(cursor.getColumnIndex("product_id")));

				item.setTitle(cursor.getString(cursor.getColumnIndex("title")));

				item.setListPrice(cursor.getString(cursor
						.getColumnIndex("list_price")));

				item.setMemberPrice(cursor.getString(cursor
						.getColumnIndex("member_price")));

				item.setPoint(cursor.getString(cursor.getColumnIndex("point")));

				item.setListImage(cursor.getString(cursor
						.getColumnIndex("list_image")));

				item.setTotalSold(cursor.getString(cursor
						.getColumnIndex("total_sold")));

				item.setCategory1(cursor.getString(cursor
						.getColumnIndex("category_1")));

				item.setCategory2(cursor.getString(cursor
						.getColumnIndex("category_2")));

				item.setIsPromotion(cursor.getString(cursor
						.getColumnIndex("is_promotion")));

				item.setPromotionId(cursor.getString(cursor
						.getColumnIndex("promotion_id")));

				item.setPromotionPrice(cursor.getString(cursor
						.getColumnIndex("promotion_price")));

				// getInt again maps a null count to 0, which makes the total computed below 0.
				item.setCount(cursor.getInt(cursor.getColumnIndex("count")));

				// 计算单价、差价和总价
				if (item.getIsPromotion() != null
						&& item.getIsPromotion().equals("1")) {

					try {
						item.setPrice(Float.parseFloat(item.getPromotionPrice()));

						item.setDiffPrice(Float.parseFloat(item.getListPrice())
								- Float.parseFloat(item.getPromotionPrice()));
					} catch (NumberFormatException e) {
						e.printStackTrace();

						item.setPrice(0);
						item.setDiffPrice(0);
					} catch (NullPointerException e) {
						e.printStackTrace();

						item.setPrice(0);
						item.setDiffPrice(0);
					}

				} else {

					try {
						item.setPrice(Float.parseFloat(item.getMemberPrice()));

						item.setDiffPrice(Float.parseFloat(item.getListPrice())
								- Float.parseFloat(item.getMemberPrice()));
					} catch (NumberFormatException e) {
						e.printStackTrace();

						item.setPrice(0);
						item.setDiffPrice(0);
					} catch (NullPointerException e) {
						e.printStackTrace();

						item.setPrice(0);
						item.setDiffPrice(0);
					}

				}

				// Same pricing as getShoppingCarList: promotion or member price times count.
				item.setTotalPrice(item.getCount() * item.getPrice());
			}

			cursor.close();

		}

		return item;

	}

	/**
	 * 插入订单列表
	 * */
	public boolean insertOrderList(ArrayList<OrderItem> _list, boolean isDelete) {

		boolean flag = true;

		// Only null is skipped. An empty list still runs the transaction, so with isDelete true an
		// empty list empties tb_order.
		if (null == _list) {
			return flag;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.beginTransaction();

		try {

			// Clears every order before writing, whatever status it has; insertOrderListWithStatus
			// can narrow this to one status.
			if (isDelete) {

				String sql = "delete from tb_order";

				db.execSQL(sql);
			}

			for (OrderItem item : _list) {

				ContentValues cv = new ContentValues();

				if (item.getListOrder() != null)
					cv.put("list_order", item.getListOrder());

				cv.put("id", item.getId());
				cv.put("serial_number", item.getSerialNumber());
				cv.put("rowid", item.getRowId());
				cv.put("list_order", item.getListOrder());
				// Money columns go through Utils.getPrice, the same call used for product and cart
				// prices.
				cv.put("payment_price", Utils.getPrice(item.getPaymentPrice()));
				cv.put("payment_info", item.getPaymentInfo());
				cv.put("delivery_name", item.getDeliveryName());
				cv.put("delivery_phone", item.getDeliveryPhone());
				cv.put("delivery_address", item.getDeliveryAddress());
				cv.put("delivery_type", item.getDeliveryType());
				cv.put("notify_url", item.getNotifyUrl());
				cv.put("invoice_title_type", item.getInvoiceTitleType());
				cv.put("invoice_title_content", item.getInvoiceTitleContent());
				cv.put("invoice_type", item.getInvoiceType());
				cv.put("invoice_delivery_name", item.getInvoiceDeliveryName());
				cv.put("invoice_delivery_phone", item.getInvoiceDeliveryPhone());
				cv.put("invoice_delivery_address",
						item.getInvoiceDeliveryAddress());
				cv.put("cancel_type", item.getCancelType());
				cv.put("status", item.getStatus());
				cv.put("order_total", item.getOrderTotal());
				cv.put("product_count", item.getProductCount());
				cv.put("promotion_price",
						Utils.getPrice(item.getPromotionPrice()));
				cv.put("created", item.getCreated());
				// The product_* columns keep one product's details flat inside the order row; the
				// full list of lines lives in tb_order_product.
				cv.put("product_id", item.getProductId());
				cv.put("product_quantity", item.getProductQuantity());
				cv.put("product_title", item.getProductTitle());
				cv.put("product_price", Utils.getPrice(item.getProductPrice()));
				cv.put("product_list_price",
						Utils.getPrice(item.getProductListPrice()));
				cv.put("product_member_price",
						Utils.getPrice(item.getProductmemberPrice()));
				cv.put("product_promotion_price",
						Utils.getPrice(item.getProductpromotionPrice()));
				cv.put("product_category_1", item.getProductCategory1());
				cv.put("product_category_2", item.getProductCategory2());
				cv.put("product_point", item.getProductPoint());
				cv.put("product_is_promotion", item.getProductIsPromotion());
				cv.put("product_promotion_id", item.getProductPromotionId());
				cv.put("product_list_img", item.getProductListImg());
				cv.put("splitted", item.getSplitted());
				cv.put("post_name", item.getPostName());
				cv.put("post_no", item.getPostNo());

				// replace overwrites an order whose unique key matches, so re-syncing an order
				// rewrites the whole row.
				db.replace("tb_order", null, cv);
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();

			flag = false;
		} finally {
			db.endTransaction();
		}

		return flag;
	}

	public boolean insertOrderListWithStatus(ArrayList<OrderItem> _list,
			boolean isDelete, String status) {

		boolean flag = true;

		// As in insertOrderList, an empty list is not skipped, so the delete below still runs when
		// isDelete is true.
		if (null == _list) {
			return flag;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.beginTransaction();

		try {

			if (isDelete) {

				// A null or empty status clears the whole table. Otherwise only orders with that
				// status are removed, so with status "2" orders of other statuses stay while those
				// with "2" are rewritten from the list.
				if (TextUtils.isEmpty(status)) {

					String sql = "delete from tb_order";

					db.execSQL(sql);

				} else
					db.delete("tb_order", "status =?", new String[] { status });

			}

			// The row building matches insertOrderList column for column; only the delete step
			// differs.
			for (OrderItem item : _list) {

				ContentValues cv = new ContentValues();

				if (item.getListOrder() != null)
					cv.put("list_order", item.getListOrder());

				cv.put("id", item.getId());
				cv.put("serial_number", item.getSerialNumber());
				cv.put("rowid", item.getRowId());
				cv.put("list_order", item.getListOrder());
				cv.put("payment_price", Utils.getPrice(item.getPaymentPrice()));
				cv.put("payment_info", item.getPaymentInfo());
				cv.put("delivery_name", item.getDeliveryName());
				cv.put("delivery_phone", item.getDeliveryPhone());
				cv.put("delivery_address", item.getDeliveryAddress());
				cv.put("delivery_type", item.getDeliveryType());
				cv.put("notify_url", item.getNotifyUrl());
				cv.put("invoice_title_type", item.getInvoiceTitleType());
				cv.put("invoice_title_content", item.getInvoiceTitleContent());
				cv.put("invoice_type", item.getInvoiceType());
				cv.put("invoice_delivery_name", item.getInvoiceDeliveryName());
				cv.put("invoice_delivery_phone", item.getInvoiceDeliveryPhone());
				cv.put("invoice_delivery_address",
						item.getInvoiceDeliveryAddress());
				cv.put("cancel_type", item.getCancelType());
				cv.put("status", item.getStatus());
				cv.put("order_total", item.getOrderTotal());
				cv.put("product_count", item.getProductCount());
				cv.put("promotion_price",
						Utils.getPrice(item.getPromotionPrice()));
				cv.put("created", item.getCreated());
				cv.put("product_id", item.getProductId());
				cv.put("product_quantity", item.getProductQuantity());
				cv.put("product_title", item.getProductTitle());
				cv.put("product_price", Utils.getPrice(item.getProductPrice()));
				cv.put("product_list_price",
						Utils.getPrice(item.getProductListPrice()));
				cv.put("product_member_price",
						Utils.getPrice(item.getProductmemberPrice()));
				cv.put("product_promotion_price",
						Utils.getPrice(item.getProductpromotionPrice()));
				cv.put("product_category_1", item.getProductCategory1());
				cv.put("product_category_2", item.getProductCategory2());
				cv.put("product_point", item.getProductPoint());
				cv.put("product_is_promotion", item.getProductIsPromotion());
				cv.put("product_promotion_id", item.getProductPromotionId());
				cv.put("product_list_img", item.getProductListImg());
				cv.put("splitted", item.getSplitted());
				cv.put("post_name", item.getPostName());
				cv.put("post_no", item.getPostNo());

				db.replace("tb_order", null, cv);
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();

			flag = false;
		} finally {
			db.endTransaction();
		}

		return flag;
	}

	/**
	 * 批量插入订单产品列表
	 * */
	public boolean insertOrderProduct(ArrayList<ProductItem> _list, String orderId,
			boolean isDelete) {

		boolean flag = true;

		// A null or empty list returns true before the delete, so an order's stored lines stay in
		// place.
		if (null == _list || _list.isEmpty()) {
			return flag;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.beginTransaction();

		try {

			if (isDelete) {

				// The delete is limited to lines of this one order, so lines of other orders are
				// kept.
				String sql = "delete from tb_order_product where id = ? ";

				db.execSQL(sql, new Object[] { String.valueOf(orderId) });
			}

			for (ProductItem item : _list) {

				ContentValues cv = new ContentValues();

				// Every line takes the order id in its id column; getOrderProductList reads the
				// lines back by that id.
				cv.put("id", orderId);
				cv.put("product_id", item.getId());
				cv.put("title", item.getTitle());
				cv.put("price", Utils.getPrice(item.getPrice()));
				cv.put("promotion_price",
						Utils.getPrice(item.getPromotionPrice()));
				cv.put("point", item.getPoint());
				cv.put("is_promotion", item.getIsPromotion());
				cv.put("promotion_id", item.getPromotionId());
				cv.put("category_1", item.getCategory1());
				cv.put("category_2", item.getCategory2());
				cv.put("list_image", item.getListImage());
				// quantity is what getOrderProductList parses into the count, and it also fills
				// totalSold.
				cv.put("quantity", item.getQuantity());
				cv.put("created", item.getCreated());
				cv.put("updated", item.getUpdated());

				db.replace("tb_order_product", null, cv);
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();

			flag = false;
		} finally {
			db.endTransaction();
		}

		return flag;
	}

	public boolean updateOrderStatus(String orderId, String status) {

		// Returns false only on a thrown exception.
		boolean re = true;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.beginTransaction();

		try {

			ContentValues cv = new ContentValues();

			cv.put("status", status);

			// Only status changes. An unknown id changes no row and the method still returns true.
			db.update("tb_order", cv, "id =?", new String[] { orderId });

			db.setTransactionSuccessful();

		} catch (Exception e) {

			e.printStackTrace();
			re = false;
		}

		finally {
			db.endTransaction();
		}

		return re;
	}

	public boolean updateOrder(ArrayList<OrderItem> _list, boolean isDelete) {

		boolean flag = true;

		if (null == _list) {
			return flag;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.beginTransaction();

		try {

			if (isDelete) {

				String sql = "delete from tb_order";

				db.execSQL(sql);
			}

			// Each item updates the row with its id. Orders not already in tb_order are not added,
			// since update never inserts.
			for (OrderItem item : _list) {

				ContentValues cv = new ContentValues();

				if (item.getListOrder() != null)
					cv.put("list_order", item.getListOrder());

				// The payment and product_* columns are not set, so update leaves them as stored.
				// vote is written here, and none of the insert methods write it.
				cv.put("id", item.getId());
				cv.put("serial_number", item.getSerialNumber());
				cv.put("delivery_name", item.getDeliveryName());
				cv.put("delivery_phone", item.getDeliveryPhone());
				cv.put("delivery_address", item.getDeliveryAddress());
				cv.put("delivery_type", item.getDeliveryType());
				cv.put("notify_url", item.getNotifyUrl());
				cv.put("invoice_title_type", item.getInvoiceTitleType());
				cv.put("invoice_title_content", item.getInvoiceTitleContent());
				cv.put("invoice_type", item.getInvoiceType());
				cv.put("rowid", item.getRowId());
				cv.put("invoice_delivery_name", item.getInvoiceDeliveryName());
				cv.put("invoice_delivery_phone", item.getInvoiceDeliveryPhone());
				cv.put("invoice_delivery_address",
						item.getInvoiceDeliveryAddress());
				cv.put("cancel_type", item.getCancelType());
				cv.put("status", item.getStatus());
				cv.put("vote", item.getVote());
				// order_total passes through Utils.getPrice in this method.
				cv.put("order_total", Utils.getPrice(item.getOrderTotal()));
				cv.put("product_count", item.getProductCount());
				cv.put("promotion_price",
						Utils.getPrice(item.getPromotionPrice()));
				cv.put("created", item.getCreated());
				cv.put("splitted", item.getSplitted());
				cv.put("post_name", item.getPostName());
				cv.put("post_no", item.getPostNo());

				db.update("tb_order", cv, "id =?",
						new String[] { item.getId() });
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();

			flag = false;
		} finally {
			db.endTransaction();
		}

		return flag;
	}

	/**
	 * 删除某个订单
	 * 
	 * */
	public void delteOrder(String orderId) {

		// Returns nothing: a thrown exception is only printed, and the transaction rolls back.
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.beginTransaction();

		try {

			// Removes only the tb_order row; lines in tb_order_product with this id are kept.
			db.delete("tb_order", "id =?", new String[] { orderId });

			db.setTransactionSuccessful();

		} catch (Exception e) {

			e.printStackTrace();
		}

		finally {

			db.endTransaction();
		}
	}

	public List<OrderItem> getOrderList(List<OrderItem> list, String status) {

		if (list == null) {

			list = new ArrayList<OrderItem>();
		}

		// Statuses 101, 102 and 103 are always left out. Asking for one of them returns nothing,
		// because both conditions cannot hold at once.
		String where = " WHERE status <> '101' AND status <> '102' AND status <> '103' ";

		String[] args = null;

		// Example: status "1" builds "SELECT * FROM tb_order WHERE status <> '101' AND status <>
		// '102' AND status <> '103'  AND status = ?  order by list_order" with args {"1"}. A null
		// or empty status adds nothing.
		if (!"".equals(status) && status != null) {
			where += " AND status = ? ";
			args = new String[] { status };
		}

		String sql = "SELECT * FROM tb_order" + where + " order by list_order";

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// args stays null when no filter was added, which matches a statement with no placeholder.
		Cursor cursor = db.rawQuery(sql, args);

		if (cursor != null) {

			while (cursor.moveToNext()) {

				OrderItem item = new OrderItem();

				item.setId(cursor.getString(cursor.getColumnIndex("id")));

				item.setSerialNumber(cursor.getString(cursor
						.getColumnIndex("serial_number")));

				item.setPaymentPrice(cursor.getString(cursor
						.getColumnIndex("payment_price")));

				item.setPaymentInfo(cursor.getString(cursor
						.getColumnIndex("payment_info")));

				item.setDeliveryName(cursor.getString(cursor
						.getColumnIndex("delivery_name")));

				item.setDeliveryPhone(cursor.getString(cursor
						.getColumnIndex("delivery_phone")));

				// rowid is read here but not in getOrderDetail, while vote is read only there.
				item.setRowId(cursor.getString(cursor.getColumnIndex("rowid")));

				item.setNotifyUrl(cursor.getString(cursor
						.getColumnIndex("notify_url")));

				item.setDeliveryAddress(cursor.getString(cursor
						.getColumnIndex("delivery_address")));

				item.setInvoiceTitleType(cursor.getString(cursor
						.getColumnIndex("invoice_title_type")));

				item.setInvoiceTitleContent(cursor.getString(cursor
						.getColumnIndex("invoice_title_content")));

				item.setInvoiceType(cursor.getString(cursor
						.getColumnIndex("invoice_type")));

				item.setInvoiceDeliveryName(cursor.getString(cursor
						.getColumnIndex("invoice_delivery_name")));

				item.setInvoiceDeliveryPhone(cursor.getString(cursor
						.getColumnIndex("invoice_delivery_phone")));

				item.setInvoiceDeliveryAddress(cursor.getString(cursor
						.getColumnIndex("invoice_delivery_address")));

				item.setStatus(cursor.getString(cursor.getColumnIndex("status")));

				item.setDeliveryType(cursor.getString(cursor
						.getColumnIndex("delivery_type")));

				item.setOrderTotal(cursor.getString(cursor
						.getColumnIndex("order_total")));

				item.setProductCount(cursor.getString(cursor
						.getColumnIndex("product_count")));

				item.setPromotionPrice(cursor.getString(cursor
						.getColumnIndex("promotion_price")));

				item.setCancelType(cursor.getString(cursor
						.getColumnIndex("cancel_type")));

				item.setCreated(cursor.getString(cursor.getColumnIndex("created")));

				item.setProductId(cursor.getString(cursor
						.getColumnIndex("product_id")));

				item.setProductQuantity(cursor.getString(cursor
						.getColumnIndex("product_quantity")));

				item.setProductTitle(cursor.getString(cursor
						.getColumnIndex("product_title")));

				item.setProductPrice(cursor.getString(cursor
						.getColumnIndex("product_price")));

				item.setProductListPrice(cursor.getString(cursor
						.getColumnIndex("product_list_price")));

				item.setProductmemberPrice(cursor.getString(cursor
						.getColumnIndex("product_member_price")));

				item.setProductpromotionPrice(cursor.getString(cursor
						.getColumnIndex("product_promotion_price")));

				item.setProductCategory1(cursor.getString(cursor
						.getColumnIndex("product_category_1")));

				item.setProductCategory2(cursor.getString(cursor
						.getColumnIndex("product_category_2")));

				item.setProductPoint(cursor.getString(cursor
						.getColumnIndex("product_point")));

				item.setProductIsPromotion(cursor.getString(cursor
						.getColumnIndex("product_is_promotion")));

				item.setProductPromotionId(cursor.getString(cursor
						.getColumnIndex("product_promotion_id")));

				item.setProductListImg(cursor.getString(cursor
						.getColumnIndex("product_list_img")));

				item.setSplitted(cursor.getString(cursor
						.getColumnIndex("splitted")));

				item.setPostName(cursor.getString(cursor
						.getColumnIndex("post_name")));

				item.setPostNo(cursor.getString(cursor
						.getColumnIndex("post_no")));

				list.add(item);
			}

			cursor.close();

		}

		return list;
	}

	public OrderItem getOrderDetail(String id) {

		// Created up front, so the method returns an item with unset fields when no order has this
		// id.
		OrderItem item = new OrderItem();

		// There is no LIMIT; if several rows shared the id, each would be copied over the last,
		// and the final one wins.
		String sql = ("SELECT * FROM tb_order WHERE id = ?");

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });

		if (cursor != null) {

			while (cursor.moveToNext()) {

				item.setId(cursor.getString(cursor.getColumnIndex("id")));
				item.setSerialNumber(cursor.getString(cursor
						.getColumnIndex("serial_number")));

				item.setPaymentPrice(cursor.getString(cursor
						.getColumnIndex("payment_price")));

				item.setPaymentInfo(cursor.getString(cursor
						.getColumnIndex("payment_info")));

				// vote is filled only by updateOrder, so orders written just by the insert methods
				// read back whatever the column holds by default.
				item.setVote(cursor.getString(cursor.getColumnIndex("vote")));

				item.setNotifyUrl(cursor.getString(cursor
						.getColumnIndex("notify_url")));

				item.setDeliveryName(cursor.getString(cursor
						.getColumnIndex("delivery_name")));

				item.setDeliveryPhone(cursor.getString(cursor
						.getColumnIndex("delivery_phone")));

				item.setDeliveryAddress(cursor.getString(cursor
						.getColumnIndex("delivery_address")));

				item.setInvoiceTitleType(cursor.getString(cursor
						.getColumnIndex("invoice_title_type")));

				item.setInvoiceTitleContent(cursor.getString(cursor
						.getColumnIndex("invoice_title_content")));

				item.setInvoiceType(cursor.getString(cursor
						.getColumnIndex("invoice_type")));

				item.setInvoiceDeliveryName(cursor.getString(cursor
						.getColumnIndex("invoice_delivery_name")));

				item.setInvoiceDeliveryPhone(cursor.getString(cursor
						.getColumnIndex("invoice_delivery_phone")));

				item.setInvoiceDeliveryAddress(cursor.getString(cursor
						.getColumnIndex("invoice_delivery_address")));

				item.setStatus(cursor.getString(cursor.getColumnIndex("status")));

				item.setDeliveryType(cursor.getString(cursor
						.getColumnIndex("delivery_type")));

				item.setOrderTotal(cursor.getString(cursor
						.getColumnIndex("order_total")));

				item.setProductCount(cursor.getString(cursor
						.getColumnIndex("product_count")));

				item.setPromotionPrice(cursor.getString(cursor
						.getColumnIndex("promotion_price")));

				item.setCancelType(cursor.getString(cursor
						.getColumnIndex("cancel_type")));

				item.setCreated(cursor.getString(cursor.getColumnIndex("created")));

				item.setProductId(cursor.getString(cursor
						.getColumnIndex("product_id")));

				item.setProductQuantity(cursor.getString(cursor
						.getColumnIndex("product_quantity")));
				item.setProductTitle(cursor.getString(cursor
						.getColumnIndex("product_title")));

				item.setProductPrice(cursor.getString(cursor
						.getColumnIndex("product_price")));

				item.setProductListPrice(cursor.getString(cursor
						.getColumnIndex("product_list_price")));

				item.setProductmemberPrice(cursor.getString(cursor
						.getColumnIndex("product_member_price")));

				item.setProductpromotionPrice(cursor.getString(cursor
						.getColumnIndex("product_promotion_price")));

				item.setProductCategory1(cursor.getString(cursor
						.getColumnIndex("product_category_1")));

				item.setProductCategory2(cursor.getString(cursor
						.getColumnIndex("product_category_2")));

				item.setProductPoint(cursor.getString(cursor
						.getColumnIndex("product_point")));

				item.setProductIsPromotion(cursor.getString(cursor
						.getColumnIndex("product_is_promotion")));

				item.setProductPromotionId(cursor.getString(cursor
						.getColumnIndex("product_promotion_id")));

				item.setProductListImg(cursor.getString(cursor
						.getColumnIndex("product_list_img")));

				item.setSplitted(cursor.getString(cursor
						.getColumnIndex("splitted")));

				item.setPostName(cursor.getString(cursor
						.getColumnIndex("post_name")));

				item.setPostNo(cursor.getString(cursor
						.getColumnIndex("post_no")));
			}

			cursor.close();

		}

		return item;

	}

	/**
	 * 获得订单下的产品列表
	 * */
	public List<ShoppingCarItem> getOrderProductList(List<ShoppingCarItem> list,
			String id) {

		if (list == null) {

			list = new ArrayList<ShoppingCarItem>();

		}

		// Lines are matched on the order id that insertOrderProduct wrote into the id column.
		// There is no ORDER BY.
		String sql = ("select * from tb_order_product WHERE id = ?");

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });

		if (cursor != null) {

			while (cursor.moveToNext()) {

				ShoppingCarItem item = new ShoppingCarItem();

				item.setId(cursor.getString(cursor.getColumnIndex("product_id")));

				item.setTitle(cursor.getString(cursor.getColumnIndex("title")));

				// tb_order_product has a single price column, so both list price and member price
				// come from it and the item's price difference stays unset.
				item.setListPrice(cursor.getString(cursor.getColumnIndex("price")));

				item.setMemberPrice(cursor.getString(cursor
						.getColumnIndex("price")));

				item.setPoint(cursor.getString(cursor.getColumnIndex("point")));

				item.setListImage(cursor.getString(cursor
						.getColumnIndex("list_image")));

				// quantity fills totalSold here, and it is also parsed into the count below.
				item.setTotalSold(cursor.getString(cursor
						.getColumnIndex("quantity")));

				item.setCategory1(cursor.getString(cursor
						.getColumnIndex("category_1")));

				item.setCategory2(cursor.getString(cursor
						.getColumnIndex("category_2")));

				item.setIsPromotion(cursor.getString(cursor
						.getColumnIndex("is_promotion")));

				item.setPromotionId(cursor.getString(cursor
						.getColumnIndex("promotion_id")));

				item.setPromotionPrice(cursor.getString(cursor
						.getColumnIndex("promotion_price")));

				try {
					// Integer.parseInt throws NumberFormatException for a null or non-integer
					// quantity such as "2.0", and the count then becomes 0.
					item.setCount(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("quantity"))));
				} catch (NumberFormatException e) {

					e.printStackTrace();
					item.setCount(0);
				}

				try {
					// A price that is null or won't parse gives 0 here, while the count above is
					// kept. Float.parseFloat throws NullPointerException for null.
					item.setPrice(Float.parseFloat(cursor.getString(cursor
							.getColumnIndex("price"))));
				} catch (NumberFormatException | NullPointerException e) {

					e.printStackTrace();

					item.setPrice(0);
				}

				list.add(item);

			}

			cursor.close();

		}

		return list;
	}

	/**
	 * 清除订单、地址和用户资料的数据
	 * */
	public void clearAllTableData() {

		// Order lines go first, then orders, addresses and the profile. Products, promotions,
		// categories, regions and the cart stay. Each table is cleared on its own, so a failure in
		// one does not stop the rest.
		clearTableData("tb_order_product");
		clearTableData("tb_order");
		clearTableData("tb_delivery");
		clearTableData("tb_profile");

	}

	/**
	 * 删除表内容
	 * */
	public void clearTableData(String table) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// There is no transaction. Any exception is printed and swallowed, so callers cannot tell
		// whether the table was emptied.
		try {

			// The table name is joined into the SQL as given, so only a plain table name belongs
			// here; clearAllTableData passes fixed names.
			String sql = "delete from " + table;

			db.execSQL(sql);
		}

		catch (Exception e) {

			e.printStackTrace();
		}

	}
}

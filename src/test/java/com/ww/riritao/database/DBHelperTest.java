/*
 * Tests the cache tables the way the screens use them: the cart, orders by status tab, delivery
 * addresses with one default, the category tree, and the preloaded region lists. A helper builds
 * each row type with fixed values, so the asserted prices, counts and orderings can be traced back
 * to the inputs. setUp drops the singleton and tearDown closes it, so every test works on a helper
 * bound to its own fresh application.
 */
package com.ww.riritao.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ww.riritao.item.CategoryItem;
import com.ww.riritao.item.DeliveryItem;
import com.ww.riritao.item.OrderItem;
import com.ww.riritao.item.ProductItem;
import com.ww.riritao.item.ShoppingCarItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The local cache as the screens use it, through DBHelper.getInstance(context).
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	/**
	 * The Robolectric application of the current test, which getInstance binds the new helper to.
	 */
	private Context context;

	@Before
	public void setUp() {
		// getInstance keeps the first instance for good; each test gets a fresh application and
		// database, so drop the one a previous test left behind.
		DBHelper.mDBHelper = null;
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Closes the helper the test opened before the next test's fresh application replaces it.
		// The null check covers a test that never called db().
		if (DBHelper.mDBHelper != null) {
			DBHelper.mDBHelper.close();
			DBHelper.mDBHelper = null;
		}
	}

	/**
	 * Goes through getInstance on every call, so all calls within one test share the single
	 * instance created on first use after setUp.
	 */
	private DBHelper db() {
		return DBHelper.getInstance(context);
	}

	/**
	 * List 100, member 80 and promotion 60 are all distinct, so an asserted price shows which of
	 * the three the cart chose.
	 */
	private static ProductItem product(String id, String isPromotion, int count) {
		ProductItem p = new ProductItem();
		p.setId(id);
		p.setTitle("商品" + id);
		p.setListPrice("100");
		p.setMemberPrice("80");
		p.setPromotionPrice("60");
		p.setIsPromotion(isPromotion);
		p.setPromotionId("0");
		p.setCount(count);
		return p;
	}

	/**
	 * The cart is keyed by product id: a second insert of p1 leaves two rows but takes the new
	 * count. updateBuyCar writes back counts edited on the read items. deleteShoppingCarItme
	 * removes rows by id.
	 */
	@Test
	public void cart_addUpdateDeleteAsTheCartScreenDoes() {
		// product detail: set the wanted count on the product, then insert
		assertTrue(db().insertBuyCar(product("p1", "1", 2)));
		assertTrue(db().insertBuyCar(product("p2", "0", 1)));

		List<ShoppingCarItem> cart = db().getShoppingCarList();
		assertEquals(2, cart.size());
		ShoppingCarItem promo = byId(cart, "p1");
		assertEquals(2, promo.getCount());
		assertEquals(60f, promo.getPrice(), 0.001f); // promotion price when is_promotion is "1"
		// The diff price is the list price minus the charged price, 100 − 60 = 40. The total is
		// the charged price times the count, 60 × 2 = 120.
		assertEquals(40f, promo.getDiffPrice(), 0.001f);
		assertEquals(120f, promo.getTotalPrice(), 0.001f);
		assertEquals(80f, byId(cart, "p2").getPrice(), 0.001f); // member price otherwise

		// adding the same product again replaces its row, count included
		db().insertBuyCar(product("p1", "1", 5));
		cart = db().getShoppingCarList();
		assertEquals(2, cart.size());
		assertEquals(5, byId(cart, "p1").getCount());

		// cart screen: counts edited in place, then written back
		byId(cart, "p2").setCount(3);
		assertTrue(db().updateBuyCar(cart));
		assertEquals(3, byId(db().getShoppingCarList(), "p2").getCount());

		assertTrue(db().deleteShoppingCarItme(Arrays.asList("p1")));
		cart = db().getShoppingCarList();
		assertEquals(1, cart.size());
		assertEquals("p2", cart.get(0).getId());
	}

	/**
	 * A linear search that fails the test instead of returning null, so a missing row is reported
	 * by its id.
	 */
	private static ShoppingCarItem byId(List<ShoppingCarItem> cart, String id) {
		for (ShoppingCarItem item : cart) {
			if (id.equals(item.getId())) {
				return item;
			}
		}
		throw new AssertionError("not in cart: " + id);
	}

	/**
	 * The payment price 12.5 is the same for every order and is checked after reading back,
	 * proving the column round-trips.
	 */
	private static OrderItem order(String id, String status, String listOrder) {
		OrderItem o = new OrderItem();
		o.setId(id);
		o.setStatus(status);
		o.setListOrder(listOrder);
		o.setPaymentPrice("12.5");
		return o;
	}

	/**
	 * Keeps the list's order, so the assertions below check ordering as well as membership.
	 */
	private static List<String> ids(List<OrderItem> orders) {
		List<String> ids = new ArrayList<String>();
		for (OrderItem o : orders) {
			ids.add(o.getId());
		}
		return ids;
	}

	@Test
	public void orders_listedByStatusTabAndRefreshedPerStatus() {
		ArrayList<OrderItem> list = new ArrayList<OrderItem>(Arrays.asList(
				order("o1", "11", "2"), order("o2", "31", "1"), order("o3", "11", "3"),
				order("o4", "101", "4")));
		assertTrue(db().insertOrderListWithStatus(list, true, ""));

		// the "all" tab passes "": everything but statuses 101-103, by list_order
		assertEquals(Arrays.asList("o2", "o1", "o3"), ids(db().getOrderList(null, "")));
		// Status 11 holds o1 and o3, returned by list_order 2 then 3.
		List<OrderItem> unpaid = db().getOrderList(new ArrayList<OrderItem>(), "11");
		assertEquals(Arrays.asList("o1", "o3"), ids(unpaid));
		assertEquals("12.5", unpaid.get(0).getPaymentPrice());
		// Even when asked for its own status, the order stored with 101 is not listed.
		assertEquals(0, db().getOrderList(null, "101").size());

		// reloading one tab replaces only that status' rows
		ArrayList<OrderItem> fresh = new ArrayList<OrderItem>(Arrays.asList(order("o5", "11", "1")));
		// After this, o1 and o3 are gone and o5 is the only status-11 row, while o2 under status
		// 31 is untouched.
		db().insertOrderListWithStatus(fresh, true, "11");
		assertEquals(Arrays.asList("o5"), ids(db().getOrderList(null, "11")));
		assertEquals(Arrays.asList("o2"), ids(db().getOrderList(null, "31")));

		// Moves o2 from the 31 tab to the 41 tab.
		db().updateOrderStatus("o2", "41");
		assertEquals(Arrays.asList("o2"), ids(db().getOrderList(null, "41")));

		// an order's product stored without a price is listed at 0, with its quantity
		ProductItem line = product("106", "0", 1);
		line.setQuantity("2");
		assertTrue(db().insertOrderProduct(new ArrayList<ProductItem>(Arrays.asList(line)), "o2", true));
		List<ShoppingCarItem> lines = db().getOrderProductList(null, "o2");
		assertEquals(1, lines.size());
		assertEquals(0f, lines.get(0).getPrice(), 0f);
		// The count comes from setQuantity("2"), not from the product's count of 1. The price is 0
		// although the product item carries 100, 80 and 60.
		assertEquals(2, lines.get(0).getCount());
	}

	/**
	 * Name, phone and address are built from the id, so each row can be told apart. Delivery 2's
	 * address is what the getDeliveryDetail("2") lookup expects.
	 */
	private static DeliveryItem delivery(String id, String isDefault) {
		DeliveryItem d = new DeliveryItem();
		d.setId(id);
		d.setName("收件人" + id);
		d.setPhone("1380000000" + id);
		d.setProvince("广东省");
		d.setCity("广州市");
		d.setDistrict("天河区");
		d.setAddress("体育西路" + id + "号");
		d.setIsDefault(isDefault);
		return d;
	}

	@Test
	public void deliveries_defaultFirstAndSwitchable() {
		ArrayList<DeliveryItem> list = new ArrayList<DeliveryItem>(Arrays.asList(
				delivery("1", "1"), delivery("2", "0"), delivery("3", "0")));
		assertTrue(db().insertDelivery(list, true));

		List<DeliveryItem> all = db().getDeliveryList(null);
		assertEquals(3, all.size());
		// The default comes first, then the others newest first: id 3 before id 2.
		assertEquals("1", all.get(0).getId());
		assertEquals("3", all.get(1).getId());
		assertEquals("1", db().getDefaultDeliveryDetail().getId());
		assertEquals("体育西路2号", db().getDeliveryDetail("2").getAddress());

		// the address edit screen marks the saved address as the default
		assertTrue(db().setDefaultDeliveryById("2"));
		DeliveryItem def = db().getDefaultDeliveryDetail();
		assertEquals("2", def.getId());
		// Setting a new default clears the flag on the old one, so exactly one row reads "1".
		assertEquals("1", def.getIsDefault());
		assertEquals("0", db().getDeliveryDetail("1").getIsDefault());

		// without a default the newest (highest id) is used
		assertTrue(db().delDeliveryById("2"));
		assertEquals("3", db().getDefaultDeliveryDetail().getId());
		// Two of the three rows remain after the delete.
		assertEquals(2, db().getDeliveryList(null).size());
	}

	/**
	 * isTop is "0" on every row, so the tree is built from the parent id alone.
	 */
	private static CategoryItem category(String id, String name, String parent) {
		CategoryItem c = new CategoryItem();
		c.setCategoryId(id);
		c.setCategoryName(name);
		c.setCategoryParent(parent);
		c.setIsTop("0");
		return c;
	}

	@Test
	public void categories_topLevelUnderMinusOneAndChildrenByParentId() {
		// as HttpRequestThreadCategory stores them: top level with parent "-1", then children
		ArrayList<CategoryItem> list = new ArrayList<CategoryItem>(Arrays.asList(
				category("10", "母婴", "-1"), category("11", "奶粉", "10"), category("12", "纸尿裤", "10"),
				category("20", "美妆", "-1"), category("21", "面膜", "20")));
		assertTrue(db().insertCategory(list, true));

		// Top-level rows come back in inserted id order, 10 then 20.
		List<CategoryItem> top = db().getCategoryList(null, "-1");
		assertEquals(2, top.size());
		assertEquals("10", top.get(0).getCategoryId());
		assertEquals("20", top.get(1).getCategoryId());

		List<CategoryItem> children = db().getCategoryList(null, top.get(0).getCategoryId());
		assertEquals(2, children.size());
		assertEquals("奶粉", children.get(0).getCategoryName());
		assertEquals("10", children.get(0).getCategoryParent());
		assertEquals(1, db().getCategoryList(null, "20").size());

		// a new download replaces the old tree
		db().insertCategory(new ArrayList<CategoryItem>(Arrays.asList(category("30", "食品", "-1"))), true);
		// With true, the insert drops the stored tree, so the old top level and 10's children are
		// both gone.
		assertEquals(1, db().getCategoryList(null, "-1").size());
		assertEquals(0, db().getCategoryList(null, "10").size());
	}

	/**
	 * Nothing is inserted here, so the test relies on the region rows the database ships with.
	 */
	@Test
	public void regions_everyProvinceHasCitiesAndEveryCityHasDistricts() {
		// as the location dialog walks them: province id -> cities, city id -> districts
		List<CityItem> provinces = db().getProvincesList(null);
		assertTrue(provinces.size() >= 3);
		for (CityItem province : provinces) {
			List<CityItem> cities = db().getCitiesList(null, province.getId());
			// The province or city name is the assertion message, so a failure names the empty
			// entry.
			assertTrue(province.getName(), cities.size() > 0);
			for (CityItem city : cities) {
				assertTrue(city.getName(), db().getDistricts(null, city.getId()).size() > 0);
			}
		}

		// If the name were missing, indexOf would return −1 and get would throw, failing the test
		// there.
		CityItem guangdong = provinces.get(names(provinces).indexOf("广东省"));
		List<CityItem> cities = db().getCitiesList(null, guangdong.getId());
		assertTrue(names(cities).contains("广州市"));
		CityItem guangzhou = cities.get(names(cities).indexOf("广州市"));
		assertTrue(names(db().getDistricts(null, guangzhou.getId())).contains("天河区"));
		// Checks that the district list is narrowed to the chosen city rather than being one
		// shared list.
		assertTrue(!names(db().getDistricts(null, guangzhou.getId())).contains("南山区"));
	}

	private static List<String> names(List<CityItem> items) {
		List<String> names = new ArrayList<String>();
		for (CityItem item : items) {
			names.add(item.getName());
		}
		return names;
	}
}

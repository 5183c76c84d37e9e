/*
 * Holds HTTP request settings (app type, an empty-file name, encoding names, error codes and a
 * user-agent string) and the endpoint URLs. getApiHost picks the base host from the mutable
 * app_modle field unless the system property is set, and the nested ApiConfig class appends a
 * fixed path to that host for each endpoint. ApiConfig reads the host only once, when that class
 * is first initialised, so app_modle or the property must be set before any ApiConfig field is
 * touched; changes made after that do not reach the URLs.
 */
package com.ww.riritao.http;

/**
 * 功能描述:HTTP请求相关的配置.<br>
 */
public class HttpRequestConfig {
	public static final String APP_TYPE = "android";
	public static final String EMPTY_FILE = "empty.xml";
	// 通用API
	public static final int API_MODLE_NOMAL = 0;
	// 测试API
	public static final int API_MODLE_TEST = 1;
	// 三亚API
	public static final int API_MODLE_SANYAO = 2;

	//当前模式
	public static int app_modle = API_MODLE_TEST;

	/**
	 * Public and non-final, so other code can replace this empty value at run time.
	 */
	public static String USERAGNET = "";
	/**
	 * Negative values, so they cannot collide with zero or positive codes passed to the same int
	 * parameter.
	 */
	public static final int ERROR_CODE_NODATA = -10000;
	public static final int ERROR_CODE_NOSERVICE = -10001;
	public static final int ERROR_CODE_OTHER = -30000;

	// 编码方式
	public static final String ENCODEING_UTF8 = "UTF-8";
	/**
	 * Both are standard Java charset names that the JDK's charset lookup accepts.
	 */
	public static final String ENCODEING_SJ = "Shift_JIS";

	// API接口的文件地址：
	public static String getApiHost() {
		// The empty default is kept when app_modle holds none of the three mode values, and every
		// ApiConfig URL then becomes just its relative path, e.g. "member/login".
		String apiHost = "";
		// A set system property riritao.api.host (e.g. "http://127.0.0.1:8080/") overrides the modes.
		if (System.getProperty("riritao.api.host") != null) return System.getProperty("riritao.api.host");

		// All three mode branches return the same host string, so switching app_modle among them
		// leaves every URL unchanged.
		switch (app_modle) {
		case API_MODLE_NOMAL:
			apiHost = "https://backend.example/";
			break;
		case API_MODLE_TEST:
			apiHost = "https://backend.example/";
			break;
		case API_MODLE_SANYAO:
			apiHost = "https://backend.example/";
			break;
		default:
			break;
		}

		return apiHost;
	}

	/*******************************************
	 * ***************API接口列表*************
	 ******************************************/
	public static class ApiConfig {
		/**
		 * Evaluated once when ApiConfig is initialised. The paths below carry no leading slash, so
		 * the host must end in one, as the property example does; otherwise "member/login" would
		 * run straight into the host name.
		 */
		public static final String API_HOST = getApiHost();
		/**
		 * API_HOST comes from a method call and is not a compile-time constant, so these fields
		 * are not inlined at their use sites; each read gets the value fixed at class
		 * initialisation.
		 */
		public static final String API_VERSION = API_HOST + "system/version";// 检查版本
		public static final String API_REGISTER = API_HOST + "member/register";// 注册
		public static final String API_SAFE = API_HOST
				+ "member/changePassword";// 找回密码
		public static final String API_LOGIN = API_HOST + "member/login";// 登录
		public static final String API_CAPTCHA = API_HOST
				+ "member/getCaptcha";// 获取验证码
		public static final String API_AGENT_CHOOSE = API_HOST
				+ "member/getAgentList";// 获取经销商列表
		public static final String API_VALIDATE_CAPTCHA = API_HOST
				+ "member/validateCaptcha";// 验证验证码
		public static final String API_GET_AGENT = API_HOST
				+ "member/getAgent";// 获取默认经销商
		public static final String API_SAVE_AVATAR = API_HOST
				+ "member/saveAvatar";//保存头像
		
		public static final String API_HOME = API_HOST
				+ "memberPage/home";// 首页
		public static final String API_PROMOTION = API_HOST
				+ "promotion/getPromotionList";// 促销活动列表
		public static final String API_PROMOTION_DETAIL = API_HOST
				+ "promotion/getPromotion";// 促销活动详情
		public static final String API_CATEGORY = API_HOST
				+ "category/getCategoryList";// 品牌列表/产品分类列表
		public static final String API_PRODUCT_LIST = API_HOST
				+ "product/getProductList";// 产品列表
		public static final String API_PRODUCT_DETAIL = API_HOST
				+ "product/getProduct";// 产品详情
		public static final String API_PRODUCT_VOTE = API_HOST
				+ "product/saveProductVote";// 投票

		public static final String API_FEEDBACK = API_HOST
				+ "member/feedback";// 用户反馈

		public static final String API_GETPROFILE= API_HOST
				+ "member/getProfile";// 获取会员信息

		public static final String API_SEARCH= API_HOST
				+ "search/product";// 产品搜索

		public static final String API_SAVEPROFILE= API_HOST
				+ "member/saveProfile";// 编辑会员信息

		public static final String API_SAVE_DELIVERY = API_HOST
				+ "delivery/saveDelivery";//添加收货地址
		public static final String API_GET_DELIVERY_LIST = API_HOST
				+ "delivery/getDeliveryInfoList";//获取收货地址列表
		public static final String API_DEL_DELIVERY = API_HOST
				+ "delivery/deleteDelivery";//删除收获地址
		public static final String API_GET_DEFAULT_DELIVERY = API_HOST
				+ "delivery/getDefaultDelivery";//送货地址查询
		public static final String API_SET_DEFAULT_DELIVERY = API_HOST
				+ "delivery/setDefaultDelivery";//设为默认地址
		/**
		 * The validation endpoint is a separate call from API_SUBMIT_ORDER; the two share only the
		 * order/ path prefix.
		 */
		public static final String API_VALI_ORDER = API_HOST
				+ "order/validOrder";//订单信息(下单之前随机校验)
		public static final String API_SUBMIT_ORDER = API_HOST
				+ "order/submitOrder";//提交订单
		public static final String ORDER_APPLYFORRETURN = API_HOST
				+ "order/applyForReturn";//申请退货
		public static final String API_GET_ORDERLIST = API_HOST
				+ "order/getOrderList";//订单列表
		public static final String API_GET_ORDERDETAIL = API_HOST
				+ "order/getOrder";//获取订单详情
		public static final String API_UPDATE_ORDER = API_HOST
				+ "order/updateOrder";//修改订单

		public static final String API_GET_SPLITTED_ORDERDETAIL = API_HOST
				+ "order/getSplittedOrder";//获取拆分后订单详情
		/**
		 * This differs from ORDER_APPLYFORRETURN: it targets the after-sales path, which
		 * API_SELL_BACK_VALID checks and the after-sales list, detail and reason endpoints below
		 * follow up.
		 */
		public static final String API_SELL_BACK = API_HOST
				+ "order/applyForAfterSales";//申请退货
		public static final String API_SELL_BACK_VALID = API_HOST
				+ "order/validAfterSalesOrder";//验证申请退货可否

		public static final String API_SELL_BACK_ORDER_LIST = API_HOST
				+ "order/afterSalesOrderList";//获取退货的订单列表
		public static final String API_SELL_BACK_ORDER_DETAIL = API_HOST
				+ "order/afterSalesOrderDetail";//获取退货的订单详情

		public static final String API_SELL_BACK_CHANGE = API_HOST
				+ "order/changeAfterSalesReason";//修改售后原因

		/**
		 * These are built exactly like the other endpoints; only their names carry the HTML_
		 * prefix, and their paths share the system/ prefix with API_VERSION.
		 */
		public static final String HTML_HELP_LIST= API_HOST
				+ "system/helpList";// 帮助中心

		public static final String HTML_USE_AGMT= API_HOST
				+ "system/agmt";// 使用协议
	}

}

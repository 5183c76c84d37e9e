/*
 * Lists the products of an order. setDatas prefers a "products" extra made of "|"-separated
 * entries, each a comma list whose first field is a product id looked up among shopping-cart
 * products. For example, "12,2|15,1" yields products 12 and 15. Without that extra it loads the
 * products stored in the database for the "orderId" extra. Either way the result goes to
 * RiritaoOrderProductListAdapter.
 */
package com.ww.riritao;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ww.riritao.adapter.RiritaoOrderProductListAdapter;
import com.ww.riritao.database.DBHelper;
import com.ww.riritao.item.ShoppingCarItem;
import com.ww.wwutils.ScreenUtil_;
import com.ww.wwutils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RiritaoOrderProductListActivity extends RiritaoActivity{

	private Context context;
	private ListView mListView;
	
	private String products;
	private String orderId;
	private List<ShoppingCarItem> dataList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,false);
		
		context = this;
		
		setContentView(R.layout.activity_order_product_list);
		initViews();
		setDatas();
	}
	
	private void initViews(){
		ScreenUtil_.initScale(findViewById(R.id.root_view_layout));
		
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.title_left_btn_layout);
		backLayout.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.la_listview);
	}
	
	private void setDatas(){
		products = getIntent().getStringExtra("products");
		orderId = getIntent().getStringExtra("orderId");
		if(!TextUtils.isEmpty(products)){
			// The separator is escaped because "|" on its own would be read as a regex
			// alternation.
			String[] tempArr = Utils.explode(products, "\\|");
			DBHelper dbHelper = DBHelper.getInstance(context);
			dataList = new ArrayList<ShoppingCarItem>();
			if(tempArr!=null)
			for(int i = 0;i<tempArr.length;i++){
				String[] pTempArr = Utils.explode(tempArr[i], ",");
				if(pTempArr!=null && pTempArr.length>0){
					// One lookup is made per entry, so repeated ids produce repeated rows.
					dataList.add(dbHelper.getShoppingCarProductById(pTempArr[0]));
				}
			}
			
		}else if(!TextUtils.isEmpty(orderId)){
			dataList =DBHelper.getInstance(context).getOrderProductList(dataList,orderId);
		}
		
		mListView.setAdapter(new RiritaoOrderProductListAdapter(context,dataList));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.title_left_btn_layout:{
				finish();
			}
			break;
		}
	}

	
	
}

/*
 * Shows search results for a keyword taken from the launching intent, with two sort tabs and
 * pull-to-refresh paging. onCreate reads the keyword, builds the views, paints the tab state and
 * starts a first fetch. Each fetch runs a search request thread whose success callback reloads the
 * list from the local database helper and saves the last item's id and row id as the cursor for
 * the next page. Header pulls and sort changes restart with deleteDb true, while footer pulls
 * continue from the saved cursor. sortFlag and sortItem2Flag together pick the sort code sent with
 * every request.
 */
package com.ww.riritao;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ww.riritao.adapter.RiritaoHotProductListViewAdapter;
import com.ww.riritao.database.DBHelper;
import com.ww.riritao.http.HttpRequestCompleteListener;
import com.ww.riritao.http.HttpRequestConfig;
import com.ww.riritao.http.HttpRequestThreadSearchProduct;
import com.ww.riritao.http.ResponseMsg;
import com.ww.riritao.item.ProductItem;
import com.ww.riritao.view.RiritaoPullToRefreshView;
import com.ww.wwutils.PreferencesUtil;
import com.ww.wwutils.WWScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class RiritaoSearchProductListActivity extends RiritaoActivity implements RiritaoPullToRefreshView.PullRefreshViewListener{
    /**
     * Values of sortFlag: 0 selects the first tab, 1 the second.
     */
    private static final int SORT_ITEM_1_FLAG_NORMAL = 0;
    private static final int SORT_ITEM_1_FLAG_DOWN = 1;
    
    /**
     * Values of sortItem2Flag, the direction of the second tab.
     */
    private static final int SORT_ITEM_2_FLAG_NORMAL = 0;
    private static final int SORT_ITEM_2_FLAG_DOWN = 1;
    private LinearLayout sortView;
    private ListView productListView;
    private RiritaoPullToRefreshView pullToRefreshView;
    private RiritaoHotProductListViewAdapter listAdapter;
    private RelativeLayout plSortItem1;
    private RelativeLayout plSortItem2;
    private TextView plSortItem1Text;
    private TextView plSortItem2Text;
    private ImageView plSortItem1Flag;
    private ImageView plSortItem2Flag;
    /**
     * Filled from the database on each successful load and handed to the adapter, which displays
     * it.
     */
    private List<ProductItem> mList;
    /**
     * Flipped by changeSortItem2 only while the second tab is already selected; 0 sends sort code
     * 4 and 1 sends 5.
     */
    private int sortItem2Flag = 0;
    private int sortFlag = 0;
    /**
     * Paging cursor, taken from the last loaded item and cleared whenever a fetch restarts from
     * the first page.
     */
    private String rowId;
    private String row;
    /**
     * Counts successful non-empty loads since the last restart and is sent with each request.
     */
    private int currentOrderCount = 0;
    
    private String cKey;
    
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        this.context = this;
        setContentView(R.layout.activity_search_product_list);
        // May be null if the extra is absent; the title code below copes with that.
        cKey = getIntent().getStringExtra("cKey"); 
        initViews();
        changeSortItem();
        getProducts(true);
    }

    private void initViews(){
        WWScreenUtil.scaleProcess(findViewById(R.id.title_layout), 1);
        RelativeLayout backLayout = (RelativeLayout)findViewById(R.id.title_left_btn_layout);
        WWScreenUtil.scaleProcess(backLayout, 1);
        backLayout.setOnClickListener(this);
        
        ImageView leftBtnImg = (ImageView)findViewById(R.id.left_btn_img);
        WWScreenUtil.scaleProcess(leftBtnImg, 1);
        
        RelativeLayout titleRightLayout = (RelativeLayout)findViewById(R.id.title_right_btn_layout);
        titleRightLayout.setOnClickListener(this);
        WWScreenUtil.scaleProcess(titleRightLayout,1);
        WWScreenUtil.scaleProcess(findViewById(R.id.title_right_btn_img),1);
        
        TextView leftBtnText = (TextView)findViewById(R.id.left_btn_text);
        WWScreenUtil.scaleProcessTextView(leftBtnText, 1);
        
        TextView titleText = (TextView)findViewById(R.id.title_text);
        // Long keywords are cut for the title, e.g. a 14-character keyword shows its first 10
        // characters followed by "...". A null keyword falls to the else branch and shows as the
        // text "null" through string concatenation.
        if(cKey!=null && cKey.length()>10){
            titleText.setText(cKey.substring(0,10) + "...");
        }else{
            titleText.setText("" + cKey);
        }
        WWScreenUtil.scaleProcessTextView(titleText, 1);
        
        WWScreenUtil.scaleProcess(findViewById(R.id.pl_sort_scrollview), 1);
        sortView = (LinearLayout)findViewById(R.id.pl_sort_view);
        WWScreenUtil.scaleProcess(sortView, 3);
        
        pullToRefreshView = (RiritaoPullToRefreshView) findViewById(R.id.pull_refresh_view);
        WWScreenUtil.scaleProcess(pullToRefreshView, 1);
        
        productListView = (ListView) findViewById(R.id.pl_listview);
        this.setListViewHeight(productListView, 1);
         
        // Registering this activity routes pull-down to onHeaderRefresh and pull-up to
        // onFooterRefresh.
        pullToRefreshView.setPullRefreshViewListener(this);
        pullToRefreshView.setAdapterView(productListView);
        
        plSortItem1 = (RelativeLayout)findViewById(R.id.pl_sort_item_1);
        plSortItem1.setOnClickListener(this);
        WWScreenUtil.scaleProcess(plSortItem1, 0);
        plSortItem2 = (RelativeLayout)findViewById(R.id.pl_sort_item_2);
        plSortItem2.setOnClickListener(this);
        WWScreenUtil.scaleProcess(plSortItem2, 0);
        
        plSortItem1Text = (TextView)findViewById(R.id.pl_sort_item_1_text);
        WWScreenUtil.scaleProcessTextView(plSortItem1Text, 1);
        
        plSortItem1Flag = (ImageView)findViewById(R.id.pl_sort_item_1_flag);
        WWScreenUtil.scaleProcess(plSortItem1Flag, 1);
        
        plSortItem2Text = (TextView)findViewById(R.id.pl_sort_item_2_text);
        WWScreenUtil.scaleProcessTextView(plSortItem2Text, 1);
        
        plSortItem2Flag = (ImageView)findViewById(R.id.pl_sort_item_2_flag);
        WWScreenUtil.scaleProcess(plSortItem2Flag, 1);
    }
    
    /**
     * deleteDb true resets the cursor and count so the request starts from the first page; the
     * same flag is passed to the request and later to setDatas.
     */
    private void getProducts(final boolean deleteDb){
        if(deleteDb){
            row = null;
            rowId = null;
            this.currentOrderCount = 0;
        }
        HttpRequestThreadSearchProduct reHttpRequestThreadSearchProduct = new HttpRequestThreadSearchProduct(context,HttpRequestConfig.ApiConfig.API_SEARCH,deleteDb);
        reHttpRequestThreadSearchProduct.setLoadingViewDimAble();
        reHttpRequestThreadSearchProduct.setKeys(cKey);
        reHttpRequestThreadSearchProduct.setRowId(rowId);
        reHttpRequestThreadSearchProduct.setRow(row);
        reHttpRequestThreadSearchProduct.setIsDelete(deleteDb);
        reHttpRequestThreadSearchProduct.setOrderCount(this.currentOrderCount);
        // Sort mapping: sortFlag 0 gives 2, and sortFlag 1 gives 4 or 5 depending on
        // sortItem2Flag; any other sortFlag keeps the default 2.
        int sort = 2;
        
        switch (sortFlag) {
        case 0:
            sort = 2;
            break;
        case 1:
            switch (sortItem2Flag) {
            case SORT_ITEM_2_FLAG_NORMAL:
                sort = 4;
                break;
            case SORT_ITEM_2_FLAG_DOWN:
                sort = 5;
                break;
            }
            break;
        }
        reHttpRequestThreadSearchProduct.setSort(sort);
        reHttpRequestThreadSearchProduct.setIsDelete(deleteDb);
        reHttpRequestThreadSearchProduct.setToken(PreferencesUtil.getLoginToken(context));
        reHttpRequestThreadSearchProduct.setHttpRequestComplateListener(new HttpRequestCompleteListener() {
            
            @Override
            public void onRequestStart() {
                
            }
            
            @Override
            public void onRequestSuccess(Object responseObject) {
                // The refresh indicator is ended on success and failure alike, so a pull never
                // leaves it spinning.
                pullToRefreshView.onRefreshComplete();
                // A null response leaves the list and the empty-state image untouched.
                if(responseObject!=null){
                    final ResponseMsg responseMsg = (ResponseMsg)responseObject;
                    setDatas(deleteDb, responseMsg.getResult());
                }
                
            }
            
            @Override
            public void onRequestFail(int errorCode) {
                pullToRefreshView.onRefreshComplete();
            }
        });
        reHttpRequestThreadSearchProduct.start();
    }
    
    /**
     * deleteDb true throws away the adapter and list so a fresh adapter is built; request is the
     * response's result flag and decides whether the list is reloaded.
     */
    private void setDatas(final boolean deleteDb, boolean request){
        if(deleteDb){
            productListView.setAdapter(null);
            listAdapter = null;
            mList = null;
        }
        if(request){
            if(mList == null){
                mList = new ArrayList<ProductItem>();
            }
            // The list is cleared and refilled from the database helper, so it shows everything
            // the database holds, not just the newest page.
            mList.clear();
            mList = DBHelper.getInstance(context).getSearchProductList(mList);
            if(listAdapter==null){
                listAdapter = new RiritaoHotProductListViewAdapter(context, mList);
                productListView.setAdapter(listAdapter);
            }else{
                listAdapter.notifyDataSetChanged();
            }
            // After a non-empty load the last item becomes the cursor, e.g. with 20 items the item
            // at index 19 supplies row and rowId, and the count goes from 0 to 1.
            if(mList.size()>0){
                currentOrderCount+=1;
                row = mList.get(mList.size()-1).getId();
                rowId = mList.get(mList.size()-1).getRowId();
            }
        }
        // The empty-state image also appears after a restart whose result is false, because the
        // list was dropped above and not rebuilt.
        if(mList==null || mList.size() == 0){
            showDataNotFindImg(true);
        }else{
            showDataNotFindImg(false);
        }
    }
    
    /**
     * Highlights the tab matching sortFlag with the selected background, blue text and a visible
     * flag icon, and resets the other tab; any other value leaves the views as they are.
     */
    private void changeSortItem(){//0: first sort item, 1: second sort item
        switch (sortFlag) {
        case 0:
            plSortItem1.setBackgroundResource(R.drawable.pl_selected_img);
            plSortItem2.setBackgroundResource(0);
            plSortItem1Text.setTextColor(getResources().getColor(R.color.hot_text_color_blue));
            plSortItem2Text.setTextColor(getResources().getColor(R.color.product_sort_text_color_selseter));
            plSortItem1Flag.setVisibility(View.VISIBLE);
            plSortItem2Flag.setVisibility(View.GONE);
            break;
        case 1:
            plSortItem1.setBackgroundResource(0);
            plSortItem2.setBackgroundResource(R.drawable.pl_selected_img);
            plSortItem1Text.setTextColor(getResources().getColor(R.color.product_sort_text_color_selseter));
            plSortItem2Text.setTextColor(getResources().getColor(R.color.hot_text_color_blue));
            plSortItem1Flag.setVisibility(View.GONE);
            plSortItem2Flag.setVisibility(View.VISIBLE);
            break;

        default:
            break;
        }
    }
    
    /**
     * Flips the second tab between ascending and descending and swaps its arrow image to match.
     */
    private void changeSortItem2(){
        if(sortItem2Flag == SORT_ITEM_2_FLAG_NORMAL){
            sortItem2Flag = SORT_ITEM_2_FLAG_DOWN;
        }else if(sortItem2Flag == SORT_ITEM_2_FLAG_DOWN){
            sortItem2Flag = SORT_ITEM_2_FLAG_NORMAL;
        }
        switch (sortItem2Flag) {
        case SORT_ITEM_2_FLAG_NORMAL:
            plSortItem2Flag.setBackgroundResource(R.drawable.pl_asc_flag);
            break;
        case SORT_ITEM_2_FLAG_DOWN:
            plSortItem2Flag.setBackgroundResource(R.drawable.pl_desc_flag);
            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // Tapping the already selected first tab does nothing, not even a reload.
        case R.id.pl_sort_item_1:
            if(sortFlag!=SORT_ITEM_1_FLAG_NORMAL){
                sortFlag=SORT_ITEM_1_FLAG_NORMAL;
                changeSortItem();
                getProducts(true);
            }
            break;
        // The first tap on the second tab selects it and keeps its last direction; later taps flip
        // the direction. Both cases reload from the first page.
        case R.id.pl_sort_item_2:
            if(sortFlag!=SORT_ITEM_1_FLAG_DOWN){
                sortFlag=SORT_ITEM_1_FLAG_DOWN;
                changeSortItem();
            }else{
                changeSortItem2();
            }
            getProducts(true);
            break;

        default:
            break;
        }
    }

    /**
     * Pull-down discards the current results and fetches again from the first page.
     */
    @Override
    public void onHeaderRefresh(RiritaoPullToRefreshView view) {
        this.getProducts(true);
        
    }

    /**
     * Pull-up keeps the list and asks for the page after the saved cursor.
     */
    @Override
    public void onFooterRefresh(RiritaoPullToRefreshView view) {
        this.getProducts(false);
        
    }

    /**
     * Nothing to do here, because the request callbacks already end the refresh.
     */
    @Override
    public void onRefreshComplete(RiritaoPullToRefreshView view) {
        
    }
}

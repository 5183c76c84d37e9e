/*
 * Shows a full-screen share popup for one product and sends that product to the chosen target. The
 * constructor inflates and scales the popup's views and starts loading the product's list image
 * into mBitmap. It decodes the image at once when the image loader has it on disk, otherwise when
 * the asynchronous load completes. Clicks on items 1 and 3 send a webpage message through the
 * WeChat SDK, item 2 hands the bitmap to the hosting RiritaoProductDetailActivity, and the cancel
 * area or close button dismisses the popup.
 */
package com.ww.riritao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.ww.riritao.R;
import com.ww.riritao.RiritaoProductDetailActivity;
import com.ww.riritao.item.ProductItem;
import com.ww.riritao.wxapi.WXValues;
import com.ww.wwutils.IConstans;
import com.ww.wwutils.WWScreenUtil;
import com.ww.wwutils.WWUitls;

import java.io.File;

/**
 * 商品分享view
 */
public class RiritaoShareViewUtil implements View.OnClickListener, IConstans {

    private Context context;
    private PopupWindow popupWindow;
    private ProductItem mProduct;
    /**
     * Stays null until the image is decoded or loaded, and also stays null if loading fails, so
     * every share path must cope with no bitmap.
     */
    private Bitmap mBitmap;

    public RiritaoShareViewUtil(Context context, ProductItem mProduct) {
        this.context = context;
        this.mProduct = mProduct;

        createPopupWindow();
        loadBitmap();
    }

    /**
     * 生产popupwindow对象
     */
    private void createPopupWindow() {
        View mShareView = LayoutInflater.from(context).inflate(R.layout.dialog_view_share, null);

        WWScreenUtil.scaleProcess(mShareView.findViewById(R.id.s_view), 1);
        WWScreenUtil.scaleProcess(mShareView.findViewById(R.id.s_itme_view), 1);

        RelativeLayout mRelativeLayout = (RelativeLayout) mShareView.findViewById(R.id.s_canel_view);
        mRelativeLayout.setOnClickListener(this);
        WWScreenUtil.scaleProcess(mRelativeLayout, 1);

        RelativeLayout mItem_1 = (RelativeLayout) mShareView.findViewById(R.id.s_item_1);
        mItem_1.setOnClickListener(this);

        RelativeLayout mItem_2 = (RelativeLayout) mShareView.findViewById(R.id.s_item_2);
        mItem_2.setOnClickListener(this);

        RelativeLayout mItem_3 = (RelativeLayout) mShareView.findViewById(R.id.s_item_3);
        mItem_3.setOnClickListener(this);

        TextView mCanelBtn = (TextView) mShareView.findViewById(R.id.s_close_btn);
        mCanelBtn.setOnClickListener(this);
        WWScreenUtil.scaleProcessTextView(mCanelBtn, 1);

        WWScreenUtil.scaleProcess(mShareView.findViewById(R.id.s_item_1_img), 1);
        WWScreenUtil.scaleProcessTextView((TextView) mShareView.findViewById(R.id.s_item_1_text), 1);

        WWScreenUtil.scaleProcess(mShareView.findViewById(R.id.s_item_2_img), 1);
        WWScreenUtil.scaleProcessTextView((TextView) mShareView.findViewById(R.id.s_item_2_text), 1);

        WWScreenUtil.scaleProcess(mShareView.findViewById(R.id.s_item_3_img), 1);
        WWScreenUtil.scaleProcessTextView((TextView) mShareView.findViewById(R.id.s_item_3_text), 1);

        // The window fills the screen, so the s_canel_view area around the share items can catch
        // taps to dismiss.
        popupWindow = new PopupWindow(mShareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 显示
     *
     * @param view
     */
    public void showSharePopupWindow(View view) {
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // update() applies the animation style and focus set after showAtLocation to the window
        // already showing.
        popupWindow.setAnimationStyle(R.style.ShareWindow);
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    /**
     * 隐藏
     */
    private void dissSharePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.setFocusable(false);
            popupWindow.dismiss();
            // Dismissal drops the window, so each instance is shown once and a new one is needed
            // to share again.
            popupWindow = null;
        }

    }

    /**
     * 加载图片
     */
    private void loadBitmap() {
        final String url = mProduct.getListImage(); //分享的产品图片
        // findInCache returns the cached file for the url or null; a hit is decoded synchronously
        // on this thread.
        final File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiscCache());
        if (file != null && file.exists()) {
            mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            // On a cache miss, mBitmap is filled only when loading completes. A share tapped
            // earlier goes out without an image, and failures and cancellations leave it null.
            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    mBitmap = bitmap;
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.s_item_1:
                shareObjectToWeiXin(0);
                break;
            case R.id.s_item_2:
                shareObjectToSinaWeio();
                break;
            case R.id.s_item_3:
                shareObjectToWeiXin(1);
                break;
            case R.id.s_close_btn:
                dissSharePopupWindow();
                break;
            case R.id.s_canel_view:
                dissSharePopupWindow();
                break;
        }
    }

    /**
     * 分享到新浪微博
     */
    private void shareObjectToSinaWeio() {
        ((RiritaoProductDetailActivity) context).shareObjectToSinaWeibo(mBitmap);
    }

    /**
     * 分享到微信 0 为 微信朋友圈 1 为 微信朋友{聊天}
     *
     * @param type
     */
    private void shareObjectToWeiXin(int type) {
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, WXValues.WX_APP_ID);
        // When the app is missing, only a toast is shown and nothing is sent.
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(context, "\u4f60\u8fd8\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef.", Toast.LENGTH_LONG).show();
        } else {
            WXWebpageObject webpageObject = new WXWebpageObject();
            WXMediaMessage message = new WXMediaMessage();
            message.mediaObject = webpageObject;

            message.description = "\u6211\u6b63\u5728\u65e5\u65e5\u6dd8\u9009\u8d2d\u5168\u7403\u6b63\u54c1\u5546\u54c1\uff0c\u5feb\u6765\u4e0b\u8f7d\u5427\uff01";
            message.title = "" + mProduct.getTitle();
            // The thumbnail is a 175x175 px scaled copy of the product image, converted to bytes
            // with bmpToByteArray, and is left out when no bitmap has loaded yet.
            if (mBitmap != null) {
                Bitmap cBitmap = Bitmap.createScaledBitmap(mBitmap, 175, 175, true); //小图设为缩略图
                message.thumbData = WWUitls.bmpToByteArray(cBitmap, true);
            }
            webpageObject.webpageUrl = "http://share.example"; //分享链接

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = message;
            // Type 1 targets a chat session and type 0 the timeline, matching the s_item_3 and
            // s_item_1 clicks.
            if (type == 1) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (type == 0) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            boolean sendReq = wxApi.sendReq(req);

            // Logs whether sendReq accepted the request, which happens before the user finishes
            // sharing in the other app.
            Log.w("WeiXin Share Result  ", sendReq ? "\u6210\u529f" : "\u5931\u8d25");
        }
    }

    private String buildTransaction(final String type) {
        // Appends the current millisecond count to the type, e.g. "webpage" followed by the
        // millis, so successive requests get different transaction strings.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}

/*
 * Pages through an array of image URLs, one image per page. instantiateItem builds a new
 * FIT_CENTER ImageView, starts an asynchronous load into it through the shared ImageLoader, adds
 * it to the container and returns the view itself as the page key, so isViewFromObject compares by
 * identity. destroyItem removes that same view when the pager drops the page. A null array gives
 * zero pages.
 */
package com.ww.riritao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ww.wwutils.IConstans;

@SuppressLint("UseSparseArrays")
public class ImageScanViewPagerAdapter extends PagerAdapter {
    private Context               mContext;
    private String[]           mList;
    private ImageLoader imageLoader;

    public ImageScanViewPagerAdapter(Context context, String[] list) {
        imageLoader = ImageLoader.getInstance();
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.length : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        if (mList == null) {
            return null;
        }
        final String item = mList[position];
        ImageView imgView = new ImageView(mContext);
        imgView.setId(position);
        imgView.setTag(item);
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        // Loads with the RIRITAO_LONG_IMG display options and no listener; the call returns at
        // once, so the view is added before its image arrives.
        imageLoader.displayImage(item, imgView, IConstans.RIRITAO_LONG_IMG, null);
        
        container.addView(imgView);

        return imgView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView imgView = (ImageView) object;
        imgView.destroyDrawingCache();
        container.removeView(imgView);
    }

}

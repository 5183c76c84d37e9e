package com.ww.wwutils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ww.riritao.R;

/**
 * Shared image display options. Each shows its placeholder while loading, for an empty url and
 * on failure, and caches in memory and on disk.
 */
public interface IConstans {

	/** Banners, promotion and product detail images. */
	DisplayImageOptions RIRITAO_LONG_IMG = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_default_long)
			.showImageForEmptyUri(R.drawable.img_default_long)
			.showImageOnFail(R.drawable.img_default_long)
			.cacheInMemory(true).cacheOnDisk(true).build();

	/** Product thumbnails in lists. */
	DisplayImageOptions RIRITAO_PRODUCT_DEFAULT_IMG = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_default_product)
			.showImageForEmptyUri(R.drawable.img_default_product)
			.showImageOnFail(R.drawable.img_default_product)
			.cacheInMemory(true).cacheOnDisk(true).build();

	/** The member's avatar. */
	DisplayImageOptions RIRITAO_USER_ICON_IMG = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_default_user)
			.showImageForEmptyUri(R.drawable.img_default_user)
			.showImageOnFail(R.drawable.img_default_user)
			.cacheInMemory(true).cacheOnDisk(true).build();
}

/*
 * Sets up the single shared ImageLoader with the library's default configuration as the process
 * starts, before anything loads images.
 */
package com.ww.riritao;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/*
 * 应用入口: 图片加载器在首次使用前初始化一次
 * */

public class RiritaoApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}

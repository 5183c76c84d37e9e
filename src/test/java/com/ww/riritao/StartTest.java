package com.ww.riritao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void backend() {
		TestBackend.start();
	}

	private RiritaoSplashActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<RiritaoSplashActivity> splash = Robolectric.buildActivity(RiritaoSplashActivity.class, launcher);
		splash.setup().visible();
		// The assertion between the two one-second idles checks that the splash has started
		// nothing after its first second. The second idle gives any delayed step time to run
		// before the caller inspects the screen.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return splash.get();
	}

	@Test
	public void firstStartShowsGuideThenHomeAndSecondStartGoesHome() {
		RiritaoSplashActivity first = launch();
		ViewPager guide = (ViewPager) first.findViewById(R.id.sp_view_pager);
		assertEquals(View.VISIBLE, first.findViewById(R.id.sp_sp_layout).getVisibility());
		assertEquals(4, guide.getAdapter().getCount());
		assertNull(shadowOf(first).getNextStartedActivity());
		RiritaoHost.leaveGuide(guide);
		assertEquals(RiritaoHomeActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());

		// A second launch in the same application, after the guide has been left once.
		RiritaoSplashActivity second = launch();
		assertEquals(View.GONE, second.findViewById(R.id.sp_sp_layout).getVisibility());
		assertEquals(RiritaoHomeActivity.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}
}

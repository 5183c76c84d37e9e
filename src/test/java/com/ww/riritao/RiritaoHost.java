package com.ww.riritao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command: plays the Android host's part. It starts the manifest's launcher activity, lets
 * time pass, pages through the first-run guide as a finger would, follows each activity that is
 * started, and prints what the home screen shows. Run it with
 * mvn -q test -Dtest=RiritaoHost -Driritao.api.host=http://127.0.0.1:8080/
 * (without riritao.api.host it starts the backend stand-in in this process).
 */
@RunWith(RobolectricTestRunner.class)
public class RiritaoHost {

	@Test
	public void start() throws Exception {
		if (System.getProperty("riritao.api.host") == null) {
			TestBackend.start();
		}
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = open(launch);
		while (!(activity instanceof RiritaoHomeActivity)) {
			ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
			ViewPager guide = (ViewPager) activity.findViewById(R.id.sp_view_pager);
			if (guide != null && guide.getAdapter() != null) {
				System.out.println("guide: " + guide.getAdapter().getCount() + " pages");
				leaveGuide(guide);
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				throw new IllegalStateException(activity.getClass().getSimpleName() + " started nothing");
			}
			activity = open(next);
		}
		waitForRequests();
		ViewPager banners = (ViewPager) activity.findViewById(R.id.img_viewpager);
		System.out.println("banners: " + banners.getAdapter().getCount() + ", dots: "
				+ ((ViewGroup) activity.findViewById(R.id.point_layout)).getChildCount());
		print(activity.getWindow().getDecorView());
	}

	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("-> " + type.getSimpleName());
		return open(type, intent);
	}

	/** Starts a screen as the host does and lets its first requests answer. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
		T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
		waitForRequests();
		return activity;
	}

	/** Shows the guide's last page and drags past it. */
	public static void leaveGuide(ViewPager guide) {
		for (int i = 1; i < guide.getAdapter().getCount(); i++) {
			guide.setCurrentItem(i, false);
		}
		float y = guide.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, guide.getWidth() * 0.8f, y, 0));
		for (int step = 1; step <= 10; step++) {
			guide.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE,
					guide.getWidth() * (0.8f - step * 0.06f), y, 0));
		}
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, guide.getWidth() * 0.2f, y, 0));
	}

	/** Lets the app's request threads end and their results reach the main looper. */
	public static void waitForRequests() throws InterruptedException {
		boolean running = true;
		while (running) {
			ShadowLooper.idleMainLooper();
			running = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread instanceof com.ww.riritao.http.HttpRequestThreadBase && thread.isAlive()) {
					thread.join(10000);
					running = true;
				}
			}
		}
		ShadowLooper.idleMainLooper();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

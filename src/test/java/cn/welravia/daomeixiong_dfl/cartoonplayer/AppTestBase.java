package cn.welravia.daomeixiong_dfl.cartoonplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.DialogStyleOneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.StubServer;
import stub.TestPayment;

/** Runs each test with the server stand-in on the setting's port, unpaid. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;
	protected Context app;
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws IOException {
		app = RuntimeEnvironment.getApplication();
		server = new StubServer(new File("stubs/server"));
		server.start();
	}

	@After
	public void closeActivities() {
		for (ActivityController<?> controller : opened) {
			controller.pause().stop().destroy();
		}
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
		TestPayment.setPaid(false);
	}

	/** Sets the billing stand-in to paid (test code alone may) and buys through the purchase dialog. */
	protected void buyWithPaidStandIn() {
		TestPayment.setPaid(true);
		Intent purchase = new Intent(app, DialogStyleOneActivity.class).putExtra("episode_name", "全集解锁")
				.putExtra("price", "6.00").putExtra("num", 1);
		open(DialogStyleOneActivity.class, purchase).findViewById(R.id.dialog_buy).performClick();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the activity as Android would; it is paused and destroyed after the test. */
	public <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(cls)
				: Robolectric.buildActivity(cls, intent);
		opened.add(controller);
		return controller.setup().get();
	}

	protected void setOffline() {
		setNetwork(null);
	}

	/** Sets the active network (null: offline) and returns the one it replaces. */
	protected NetworkInfo setNetwork(NetworkInfo network) {
		ConnectivityManager connectivity = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo replaced = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(network);
		return replaced;
	}

	/** Waits for the purchase dialog to be started and returns its intent. */
	protected Intent purchaseDialogStarted() {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStartedActivity()) != null);
		assertEquals(DialogStyleOneActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	protected Intent nextStartedActivity() {
		return shadowOf((android.app.Application) app).getNextStartedActivity();
	}

	/** The texts of the shown text views under root, in tree order. */
	public static List<String> shownTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

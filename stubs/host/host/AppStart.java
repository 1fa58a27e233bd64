// Stand-in for the Android device that runs the app: starts the app under Robolectric at its
// launcher, as Android does when its icon is tapped, and prints what each screen shows. With
// -Dphone and -Dpassword it logs in through the login form, then starts the app again with the
// stored login. Run by the README's start command (not a test: no test run picks it up).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selririx.travel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Activity screen = show(launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())));
		String phone = System.getProperty("phone"), password = System.getProperty("password");
		if (phone == null || password == null) {
			return;
		}
		((EditText) screen.findViewById(R.id.ed_account)).setText(phone);
		((EditText) screen.findViewById(R.id.ed_pwd)).setText(password);
		screen.findViewById(R.id.btn_login).performClick();
		Intent next = null;
		for (long end = System.currentTimeMillis() + 10000; next == null && ShadowToast.getLatestToast() == null
				&& System.currentTimeMillis() < end;) {
			idle();
			next = shadowOf(screen).getNextStartedActivity();
		}
		if (next == null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		show(launch(next));
		System.out.println("-- started again with the stored login");
		show(launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())));
	}

	/** Starts the activity the intent names and follows it while it finishes itself at once. */
	private Activity launch(Intent intent) {
		Activity activity;
		try {
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		idle();
		for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			startService(service);
		}
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Only an activity that finishes at once is followed to the activity it started; on
		// Android any started activity opens as the next screen.
		return activity.isFinishing() && next != null ? launch(next) : activity;
	}

	private final java.util.Map<String, ServiceController<?>> services = new java.util.HashMap<String, ServiceController<?>>();

	/** Creates the service the intent names (once) and starts it, as Android does on startService. */
	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		try {
			if (!services.containsKey(name)) {
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// startId here is the number of distinct services created so far, so repeated starts of
		// one service reuse one id; Android gives each start request a new, higher startId.
		services.get(name).withIntent(intent).startCommand(0, services.size());
	}

	private static void idle() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Activity show(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println(activity.getClass().getSimpleName() + ":" + texts);
		return activity;
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				texts.append(" [").append(shown).append(']');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

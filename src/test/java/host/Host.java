package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.game2.GameView;
import game.GameCanvas;
import game.ScreenManager;
import ysj.main.GameActivity;
import ysj.main.MainActivity;

/**
 * The program's host: runs MainActivity under Robolectric (inside a Robolectric test, on its main
 * thread) and plays the part of the device. It follows the activities the app starts, idles the
 * paused main looper as real time passes, redraws the window when the game view was invalidated
 * (Robolectric itself draws nothing), and prints toasts, dialogs and what throws. Commands: see
 * {@link #command(String)}; X and Y are game coordinates (the 1440-wide design space).
 */
public class Host {
	public final PrintStream out;
	/** Activities alive, bottom first; the last one is on top. */
	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	/** Uncaught throwables, from any thread. */
	public final List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
	/** Times the window was redrawn because the game view was invalidated. */
	public int frames;
	/** The status System.exit was called with, when ExitTrap caught it (tests). */
	public Integer exitStatus;
	/** True once the program is over: it exited, or no activity is left. */
	public volatile boolean ended;
	/** Intents the app started for other apps (browser, installer), in order. */
	public final List<Intent> intents = Collections.synchronizedList(new ArrayList<>());
	/** The stand-in for the game's server that the start runs, which the "server" lines go to; null in tests. */
	public stub.GameServer server;
	/** The bottom screens of the ScreenManager stack (the scenes), in the order they came. */
	public final List<String> scenes = new ArrayList<>();
	private List<String> lastStack = new ArrayList<>();
	private Bitmap frame;
	private final Set<Dialog> dialogsSeen = Collections.newSetFromMap(new IdentityHashMap<>());
	private int toastsSeen;
	private long lastIdle;
	private long downTime;

	public Host(PrintStream out) {
		this.out = out;
	}

	/** Starts the program the way the launcher does: MainActivity, then what it starts. */
	public Host start() {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			if (!exited(e)) {
				fault("uncaught in thread " + thread.getName(), e);
			}
		});
		// a device has its external storage mounted (app/update/DownloadThread saves the new apk there)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		lastIdle = System.currentTimeMillis();
		launch(Robolectric.buildActivity(MainActivity.class));
		idle();
		return this;
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public Activity top() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	/** The dialog showing on top, or null. */
	public Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The ScreenManager stack now, bottom first. */
	public List<Object> screens() {
		return new ArrayList<Object>(ScreenManager.screens);
	}

	/** Runs the device until the condition holds or the time is up; tells whether it holds. */
	public boolean waitUntil(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!holds(condition)) {
			if (ended || System.currentTimeMillis() > end) {
				return false;
			}
			waitMs(10);
		}
		return true;
	}

	/**
	 * A condition on the top screen does not hold while the stack is empty between two screens, nor
	 * one on a list while the game's threads are filling it.
	 */
	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (IndexOutOfBoundsException | java.util.ConcurrentModificationException e) {
			return false;
		}
	}

	/** The game loop thread, once game.Launcher has started it. */
	public Thread loop() {
		GameCanvas main = GameActivity.gameInput == null ? null : GameActivity.gameInput.main;
		return main == null ? null : main.loop;
	}

	/** One step of the device: due main-looper messages, started and finished activities, a redraw. */
	public void idle() {
		if (ended) {
			return;
		}
		long now = System.currentTimeMillis();
		long passed = Math.max(0, now - lastIdle);
		lastIdle = now;
		onMain(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(passed));
			if (!ended) {
				follow();
			}
			if (!ended) {
				redraw();
			}
		});
		report();
	}

	public void waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			idle();
			long left = end - System.currentTimeMillis();
			if (left > 0) {
				sleep(Math.min(10, left));
			}
		} while (!ended && System.currentTimeMillis() < end);
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitMs(50);
		touch(MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** Touch, keep the finger down MS milliseconds, release (a long press). */
	public void hold(int x, int y, long ms) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitMs(ms);
		touch(MotionEvent.ACTION_UP, x, y);
		idle();
	}

	public void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			waitMs(20);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		waitMs(20);
		touch(MotionEvent.ACTION_UP, x2, y2);
		idle();
	}

	/** A touch at game coordinates, into the window of the activity on top, where the game view is. */
	public void touch(int action, int x, int y) {
		if (topDialog() != null) {
			out.println("a dialog is on top: use button, click or key");
			return;
		}
		View view = GameActivity.gameView;
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		MotionEvent event = MotionEvent.obtain(downTime, now, action, at[0] + x * GameView.scaleX, at[1] + y * GameView.scaleY, 0);
		onMain(() -> top().dispatchTouchEvent(event));
		event.recycle();
	}

	/** Key down and up (KeyEvent.KEYCODE_NAME), to the dialog on top or else the activity on top. */
	public void key(String name) {
		int code = KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name);
		if (code == KeyEvent.KEYCODE_UNKNOWN) {
			throw new IllegalArgumentException("unknown key " + name);
		}
		long now = SystemClock.uptimeMillis();
		KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0);
		KeyEvent up = new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, code, 0);
		Dialog dialog = topDialog();
		onMain(() -> {
			if (dialog != null) {
				dialog.dispatchKeyEvent(down);
				dialog.dispatchKeyEvent(up);
			} else {
				top().dispatchKeyEvent(down);
				top().dispatchKeyEvent(up);
			}
		});
		idle();
	}

	/** A view of the dialog on top, or else of the activity on top, by its id name. */
	public View view(String idName) {
		if (idName.matches("-\\d*")) {
			// the dialog's text fields that have no id (ui.input.InputDialog's, GmMailDialog's): - or -1
			// the first, -2 the second
			Dialog dialog = topDialog();
			List<View> fields = new ArrayList<>();
			if (dialog != null) {
				fields(dialog.getWindow().getDecorView(), fields);
			}
			int n = idName.length() > 1 ? Integer.parseInt(idName.substring(1)) : 1;
			if (n < 1 || n > fields.size()) {
				throw new IllegalArgumentException("no text field " + idName + " on top");
			}
			return fields.get(n - 1);
		}
		int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
		if (id == 0) {
			throw new IllegalArgumentException("no id " + idName);
		}
		Dialog dialog = topDialog();
		View view = dialog != null ? dialog.findViewById(id) : top().findViewById(id);
		if (view == null) {
			throw new IllegalArgumentException("no view " + idName + " on top");
		}
		return view;
	}

	private static void fields(View v, List<View> fields) {
		if (v instanceof android.widget.EditText) {
			fields.add(v);
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				fields(g.getChildAt(i), fields);
			}
		}
	}

	public void text(String idName, String text) {
		TextView view = (TextView) view(idName);
		onMain(() -> {
			view.requestFocus();
			view.setText(text);
		});
		idle();
	}

	public void click(String idName) {
		View view = view(idName);
		onMain(() -> view.performClick());
		idle();
	}

	/** positive, negative or neutral: a button of the alert dialog on top. */
	public void button(String which) {
		Dialog dialog = topDialog();
		if (!(dialog instanceof AlertDialog)) {
			throw new IllegalStateException("no alert dialog on top");
		}
		int kind = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE
				: which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
		Button button = ((AlertDialog) dialog).getButton(kind);
		onMain(() -> button.performClick());
		idle();
	}

	/** The screen now: the window of the activity on top, and the dialogs showing over it. */
	public Bitmap screen() {
		if (top() == null) {
			throw new IllegalStateException("no activity");
		}
		View decor = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
				if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
					canvas.drawColor(Color.argb((int) (attrs.dimAmount * 255), 0, 0, 0));
				}
				View view = dialog.getWindow().getDecorView();
				int count = canvas.save();
				canvas.translate((bitmap.getWidth() - view.getWidth()) / 2, (bitmap.getHeight() - view.getHeight()) / 2);
				view.draw(canvas);
				canvas.restoreToCount(count);
			}
		}
		return bitmap;
	}

	public void shot(String file) throws IOException {
		Bitmap bitmap = screen();
		File f = new File(file).getAbsoluteFile();
		f.getParentFile().mkdirs();
		try (OutputStream o = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		out.println("shot " + f + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	/**
	 * Runs one command line: wait MS | tap X Y | hold X Y MS | drag X1 Y1 X2 Y2 | key NAME | text VIEW_ID|- STRING |
	 * click VIEW_ID | button positive|negative | shot FILE.png | server LINE (to the stand-in: stub.Console) | quit.
	 * Returns false on quit.
	 */
	public boolean command(String line) throws IOException {
		String[] w = line.trim().split("\\s+");
		String[] rest = line.trim().split("\\s+", 3);
		switch (w[0]) {
			case "wait": waitMs(Long.parseLong(w[1])); break;
			case "tap": tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
			case "hold": hold(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Long.parseLong(w[3])); break;
			case "drag": drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])); break;
			case "key": key(w[1]); break;
			case "text": text(w[1], rest.length > 2 ? rest[2] : ""); break;
			case "click": click(w[1]); break;
			case "button": button(w[1]); break;
			case "shot": shot(w[1]); break;
			case "server": server.console.line(line.trim().substring(6)); break;
			case "quit": return false;
			default: throw new IllegalArgumentException("unknown command " + w[0]);
		}
		return true;
	}

	/**
	 * Reads commands, one a line, until quit, the end of input or the end of the program. The main
	 * looper keeps running while it waits for a line.
	 */
	public void run(BufferedReader in) {
		LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = in.readLine()) != null; ) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace(out);
			}
			lines.add("quit");
		}, "host-input");
		reader.setDaemon(true);
		reader.start();
		while (!ended) {
			String line;
			try {
				line = lines.poll(10, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				return;
			}
			if (line == null) {
				idle();
				continue;
			}
			if (line.trim().isEmpty() || line.trim().startsWith("#")) {
				continue;
			}
			try {
				if (!command(line)) {
					return;
				}
			} catch (Exception e) {
				out.println("error: " + line + ": " + e);
			}
		}
	}

	/** Stops the game loop thread (tests: the process would be gone after an exit). */
	public void stop() {
		ended = true;
		GameCanvas main = GameActivity.gameInput == null ? null : GameActivity.gameInput.main;
		if (main != null && main.loop != null) {
			main.running = false;
			main.loop.interrupt();
		}
	}

	/** Builds the activity up to resumed, pausing and stopping the one below, as the system does. */
	private void launch(ActivityController<? extends Activity> controller) {
		Activity below = top();
		if (below != null) {
			activities.get(activities.size() - 1).pause();
		}
		controller.create();
		if (controller.get().isFinishing()) {
			controller.destroy();
		} else {
			controller.start().postCreate(null).resume().visible();
			activities.add(controller);
			out.println("activity " + controller.get().getClass().getName());
		}
		if (below != null) {
			activities.get(activities.indexOf(controllerOf(below))).stop();
		}
	}

	private ActivityController<? extends Activity> controllerOf(Activity activity) {
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get() == activity) {
				return c;
			}
		}
		return null;
	}

	/** Starts what the app asked to start; takes finished activities off, resuming the one below. */
	@SuppressWarnings("unchecked")
	private void follow() {
		for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
			ComponentName component = intent.getComponent();
			if (component != null && component.getPackageName().equals(app().getPackageName())) {
				try {
					launch(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(component.getClassName()), intent));
				} catch (ClassNotFoundException e) {
					fault("start " + component, e);
				}
			} else {
				intents.add(intent);
				out.println("intent " + intent);
			}
		}
		for (int i = activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = activities.get(i);
			if (c.get().isFinishing()) {
				boolean wasTop = i == activities.size() - 1;
				activities.remove(i);
				if (wasTop) {
					c.pause();
					if (!activities.isEmpty()) {
						activities.get(activities.size() - 1).restart().resume();
					}
				}
				c.stop().destroy();
				out.println("finished " + c.get().getClass().getName());
			}
		}
		if (activities.isEmpty()) {
			out.println("no activity left");
			ended = true;
		}
	}

	/** Draws the window of the top activity as the display would, when the game view asked for it. */
	private void redraw() {
		View view = GameActivity.gameView;
		if (view == null || top() != GameActivity.instance || !view.isDirty()) {
			return;
		}
		View decor = top().getWindow().getDecorView();
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
				frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			}
			frames++;
			decor.draw(new Canvas(frame));
		}
	}

	/** Prints the screen stack when it changed, and toasts and dialogs that appeared since the last look. */
	private void report() {
		List<String> stack = new ArrayList<>();
		for (Object screen : screens()) {
			stack.add(screen.getClass().getName());
		}
		// empty only for a moment, while a new root waits to be attached by the loop
		if (!stack.isEmpty() && !stack.equals(lastStack)) {
			lastStack = stack;
			out.println("screens: " + String.join(" > ", stack));
			if (scenes.isEmpty() || !scenes.get(scenes.size() - 1).equals(stack.get(0))) {
				scenes.add(stack.get(0));
			}
		}
		List<Toast> toasts = shadowOf(app()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialogsSeen.add(dialog)) {
				if (dialog instanceof AlertDialog) {
					ShadowAlertDialog s = Shadow.extract(dialog);
					StringBuilder b = new StringBuilder("alert: " + s.getTitle() + ": " + s.getMessage());
					String[] names = {"positive", "negative", "neutral"};
					int[] kinds = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
					for (int i = 0; i < 3; i++) {
						Button button = ((AlertDialog) dialog).getButton(kinds[i]);
						if (button != null && button.getVisibility() == View.VISIBLE) {
							b.append(" [" + names[i] + ": " + button.getText() + "]");
						}
					}
					out.println(b);
				} else {
					out.println("dialog: " + dialog.getClass().getName());
				}
			}
		}
	}

	/** True when e is the program's System.exit, caught by ExitTrap: the program is over. */
	private boolean exited(Throwable e) {
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof ExitTrap.Exit) {
				exitStatus = ((ExitTrap.Exit) t).status;
				out.println("exit " + exitStatus);
				stop();
				return true;
			}
		}
		return false;
	}

	/** Runs app code on the main thread; what it throws is the app's crash, and is printed. */
	private void onMain(Runnable r) {
		try {
			r.run();
		} catch (Throwable e) {
			if (!exited(e)) {
				fault("uncaught on the main thread", e);
			}
		}
	}

	private void fault(String where, Throwable e) {
		errors.add(e);
		out.println(where + ":");
		e.printStackTrace(out);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}

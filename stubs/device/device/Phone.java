/*
 * Stand-in for the phone's GPU and GL thread, which Robolectric lacks. It starts an activity
 * with Robolectric, gives libGDX a GL20 that draws nothing, and plays the GL thread's part:
 * the surface size (1280x720), one frame per call, touches sent to the game view and keys to the
 * activity. Finishing runs frames on another thread, as the GL thread would, while the activity
 * pauses and is destroyed.
 */
package device;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class Phone<T extends Activity> {

	public static final int WIDTH = 1280;
	public static final int HEIGHT = 720;
	private static final long FRAME_MILLIS = 16;

	private final ActivityController<T> controller;
	private final Object gl;

	private Phone(Class<T> activityClass) {
		// Every media file is ready at once and plays for an hour: Robolectric's player doubles its
		// queued events each time a looping file starts over, so no test may reach the end.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		controller = Robolectric.buildActivity(activityClass).setup();
		gl = nullGL();
		Gdx.gl = (GL20) gl;
		Gdx.gl20 = (GL20) gl;
		graphics().onSurfaceChanged((GL10) gl, WIDTH, HEIGHT);
	}

	/** Starts the activity as Android would and hands the game its surface. */
	public static <T extends Activity> Phone<T> start(Class<T> activityClass) {
		return new Phone<T>(activityClass);
	}

	public T activity() {
		return controller.get();
	}

	private AndroidGraphics graphics() {
		return (AndroidGraphics) Gdx.graphics;
	}

	/** One frame: the clock moves on 16 ms, the main thread runs what was posted to it, then the game draws. */
	public void frame() {
		ShadowLooper.idleMainLooper(FRAME_MILLIS, TimeUnit.MILLISECONDS);
		graphics().onDrawFrame((GL10) gl);
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** Draws frames until the condition holds, pausing a little between them for threads such as the asset loader. */
	public boolean framesUntil(BooleanSupplier condition, int maxFrames) {
		for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++) {
			frame();
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return condition.getAsBoolean();
	}

	/** A finger put down and lifted at a screen point (y from the top), with a frame after each. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		graphics().getView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** A key pressed and released on the activity, with a frame after each. */
	public void key(int keyCode) {
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frame();
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frame();
	}

	/** Finishes the activity; the GL thread's frames run meanwhile, so the game pauses and is disposed. */
	public void finish() {
		AtomicBoolean done = new AtomicBoolean();
		Thread glThread = new Thread(() -> {
			while (!done.get()) {
				graphics().onDrawFrame((GL10) gl);
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "GLThread");
		glThread.start();
		try {
			controller.get().finish();
			controller.pause().stop().destroy();
		} finally {
			done.set(true);
			try {
				glThread.join(10000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// What the game posted to the main thread meanwhile runs now.
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * A GL20 (and GL10) that draws nothing. Shaders compile and programs link; glGen* and
	 * glCreate* give new ids; other queries answer 0 or an empty string.
	 */
	private static Object nullGL() {
		AtomicInteger ids = new AtomicInteger();
		return Proxy.newProxyInstance(Phone.class.getClassLoader(), new Class<?>[] { GL20.class, GL10.class },
				(proxy, method, args) -> {
					String name = method.getName();
					Class<?> type = method.getReturnType();
					if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
						int pname = (Integer) args[1];
						((IntBuffer) args[2]).put(0,
								pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
						return null;
					}
					if (name.startsWith("glGen") || name.startsWith("glCreate")) {
						if (type == int.class) {
							return ids.incrementAndGet();
						}
						IntBuffer buffer = (IntBuffer) args[args.length - 1];
						for (int i = buffer.position(); i < buffer.limit(); i++) {
							buffer.put(i, ids.incrementAndGet());
						}
						return null;
					}
					if (type == int.class) {
						return 0;
					}
					if (type == boolean.class) {
						return false;
					}
					if (type == float.class) {
						return 0f;
					}
					if (type == String.class) {
						return "";
					}
					return null;
				});
	}
}

/*
 * Stand-in for the phone's EGL (javax.microedition.khronos.egl.EGLContext), which Robolectric
 * loads from android-all outside its sandbox and which needs the device's native EGL. It stands
 * ahead of android-all on the test class path. getEGL gives an EGL10 that initializes, chooses
 * and reports one config for any request, and draws nothing.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
				if (method.getName().equals("eglChooseConfig") && args[4] != null) {
					((int[]) args[4])[0] = 1;
				}
				return method.getReturnType() == boolean.class ? Boolean.TRUE
						: method.getReturnType() == int.class ? Integer.valueOf(EGL10.EGL_SUCCESS) : null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}

/*
 * Stand-in for the phone's EGL context handle (com.google.android.gles_jni.EGLContextImpl), whose
 * android-all copy builds a native GL binding. EGL10's constants create it, so this plain context
 * keeps them free of native code. It has no GL.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		return null;
	}
}

package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.FakeEgl;
import javax.microedition.khronos.opengles.GL;

/** Stand-in for the phone's EGL (test class path only, ahead of android-all): android-all's class builds a JNI GLImpl in
 *  its constructor (EGL10's static init builds EGL_NO_CONTEXT = new EGLContextImpl(0)), which fails on a JVM. */
public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return FakeEgl.gl10();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && o.getClass() == getClass() && ((EGLContextImpl) o).mEGLContext == mEGLContext);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}

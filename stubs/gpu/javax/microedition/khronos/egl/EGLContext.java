package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/** Stand-in for the phone's EGL (test class path only, ahead of android-all): Robolectric never loads javax.* into its
 *  sandbox, so android-all's EGLContext and its JNI EGLImpl cannot be shadowed and fail with UnsatisfiedLinkError.
 *  This one hands out the pure-Java EGL10 of FakeEgl. */
public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = FakeEgl.create();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}

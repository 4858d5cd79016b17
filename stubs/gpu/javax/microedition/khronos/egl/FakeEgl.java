/*
 * Builds a pure-Java EGL10 and a GL10 out of dynamic proxies, unlike a real EGL. The EGL proxy
 * answers config queries with a single config whose attributes come from attrib, and it remembers
 * the context last made current. For any method it does not name, it answers true, 0 or null.
 * glString serves both the GL10 proxy and the GLES20 shadow.
 */
package javax.microedition.khronos.egl;

import android.opengl.EGL14;
import android.opengl.GLES20;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;

/** Stand-in for the phone's EGL (test class path only): a pure-Java EGL10 with one RGB888, depth 16, OpenGL ES 2 config,
 *  where every call succeeds and eglGetError() is EGL_SUCCESS; and the GL10 that GLSurfaceView would hand the renderer. */
public final class FakeEgl {
    static final EGLDisplay DISPLAY = new EGLDisplay() {};
    static final EGLConfig CONFIG = new EGLConfig() {};
    static final EGLSurface SURFACE = new EGLSurface() {};
    static volatile EGLContext current = EGL10.EGL_NO_CONTEXT;

    private FakeEgl() {}

    static EGL create() {
        return (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] {EGL10.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "eglGetDisplay": case "eglGetCurrentDisplay": return DISPLAY;
                case "eglChooseConfig": case "eglGetConfigs": {
                    EGLConfig[] out = (EGLConfig[]) a[a.length - 3];
                    if (out != null && out.length > 0 && (Integer) a[a.length - 2] > 0) out[0] = CONFIG;
                    ((int[]) a[a.length - 1])[0] = 1;
                    return true;
                }
                case "eglGetConfigAttrib": ((int[]) a[3])[0] = attrib((Integer) a[2]); return true;
                case "eglCreateContext": return new com.google.android.gles_jni.EGLContextImpl(1);
                case "eglCreateWindowSurface": case "eglCreatePbufferSurface": case "eglCreatePixmapSurface":
                case "eglGetCurrentSurface": return SURFACE;
                case "eglMakeCurrent": current = (EGLContext) a[3]; return true;
                case "eglGetCurrentContext": return current;
                case "eglGetError": return EGL10.EGL_SUCCESS;
                case "eglQueryString": return "";
                case "hashCode": return System.identityHashCode(p);
                case "equals": return p == a[0];
                case "toString": return "FakeEgl";
            }
            if (m.getReturnType() == boolean.class) return Boolean.TRUE;
            if (m.getReturnType() == int.class) return 0;
            return null;
        });
    }

    static int attrib(int attr) {
        switch (attr) {
            case EGL10.EGL_RED_SIZE: case EGL10.EGL_GREEN_SIZE: case EGL10.EGL_BLUE_SIZE: return 8;
            case EGL10.EGL_DEPTH_SIZE: return 16;
            case EGL14.EGL_RENDERABLE_TYPE: return EGL14.EGL_OPENGL_ES2_BIT;
            default: return 0;
        }
    }

    /** A GL10 whose glGetString answers (AndroidGraphics.setupGL parses GL_VERSION); every other call does nothing. */
    public static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> {
            if (m.getName().equals("glGetString")) return glString((Integer) a[0]);
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return Boolean.FALSE;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            return null;
        });
    }

    /** The answers of glGetString, shared with the GLES20 shadow: OpenGL ES 2.0 and no extensions. */
    public static String glString(int name) {
        switch (name) {
            case GL10.GL_VERSION: return "OpenGL ES 2.0 (stand-in)";
            case GL10.GL_VENDOR: return "stand-in";
            case GL10.GL_RENDERER: return "FakeEgl";
            case GLES20.GL_SHADING_LANGUAGE_VERSION: return "OpenGL ES GLSL ES 1.00";
            default: return "";
        }
    }
}

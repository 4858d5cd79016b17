package com.jalbeza.app.pixel_art.host;

import android.opengl.GLES20;
import java.nio.IntBuffer;
import javax.microedition.khronos.egl.FakeEgl;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/** Stand-in for the phone's GPU (test class path only; robolectric.properties names it for every test). Under Robolectric
 *  GLES20's natives do nothing and answer 0; Robolectric's ShadowGLES20 hands out ids and answers the int[] queries.
 *  libGDX's AndroidGL20 asks through the IntBuffer overloads whether shaders compiled and programs linked, and reads
 *  glGetString (version, extensions): these answer as an OpenGL ES 2.0 GPU with no extensions would. Nothing is drawn. */
@Implements(GLES20.class)
public class ShadowGLES20Phone extends ShadowGLES20 {
    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_LINK_STATUS || pname == GLES20.GL_VALIDATE_STATUS ? 1 : 0);
    }

    @Implementation
    protected static String glGetString(int name) {
        return FakeEgl.glString(name);
    }
}

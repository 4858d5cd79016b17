/*
 * Builds a GLSL program for SpriteBatch that draws textures in grey. The vertex stage passes the
 * batch colour and texture coordinates through. The fragment stage replaces each texel's colour
 * with its weighted luminance and multiplies its alpha by the vertex alpha, so a vertex RGB tint
 * has no effect.
 */
package com.jalbeza.app.pixel_art;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * SpriteBatch-compatible shader that draws in grey (luminance), keeping alpha and vertex colour
 * alpha. Must be built on the GL thread. If it does not compile the field stays null, so the batch
 * draws normally.
 */
public class GrayscaleShader {
    /**
     * Attribute names come from ShaderProgram's constants, so they match what SpriteBatch binds.
     * The 255/254 alpha scale is the one SpriteBatch's default shader uses for packed float
     * colours.
     */
    private static final String vertexShader = "attribute vec4 " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
            + "attribute vec4 " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
            + "attribute vec2 " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
            + "uniform mat4 u_projTrans;\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "void main() {\n"
            + "    v_color = " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
            + "    v_color.a = v_color.a * (255.0/254.0);\n"
            + "    v_texCoords = " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
            + "    gl_Position = u_projTrans * " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
            + "}\n";

    /**
     * The weights sum to 1, so white stays white. For example, a texel of (1, 0.5, 0) gives 0.299
     * + 0.2935 = 0.5925 grey.
     */
    private static final String fragmentShader = "#ifdef GL_ES\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture;\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(u_texture, v_texCoords);\n"
            + "    float grey = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    gl_FragColor = vec4(grey, grey, grey, c.a * v_color.a);\n"
            + "}\n";

    /**
     * Stays null when compilation fails. SpriteBatch.setShader(null) then falls back to the
     * default shader.
     */
    public ShaderProgram grayscaleShader;

    public GrayscaleShader() {
        ShaderProgram shaderProgram = new ShaderProgram(vertexShader, fragmentShader);
        if (shaderProgram.isCompiled()) {
            grayscaleShader = shaderProgram;
        } else {
            // The compile log is read before dispose frees the failed program.
            Gdx.app.log("pixel-coloring", "GrayscaleShader: " + shaderProgram.getLog());
            shaderProgram.dispose();
        }
    }
}

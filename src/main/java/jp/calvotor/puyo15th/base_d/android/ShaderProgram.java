/*
 * Compiles and links the single GLSL ES program used for 2D drawing and publishes its attribute
 * and uniform locations in static fields that other drawing code reads. createProgram needs a
 * current GL context and leaves the program in use, so it must run before any uniform upload, such
 * as the projection that GlScreen sets. Vertices are transformed by three matrices and colored by
 * the vertex color, optionally multiplied by a texture sample.
 */
package jp.calvotor.puyo15th.base_d.android;

import android.opengl.GLES20;
import jp.calvotor.puyo15th.debug.DebugLog;

public final class ShaderProgram {
    
    private static int programId;
    /**
     * Each location is 0 before the first successful link and -1 when the name is not an active
     * attribute or uniform of the linked program.
     */
    public static int posAttrib;
    public static int normalAttrib;
    public static int colorAttrib;
    public static int texCoordAttrib;
    public static int mvpUniform;
    public static int wvpUniform;
    public static int wvpOffsetUniform;
    public static int textureUniform;
    public static int useTexUniform;
    
    static final String TAG = GameRenderer.class.getSimpleName();
    
    public static void createProgram() {
        // The position's w is forced to 1; the row vector is then multiplied by the
        // model-view-projection, the offset translation and the world projection, in that order.
        // Because row-order arrays are uploaded untransposed, each matrix acts as it is written in
        // Matrix.
        String vertexShader =
            "attribute vec4\ta_Pos;" +
            "attribute vec4\ta_Normal;" +
            "attribute vec4\ta_Color;" +
            "attribute vec2\ta_TexCoord;" +

            "varying\tvec4\tv_Normal;" +
            "varying\tvec4\tv_Color;" +
            "varying\tvec2\tv_TexCoord;" +
            "varying vec4\tv_clipDist;" +

            "uniform mat4\tu_MtxModelViewProj;" +
            "uniform mat4\tu_MtxWVP;" +
            "uniform mat4\tu_MtxWVP_Offset;" +
            "uniform vec4\tu_ClipPlane0;" +
            "uniform vec4\tu_ClipPlane1;" +
            "uniform vec4\tu_ClipPlane2;" +
            "uniform vec4\tu_ClipPlane3;" +

            "void main()" +
            "{" +
                "\tgl_Position = a_Pos;" +
                "\tgl_Position.w = 1.0;" +
                "\tgl_Position =    gl_Position * u_MtxModelViewProj * u_MtxWVP_Offset * u_MtxWVP ;" +
                "\tv_Color = a_Color;" +
                "\tv_Normal = a_Normal;" +
                "\tv_TexCoord = a_TexCoord;" +
            "}";
        
        // フラグメントシェーダー
        String fragmentShader =
            "precision mediump float;" +
            "varying vec4\tv_Normal;" +
            "varying vec4\tv_Color;" +
            "varying vec2\tv_TexCoord;" +
            "varying vec4\tv_clipDist;" +
            "uniform sampler2D\tu_TextureNo;" +
            "uniform int  u_IsUseTex;" +
            " vec4 color; " +

            "void main()" +
            "{"+
            "\tcolor = vec4(1.0,1.0,1.0,1.0);   " +

            "if(u_IsUseTex == 1){" +
            "\tcolor = texture2D(u_TextureNo, v_TexCoord);   " +
            "}" +
            "\tgl_FragColor =color * v_Color;" +
            "}";

        // シェーダーのコンパイル
        int vertShader = compileShader(GLES20.GL_VERTEX_SHADER,vertexShader);
        // The fragment color is white unless u_IsUseTex is 1, in which case the texture sample is
        // used; the result is multiplied by the vertex color, so untextured shapes take the vertex
        // color alone.
        int fragShader = compileShader(GLES20.GL_FRAGMENT_SHADER,fragmentShader);
        
        // シェーダープログラムの作成
        
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId,vertShader);
        GLES20.glAttachShader(programId,fragShader);
        // Deleting right after attaching only flags the shaders for deletion; GL frees them once
        // no program uses them.
        GLES20.glDeleteShader(vertShader);
        GLES20.glDeleteShader(fragShader);
        GLES20.glLinkProgram(programId);

        final int[] result = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, result, 0);
        // On link failure the program is deleted, and the location fields keep their earlier
        // values; compile errors are reported only through this link status.
        if (result[0] <= 0)
        {
            if (DebugLog.enabled) {DebugLog.logDelegate(TAG, "SHADER_ERROR:" + GLES20.glGetProgramInfoLog(programId));}
            GLES20.glDeleteProgram(programId);
            return;
        }
        
        posAttrib = GLES20.glGetAttribLocation(programId, "a_Pos");
        normalAttrib = GLES20.glGetAttribLocation(programId, "a_Normal");
        colorAttrib = GLES20.glGetAttribLocation(programId, "a_Color");
        texCoordAttrib = GLES20.glGetAttribLocation(programId, "a_TexCoord");
        
        mvpUniform = GLES20.glGetUniformLocation(programId, "u_MtxModelViewProj");
        wvpUniform = GLES20.glGetUniformLocation(programId, "u_MtxWVP");
        wvpOffsetUniform = GLES20.glGetUniformLocation(programId, "u_MtxWVP_Offset");
        textureUniform = GLES20.glGetUniformLocation(programId, "u_TextureNo");
        useTexUniform  = GLES20.glGetUniformLocation(programId, "u_IsUseTex");

        // The program stays active, so uniform uploads elsewhere go to it.
        GLES20.glUseProgram(programId);
        if (DebugLog.enabled) {
            int error = GLES20.glGetError();
            if (error != GLES20.GL_NO_ERROR) {
                DebugLog.logDelegate(TAG, "glUseProgram:" + String.valueOf(error));
            }
        }
    }
    /**
     * Returns the shader id whether or not compilation succeeded.
     */
    private static int compileShader(int shaderType, String source) {
        final int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}

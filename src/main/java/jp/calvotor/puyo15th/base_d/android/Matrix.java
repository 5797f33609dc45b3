/*
 * Builds and multiplies 4x4 matrices, each stored as 16 floats in row order.
 */
package jp.calvotor.puyo15th.base_d.android;

public final class Matrix {

	/**
	 * Maps x from 0..w to -1..1 and y from 0..h to 1..-1, so y grows downward; for w = 800, tx =
	 * -1, and x = 800 gives 2 - 1 = 1. Depth spans -8192..8192.
	 */
	public static float[] orthoMatrix(float w, float h)
	{
		float left = 0.0f;
		float right = w;
		float bottom = h;
		float top = 0.0f;
		float near = -8192.0f;
		float far = 8192.0f;

		float r_l = right - left;
		float t_b = top - bottom;
		float f_n = far - near;
		float tx = - (right + left) / (right - left);
		float ty = - (top + bottom) / (top - bottom);
		float tz = 0.0f;

		return new float[] {
			2.0f / r_l, 0.0f,       0.0f,       tx,
			0.0f,       2.0f / t_b, 0.0f,       ty,
			0.0f,       0.0f,       -2.0f / f_n, tz,
			0.0f,       0.0f,       0.0f,       1.0f
		};
	}

	public static float[] translationMatrix(float x, float y, float z)
	{
		return new float[] {
			1.0f, 0.0f, 0.0f, x,
			0.0f, 1.0f, 0.0f, y,
			0.0f, 0.0f, 1.0f, z,
			0.0f, 0.0f, 0.0f, 1.0f
		};
	}

	/**
	 * Returns mat1 times mat2, with both inputs and the result in row order.
	 */
	public static float[] multiply(float[]mat1,float[] mat2)
	{
		float[] m=new float[16];
		for(int i = 0;i<4;i++)
			for(int j=0;j<4;j++)
				for(int k=0;k<4; k++)
					m[i*4+j] += mat1[i*4+k]*mat2[k*4+j];
		return m;
	}
}

/*
 * Fixed-point arithmetic with 12 fractional bits, using long intermediates so products and shifted
 * dividends don't wrap. For example, mul(8192, 6144), which is 2.0 times 1.5, gives 12288 (3.0).
 * div throws ArithmeticException when rhs is 0.
 */
package jp.calvotor.puyo15th.math;

public final class FixedMath {

	private static int fractionBits = 12;

	// /////////////////////////////////////////////////////////////////
	//
	// Methods
	//
	// /////////////////////////////////////////////////////////////////

	public static int sqrt(int value) {
		final long v = value;
		if (v <= 0) {
			return 0;
		}
		long x = (v > 1) ? v : 1;
		while (true) {
			long y = (x * x + v) / (x << 1);
			if (y >= x) {
				return (int) x;
			}
			x = y;
		}
	}

	public static int mul(int lhs, int rhs) {
		return (int) (((long) lhs * (long) rhs) >> fractionBits);
	}

	public static int div(int lhs, int rhs) {
		return (int) ((((long) lhs) << fractionBits) / rhs);
	}

}

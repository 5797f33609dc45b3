/*
 * Sine lookup where a full turn is 4096 angle units and values are 12-bit fixed point, hence the
 * shifts by 12. The table is all zero until loadTable fills it. sin and cos read one entry per 16
 * units, cos offset by a quarter turn, and the rotate and angle helpers build on them.
 */
package jp.calvotor.puyo15th.math;

import jp.calvotor.puyo15th.common.util.ByteUtils;
import jp.calvotor.puyo15th.debug.DebugLog;

public final class SinTable {

	// //////////////////////////////////////////////////////////
	//
	// Fields
	//
	// //////////////////////////////////////////////////////////
	static private int sinTable[];

	// //////////////////////////////////////////////////////////
	//
	// Methods
	//
	// //////////////////////////////////////////////////////////

	public static int degreesToAngle(int degrees) {
		// 90 degrees gives 1024, and -90 gives -1024, which the mask turns into 3072.
		return (int) ((((long) degrees << 12) / 360) & 4095);
	}

	public static int rotateX(int x, int y, int angle) {
		// Standard rotation x·cos − y·sin; the shift by 12 removes the table's scale.
		return (int) ((((long) x * (long) cos(angle)) - ((long) y * (long) sin(angle))) >> 12);
	}

	public static int angleBetween(int lhsX, int lhsY, int rhsX, int rhsY) {
		if (lhsX == rhsX) {
			if (lhsY == rhsY) {
				return 0;
			} else if (rhsY < lhsY) {
				// With equal X the slope is undefined, so the vertical angles are returned
				// directly, matching the search below: a smaller Y lies at 3072.
				return 3072;
			} else {
				return 1024;
			}
		}
		// Binary search over 1025..3071 for the angle whose tangent matches the slope. A target to
		// the right is turned by half a circle, so a slope of 0 lands near 2048 for a target on
		// the left and near 0 for one on the right.
		int angle = 0;
		int min = 1025;
		int max = 3071;
		int tangentTimes4096 = (int) ((((long) rhsY - lhsY) << 12) / ((long) rhsX - lhsX));
		while (min <= max) {
			angle = (min + max) >> 1;
			int angleSin = sin(angle);
			int angleCos = cos(angle);
			// Stops rather than divide by zero.
			if (angleCos == 0) {
				break;
			}
			int tanTimes4096 = (int) ((((long) angleSin) << 12) / angleCos);
			if (tanTimes4096 != tangentTimes4096) {
				if (tanTimes4096 < tangentTimes4096) {
					min = angle + 1;
				} else {
					max = angle - 1;
				}
			} else {
				break;
			}
		}
		if (lhsX < rhsX) {
			angle -= 2048;
			return angle & 4095;
		}
		return angle;
	}

	public static void loadTable(byte sindata[]) {
		if (DebugLog.debugEnabled) {
			new StringBuilder("SinTable#sInitializeSinTable(byte[]): invalid data size!(320 * 2 != ")
					.append(sindata.length)
					.append(")");
			DebugLog.println();
		}
		// Each entry is a big-endian short, so sindata must hold at least 640 bytes.
		for (int i = 0; i < sinTable.length; i++) {
			sinTable[i] = ByteUtils.readShortBE(sindata, i * 2);
		}
	}

	public static int wrap(int angle) {
		return angle & 4095;
	}

	public static int rotateXOffset(int x, int y, int angle) {
		return (int) ((((long) x * cos(angle)) - ((long) y * sin(angle))) >> 12);
	}

	public static int sin(int angle) {
		// Sixteen angle units share one entry, so angle 1024 reads index 64.
		return sinTable[(((angle & 4095) >> 4))];
	}

	public static int rotateY(int x, int y, int angle) {
		return (int) ((((long) x * (long) sin(angle)) + ((long) y * (long) cos(angle))) >> 12);
	}

	public static int cos(int angle) {
		return sinTable[(((angle + 1024) & 4095) >> 4)];
	}

	public static int rotateYOffset(int x, int y, int angle) {
		return (int) (((long) x * sin(angle) + (long) y * cos(angle)) >> 12);
	}

	public static int sinScaled(int angle) {
		// Rescales from 4096 to 256, so a value of 4096 becomes 256.
		return (int) ((sin(angle) * 256L) >> 12);
	}

	static {
		sinTable = new int[320];
	}

}

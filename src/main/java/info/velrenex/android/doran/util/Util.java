/*
 * Returns a random integer from min to max inclusive, taking max first.
 */
package info.velrenex.android.doran.util;

public class Util {

	//min以上max以下の乱数を返す
	public static int getRandom(int max, int min) {
		return min + (int) (Math.random() * (max - min + 1));
	}
}

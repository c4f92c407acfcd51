/*
 * Hit-tests a point with RectF.contains, so right and bottom edges count as outside.
 */
package info.velrenex.android.doran.util;

import android.graphics.PointF;
import android.graphics.RectF;

public class UtilDraw {

	//点が矩形の中にあるか確認する
	public static boolean inRect(RectF rect, PointF p) {
		return rect.contains(p.x, p.y);
	}
}

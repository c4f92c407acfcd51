/*
 * Lists what GameView calls on a game: restart, clear check, per-frame step, drawing, and touch
 * down, move and up.
 */
package info.velrenex.android.card.couple;

import android.graphics.Canvas;
import android.graphics.PointF;

//画面から操作されるゲーム
public interface Game {

	void start();

	boolean isClear();

	void execLoopEvent();

	void draw(Canvas canvas);

	void touch(PointF p);

	void move(PointF p);

	void release(PointF p);
}

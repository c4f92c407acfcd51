/*
 * Builds the images and a Game_Couple once the view's size is first known. It then repeats a loop
 * on the view's message queue every 33 ms that steps the game, shows a toast and restarts when the
 * game is cleared, and redraws. Touches are passed on by action type. Drawing and touches do
 * nothing until the game exists.
 */
package info.velrenex.android.card.couple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import info.velrenex.android.doran.ImageApp;

//ゲームを表示して、タッチを渡す
public class GameView extends View implements Runnable {

	//１回のループの間隔(ミリ秒)
	private final int LOOP = 33;

	private ImageApp _image = null;

	private Game _game = null;

	public GameView(Context context) {
		super(context);
	}

	//画面の大きさが分かったらゲームを開始する
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the first size change creates the game; later changes keep the running game and its
		// loop.
		if (_game == null) {
			_image = new ImageApp(getResources(), w, h);
			_game = new Game_Couple(_image);
			_game.start();
			postDelayed(this, LOOP);
		}
	}

	//ゲームのループ
	public void run() {
		_game.execLoopEvent();
		if (_game.isClear()) {
			Toast.makeText(getContext(), R.string.clear, Toast.LENGTH_LONG).show();
			// Restarting in the same frame means the redraw below already shows the new deal.
			_game.start();
		}
		invalidate();
		postDelayed(this, LOOP);
	}

	//画面が外れたらループを止める
	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (_game == null) {
			return;
		}
		_game.draw(canvas);
		//カードが下を通るように情報欄を最後に描く
		canvas.drawBitmap(_image.getImg_Info(), 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (_game == null) {
			// Declining the down event before the game exists means the rest of that gesture is
			// not delivered here.
			return false;
		}
		PointF p = new PointF(event.getX(), event.getY());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				_game.touch(p);
				break;
			case MotionEvent.ACTION_MOVE:
				_game.move(p);
				break;
			case MotionEvent.ACTION_UP:
				_game.release(p);
				break;
		}
		// Claiming every event, including ACTION_DOWN, keeps the later move and up events of the
		// gesture coming to this view.
		return true;
	}
}

/*
 * Keeps one card's type, number, screen position and display flags, and draws the card at that
 * position plus an optional offset. Movement goes in steps: setAfterPoint sets a target and a step
 * count, then move is called once per frame until it returns true. getRectF sizes every card by
 * the back image, and isTuch hit-tests that box only while the card is selectable.
 */
package info.velrenex.android.card.couple;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import info.velrenex.android.doran.ImageApp;
import info.velrenex.android.doran.util.UtilDraw;

//カード１枚
public class Card {

	private ImageApp _image = null;

	//種類(1～4)
	private int _type = 0;

	//数字(0～12)
	private int _num = 0;

	private PointF _point = new PointF();

	//移動先(nullなら移動しない)
	private PointF _afterPoint = null;

	//移動先までの残りの回数
	private int _moveCount = 0;

	private boolean _isFront = false;

	private boolean _isSelect = false;

	private boolean _isSelectable = false;

	private boolean _isDisplay = false;

	public Card(ImageApp image, int type, int num) {
		_image = image;
		_type = type;
		_num = num;
	}

	public int getNumber() {
		return _num;
	}

	public void setPoint(PointF p) {
		_point.set(p);
	}

	/**
	 * Keeps the given PointF object itself rather than a copy; count must be at least 1 because
	 * move divides by it.
	 */
	public void setAfterPoint(PointF p, int count) {
		_afterPoint = p;
		_moveCount = count;
	}

	//１回分移動する。移動先に着いたらtrueを返す
	public boolean move() {
		if (_afterPoint == null) {
			return true;
		}
		// Each step covers an equal share of the distance still left, so the card moves in a
		// straight line at even speed: from x 0 to 100 over 4 steps gives 25, 50, 75, then 100.
		_point.x += (_afterPoint.x - _point.x) / _moveCount;
		_point.y += (_afterPoint.y - _point.y) / _moveCount;
		_moveCount--;
		if (_moveCount <= 0) {
			// Snapping to the target clears any float rounding left over from the divisions.
			_point.set(_afterPoint);
			_afterPoint = null;
			return true;
		}
		return false;
	}

	public RectF getRectF() {
		Bitmap bmp = _image.getImg_Card_Front();
		return new RectF(_point.x, _point.y, _point.x + bmp.getWidth(), _point.y + bmp.getHeight());
	}

	public void setFront(boolean isFront) {
		_isFront = isFront;
	}

	public void setSelect(boolean isSelect) {
		_isSelect = isSelect;
	}

	public boolean isSelect() {
		return _isSelect;
	}

	public void setSelectable(boolean isSelectable) {
		_isSelectable = isSelectable;
	}

	public void setDisplay(boolean isDisplay) {
		_isDisplay = isDisplay;
	}

	public boolean isTuch(PointF p) {
		return _isSelectable && UtilDraw.inRect(getRectF(), p);
	}

	public void draw(Canvas canvas) {
		draw(canvas, 0, 0);
	}

	public void draw(Canvas canvas, float x, float y) {
		if (!_isDisplay) {
			return;
		}
		if (!_isFront) {
			canvas.drawBitmap(_image.getImg_Card_Front(), _point.x + x, _point.y + y, null);
			return;
		}
		canvas.drawBitmap(_image.getImg_Card(_type, _num), _point.x + x, _point.y + y, null);
		if (_isSelect) {
			canvas.drawBitmap(_image.getImg_Card_Select(), _point.x + x, _point.y + y, null);
		}
	}
}

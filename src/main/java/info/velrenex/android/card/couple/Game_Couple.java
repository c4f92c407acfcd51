/*
 * Runs a pairing patience game on a canvas. A shuffled 52-card stock is dealt one card per tap
 * into a grid of _cardArrange columns. Two dealt cards with the same number that are grid
 * neighbours (sideways, vertically or diagonally) are removed, and the rest are packed back into
 * grid order. The host calls start, then execLoopEvent and draw each frame, and forwards touch,
 * move and release; _state decides what each tick does. _y is a scroll offset added when drawing
 * dealt cards and subtracted from touch points.
 */
package info.velrenex.android.card.couple;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import info.velrenex.android.doran.ImageApp;
import info.velrenex.android.doran.util.Util;
import info.velrenex.android.doran.util.UtilDraw;

import java.util.ArrayList;
import java.util.List;

public class Game_Couple implements Game {

	private final int NONE = 0;

	private final int PLAY = 1;

	private final int OPEN = 2;

	private final int DELETE = 3;

	private final int MOVE = 4;

	private final int CLEAR = 5;

	private final int CARD_NUM = 52;

	/**
	 * Argument passed to setAfterPoint for a deal; the reflow in setMove passes twice this value.
	 */
	private final int CARD_MOVE = 3;

	/**
	 * Pixels per tick that an arrow-driven scroll moves _y; also the reset value of _scrollMove.
	 */
	private final int SCROLL = 30;

	private int _state = NONE;

	private ImageApp _image = null;

	/**
	 * The stock's top card is at index _card.length - _openNum - 1, so dealing walks the array
	 * from its end toward 0.
	 */
	private Card[] _card = null;

	/**
	 * Dealt cards in row-major order: index i sits in row i / _cardArrange, column i %
	 * _cardArrange, which checkCard relies on.
	 */
	private List<Card> _open = new ArrayList<Card>();

	private float _cardWidth = 0.0f;

	private float _cardHeight = 0.0f;

	/**
	 * Drops by 2 per removed pair; the game is cleared when it reaches 0.
	 */
	private int _cardNum = 0;

	private int _openNum = 0;

	private int _cardArrange = 4;

	private RectF[] _cardPoint = null;

	private RectF _closePoint = null;

	private RectF _arrowUp = null;

	private RectF _arrowDown = null;

	private float _cardGap = 0.0f;

	private int _select = -1;

	/**
	 * The pair being removed, larger index first, or -1 each when idle.
	 */
	private int[] _delete = new int[2];

	private int _deleteCount = 0;

	/**
	 * 0 is the home position; negative values show later rows.
	 */
	private float _y = 0;

	/**
	 * -1 for no scroll, 0 toward the top (raises _y), 1 toward the bottom (lowers _y).
	 */
	private int _scroll = -1;

	private int _touch = -1;

	private float _scrollMove = SCROLL;

	/**
	 * Set by a drag, so execLoopEvent applies a single step and the scroll follows the finger.
	 */
	private boolean _isScrollMove = false;

	private float _infoHeight = 0.0f;

	/**
	 * Screen y of the last touch or move while dragging over the cards, or -1 when no drag is
	 * tracked.
	 */
	private float _touchY = -1;

	public Game_Couple(ImageApp image) {
		_image = image;

		Bitmap bmp = image.getImg_Card_Front();
		_cardWidth = bmp.getWidth();
		_cardHeight = bmp.getHeight();

		_infoHeight = image.getImg_Info().getHeight();

		getPoint();
	}

	private void getPoint() {
		Bitmap info = _image.getImg_Info();
		float width = _image.getScreenWidth();
		// height is the area below the info bar. The gap splits the width into five card slots
		// (stock plus four columns) and six gaps; e.g. width 480 and card width 80 give (480 -
		// 400) / 6 ≈ 13.3.
		float height = _image.getScreenHeightAdSize() - info.getHeight();

		//カードの間隔を計算する
		_cardGap = (width - _cardWidth * (_cardArrange + 1)) / (_cardArrange + 2);

		//店札の位置を設定する
		float x = _cardGap;
		float y = (height - _cardHeight) / 2;
		_closePoint = new RectF(x, y, x + _cardWidth, y + _cardHeight);

		//手札の位置を設定する
		x += _cardWidth + _cardGap;
		// The first row starts one gap below the info bar.
		y = _cardGap + info.getHeight();
		_cardPoint = new RectF[_cardArrange];
		for (int i = 0; i < _cardPoint.length; i++) {
			_cardPoint[i] = new RectF(x, y, x + _cardWidth, y + _cardHeight);
			x += _cardWidth + _cardGap;
		}

		//矢印の位置を設定する
		Bitmap bmp = _image.getImg_Arrow(0);
		// Both arrows are centred in the stock's column; the up arrow sits one gap plus one arrow
		// height below the info bar, the down arrow one gap above the bottom.
		x = (_cardWidth + _cardGap * 2 - bmp.getWidth()) / 2;
		y = _cardGap + bmp.getHeight() + info.getHeight();
		_arrowUp = new RectF(x, y, x + bmp.getWidth(), y + bmp.getHeight());
		y = info.getHeight() + height - _cardGap - bmp.getHeight();
		_arrowDown = new RectF(x, y, x + bmp.getWidth(), y + bmp.getHeight());
	}

	/**
	 * カードをシャッフルする
	 */
	private void Shuffle() {

		_card = new Card[CARD_NUM];
		List<Integer> list = new ArrayList<Integer>(_card.length);

		int type = 0;
		for (int i = 0; i < _card.length; i++) {
			if (i % 13 == 0) {
				type++;
			}
			// Suit goes in the low nibble (1 to 4, since type is raised at i = 0) and number 0 to
			// 12 in the high nibble; e.g. i = 14 gives 0x12.
			list.add(type | (((i % 13) << 4) & 0xF0));
		}

		int index = 0;
		int card = 0;
		int num = 0;
		// Each pass takes a random remaining entry and removes it, so 52 passes fill _card in
		// random order.
		for (int i = 0; list.size() > 0; i++) {
			index = Util.getRandom(list.size() - 1, 0);
			card = list.get(index);
			num = (card >> 4) & 0x0F;
			type = card & 0x0F;

			_card[i] = new Card(_image, type, num);
			_card[i].setPoint(new PointF(_closePoint.left, _closePoint.top));
			_card[i].setDisplay(true);
			list.remove(index);
		}

		//最後のカードを選択可能にしておく
		_card[_card.length - 1].setSelectable(true);

		//開いたカードの数を０にする。
		_openNum = 0;

		//残りのカードの数を設定する
		_cardNum = CARD_NUM;

		_state = PLAY;
	}

	//ゲームを初期化する
	public void init() {
		_state = NONE;
		_cardNum = CARD_NUM;
		_open.clear();
		_openNum = 0;
		_select = -1;
		_delete[0] = -1;
		_delete[1] = -1;
		_deleteCount = 0;
		_isScrollMove = false;
		_scrollMove = SCROLL;
		_touch = -1;
		_y = 0;
		_scroll = -1;
	}

	//ゲームを開始する
	public void start() {

		init();

		//カードをシャッフルする
		Shuffle();

		_state = PLAY;
	}

	//ゲームがクリアされている
	public boolean isClear() {
		return _state == CLEAR;
	}

	/**
	 * One tick of the state machine, driving scrolls, deal and reflow animations and the removal
	 * countdown.
	 */
	public void execLoopEvent() {
		switch (_state) {
			case NONE:
				//初期化中
				break;
			case PLAY:
				//カードをプレイする
				switch (_scroll) {
					case 0:
						//上にスクロールする
						_y += _scrollMove;
						if (_y >= 0) {
							_y = 0;
							_scroll = -1;
						}
						// A drag scroll is one step of the dragged distance, not a continuing
						// motion.
						if (_isScrollMove) {
							_scroll = -1;
						}
						break;
					case 1:
						//下にスクロールする
						if (_open.isEmpty()) {
							_scroll = -1;
							break;
						}
						// _y falls each tick until the last dealt card's bottom is within view.
						_y -= _scrollMove;
						RectF rect = _open.get(_open.size() - 1).getRectF();
						if (rect.bottom + _y <= _image.getScreenHeightAdSize() - _cardGap) {
							// Clamps so the last card's bottom sits _cardGap above the usable
							// screen bottom, and never below the first row's home position.
							_y = Math.min(0, _image.getScreenHeightAdSize() - _cardGap - rect.bottom);
							_scroll = -1;
						}
						if (_isScrollMove) {
							_scroll = -1;
						}
						break;
				}
				break;
			case OPEN:
				//カードを開く
				Card card = _card[_card.length - _openNum - 1];
				// The dealt card joins _open only after move() reports it done; until then draw
				// shows it separately.
				if (card.move()) {
					_openNum++;
					_open.add(card);
					_state = PLAY;
				}
				break;
			case DELETE:
				//選択したカードを削除する
				_deleteCount++;
				// The removal effect lasts 20 ticks; draw shows frame _deleteCount / 4, so frames
				// 0 to 4.
				if (_deleteCount >= 20) {
					//カードを削除する
					_open.remove(_delete[0]);
					_open.remove(_delete[1]);
					_deleteCount = 0;

					//カードを移動する必要があるようなら、カードを移動する
					if (setMove()) {
						_state = MOVE;
					} else {
						_delete[0] = -1;
						_delete[1] = -1;
						_state = PLAY;
					}

					//残りのカードが無くなったら、ゲームをクリアする
					_cardNum -= 2;
					if (_cardNum <= 0) {
						_state = CLEAR;
					}
				}
				break;
			case MOVE:
				//カードを移動する
				if (checkMove()) {
					_delete[0] = -1;
					_delete[1] = -1;
					_state = PLAY;
				}
				break;
		}
	}

	//手札を詰めて並べ直す移動先を設定する
	private boolean setMove() {
		boolean ret = false;

		// Assigns row-major slots from column 0 in list order; a card already in its slot gets a
		// null target, any other gets its slot and makes the result true.
		float x = _cardPoint[0].left;
		float y = _cardPoint[0].top;
		for (int i = 0; i < _open.size(); i++) {
			Card card = _open.get(i);
			if (card.getRectF().left == x && card.getRectF().top == y) {
				card.setAfterPoint(null, CARD_MOVE * 2);
			} else {
				card.setAfterPoint(new PointF(x, y), CARD_MOVE * 2);
				ret = true;
			}
			x += _cardWidth + _cardGap;
			if (x > _cardPoint[_cardPoint.length - 1].left) {
				x = _cardPoint[0].left;
				y += _cardHeight + _cardGap;
			}
		}

		return ret;
	}

	//カードが移動を終了した
	private boolean checkMove() {
		boolean ret = true;
		for (int i = 0; i < _open.size(); i++) {
			// move() runs on every card without stopping early, so all advance together each tick.
			if (_open.get(i).move() == false) {
				ret = false;
			}
		}
		return ret;
	}

	public void draw(Canvas canvas) {
		// The stock image shows while cards remain, and before any deck exists.
		if (_card == null || _card.length - _openNum > 0) {
			//店札
			Bitmap bmp = _image.getImg_Card_Front();
			canvas.drawBitmap(bmp, _closePoint.left, _closePoint.top, null);
		}

		if (_card != null) {
			for (int i = 0; i < _open.size(); i++) {
				//手札
				_open.get(i).draw(canvas, 0, _y);
			}

			switch (_state) {
				case OPEN:
					//開いているカードを表示する
					_card[_card.length - _openNum - 1].draw(canvas);
					break;
				case DELETE:
					if (_delete[0] >= 0) {
						RectF rect = _open.get(_delete[0]).getRectF();
						Bitmap bmp = _image.getImg_Card_Delete(_deleteCount / 4);
						// Centres the removal image on the card; e.g. a 100-pixel image over an
						// 80-pixel card starts 10 pixels left of it.
						float x = rect.left - (bmp.getWidth() - (rect.right - rect.left)) / 2;
						canvas.drawBitmap(bmp, x, rect.top + _y, null);
					}
					if (_delete[1] >= 0) {
						RectF rect = _open.get(_delete[1]).getRectF();
						Bitmap bmp = _image.getImg_Card_Delete(_deleteCount / 4);
						float x = rect.left - (bmp.getWidth() - (rect.right - rect.left)) / 2;
						canvas.drawBitmap(bmp, x, rect.top + _y, null);
					}
					break;
				case CLEAR:
					//ゲームをクリアした
					break;
			}

			//矢印
			if (_open.size() > 0) {
				RectF rect = _open.get(0).getRectF();
				// The up arrow shows while the first row is above the grid area, the down arrow
				// while the last card's bottom is below the view.
				if (rect.top + _y < _cardGap + _infoHeight) {
					Bitmap bmp = _image.getImg_Arrow(0);
					canvas.drawBitmap(bmp, _arrowUp.left, _arrowUp.top, null);
				}

				rect = _open.get(_open.size() - 1).getRectF();
				if (rect.bottom + _y > _image.getScreenHeightAdSize() - _cardGap) {
					Bitmap bmp = _image.getImg_Arrow(1);
					canvas.drawBitmap(bmp, _arrowDown.left, _arrowDown.top, null);
				}
			}
		}
	}

	public void touch(PointF p) {
		_touchY = -1;
		_isScrollMove = false;

		if (_state == PLAY) {
			if (UtilDraw.inRect(_closePoint, p)) {
				if (_card.length - _openNum > 0) {
					//店札をタッチした
					Card card = _card[_card.length - _openNum - 1];

					//次の移動先を取得する
					Card last = null;
					if (_open.size() > 0) {
						last = _open.get(_open.size() - 1);
					}

					float x;
					float y;
					// The new card goes one slot right of the last dealt card, wrapping to column
					// 0 of the next row after the last column.
					if (last != null) {
						x = last.getRectF().left;
						y = last.getRectF().top;
						x += _cardWidth + _cardGap;
						if (x > _cardPoint[_cardPoint.length - 1].left) {
							x = _cardPoint[0].left;
							y += _cardHeight + _cardGap;
						}
					} else {
						x = _cardPoint[0].left;
						y = _cardPoint[0].top;
					}

					card.setFront(true);
					card.setSelectable(true);
					card.setAfterPoint(new PointF(x, y), CARD_MOVE);

					// The next stock card becomes selectable too, unless none is left.
					if (_card.length - _openNum - 1 > 0) {
						_card[_card.length - _openNum - 2].setSelectable(true);
					}

					//カードが隠れていたら、スクロールを確認する
					if (y + _cardHeight + _y > _image.getScreenHeightAdSize() - _cardGap) {
						_y = _image.getScreenHeightAdSize() - _cardGap - y - _cardHeight;
					}

					_state = OPEN;
				}
			} else if (UtilDraw.inRect(_arrowUp, p)) {
				_scroll = 0;
				_scrollMove = SCROLL;
			} else if (UtilDraw.inRect(_arrowDown, p)) {
				_scroll = 1;
				_scrollMove = SCROLL;
			} else {
				//カードのタッチを確認する
				float y = p.y;
				// Shifts the caller's PointF into layout coordinates for the hit test; the screen
				// y is kept for drag tracking.
				p.y -= _y;
				for (int i = 0; i < _open.size(); i++) {
					Card card = _open.get(i);
					if (card.isTuch(p)) {
						_touch = i;
						break;
					}
				}
				//カードがあれば、スクロールのために現在のＹ座標を保存する
				if (_open.size() > 0) {
					_touchY = y;
				}
			}
		}
	}

	//カードの削除できるか確認する
	private boolean checkCard(int now, int next) {
		// Needs matching numbers and next among now's neighbour indices; now's x decides which
		// side has no neighbours.
		boolean ret;

		Card cardNow = _open.get(now);
		Card cardNext = _open.get(next);

		//数字のチェック
		if (cardNow.getNumber() == cardNext.getNumber()) {
			ret = true;
		} else {
			ret = false;
		}

		//座標のチェック
		if (ret) {
			float x = cardNow.getRectF().left;
			// In the left column only right, up and down neighbours count; e.g. with 4 columns and
			// now = 4, next may be 5, 1, 9, 0 or 8. The right column mirrors this.
			if (_cardPoint[1].left > x) {
				//左端をチェックする
				if (now + 1 == next || now - _cardArrange + 1 == next || now + _cardArrange + 1 == next || now - _cardArrange == next || now + _cardArrange == next) {
					ret = true;
				} else {
					ret = false;
				}
			} else if (_cardPoint[_cardPoint.length - 2].left < x) {
				//右端をチェックする
				if (now - 1 == next || now - _cardArrange - 1 == next || now + _cardArrange - 1 == next || now - _cardArrange == next || now + _cardArrange == next) {
					ret = true;
				} else {
					ret = false;
				}
			} else {
				//全方向をチェックする
				if (now + 1 == next || now - _cardArrange + 1 == next || now + _cardArrange + 1 == next || now - 1 == next || now - _cardArrange - 1 == next || now + _cardArrange - 1 == next || now - _cardArrange == next || now + _cardArrange == next) {
					ret = true;
				} else {
					ret = false;
				}
			}
		}

		return ret;
	}

	/**
	 * Leaving an arrow stops its scroll; dragging over the cards scrolls by the distance since the
	 * last event.
	 */
	public void move(PointF p) {
		switch (_scroll) {
			case 0:
				if (!UtilDraw.inRect(_arrowUp, p)) {
					_scroll = -1;
				}
				break;
			case 1:
				if (!UtilDraw.inRect(_arrowDown, p)) {
					_scroll = -1;
				}
				break;
		}
		
		if (_touchY != -1) {
			//スクロールの位置を確認する
			if (_open.size() > 0) {
				// Dragging down is allowed only while the first row is hidden above, dragging up
				// only while the last card is hidden below; e.g. a move from y 300 to 320 scrolls
				// 20 toward the top.
				if (p.y > _touchY) {
					RectF rect = _open.get(0).getRectF();
					if (rect.top + _y < _cardGap + _infoHeight) {
						_scroll = 0;
						_scrollMove = p.y - _touchY;
						_isScrollMove = true;
					}
				} else if (p.y < _touchY) {
					RectF rect = _open.get(_open.size() - 1).getRectF();
					if (rect.bottom + _y > _image.getScreenHeightAdSize() - _cardGap) {
						_scroll = 1;
						_scrollMove = _touchY - p.y;
						_isScrollMove = true;
					}
				}
				// The reference follows the finger so each event scrolls only by its own
				// increment.
				_touchY = p.y;
			} else {
				_touchY = -1;
			}
		}
	}

	/**
	 * A tap counts only if the finger lifts on the card it went down on; all touch and scroll
	 * state is then cleared.
	 */
	public void release(PointF p) {
		//カードが選択されているか確認する
		if (_touch >= 0) {
			Card card = _open.get(_touch);

			p.y -= _y;
			if (card.isTuch(p)) {
				//前に選択されたカードと複数選択されるか確認する
				if (_select >= 0 && _select != _touch) {
					//カードの削除をチェックする
					if (checkCard(_select, _touch)) {
						//削除の開始
						_delete[0] = Math.max(_select, _touch);
						_delete[1] = Math.min(_select, _touch);
						_select = -1;
						_open.get(_delete[0]).setDisplay(false);
						_open.get(_delete[1]).setDisplay(false);
						_state = DELETE;
					} else {
						//選択の移動
						_open.get(_select).setSelect(false);
						card.setSelect(true);
						_select = _touch;
					}
				} else {
					//カードの選択or選択解除
					if (card.isSelect()) {
						card.setSelect(false);
						_select = -1;
					} else {
						card.setSelect(true);
						_select = _touch;
					}
				}
			}
		}

		_isScrollMove = false;
		_touchY = -1;
		_touch = -1;
		_scroll = -1;
		_scrollMove = SCROLL;
	}

}

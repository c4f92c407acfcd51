/*
 * Starts the real activity under Robolectric and plays by dispatching touches to the view. Each
 * tick advances the main looper by 33 ms, so GameView's posted loop runs once, and then the view
 * is drawn. Game internals such as _state, _card, _open, _y and the slot rectangles are read by
 * reflection, so these tests depend on those field names and types. deal reorders the game's own
 * deck array in place. Each tap is followed by four ticks, which the later frame counts include.
 */
package info.velrenex.android.card.couple;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

//アプリを起動して、画面へのタッチでゲームを遊ぶ
@RunWith(RobolectricTestRunner.class)
public class CoupleActivityTest {

	private CoupleActivity _activity;

	private View _view;

	private Game _game;

	private Canvas _canvas;

	@Before
	public void setUp() throws Exception {
		// setupActivity takes the activity through to a visible state, so layout has given the
		// view a size and onSizeChanged has already built the game.
		_activity = Robolectric.setupActivity(CoupleActivity.class);
		_view = ((ViewGroup) _activity.findViewById(android.R.id.content)).getChildAt(0);
		_game = (Game) get(_view, "_game");
		// The canvas matches the view size, so each tick runs the full drawing path.
		_canvas = new Canvas(Bitmap.createBitmap(_view.getWidth(), _view.getHeight(), Bitmap.Config.ARGB_8888));
	}

	@Test
	public void startShowsBoardWithFreshDeck() throws Exception {
		assertTrue(_view instanceof GameView);
		assertTrue(_view.getWidth() > 0);
		assertEquals(1, get(_game, "_state"));
		assertEquals(52, cards().length);
		assertTrue(open().isEmpty());
	}

	@Test
	public void eachDealHoldsEveryCardOnceInANewOrder() throws Exception {
		Set<Integer> top = new HashSet<>();
		for (int deal = 0; deal < 5; deal++) {
			List<Integer> deck = new ArrayList<>();
			for (Card card : cards()) {
				int type = (Integer) get(card, "_type");
				assertTrue(type >= 1 && type <= 4 && card.getNumber() >= 0 && card.getNumber() <= 12);
				// number is below 16, so type * 16 + number gives each type and number pair its
				// own value, for example type 2, number 5 gives 37.
				deck.add(type * 16 + card.getNumber());
			}
			assertEquals(52, new HashSet<>(deck).size());
			// The last array slot is the card that is opened first, as deal relies on.
			top.add(deck.get(51));
			_game.start();
		}
		//店札の一番上のカードも毎回シャッフルされる
		assertTrue(top.size() > 1);
	}

	@Test
	public void openCardsWrapAfterFourColumnsUntilThePileIsEmpty() throws Exception {
		openCards(5);
		RectF[] slot = (RectF[]) get(_game, "_cardPoint");
		RectF fifth = open().get(4).getRectF();
		// With four columns, the fifth card wraps to the first column of the next row.
		assertEquals(slot[0].left, fifth.left, 0);
		assertTrue(fifth.top > slot[0].bottom);
		openCards(47);
		//新しいカードが見えるようにスクロールしている
		float y = (Float) get(_game, "_y");
		assertTrue(open().get(51).getRectF().bottom + y <= _view.getHeight());
		// Tapping the empty pile leaves the state unchanged and adds no card.
		tap((RectF) get(_game, "_closePoint"));
		assertEquals(1, get(_game, "_state"));
		assertEquals(52, open().size());
	}

	@Test
	public void selectDeselectAndMoveTheSelection() throws Exception {
		// In opening order, indices 0 to 4 hold numbers 0, 0, 0, 0, 1.
		deal(0, 0, 0, 0, 1);
		openCards(5);
		tapCard(0);
		assertTrue(open().get(0).isSelect());
		// Tapping the selected card again clears its selection, and tapping another card moves the
		// selection there.
		tapCard(0);
		assertFalse(open().get(0).isSelect());
		tapCard(0);
		tapCard(4);
		assertFalse(open().get(0).isSelect());
		assertTrue(open().get(4).isSelect());
	}

	@Test
	public void pairRuleWantsOneNumberTouchingWithoutWrappingRows() throws Exception {
		// Four per row gives row 0 = 0, 1, 0, 3 and row 1 = 3, 0, 6, 7. Indices 0 and 2 are two
		// columns apart, and 3 and 4 sit at opposite ends of different rows, so neither pair
		// matches. Indices 2 and 5 touch diagonally, which moves the state to 3.
		deal(0, 1, 0, 3, 3, 0, 6, 7);
		openCards(8);
		//同じ数字でも離れている
		tapCard(0);
		tapCard(2);
		//右端と次の行の左端はつながっていない
		tapCard(3);
		tapCard(4);
		tapCard(3);
		assertEquals(1, get(_game, "_state"));
		assertTrue(open().get(3).isSelect());
		//斜めに隣り合う
		tapCard(2);
		tapCard(5);
		assertEquals(3, get(_game, "_state"));
	}

	@Test
	public void removeTouchingPairAndCloseUp() throws Exception {
		deal(0, 0, 0, 0, 1);
		openCards(5);
		Card fourth = open().get(3);
		Card fifth = open().get(4);
		tapCard(1);
		tapCard(2);
		assertEquals(3, get(_game, "_state"));
		//タップの後の４回と合わせて19回
		tick(15);
		assertEquals(5, open().size());
		// After the pair is removed, six more frames let the later cards slide to their new slots
		// and return the state to 1.
		tick(1 + 6);
		assertEquals(1, get(_game, "_state"));
		assertEquals(Arrays.asList(open().get(0), fourth, fifth), open());
		RectF[] slot = (RectF[]) get(_game, "_cardPoint");
		// move snaps to the target exactly, so the fifth card ends precisely on slot 2.
		assertEquals(new RectF(slot[2]), fifth.getRectF());
	}

	@Test
	public void arrowsAndDragScrollAndStopAtTheEnds() throws Exception {
		// Six rows are more than fit on screen, so the board scrolls and _y goes negative.
		openCards(24);
		float bottom = (Float) get(_game, "_y");
		assertTrue(bottom < 0);
		RectF up = (RectF) get(_game, "_arrowUp");
		touch(MotionEvent.ACTION_DOWN, up.centerX(), up.centerY());
		tick(1);
		// Holding the up arrow adds 30 to _y each frame, and 30 more frames stop at 0.
		assertEquals(bottom + 30, (Float) get(_game, "_y"), 0.01f);
		tick(30);
		assertEquals(0f, get(_game, "_y"));
		touch(MotionEvent.ACTION_UP, up.centerX(), up.centerY());
		RectF down = (RectF) get(_game, "_arrowDown");
		touch(MotionEvent.ACTION_DOWN, down.centerX(), down.centerY());
		tick(30);
		assertEquals(bottom, (Float) get(_game, "_y"), 0.01f);
		touch(MotionEvent.ACTION_UP, down.centerX(), down.centerY());
		//手札をドラッグする
		RectF card = open().get(20).getRectF();
		// The card's rectangle is in board coordinates, so adding _y gives its place on screen.
		touch(MotionEvent.ACTION_DOWN, card.centerX(), card.centerY() + bottom);
		touch(MotionEvent.ACTION_MOVE, card.centerX(), card.centerY() + bottom + 10);
		tick(1);
		assertEquals(bottom + 10, (Float) get(_game, "_y"), 0.01f);
		// This drag would scroll past the bottom, so _y stops at its lowest value.
		touch(MotionEvent.ACTION_MOVE, card.centerX(), card.centerY() + bottom - 50);
		tick(1);
		assertEquals(bottom, (Float) get(_game, "_y"), 0.01f);
	}

	@Test
	public void lastPairClearsTheGameAndDealsAgain() throws Exception {
		Card[] deck = cards();
		// The array is the game's own, so sorting it by descending number puts the four 0s last
		// and opens them first. Each round then pairs the cards twice, with 30 frames per pair for
		// the animation.
		Arrays.sort(deck, (a, b) -> b.getNumber() - a.getNumber());
		for (int num = 0; num < 13; num++) {
			openCards(4);
			for (int pair = 0; pair < 2; pair++) {
				tapCard(0);
				tapCard(1);
				tick(30);
			}
		}
		assertEquals(_activity.getString(R.string.clear), ShadowToast.getTextOfLatestToast());
		// The restart installs a new card array rather than reusing the old one.
		assertNotSame(deck, cards());
		assertEquals(52, cards().length);
		assertEquals(1, get(_game, "_state"));
		assertTrue(open().isEmpty());
	}

	//開く順に、指定の数字のカードを店札の上に並べる
	private void deal(int... nums) throws Exception {
		List<Card> rest = new ArrayList<>(Arrays.asList(cards()));
		Card[] deck = cards();
		for (int i = 0; i < nums.length; i++) {
			for (Card card : rest) {
				if (card.getNumber() == nums[i]) {
					deck[deck.length - 1 - i] = card;
					rest.remove(card);
					break;
				}
			}
		}
		for (int i = 0; i < rest.size(); i++) {
			deck[i] = rest.get(i);
		}
	}

	private void openCards(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			tap((RectF) get(_game, "_closePoint"));
		}
	}

	private void tapCard(int index) throws Exception {
		RectF rect = open().get(index).getRectF();
		rect.offset(0, (Float) get(_game, "_y"));
		tap(rect);
	}

	private void tap(RectF rect) {
		touch(MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
		touch(MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
		tick(4);
	}

	private void touch(int action, float x, float y) {
		// Down time and event time are both 0, since the game only reads the action and position.
		_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	//ループを進めて、毎回画面を描く
	private void tick(int count) {
		for (int i = 0; i < count; i++) {
			// 33 ms matches the loop delay, so each idle runs exactly one posted loop step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			_view.draw(_canvas);
		}
	}

	private Card[] cards() throws Exception {
		return (Card[]) get(_game, "_card");
	}

	@SuppressWarnings("unchecked")
	private List<Card> open() throws Exception {
		return (List<Card>) get(_game, "_open");
	}

	private static Object get(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field field = o.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(o);
	}
}

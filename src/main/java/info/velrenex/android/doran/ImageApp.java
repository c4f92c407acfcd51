/*
 * Decodes the game's bitmaps once from resources. It also records the screen width and the height
 * left above a 50 dp strip at the bottom. Horizontal sprite sheets are cut into equal frames: the
 * card sheet into four rows of 13, the delete sheet into 5 and the arrow sheet into 2. Getters
 * return the same Bitmap objects on every call.
 */
package info.velrenex.android.doran;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import info.velrenex.android.card.couple.R;

//画面の大きさと画像を持つ
public class ImageApp {

	//画面下の広告の高さ(dp)
	private final int AD_HEIGHT = 50;

	private int _screenWidth = 0;

	private int _screenHeightAdSize = 0;

	private Bitmap _card_Front = null;

	private Bitmap _card_Select = null;

	private Bitmap _info = null;

	private Bitmap[][] _card = new Bitmap[4][];

	private Bitmap[] _card_Delete = null;

	private Bitmap[] _arrow = null;

	public ImageApp(Resources res, int width, int height) {
		_screenWidth = width;
		// The dp height becomes pixels and is truncated: at density 2.0 a 1920 px view keeps 1920
		// - 100 = 1820.
		_screenHeightAdSize = height - (int) (AD_HEIGHT * res.getDisplayMetrics().density);

		_card_Front = BitmapFactory.decodeResource(res, R.drawable.card_front);
		_card_Select = BitmapFactory.decodeResource(res, R.drawable.card_select);
		_info = BitmapFactory.decodeResource(res, R.drawable.info);

		//カードの表は種類ごとの行、数字ごとの列に並んでいる
		Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.card);
		// Integer division drops any leftover pixel rows at the bottom of the sheet.
		int h = bmp.getHeight() / _card.length;
		for (int type = 0; type < _card.length; type++) {
			_card[type] = split(Bitmap.createBitmap(bmp, 0, type * h, bmp.getWidth(), h), 13);
		}
		_card_Delete = split(BitmapFactory.decodeResource(res, R.drawable.card_delete), 5);
		_arrow = split(BitmapFactory.decodeResource(res, R.drawable.arrow), 2);
	}

	//横に並んだ画像を切り分ける
	private Bitmap[] split(Bitmap bmp, int count) {
		Bitmap[] ret = new Bitmap[count];
		// A 1300 px wide strip split 13 ways gives 100 px frames; pixels left over by the division
		// on the right are dropped.
		int w = bmp.getWidth() / count;
		for (int i = 0; i < count; i++) {
			ret[i] = Bitmap.createBitmap(bmp, i * w, 0, w, bmp.getHeight());
		}
		return ret;
	}

	public int getScreenWidth() {
		return _screenWidth;
	}

	public int getScreenHeightAdSize() {
		return _screenHeightAdSize;
	}

	//カードの裏(店札)
	public Bitmap getImg_Card_Front() {
		return _card_Front;
	}

	//種類は1～4、数字は0～12
	public Bitmap getImg_Card(int type, int num) {
		// type is 1-based, so it is shifted to the 0-based row, while num indexes the column
		// directly.
		return _card[type - 1][num];
	}

	public Bitmap getImg_Card_Select() {
		return _card_Select;
	}

	public Bitmap getImg_Card_Delete(int index) {
		return _card_Delete[index];
	}

	//0:上 1:下
	public Bitmap getImg_Arrow(int index) {
		return _arrow[index];
	}

	public Bitmap getImg_Info() {
		return _info;
	}
}

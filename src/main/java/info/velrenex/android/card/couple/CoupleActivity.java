/*
 * Shows a GameView, which builds and runs the game, as the activity's only content.
 */
package info.velrenex.android.card.couple;

import android.app.Activity;
import android.os.Bundle;

public class CoupleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new GameView(this));
	}
}

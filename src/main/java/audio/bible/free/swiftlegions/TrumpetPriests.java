/*
 * Text view that paints a translucent black box behind every laid-out line, then lets the normal
 * draw put the text on top.
 */
package audio.bible.free.swiftlegions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TrumpetPriests extends AppCompatTextView {

	public TrumpetPriests(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Draws a translucent black box behind each line of text.
	@Override
	public void draw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout != null) {
			int count = layout.getLineCount();
			Rect rect = new Rect();
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			// Alpha 200 of 255 keeps whatever lies behind faintly visible.
			paint.setAlpha(200);

			for (int i = 0; i < count; i++) {
				rect.top = getLayout().getLineTop(i);
				rect.left = (int) (getLayout().getLineLeft(i) - 10);
				rect.right = (int) getLayout().getLineRight(i) + 10;
				// Each box reaches 10 px past both ends of its line. Every line but the last drops
				// the extra line spacing from its bottom, so the boxes are separated by that gap.
				rect.bottom = (int) (getLayout().getLineBottom(i) - (i + 1 == count ? 0 : getLayout().getSpacingAdd()));

				canvas.drawRect(rect, paint);
			}
	    }
	
	    super.draw(canvas);
	}

}

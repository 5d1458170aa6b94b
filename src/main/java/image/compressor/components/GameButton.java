package image.compressor.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The quality button of the video compressor screen.
 */
public class GameButton extends Button {
    public GameButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

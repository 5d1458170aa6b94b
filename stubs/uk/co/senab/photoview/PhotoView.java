// Replacement for the PhotoView library's view (the served 1.2.4 lacks what PhotoViewAttacher
// needs here): an ImageView for layouts; PhotoViewAttacher gives it its gestures.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

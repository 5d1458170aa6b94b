// Replacement for the PhotoView library's attacher (the served 1.2.4 has no setRotatable or
// setToRightAngle): pinch zoom and drag through the image matrix, two-finger rotation when
// rotatable, snapped to the nearest right angle on release when setToRightAngle.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {
    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private boolean rotatable, toRightAngle;
    private float lastX, lastY, lastDistance, lastAngle, rotation;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    public void setToRightAngle(boolean toRightAngle) {
        this.toRightAngle = toRightAngle;
    }

    /** Fits the image in the view again; the next gesture starts from there. */
    public void update() {
        rotation = 0;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void cleanup() {
        imageView.setOnTouchListener(null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            matrix.set(imageView.getImageMatrix());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
        int last = e.getPointerCount() - 1;
        // This stub has no double-tap zoom or fling, unlike the PhotoView library.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (last > 0) {
                    float distance = distance(e), angle = angle(e);
                    float midX = (e.getX(0) + e.getX(1)) / 2, midY = (e.getY(0) + e.getY(1)) / 2;
                    // Zoom has no limit in this stub, unlike the PhotoView library, which keeps
                    // the scale between its minimum and maximum.
                    matrix.postScale(distance / lastDistance, distance / lastDistance, midX, midY);
                    if (rotatable) {
                        matrix.postRotate(angle - lastAngle, midX, midY);
                        rotation += angle - lastAngle;
                    }
                    lastDistance = distance;
                    lastAngle = angle;
                } else {
                    // The drag is not held at the image's edges here, unlike the library, which
                    // checks the matrix bounds after each move.
                    matrix.postTranslate(e.getX() - lastX, e.getY() - lastY);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(e);
                lastAngle = angle(e);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer that stays leads the drag from here.
                last = e.getActionIndex() == 0 ? 1 : 0;
                break;
            case MotionEvent.ACTION_UP:
                if (rotatable && toRightAngle) {
                    float snapped = Math.round(rotation / 90) * 90f;
                    matrix.postRotate(snapped - rotation, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
                    rotation = snapped;
                }
                break;
        }
        lastX = e.getX(last);
        lastY = e.getY(last);
        imageView.setImageMatrix(matrix);
        return true;
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}

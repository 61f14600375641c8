// Stand-in for takusemba Spotlight 1.x's Shape (com.takusemba.spotlight.shape, not served here): the hole a target
// cuts in the overlay, drawn around the target's point at a scale from 0 to 1.
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface Shape {

    void draw(Canvas canvas, PointF point, float value, Paint paint);
}

/*
 * A placeholder overlay graphic: it registers with its GraphicOverlay through the superclass and
 * requests a redraw on each face update, but keeps no state and draws nothing.
 */
package com.branobex.main.diag.detect;

import android.content.Context;
import android.graphics.Canvas;

import com.google.android.gms.vision.face.Face;

public class FaceGraphic extends GraphicOverlay.Graphic {

    public FaceGraphic(GraphicOverlay overlay, Context context) {
        super(overlay);
    }

    public void setId(int id) {
    }


    /**
     * Invalidates the overlay to trigger a redraw.
     */
    public void updateFace(Face face) {
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
    }
}

/*
 * Turns a bitmap into a circle with a white ring, as a Picasso transformation. It crops the centre
 * square, paints it into a new ARGB_8888 bitmap through a shader drawn as a circle, then strokes
 * the border just inside the edge.
 */
package com.android.soltator.transformations;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Crops a picture to a circle with a thin white border, for user avatars. */
public class BorderedCircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Centres the crop. A 300×200 source gives size 200 and an offset of (50, 0).
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // The source is recycled only when createBitmap returned a new bitmap. A source that is
        // already square can come back as the same object, which is still needed for the shader.
        if (squared != source) {
            source.recycle();
        }
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.WHITE);
        // The ring is size/40 wide, but at least 1 px. It is drawn at the radius minus half its
        // width so the whole stroke stays inside the bitmap: size 200 gives a 5 px ring centred at
        // radius 97.5.
        border.setStrokeWidth(Math.max(1f, size / 40f));
        canvas.drawCircle(radius, radius, radius - border.getStrokeWidth() / 2, border);
        squared.recycle();
        return result;
    }

    @Override
    public String key() {
        // The key is constant because the output depends only on the input bitmap.
        return "bordered-circle";
    }
}

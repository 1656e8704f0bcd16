/*
 * Draws one page bitmap stretched to the view's size, with an optional nine-patch highlight
 * rectangle. The page-to-view scale matrix and its inverse are built in the first onDraw that has
 * a bitmap and are kept afterwards. mapRect, setRect and invertPoint convert between page and view
 * coordinates with them, and leave values unmapped before that first draw.
 */
package com.selvafen.reader2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selvafen.reader2.R;

public class PageView extends View {
    private Bitmap bitmap = null;
    private Matrix matrix = null;
    private Matrix invertMatrix = null;
    private RectF rect;
    private NinePatch patch;

    /**
     * Width in page pixels of the decoded bitmap, or 0 with no page; PagesLayout adds it to
     * right-page touch x.
     */
    private int contentWidth = 0;

    private boolean disable = false;

    public PageView(Context context) {
        super(context);

        init();
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // The nine-patch chunk lets the highlight image stretch to any rectangle without
        // distorting its borders.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.selected);
        patch = new NinePatch(bmp, bmp.getNinePatchChunk(), null);
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
        postInvalidate();
    }

    public int getContentWidth() {
        return contentWidth;
    }

    /**
     * Converts view coordinates to page coordinates in place; before the first draw the point is
     * left unchanged.
     */
    public void invertPoint(float[] point) {
        if (invertMatrix != null) {
            invertMatrix.mapPoints(point);
        }
    }

    /**
     * The previous bitmap is recycled before decoding the new one; a null array leaves the page
     * empty with contentWidth 0.
     */
    public void setPage(byte[] bitmap) {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        contentWidth = 0;
        if (bitmap != null) {
            this.bitmap = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
            contentWidth = this.bitmap.getWidth();
        }
        postInvalidate();
    }

    /**
     * With no matrix yet, src is copied to dst unchanged.
     */
    public void mapRect(RectF dst, RectF src) {
        if (matrix != null) {
            matrix.mapRect(dst, src);
        } else if (dst != null) {
            dst.set(src);
        }
    }

    /**
     * Takes a rectangle in page pixels and stores it in view coordinates. Before the matrix exists
     * it is stored unmapped, and onDraw maps it once.
     */
    public void setRect(Rect rect) {
        if (matrix != null) {
            this.rect = new RectF();
            matrix.mapRect(this.rect, new RectF(rect.left, rect.top, rect.right, rect.bottom));
        } else {
            this.rect = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        }

        postInvalidate();
    }

    public void clrRect() {
        rect = null;
        postInvalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int saveCount = canvas.getSaveCount();
        canvas.save();
        if (bitmap != null) {
            if (matrix == null) {
                float sx, sy;
                // For example, a 1000x1400 page in a 500x700 view gives sx = sy = 0.5.
                sx = (float)getWidth() / (float) bitmap.getWidth();
                sy = (float)getHeight() / (float) bitmap.getHeight();

                matrix = new Matrix();
                matrix.postScale(sx, sy);

                invertMatrix = new Matrix();
                matrix.invert(invertMatrix);

                // a highlight set before the first layout is still in page coordinates
                if (rect != null) {
                    matrix.mapRect(rect, new RectF(rect));
                }
            }
            canvas.drawBitmap(bitmap, matrix,null);
            if (rect != null) {
                patch.draw(canvas, rect);
            }
        }
        canvas.restoreToCount(saveCount);
    }

}

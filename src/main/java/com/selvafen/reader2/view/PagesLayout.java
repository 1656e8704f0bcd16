/*
 * Holds two PageViews, child 0 as the left page and child 1 as the right page, and forwards page
 * bitmaps, node highlights and touches to them. Node rectangles arrive in page pixels and are
 * padded by 20 px on each side before being mapped. Touches are mapped back to page pixels and
 * reported through IOnReaderTeachListener. Right-page x is shifted by the left page's content
 * width, so both pages share one horizontal space. Each public method casts the first two
 * children, so both PageViews must be attached before any call.
 */
package com.selvafen.reader2.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selvafen.reader2.data.Node;
import com.zhy.autolayout.AutoFrameLayout;

public class PagesLayout extends AutoFrameLayout {

    public static interface IOnReaderTeachListener {
        void onReaderTeach(int x, int y);
    }
    private IOnReaderTeachListener listener = null;

    private boolean disable = false;

    public PagesLayout(@NonNull Context context) {
        super(context);
    }

    public PagesLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PagesLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PagesLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reapplies the stored flag to both pages after every layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        setDisable(disable);
    }

    public boolean isDisable() {
        return disable;
    }

    /**
     * getChildAt returns null when a child is missing, so this needs both pages attached.
     */
    public void setDisable(boolean disable) {
        this.disable = disable;

        PageView left = (PageView)getChildAt(0);
        PageView right = (PageView)getChildAt(1);
        left.setDisable(disable);
        right.setDisable(disable);
    }

    /**
     * Only ACTION_DOWN is reported, with coordinates truncated to int. Returning false leaves the
     * event unconsumed; a null listener removes both touch listeners.
     */
    public void setOnReaderTeachListener(IOnReaderTeachListener listener) {
        this.listener = listener;
        if (listener != null) {
            PageView left = (PageView)getChildAt(0);
            left.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        float []point = {event.getX(), event.getY()};
                        PageView pageView = (PageView)v;
                        pageView.invertPoint(point);
                        listener.onReaderTeach((int)point[0], (int)point[1]);
                    }
                    return false;
                }
            });

            PageView right = (PageView)getChildAt(1);
            // For example, a tap at page x 30 on the right page, with a left page 800 px wide, is
            // reported as x 830.
            right.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        float []point = {event.getX(), event.getY()};
                        PageView pageView = (PageView)v;
                        pageView.invertPoint(point);
                        // right page coordinates follow the left page's content
                        listener.onReaderTeach((int)point[0]+((PageView)getChildAt(0)).getContentWidth(), (int)point[1]);
                    }
                    return false;
                }
            });
        } else {
            PageView left = (PageView)getChildAt(0);
            left.setOnTouchListener(null);

            PageView right = (PageView)getChildAt(1);
            right.setOnTouchListener(null);
        }
    }

    /**
     * Highlights are cleared because they belong to the previous pages.
     */
    public void setPageBitamp(byte []left, byte []right) {
        PageView pageLeft = (PageView)getChildAt(0);
        PageView pageRight = (PageView)getChildAt(1);
        pageLeft.setPage(left);
        pageRight.setPage(right);
        pageLeft.clrRect();
        pageRight.clrRect();
    }

    /**
     * Highlights the node on its own page and clears the other. For example, node bounds
     * 100,200,300,260 become the padded rectangle 80,180,320,280 in page pixels.
     */
    public void showNode(Node node) {
        PageView left = (PageView)getChildAt(0);
        PageView right = (PageView)getChildAt(1);
        if (node.isRightPage()) {
            left.clrRect();
            right.setRect(new Rect(node.getLeft() - 20, node.getTop() - 20, node.getRight() + 20, node.getBottom() + 20));
        } else {
            left.setRect(new Rect(node.getLeft() - 20, node.getTop() - 20, node.getRight() + 20, node.getBottom() + 20));
            right.clrRect();
        }
    }

    public void hideNode() {
        PageView left = (PageView)getChildAt(0);
        PageView right = (PageView)getChildAt(1);
        left.clrRect();
        right.clrRect();
    }

    /**
     * Maps the padded node rectangle into its page's view coordinates, then offsets it by that
     * page's position, so the result is relative to this layout rather than to the page.
     */
    public RectF getNodeRect(Node node) {
        PageView page = null;
        RectF rect;
        if (node.isRightPage()) {
            page = (PageView)getChildAt(1);
        } else {
            page = (PageView)getChildAt(0);
        }
        rect = new RectF();
        page.mapRect(rect, new RectF(new Rect(node.getLeft() - 20, node.getTop() - 20, node.getRight() + 20, node.getBottom() + 20)));
        rect.offset(page.getLeft(), page.getTop());
        return rect;
    }

}

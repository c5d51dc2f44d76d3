/*
 * A ListView that lets a caller force touch interception and keeps the bottom of the list anchored
 * when its height shrinks. onLayout compares each new height with the one saved from the last
 * layout. When the height drops, it re-selects the last visible row after layout so that row keeps
 * its distance from the bottom edge.
 */
package com.application.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class ChatListView extends ListView {

    /**
     * Height from the previous layout pass; -1 before the first, which skips the anchoring.
     */
    public int lastHeight = -1;

    public ChatListView(Context context) {
        super(context);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(interceptListener != null){
            // The listener can force interception by returning true; when it returns false,
            // ListView's own decision still applies.
            return interceptListener.intercept(ev) || super.onInterceptTouchEvent(ev);
        }else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        View lastChild = getChildAt(getChildCount() - 1);
        // keep the last visible item in place when the list shrinks (e.g. keyboard shown)
        if(lastChild != null && lastHeight > 0 && changed && (b - t) < lastHeight){
            // Distance from the last child's top to the old bottom, e.g. old height 1000 and child
            // top 900 give 100.
            int offset = (lastHeight - lastChild.getTop());
            final int position = getLastVisiblePosition();
            super.onLayout(changed, l, t, r, b);
            // With a new height of 600, the row is placed at 600 - 100 = 500, keeping its
            // 100-pixel gap to the bottom.
            final int selectionTop = (b - t) - offset;
            // Posted so the selection runs after this layout pass finishes instead of inside it.
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        setSelectionFromTop(position, selectionTop - getPaddingTop());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        else
        {
            try {
                super.onLayout(changed, l, t, r, b);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Saved after both branches so the next pass compares against this height.
        lastHeight = (b - t);
    }

    public TouchInterceptListener interceptListener;

    public void setOnInterceptTouchEventListener(TouchInterceptListener listener){
        this.interceptListener = listener;
    }

    public interface TouchInterceptListener{
        public boolean intercept(MotionEvent ev);
    }




}

// Stand-in for the fast scroller library (com.futuremind.recyclerviewfastscroll), which is not
// served: only the members the app calls, written from its calls.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A strip beside the list: dragging along it scrolls the list to the matching position and shows
 * that position's section title, when the adapter provides one, until the finger lifts.
 */
public class FastScroller extends FrameLayout {
    private RecyclerView recyclerView;
    private final TextView bubble;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        bubble = new TextView(context);
        bubble.setBackgroundColor(Color.DKGRAY);
        bubble.setTextColor(Color.WHITE);
        bubble.setPadding(8, 4, 8, 4);
        bubble.setVisibility(GONE);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // This stub only keeps the list. The library's scroller also listens to the list's
        // scrolling to keep its handle in step, and this stub draws no handle.
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RecyclerView.Adapter<?> adapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (adapter == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            bubble.setVisibility(GONE);
            return true;
        }
        int count = adapter.getItemCount();
        if (count > 0 && getHeight() > 0) {
            float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
            int position = Math.round(fraction * (count - 1));
            recyclerView.scrollToPosition(position);
            if (adapter instanceof SectionTitleProvider) {
                bubble.setText(((SectionTitleProvider) adapter).getSectionTitle(position));
                bubble.setY(Math.min(event.getY(), getHeight() - bubble.getHeight()));
                bubble.setVisibility(VISIBLE);
            }
        }
        return true;
    }
}

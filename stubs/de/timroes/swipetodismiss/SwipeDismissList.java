// Stand-in for timroes' SwipeDismissList: holds a list, its dismiss callback and an undo mode.
// dismiss(position) stands for a swipe (the stand-in reads no gestures): unless swiping is
// disabled it asks the callback to dismiss the row, and keeps the Undoable it answers (one in
// SINGLE_UNDO, all in MULTI_UNDO) with an undo bar under the list. performUndo() undoes the latest;
// discardUndo(), or the bar timing out, discards the rest for good.
package de.timroes.swipetodismiss;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SwipeDismissList {

    private static final long UNDO_BAR_TIMEOUT_MS = 5000;

    public enum UndoMode {
        SINGLE_UNDO,
        MULTI_UNDO
    }

    public interface OnDismissCallback {
        Undoable onDismiss(AbsListView listView, int position);
    }

    public abstract static class Undoable {
        public abstract void undo();

        public String getTitle() {
            return null;
        }

        public void discard() {
        }
    }

    private final AbsListView listView;
    private final OnDismissCallback callback;
    private final UndoMode mode;
    private final List<Undoable> pending = new ArrayList<Undoable>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            discardUndo();
        }
    };
    private boolean swipeDisabled;
    private boolean dismissing;
    private String undoMultipleString;
    private PopupWindow undoBar;
    private TextView undoTitle;

    public SwipeDismissList(AbsListView listView, OnDismissCallback callback, UndoMode mode) {
        this.listView = listView;
        this.callback = callback;
        this.mode = mode;
    }

    /** Has no effect: without gestures there is no touch to wait for. */
    public void setRequireTouchBeforeDismiss(boolean requireTouchBeforeDismiss) {
    }

    /** The undo bar's title when several rows wait, with %d for their count (MULTI_UNDO). */
    public void setUndoMultipleString(String undoMultipleString) {
        this.undoMultipleString = undoMultipleString;
    }

    public void setSwipeDisabled(boolean swipeDisabled) {
        this.swipeDisabled = swipeDisabled;
    }

    /** Swipes the row at this list position away; false when swiping is disabled. */
    public boolean dismiss(int position) {
        if (swipeDisabled) {
            return false;
        }
        if (mode == UndoMode.SINGLE_UNDO) {
            discardUndo();
        }
        dismissing = true;
        Undoable undoable;
        try {
            undoable = callback.onDismiss(listView, position);
        } finally {
            dismissing = false;
        }
        if (undoable != null) {
            pending.add(undoable);
            showUndoBar();
        }
        return true;
    }

    /** Undoes the latest dismissal; called while a row is being dismissed, it only keeps that row. */
    public void performUndo() {
        if (dismissing) {
            return;
        }
        if (!pending.isEmpty()) {
            pending.remove(pending.size() - 1).undo();
        }
        if (pending.isEmpty()) {
            hideUndoBar();
        } else {
            showUndoBar();
        }
    }

    public void discardUndo() {
        List<Undoable> discarded = new ArrayList<Undoable>(pending);
        pending.clear();
        hideUndoBar();
        for (Undoable undoable : discarded) {
            undoable.discard();
        }
    }

    private void showUndoBar() {
        if (undoBar == null) {
            LinearLayout bar = new LinearLayout(listView.getContext());
            bar.setGravity(Gravity.CENTER_VERTICAL);
            undoTitle = new TextView(listView.getContext());
            undoTitle.setId(android.R.id.message);
            bar.addView(undoTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            Button undo = new Button(listView.getContext());
            undo.setId(android.R.id.button1);
            undo.setText("Undo");
            undo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performUndo();
                }
            });
            bar.addView(undo);
            undoBar = new PopupWindow(bar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        Undoable latest = pending.get(pending.size() - 1);
        if (pending.size() > 1 && undoMultipleString != null) {
            undoTitle.setText(String.format(undoMultipleString, pending.size()));
        } else {
            undoTitle.setText(latest.getTitle());
        }
        if (!undoBar.isShowing() && listView.getWindowToken() != null) {
            undoBar.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
        }
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, UNDO_BAR_TIMEOUT_MS);
    }

    private void hideUndoBar() {
        handler.removeCallbacks(timeout);
        if (undoBar != null && undoBar.isShowing()) {
            undoBar.dismiss();
        }
    }
}

package com.evlerex.zhzz.event;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerex.zhzz.TestSupport;

import org.robolectric.shadows.ShadowDialog;

/** A user's taps on the event and report screens: list rows and the rows and fields of the open dialog. */
public final class EventUi {
    private EventUi() {
    }

    /** Scrolls the list to the row and taps it. */
    public static void tapRow(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        TestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Waits until the list shows a row with the text, and taps it. */
    public static void tapRow(RecyclerView list, String text) throws Exception {
        final View[] row = new View[1];
        TestSupport.waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                    row[0] = child;
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
    }

    /** Taps a row of the list the latest dialog shows. */
    public static void tapDialogItem(int which) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
    }

    /** Types into the latest dialog's text field and taps its OK button. */
    public static void typeInDialogAndConfirm(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

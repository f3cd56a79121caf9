// Replaces com.bigkoo.alertview.AlertView of the Bigkoo AlertView library (not served by any
// registry): own code written from its callers, holding only the members they call.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * An action sheet at the bottom of the screen: the entries of destructive followed by those of
 * others, each telling the item listener its position (0 for the first), and a cancel entry
 * that just closes the sheet. The title shows above the entries when given; the callers give
 * no message.
 */
public class AlertView {

    public enum Style {
        ActionSheet
    }

    private final AlertDialog dialog;
    private OnDismissListener dismissListener;

    /**
     * The message argument is ignored in this stub, whereas the Bigkoo AlertView shows it under
     * the title.
     */
    public AlertView(String title, String message, String cancel, String[] destructive,
                     String[] others, Context context, Style style, final OnItemClickListener itemListener) {
        List<String> entries = new ArrayList<>();
        if (destructive != null) {
            for (String entry : destructive) entries.add(entry);
        }
        if (others != null) {
            for (String entry : others) entries.add(entry);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(entries.toArray(new String[0]), (d, position) -> {
                    if (itemListener != null) itemListener.onItemClick(AlertView.this, position);
                });
        if (cancel != null) {
            // Cancel only closes the dialog in this stub; the Bigkoo AlertView also reports a
            // cancel tap to the item listener as position -1.
            builder.setNegativeButton(cancel, null);
        }
        dialog = builder.create();
        dialog.setOnDismissListener(d -> {
            if (dismissListener != null) dismissListener.onDismiss(AlertView.this);
        });
    }

    /** Whether a tap outside or Back closes the sheet. */
    public AlertView setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /** Sets the listener told when the sheet goes away. */
    public AlertView setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    /** Whether the sheet is showing. */
    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** Shows the sheet across the bottom of the screen. */
    public void show() {
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

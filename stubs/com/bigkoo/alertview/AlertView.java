// Replaces com.bigkoo.alertview.AlertView of the Bigkoo AlertView library (not served by any
// registry): own code written from its callers, holding only the members they call.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import p0.b_2;
import p0.c_2;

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
    private b_2 dismissListener;

    public AlertView(String title, String message, String cancel, String[] destructive,
                     String[] others, Context context, Style style, final c_2 itemListener) {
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
                    if (itemListener != null) itemListener.a(AlertView.this, position);
                });
        if (cancel != null) {
            builder.setNegativeButton(cancel, null);
        }
        dialog = builder.create();
        dialog.setOnDismissListener(d -> {
            if (dismissListener != null) dismissListener.a(AlertView.this);
        });
    }

    /** Whether a tap outside or Back closes the sheet. */
    public AlertView p(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /** Sets the listener told when the sheet goes away. */
    public AlertView q(b_2 listener) {
        dismissListener = listener;
        return this;
    }

    /** Whether the sheet is showing. */
    public boolean n() {
        return dialog.isShowing();
    }

    /** Shows the sheet across the bottom of the screen. */
    public void r() {
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

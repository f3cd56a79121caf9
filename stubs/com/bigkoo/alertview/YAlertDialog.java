// Replaces com.bigkoo.alertview.YAlertDialog (shipped with the Bigkoo AlertView library, not
// served by any registry): own code written from its callers.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class YAlertDialog {

    /**
     * A progress dialog (spinner and message); the caller shows and dismisses it.
     */
    public static AlertDialog create(Context context, String message) {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        return new AlertDialog.Builder(context).setView(layout).create();
    }
}

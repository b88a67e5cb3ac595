/*
 * Wraps a view in a dialog that has no title and whose window fills the screen on an opaque black
 * background, optionally with a toolbar holding a Close button above the view. The dialog takes
 * the view's own context and is passed to DialogRegistration, so a hosting context that implements
 * DialogRegister can track it. The dialog is returned without being shown.
 */
package com.cyvotra.android.notifications;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyvotra.android.util.DisplayUtils;

public class FullScreenDialogFactory {

    /**
     * Wraps the given {@link View} in a new {@link Dialog}.
     *
     * @param context
     * @param contentView
     * @param addCloseButton
     */
    public Dialog build(final Activity context, final View contentView, final boolean addCloseButton) {
        // Declared final so the Close button's click listener can dismiss it.
        final Dialog dialog;

        dialog = new Dialog(contentView.getContext(), android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // With the button, the content sits below a toolbar in a vertical layout; without it, the
        // view alone becomes the dialog content.
        if (addCloseButton) {
            // Add the close button.
            LinearLayout all = new LinearLayout(context);
            all.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams allParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT);
            all.setLayoutParams(allParams);

            // Add the toolbar.
            LinearLayout toolbar = new LinearLayout(context);
            // The toolbar spans the full width with a fixed height from getDIP(44); the toolbar
            // and button are built with the passed activity, not with the view's context.
            LinearLayout.LayoutParams toolbarParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            new DisplayUtils().getDIP(44));
            toolbar.setLayoutParams(toolbarParams);
            // Right gravity puts the single button at the toolbar's right end, centred vertically.
            toolbar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            toolbar.setBackgroundResource(android.R.drawable.btn_default);

            // Add the button.
            Button button = new Button(context);
            button.setText("Close");
            button.setTextSize(14);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            toolbar.addView(button);
            // Adding the toolbar first keeps it above the content in the vertical layout.
            all.addView(toolbar);

            // Add the view.
            all.addView(contentView);
            dialog.setContentView(all);
        }
        else {
            dialog.setContentView(contentView);
        }

        // Black background.
        ColorDrawable dd = new ColorDrawable(0xFF000000);
        dialog.getWindow().setBackgroundDrawable(dd);
        // Makes the dialog window fill the screen in both directions.
        dialog.getWindow().setLayout(
                android.view.WindowManager.LayoutParams.MATCH_PARENT,
                android.view.WindowManager.LayoutParams.MATCH_PARENT);

        // Register the dialog with the hosting context.
        DialogRegistration.register(contentView.getContext(), dialog);
        // Returned without show(), so the caller decides when to display it.
        return dialog;
    }
}

package com.ixbemex.itverb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixbemex.itverb.R;

/**
 * A dialog that displays a title and a message
 * with an ok button.
 * <p>
 * Subclasses define the action to be performed when the user presses the button
 * by overriding `createOkListener`.
 */


public abstract class MessageDialog extends Dialog {

    protected Context context;

    /**
     * createOkListener runs here, before subclass fields are assigned. Listeners must read such
     * fields only when clicked.
     */
    public MessageDialog(Context context, String title, String message) {
        super(context);
        this.context = context;
        // This must precede setContentView, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_about);

        // build content
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvContent = findViewById(R.id.tv_content);

        tvTitle.setText(title);
        tvContent.setText(message);

        // hide title if empty
        if (title.length() == 0) {
            tvTitle.setVisibility(View.GONE);
        }

        // forward on click logic
        Button btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(createOkListener());
    }

    /** Make callback that will be fired on Ok button press */
    public abstract View.OnClickListener createOkListener();
}

/*
 * Shows a message without a title and, on OK, opens url with an ACTION_VIEW intent and finishes
 * the activity. The context must be an Activity, because the constructor casts it.
 */
package com.ixbemex.itverb.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Message that opens the hyperlink string `url` on `Ok` button press
 * and finishes the calling activity.
 */


public class LinkDialog extends MessageDialog {
    private Activity activity;
    private String url;

    public LinkDialog(Context context, String message, String url) {
        super(context, "", message);
        this.activity = (Activity)context;
        this.url = url;
    }

    @Override
    public View.OnClickListener createOkListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, because MessageDialog's constructor creates
                // this listener before activity and url are assigned.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LinkDialog.this.url)));
                activity.finish();
            }
        };
    }

}

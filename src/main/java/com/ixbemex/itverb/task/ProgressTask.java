/*
 * AsyncTask base that shows a non-cancelable dialog with a spinning logo while subclass work runs.
 * Subclasses implement runInBackground, which doInBackground calls on the worker thread, and
 * onResult, which onPostExecute calls on the UI thread; onProgress optionally receives published
 * progress values. The dialog is built in the constructor, shown in onPreExecute and dismissed
 * when the task finishes or is cancelled. The context must be an Activity because onPostExecute
 * casts it.
 */
package com.ixbemex.itverb.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbemex.itverb.R;

public abstract class ProgressTask<Input, Interm, Output> extends AsyncTask<Input, Interm, Output> {
    private Context context;
    private Dialog dialog;

    public ProgressTask(Context ctx, String message) {
        context = ctx;
        dialog = new ProgressDialog(ctx, message);
    }

    public abstract Output runInBackground(Input... inputs);

    public void onProgress(Interm... progress) {
    }

    public abstract void onResult(Output result);

    @Override
    protected Output doInBackground(Input... inputs) {
        return runInBackground(inputs);
    }

    @Override
    protected void onCancelled() {
        dialog.dismiss();
    }

    @Override
    protected void onCancelled(Output output) {
        dialog.dismiss();
    }

    @Override
    protected void onPostExecute(Output output) {
        Activity activity = (Activity)context;

        // isDestroyed needs API 17, so before that the result is always delivered. From API 17 on,
        // a destroyed activity gets neither onResult nor the dismiss call.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            onResult(output);
            dialog.dismiss();
            return;
        }

        if(!activity.isDestroyed()) {
            onResult(output);
            dialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    protected void onProgressUpdate(Interm... values) {
        onProgress(values);
    }

    private class ProgressDialog extends Dialog {
        private TextView messageView;
        private ImageView logoView;

        public ProgressDialog(Context context, String message) {
            super(context, R.style.CustomProgressDialog);
            setContentView(R.layout.dialog_layout);
            // Back presses and outside touches cannot close the dialog, so only the task's own
            // dismiss calls end it.
            setCancelable(false);
            setCanceledOnTouchOutside(false);

            messageView = findViewById(R.id.tv_dialog_msg);
            messageView.setText(message);
            logoView = findViewById(R.id.dialog_logo);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
            logoView.startAnimation(animation);
        }
    }
}

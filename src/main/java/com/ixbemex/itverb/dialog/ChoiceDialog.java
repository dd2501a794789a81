/*
 * Shows a title, a single-choice list of strings in a RecyclerView, and a confirm button. Row
 * clicks go from the view holder to the adapter, which moves its own checked index and reports the
 * choice through an internal listener. That listener only updates the dialog's selectedIndex and
 * selectedText. The caller's ChoiceListener hears nothing until confirm is pressed, then receives
 * the last recorded choice.
 */
package com.ixbemex.itverb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbemex.itverb.R;

/**
 * A dialog that allows the user to choose from a list with buttons
 * with choice functionality. Implements callbacks
 * that will be fired on button click.
 */


public class ChoiceDialog extends Dialog {

    private int selectedIndex;
    private String selectedText;
    private Button confirmButton;

    private ChoiceAdapter adapter;

    private class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceViewHolder> {

        /**
         * Shadows the dialog's field of the same name and decides which radio button
         * onBindViewHolder checks.
         */
        private int selectedIndex = 0;
        private String[] items;
        private ChoiceListener listener;

        public class ChoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private RadioButton radioButton;

            /* construct view holder from row view */
            public ChoiceViewHolder(View v) {
                super(v);
                radioButton = v.findViewById(R.id.radio_btn);
                // attach listener
                radioButton.setOnClickListener(this);
            }

            @Override
            /* update adapter data with clicked view */
            public void onClick(View v) {
                // select clicked item
                selectedIndex = getAdapterPosition();

                // getAdapterPosition gives -1 when the holder has no bound position, so the choice
                // then falls back to the first item.
                if (selectedIndex < 0)
                    selectedIndex = 0;

                // Rebinding every row unchecks the previously selected button, because
                // onBindViewHolder checks only the row at selectedIndex.
                ChoiceAdapter.this.notifyDataSetChanged();
                // notify listener about the click
                listener.onChoiceSelected(selectedIndex, items[selectedIndex]);
                radioButton.setChecked(true);
            }
        }

        public ChoiceAdapter(String[] items, ChoiceListener l) {
            this.items = items;
            this.listener = l;
        }

        @Override
        public void onBindViewHolder(ChoiceViewHolder holder, int pos) {
            // Set on every bind, because a recycled row may still carry the checked state of
            // another position.
            holder.radioButton.setChecked(pos == selectedIndex);
            holder.radioButton.setText(items[pos]);
        }

        @Override
        public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_dialog_chooce_item, parent, false);
            return new ChoiceViewHolder(view);
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.length;
        }
    }

    /**
     * Create dialog with single item selection
     * @param context - reference context
     */
    public ChoiceDialog(Context context, String title, String[] items, final ChoiceListener l, int selectedIndex) {
        // Delegates with twoLine false, then replaces the defaults; a negative index becomes 0,
        // while an index at or past items.length throws.
        this(context, title, items, false, l);
        this.selectedIndex = (selectedIndex < 0) ? 0 : selectedIndex;
        this.selectedText = items[this.selectedIndex];
        // Without this call the adapter would still check row 0 while the dialog reports the
        // preselected index.
        adapter.setSelectedIndex(this.selectedIndex);
    }

    /**
     * Create dialog with single item selection
     * @param context - context reference
     * @param title - dialog title
     * @param items - choice items
     * @param twoLine - use the dialog_choose_item2 layout
     * @param l - item choice listener
     */
    public ChoiceDialog(Context context, String title, String[] items, boolean twoLine, final ChoiceListener l) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(twoLine ? R.layout.dialog_choose_item2 : R.layout.dialog_choose_item);

        // define default args
        selectedIndex = 0;
        // items must hold at least one string, or this line throws.
        selectedText = items[selectedIndex];

        // build current content
        TextView titleText = findViewById(R.id.tv_dialog_title);
        titleText.setText(title);

        // build list
        RecyclerView rv = findViewById(R.id.rv_choice);
        rv.setLayoutManager(new LinearLayoutManager(context));
        // This internal listener only records the choice, and the caller's l is kept for the
        // confirm button.
        this.adapter = new ChoiceAdapter(items, new ChoiceListener() {
            @Override
            public void onChoiceSelected(int position, String chosen) {
                selectedIndex = position;
                selectedText = chosen;
            }
        });
        rv.setAdapter(adapter);

        // develop button behavior
        confirmButton = findViewById(R.id.btn_choice);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then l receives the index and text recorded by
                // the last row click or by the constructors.
                ChoiceDialog.this.dismiss();
                l.onChoiceSelected(selectedIndex, selectedText);
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ChoiceDialog)) return false;
        ChoiceDialog controller = (ChoiceDialog) o;
        // Equality uses the selection and the confirm button view, so two separately built dialogs
        // differ unless their buttons compare equal.
        if (selectedIndex != controller.selectedIndex) return false;
        if (selectedText != null ? !selectedText.equals(controller.selectedText) : controller.selectedText != null)
            return false;
        return confirmButton != null ? confirmButton.equals(controller.confirmButton) : controller.confirmButton == null;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, using the usual multiplier 31.
        int result = selectedIndex;
        result = 31 * result + (selectedText != null ? selectedText.hashCode() : 0);
        result = 31 * result + (confirmButton != null ? confirmButton.hashCode() : 0);
        return result;
    }
}

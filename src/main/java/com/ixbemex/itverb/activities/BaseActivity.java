/*
 * Base for the app's activities. It offers a helper that focuses a text field and then raises the
 * soft keyboard. In onCreate it inflates a shared layout with a floating button and sets up a
 * navigation drawer builder with an account header. The builder is kept in menu for subclasses to
 * add to; it is not built into a drawer here.
 */
package com.ixbemex.itverb.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbemex.itverb.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.DrawerBuilder;

public abstract class BaseActivity extends AppCompatActivity {

  /**
   * Set in onCreate with this activity, the header and no preselected item. It is null until
   * onCreate has run.
   */
  protected DrawerBuilder menu;

  protected void focusAndShowKeyboard(final EditText editText) {
    editText.requestFocus();
    // The keyboard request is posted 200 ms after focus is requested rather than made at once.
    editText.postDelayed(new Runnable() {
      @Override
      public void run() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
      }
    }, 200);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Subclasses that call setContentView after super.onCreate, as both shown here do, replace
    // this layout.
    setContentView(R.layout.activity_base);
    FloatingActionButton fab = findViewById(R.id.fab);
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
            .setAction("Action", null).show();
      }
    });

    AccountHeaderBuilder builder = new AccountHeaderBuilder();
    builder.withActivity(this);
    builder.withHeaderBackground(R.drawable.icon_nav_dr);

    menu = new DrawerBuilder();
    menu.withAccountHeader(builder.build());
    menu.withActivity(this);
    menu.withSelectedItem(-1);
  }
}

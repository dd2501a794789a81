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

import d.c.c.a;
import d.c.c.b_2;
import d.c.c.d_2;

/**
 * Common setup for the app's screens. Subclasses call super.onCreate before their own
 * setContentView.
 */
public abstract class BaseActivity extends AppCompatActivity {

  protected d_2 menu;

  protected void focusAndShowKeyboard(final EditText editText) {
    editText.requestFocus();
    // The 200 ms delay gives the view time to take focus in an attached window. A showSoftInput
    // call made right after requestFocus can be ignored.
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
    setContentView(R.layout.activity_base);
    FloatingActionButton fab = findViewById(R.id.fab);
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
            .setAction("Action", null).M();
      }
    });

    b_2 builder = new b_2();
    builder.p(this);
    builder.q(R.drawable.icon_nav_dr);

    a menuConfig = builder.c();
    d_2 sm = new d_2();
    sm.o(menuConfig);
    sm.q(this);
    sm.t(-1);
    // Kept in menu so subclasses can reach it.
    this.menu = sm;
  }
}

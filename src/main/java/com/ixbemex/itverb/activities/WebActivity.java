/*
 * Shows the page for the link passed in the launching intent in a WebView, with the link text
 * shown above it. Both the on-screen back button and the system back close it, playing the return
 * transition where the platform supports it.
 */
package com.ixbemex.itverb.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixbemex.itverb.R;
import com.ixbemex.itverb.utils.AnimationHelper;

public class WebActivity extends BaseActivity {
  /**
   * Lollipop and later play the scene return transition; earlier versions just finish.
   */
  private void finishWebActivity() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      finishAfterTransition();
    } else {
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    finishWebActivity();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AnimationHelper.setEnterTransition(this, R.transition.transition_verb_info_enter);
    setContentView(R.layout.activity_web_info);

    WebView webView = findViewById(R.id.webView);
    TextView linkView = findViewById(R.id.tv_news_link);
    ImageButton backButton = findViewById(R.id.im_btn_back);

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finishWebActivity();
      }
    });

    String link = getIntent().getStringExtra("WebInfoActivityExtraLink");
    // Without the extra, nothing is loaded, and the page and the link text stay as the layout
    // defines them.
    if (link != null) {
      linkView.setText(link);
      webView.loadUrl(link);
    }
  }
}

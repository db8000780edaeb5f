/*
 * Full-screen photo viewer: it reads the "photoUri" intent extra and loads that image through
 * `ImageCacheManager` into the layout's image view. It redraws the view once loading reports back.
 */
package com.hello.tutor_ko.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.file.cache.ImageCacheManager;

public class PhotoViewActivity extends Activity {

  private String mFileName;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_photo_view);

    if (getIntent() != null) {
      // `getExtras()` must be non-null when an intent is present; a missing extra leaves
      // `mFileName` null.
      mFileName = getIntent().getExtras().getString("photoUri");
    }

    ImageCacheManager.loadContentsImage(mFileName, (ImageView) findViewById(R.id.view_photo), "", true,
        new ImageCacheManager.ImageLoadListener() {
      @Override
      public void result(boolean bSuccess, int index) {
        // Invalidated on both success and failure, so the view redraws whatever the loader left in
        // it.
        findViewById(R.id.view_photo).invalidate();
      }
    });
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }
}

/*
 * Connects a SplashActivity to its layout: the constructor finds five required views by id under
 * the given root view, stores them in the activity's fields, and routes button clicks to okButton.
 * unbind reverses this by clearing those fields and the click listener, and it may run only once.
 */
package com.jalbeza.app.pixel_art.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalbeza.app.pixel_art.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  private View view2252;

  public SplashActivity_ViewBinding(SplashActivity target) {
    // With no root view given, the activity window's decor view is used as the root.
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    View view;
    target.imageViewCMLogo = Utils.findRequiredViewAsType(source, R.id.imageViewCMLogo, "field 'imageViewCMLogo'", ImageView.class);
    target.privacyPolicyLayout = Utils.findRequiredViewAsType(source, R.id.privacyPolicyLayout, "field 'privacyPolicyLayout'", LinearLayout.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", AppCompatImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'okButton'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", AppCompatButton.class);
    // Kept so unbind can remove the click listener later.
    view2252 = view;
    // The debouncing listener drops rapid repeat clicks, so okButton is not run twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okButton();
      }
    });
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind throws because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewCMLogo = null;
    target.privacyPolicyLayout = null;
    target.icon = null;
    target.text = null;
    target.button = null;

    view2252.setOnClickListener(null);
    view2252 = null;
  }
}

/*
 * Looks up the fragment's feed list and root container in an inflated view and writes them into
 * the fragment's fields. unbind nulls those fields and may be called only once.
 */
package com.jalvora.id_941767531725587529.modules.mSocial.mSocialFeed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_941767531725587529.R;

public class MSocialFeedFragment_ViewBinding implements Unbinder {
  private MSocialFeedFragment target;

  public MSocialFeedFragment_ViewBinding(MSocialFeedFragment target, View source) {
    this.target = target;

    // Throws, naming this field, if the id is absent or the view is not a RecyclerView.
    target.recyclerViewSocialFeed = Utils.findRequiredViewAsType(source, R.id.socialFeed_recyclerView, "field 'recyclerViewSocialFeed'", RecyclerView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.socialFeed_root, "field 'root'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MSocialFeedFragment target = this.target;
    // A second unbind call fails here because target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewSocialFeed = null;
    target.root = null;
  }
}

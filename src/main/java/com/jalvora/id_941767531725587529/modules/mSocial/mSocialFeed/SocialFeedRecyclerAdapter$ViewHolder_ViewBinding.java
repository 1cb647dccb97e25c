/*
 * Wires the views of one feed list row into the fields of SocialFeedRecyclerAdapter.ViewHolder and
 * later clears them. The constructor looks up each view by its layout id inside the given row view
 * and stores it in the matching holder field. unbind drops every one of those references and may
 * run only once.
 */
package com.jalvora.id_941767531725587529.modules.mSocial.mSocialFeed;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;

public class SocialFeedRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SocialFeedRecyclerAdapter.ViewHolder target;

  /**
   * Every lookup is required. If the row layout lacks an id, or the view has a different type,
   * ButterKnife throws at once with the field name in the message instead of leaving the field
   * null.
   */
  public SocialFeedRecyclerAdapter$ViewHolder_ViewBinding(SocialFeedRecyclerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.socialFeed_bodyText, "field 'text'", CustomTextView.class);
    target.textAuthor = Utils.findRequiredViewAsType(source, R.id.socialFeed_author, "field 'textAuthor'", CustomTextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.socialFeed_image, "field 'image'", APSImageView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.socialFeed_logo, "field 'logo'", APSImageView.class);
    target.imageLiked = Utils.findRequiredViewAsType(source, R.id.socialFeed_likes, "field 'imageLiked'", IonIconsTextView.class);
    target.imageComments = Utils.findRequiredViewAsType(source, R.id.socialFeed_iconTextBubble, "field 'imageComments'", IonIconsTextView.class);
    target.textLikes = Utils.findRequiredViewAsType(source, R.id.socialFeed_likesText, "field 'textLikes'", CustomTextView.class);
    target.textComments = Utils.findRequiredViewAsType(source, R.id.socialFeed_comments, "field 'textComments'", CustomTextView.class);
    target.textCreatedAt = Utils.findRequiredViewAsType(source, R.id.socialFeed_createdAt, "field 'textCreatedAt'", CustomTextView.class);
    target.textDateLastComment = Utils.findRequiredViewAsType(source, R.id.socialFeed_dateLastComment, "field 'textDateLastComment'", CustomTextView.class);
    target.paintForegroundColor = Utils.findRequiredView(source, R.id.socialFeed_paintForegroundColor, "field 'paintForegroundColor'");
    target.dividerOne = Utils.findRequiredView(source, R.id.socialFeed_dividerOne, "field 'dividerOne'");
  }

  @Override
  public void unbind() {
    SocialFeedRecyclerAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws, so unbind must run at most once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding no longer reaches the holder or its views.
    this.target = null;

    target.text = null;
    target.textAuthor = null;
    target.image = null;
    target.logo = null;
    target.imageLiked = null;
    target.imageComments = null;
    target.textLikes = null;
    target.textComments = null;
    target.textCreatedAt = null;
    target.textDateLastComment = null;
    target.paintForegroundColor = null;
    target.dividerOne = null;
  }
}

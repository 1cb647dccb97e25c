/*
 * Shows the comments under one social feed post in a RecyclerView, one styled row per
 * SocialComment, with a popup menu that lets the current user report another user's comment or
 * delete their own. The constructor caches the design content and registers the adapter with the
 * shared SocialTranslation instance, whose callback rebinds every row. Full binds go through
 * HolderComment.bindItem, while payload binds first copy the changed fields from a Bundle into the
 * stored comment and then rebind it. Report and delete actions are not handled here but passed to
 * the ICommentRequests callback.
 */
package com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.PlaceholderFormat;
import com.jalvora.id_941767531725587529.enduser.SocialUser;
import com.jalvora.id_941767531725587529.enduser.SocialUserManager;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;
import com.jalvora.id_941767531725587529.modules.mSocial.mSocialFeed.SocialFeedItem;
import com.jalvora.id_941767531725587529.translation.CommonSocialTranslation;
import com.jalvora.id_941767531725587529.translation.SocialTranslation;

import java.text.ParseException;
import java.util.List;
import java.util.TimeZone;

public class MSocialPostRecycleViewAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements SocialTranslation.SocialTranslationObserver{
  public final static String TAG = MSocialPostRecycleViewAdapter.class.getName();
  /**
   * The post these comments belong to; bindItem compares each comment's post id against its id
   * before showing anything.
   */
  private SocialFeedItem feedItem;
  /**
   * Held by reference, not copied, so the payload bind writes patched comments straight back into
   * the caller's list.
   */
  private List<SocialComment> commentsList;
  private Context context;
  private String appId;
  private ICommentRequests iCommentRequests;
  private JsonHelper.DesignHelper designHelper;
  private JsonHelper.Content designContentHelper;
  private SocialTranslation socialTranslation;

  @Override
  public void updateSocialTranslations() {
    Log.d(SocialTranslation.TAG, "updating " + TAG);
    notifyDataSetChanged();
  }

  /**
   * Implemented by the owner of the adapter; the popup menu hands the tapped comment to one of
   * these two methods.
   */
  interface ICommentRequests {
    void showReportDialog(SocialComment socialComment);

    void deleteComment(SocialComment socialComment);
  }

  MSocialPostRecycleViewAdapter(ICommentRequests iCommentRequests, SocialFeedItem feedItem,
                                List<SocialComment> socialComments, JsonHelper.DesignHelper designHelper, Context context,
                                String appId) {
    this.iCommentRequests = iCommentRequests;
    this.feedItem = feedItem;
    this.commentsList = socialComments;
    this.designHelper = designHelper;
    // Only the content section of the design is used, so it is fetched once here and read by every
    // HolderComment constructor.
    this.designContentHelper = designHelper.getContent();
    this.context = context;
    this.appId = appId;
    socialTranslation = CommonSocialTranslation.getInstance(context, appId);
    // From here on, a translation update calls updateSocialTranslations, which rebinds all rows so
    // dates are re-rendered in the new language.
    socialTranslation.attachObserver(this);
  }

  // scales the alpha channel of the given color by the given ratio
  private static int getColorWithAlpha(int color, float ratio) {
    int mask = 255;
    // The shifts pull each 8-bit channel out of an ARGB int, and the mask drops the sign bits an
    // arithmetic shift copies in for alpha values above 127.
    int alpha = color >> 24 & mask;
    int red = color >> 16 & mask;
    int green = color >> 8 & mask;
    int blue = color & mask;
    // Only alpha is scaled and the cast truncates; for 0xFF336699 and 0.4, alpha 255 becomes 102,
    // giving 0x66336699. The channels occupy separate bits, so adding them equals OR-ing them.
    return ((int) (alpha * ratio) << 24) + (red << 16) + (green << 8) + blue;
  }

  @Override
  public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    // The cast is safe because onCreateViewHolder only ever creates HolderComment instances.
    super.onViewDetachedFromWindow(holder);
    ((HolderComment) holder).clearAnimation();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    //inflate your layout and pass it to view holder
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.msocialcomment, parent, false);
    return new HolderComment(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    SocialComment comment = commentsList.get(position);
    HolderComment holderComment = (HolderComment) holder;
    holderComment.bindItem(comment);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
    //to stop flickering on new insertion or previous deletion
    // remember that the position here is the absolute/new position as we saw in the DiffUtil callbacks
    if (!payloads.isEmpty()) {
      Log.d(TAG, "we have payload...");
      // Only the first payload is read; any further payloads queued for this position are ignored.
      Bundle changes = (Bundle) payloads.get(0);

      // With a null or empty list nothing is bound at all, so the row keeps whatever it showed
      // before.
      if(commentsList != null && commentsList.size() != 0) {
        SocialComment comment = commentsList.get(position);
        if(comment == null) {
            Log.w(TAG, "Comment shouldn't be null!");
        } else {
          // Each key that is present overwrites one field of the stored comment; keys not listed
          // in the switch are skipped silently.
          for (String key : changes.keySet()) {
            switch (key) {
              case "CONTENT":
                comment.setContent(changes.getString("CONTENT"));
                break;
              case "CREATED_AT":
                try {
                  // If the date string does not parse, the stack trace is printed and the comment
                  // keeps its previous created date; the remaining keys are still applied.
                  comment.setCreatedAt(SocialComment.simpleDateFormat.parse(changes.getString("CREATED_AT")));
                } catch (ParseException e) {
                  e.printStackTrace();
                }
                break;
              case "UPDATED_AT":
                try {
                  comment.setUpdatedAt(SocialComment.simpleDateFormat.parse(changes.getString("UPDATED_AT")));
                } catch (ParseException e) {
                  e.printStackTrace();
                }
                break;
              case "END_USER_ID":
                comment.setEndUserId(changes.getString("END_USER_ID"));
                break;
              case "POST_ID":
                comment.setPostId(changes.getString("POST_ID"));
                break;
              case "APP_ID":
                comment.setAppId(changes.getString("APP_ID"));
                break;
              case "ID":
                comment.setId(changes.getString("ID"));
                break;
              case "USERNAME":
                comment.setUsername(changes.getString("USERNAME"));
                break;
              case "NAME":
                comment.setName(changes.getString("NAME"));
                break;
            }
          }
          Log.d(TAG, "comment created: " + comment);
          // Writing the patched object back keeps a later full bind of this position consistent
          // with what is displayed now.
          commentsList.set(position, comment);
          Log.d(TAG, "comment from payload " + comment);
          HolderComment holderComment = (HolderComment) holder;
          holderComment.bindItem(comment);
        }
      }
    } else {
      onBindViewHolder(holder, position);
    }
  }

  @Override
  public int getItemCount() {
    return commentsList.size();
  }

  /**
   * All styling from the design content is applied once, when the holder is created, so recycled
   * holders keep it and bindItem only has to set text and listeners.
   */
  public class HolderComment extends RecyclerView.ViewHolder {
    public CustomTextView author, user, text, when;
    public IonIconsTextView menuImage;
    public View background, div;

    public HolderComment(View itemView) {
      super(itemView);

      author = (CustomTextView) itemView.findViewById(R.id.socialPost_username);
      author.setFontProperties(designContentHelper.getFonts().getSubtitle());
      author.setColor(designContentHelper.getColors().getSubtitle());
      author.setAlpha(0.8f);


      user = (CustomTextView) itemView.findViewById(R.id.socialPost_user);
      user.setFontProperties(designContentHelper.getFonts().getSubtitle());
      // The user line uses half the subtitle font size; for example, a subtitle size of 16 gives
      // 8.
      user.setTextSize(designContentHelper.getFonts().getSubtitle().getSize() / 2);
      user.setColor(designContentHelper.getColors().getSubtitle());
      user.setAlpha(0.4f);


      text = (CustomTextView) itemView.findViewById(R.id.socialPost_content);
      text.setFontProperties(designContentHelper.getFonts().getText());
      text.setColor(designContentHelper.getColors().getText());

      when = (CustomTextView) itemView.findViewById(R.id.socialPost_createdAt);
      when.setFontProperties(designContentHelper.getFonts().getDetail());
      when.setColor(designContentHelper.getColors().getDetail());
      when.setAlpha(0.6f);

      menuImage = (IonIconsTextView) itemView.findViewById(R.id.socialPost_menu);
      menuImage.setVisibility(View.VISIBLE);
      menuImage.setTextColor(Color.parseColor(designContentHelper.getColors().getText()));
      menuImage.setText(MSocialPostRecycleViewAdapter.this.context.getString(R.string.ion_android_more_horizontal));
      menuImage.setTextSize(designContentHelper.getFonts().getText().getSize());

      background = itemView.findViewById(R.id.socialPost_paintForegroundColor);
      // The foreground paint view is optional in the layout, so it is coloured only when it is
      // found.
      if (background != null) {
        background.setBackgroundColor(Color.parseColor(designContentHelper.getColors().getForeground()));
      }

      div = itemView.findViewById(R.id.div);
      // The divider takes the detail colour with its alpha scaled to 40 percent, so it looks
      // fainter than the detail text.
      div.setBackgroundColor(getColorWithAlpha(Color.parseColor(designContentHelper.getColors().getDetail()), 0.4f));
    }

    void bindItem(final SocialComment comment) {
      Log.d(TAG,  "COMMENT: " + comment.toString());

      // On a mismatch nothing is set, so a recycled holder keeps showing the texts of the comment
      // it was last bound to.
      if(!comment.getPostId().equals(feedItem.getId())) {
        Log.w(TAG, "Wrong comment here (for post " + comment.getPostId() + "). Current post_id is " + feedItem.getId());
      } else {
        author.setText(comment.getUsername());

        // The comment_name string resource contains a commentName placeholder, which is filled
        // with the comment's name.
        PlaceholderFormat commentNameFormat = PlaceholderFormat.from(context.getString(R.string.comment_name));
        commentNameFormat.with("commentName", comment.getName());
        user.setText(commentNameFormat.replacePlaceholder());
        text.setText(comment.getContent());

        try {
          // The created date is rendered in UTC by the translation object; if it cannot be parsed,
          // the error is logged and the date view keeps its earlier text.
          when.setText(socialTranslation.translateDate(comment.getCreatedAt(), TimeZone.getTimeZone("UTC")));
        } catch (ParseException e) {
          Log.e(SocialTranslation.TAG, "Couldn't parse date " + comment.getCreatedAt());
          e.printStackTrace();
        }

        // A new listener is set on each bind, capturing that bind's comment, so a recycled row's
        // menu acts on the comment currently shown.
        menuImage.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The menu is inflated fresh on every tap, so removing items below never affects later
            // taps.
            PopupMenu popupMenu = new PopupMenu(context, menuImage);
            popupMenu.getMenuInflater().inflate(R.menu.social_post_comment_menu, popupMenu.getMenu());

            // a user cannot report his own comment and can only delete his own comment,
            // so one of the menu functions will be removed
            SocialUserManager socialUserManager = new SocialUserManager(context, appId);
            SocialUser socialUser = socialUserManager.getCurrentUser();

            // Without a logged-in user only the delete item stays in the menu, keeping its title
            // from the menu resource.
            if (socialUser == null) {
              Log.d(TAG, "No user is logged in, so reporting is not possible");
              popupMenu.getMenu().removeItem(R.id.socialPost_reportComment);
            }
            Log.d(TAG, "USER: " + socialUser);

            if (socialUser == null) {
              // nothing more to adjust without a logged in user
            } else if (socialUser.getUserName().equals(comment.getUsername())) {
              Log.d(TAG, "User cannot report himself ! Showing only the delete comment!");
              popupMenu.getMenu().removeItem(R.id.socialPost_reportComment);
              popupMenu.getMenu().findItem(R.id.socialPost_removeComment).setTitle(socialTranslation.getRemoveComment());
            } else {
              Log.d(TAG, "Showing only report comment!");
              popupMenu.getMenu().removeItem(R.id.socialPost_removeComment);
              popupMenu.getMenu().findItem(R.id.socialPost_reportComment).setTitle(socialTranslation.getReportComment());
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
              @Override
              public boolean onMenuItemClick(MenuItem item) {
                // An id that matches neither case does nothing, yet the click is still reported as
                // handled by returning true.
                switch(item.getItemId()) {
                  case R.id.socialPost_reportComment:
                    iCommentRequests.showReportDialog(comment);
                    break;
                  case R.id.socialPost_removeComment:
                    //delete comment
                    iCommentRequests.deleteComment(comment);
                }
                return true;
              }
            });
            popupMenu.show();
          }
        });
      }
    }

    void clearAnimation(){
      // Stops any animation still running on the row when it leaves the window, so it does not
      // carry over when the holder is reused.
      itemView.clearAnimation();
    }
  }
}

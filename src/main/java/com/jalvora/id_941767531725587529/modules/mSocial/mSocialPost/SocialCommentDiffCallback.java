/*
 * Compares two snapshots of social comments for DiffUtil so an adapter can apply only the changes
 * between them. DiffUtil first reads both sizes, then matches items with areItemsTheSame, which
 * tests compareTo for zero. For matched pairs it checks areContentsTheSame, which uses equals.
 * Only when contents differ does it ask getChangePayload for a Bundle holding just the changed
 * fields. Every callback also logs its inputs.
 */
package com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost;

import android.os.Bundle;
import android.support.v7.util.DiffUtil;

import com.jalvora.id_941767531725587529.application.util.Log;

import java.util.List;

public class SocialCommentDiffCallback extends DiffUtil.Callback{
  private final static String TAG =  SocialCommentDiffCallback.class.getName();

  /**
   * Both lists are kept as passed, not copied, and DiffUtil reads them by position, so they must
   * not change while a diff is being computed.
   */
  private List<SocialComment> oldComments;
  private List<SocialComment> newComments;

  public SocialCommentDiffCallback(List<SocialComment> oldComments, List<SocialComment> newComments) {
   this.oldComments = oldComments;
   this.newComments = newComments;
  }

  @Override
  public int getOldListSize() {
    Log.d(TAG, "oldComments size " + oldComments.size());
    return oldComments.size();
  }

  @Override
  public int getNewListSize() {
    Log.d(TAG, "newComments size " + newComments.size());
    return newComments.size();
  }

  @Override
  public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
    SocialComment oldComment = oldComments.get(oldItemPosition);
    SocialComment newComment = newComments.get(newItemPosition);
    Log.d(TAG,  oldItemPosition + "/" + newItemPosition + ": oldComment\n" +
                "\t[" + oldComment.getCreatedAt() + "] vs " + "newComment\n" +
                "\t[" + newComment.getCreatedAt() + "] " + "are items the same: " + oldComment.compareTo(newComment));
    // Identity depends on compareTo being zero rather than on getId, so two comments that compare
    // equal count as one item even if other fields differ; those differences are then judged by
    // areContentsTheSame.
    return  oldComment.compareTo(newComment) == 0;
  }

  @Override
  public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
    SocialComment oldComment = oldComments.get(oldItemPosition);
    SocialComment newComment = newComments.get(newItemPosition);
    Log.d(TAG, oldItemPosition + "/" + newItemPosition + ": oldComment\n" +
        "\t[" + oldComment.getCreatedAt() + "] vs " + "newComment\n" +
        "\t[" + newComment.getCreatedAt() + "] " + "are contents the same: " + oldComment.equals(newComment));
    // Called only for pairs already matched as the same item; returning false here leads DiffUtil
    // to call getChangePayload.
    return oldComments.get(oldItemPosition).equals(newComments.get(newItemPosition));
  }

  @Override
  public Object getChangePayload(int oldItemPosition, int newItemPosition) {
    Log.d(TAG, oldItemPosition + "/" + newItemPosition + ": creating payload...");
    SocialComment oldComment = oldComments.get(oldItemPosition);
    SocialComment newComment = newComments.get(newItemPosition);
    Bundle bundle = new Bundle();
    // Each field is compared old against new, and only changed ones are put under an upper-case
    // key; every getter is dereferenced, so a null field in the old comment throws
    // NullPointerException.
    if(!oldComment.getId().equals(newComment.getId())) {
      bundle.putString("ID", newComment.getId());
    }

    // dates are passed as formatted strings, as the adapter parses them back from strings
    if(oldComment.getCreatedAt().getTime() != newComment.getCreatedAt().getTime()) {
      bundle.putString("CREATED_AT", SocialComment.simpleDateFormat.format(newComment.getCreatedAt()));
    }

    if(oldComment.getUpdatedAt().getTime() != newComment.getUpdatedAt().getTime()) {
      bundle.putString("UPDATED_AT", SocialComment.simpleDateFormat.format(newComment.getUpdatedAt()));
    }

    if(!oldComment.getEndUserId().equals(newComment.getEndUserId())) {
      bundle.putString("END_USER_ID", newComment.getEndUserId());
    }

    if(!oldComment.getContent().equals(newComment.getContent())) {
      bundle.putString("CONTENT", newComment.getContent());
    }

    if(!oldComment.getPostId().equals(newComment.getPostId())) {
      bundle.putString("POST_ID", newComment.getPostId());
    }

    if(!oldComment.getAppId().equals(newComment.getAppId())) {
      bundle.putString("APP_ID", newComment.getAppId());
    }

    if(!oldComment.getUsername().equals(newComment.getUsername())) {
      bundle.putString("USERNAME", newComment.getUsername());
    }

    if(!oldComment.getName().equals(newComment.getName())) {
      bundle.putString("NAME", newComment.getName());
    }

    // An empty bundle means none of the tracked fields differ; returning null makes DiffUtil fall
    // back to a full rebind with no payload.
    if(bundle.size() == 0)
      bundle = null;

    return bundle;
  }
}

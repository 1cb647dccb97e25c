/*
 * Binds MainActivity's views from a source view by id, stores them in the activity's fields, and
 * attaches click listeners that call the activity's handlers. The constructor does all binding;
 * unbind clears the fields and detaches both listeners.
 */
package com.jalvora.id_941767531725587529;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept so unbind can remove the click listener it attached.
   */
  private View checkBoxPreDownloadView;

  private View viewerSettingsView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.mainRoot, "field 'rootView'");
    View view;
    // Throws if the id is absent; the string names the field and method for that error.
    view = Utils.findRequiredView(source, R.id.checkBoxPreDownload, "field 'checkBoxPreDownload' and method 'onClickCheckBoxPreDownload'");
    target.checkBoxPreDownload = Utils.castView(view, R.id.checkBoxPreDownload, "field 'checkBoxPreDownload'", CheckBox.class);
    checkBoxPreDownloadView = view;
    // Butter Knife's debouncing listener ignores a click that follows another too quickly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckBoxPreDownload();
      }
    });
    target.viewGroup = Utils.findRequiredViewAsType(source, R.id.viewerContainerWrapped, "field 'viewGroup'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.viewerSettings, "method 'onClickSettings'");
    viewerSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSettings();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Nulling the target first makes a second unbind throw rather than repeat the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.checkBoxPreDownload = null;
    target.viewGroup = null;

    checkBoxPreDownloadView.setOnClickListener(null);
    checkBoxPreDownloadView = null;
    viewerSettingsView.setOnClickListener(null);
    viewerSettingsView = null;
  }
}

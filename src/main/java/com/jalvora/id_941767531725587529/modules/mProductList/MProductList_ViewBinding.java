/*
 * Binds the views of the MProductList layout to fields on the fragment and routes their events to
 * its handler methods, then undoes all of it in unbind. The constructor looks up each required
 * view by id in the source view, casts it to the field's type and stores it on the target. Every
 * view that gets a listener is also kept in a private field so unbind can detach it. Search text
 * goes to onTextChanged, the three filter buttons to clickedFilterButton, the three layout buttons
 * to onClickedLayoutButtons and the search icon to clickedSearchIcon. Only one unbind call is
 * accepted after construction; a second one throws.
 */
package com.jalvora.id_941767531725587529.modules.mProductList;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSMaterialEditText;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;

public class MProductList_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses that null as the sign that the bindings were already
   * cleared.
   */
  private MProductList target;

  /**
   * Each view that received a listener is kept here, so unbind can still detach it after the
   * target's own fields have been nulled.
   */
  private View searchBarView;
  private TextWatcher searchBarTextWatcher;
  private View buttonNameView;
  private View buttonDateView;
  private View buttonPriceView;
  private View buttonListView;
  private View buttonGridView;
  private View buttonFeedView;
  private View searchIconView;

  public MProductList_ViewBinding(final MProductList target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mproductListRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.filterBarLayout = Utils.findRequiredViewAsType(source, R.id.mproductList_FilterBar, "field 'filterBarLayout'", AppBarLayout.class);
    target.llProductLayout = Utils.findRequiredViewAsType(source, R.id.mproductList_productLayout, "field 'llProductLayout'", LinearLayout.class);
    target.filterBarBackground = Utils.findRequiredViewAsType(source, R.id.mProductList_filterBarBackground, "field 'filterBarBackground'", RelativeLayout.class);
    // The description string names the field and the method, for the error reported when the view
    // is missing or has the wrong type.
    view = Utils.findRequiredView(source, R.id.mproductList_editTextSearchBar, "field 'editTextSearchBar' and method 'onTextChanged'");
    target.editTextSearchBar = Utils.castView(view, R.id.mproductList_editTextSearchBar, "field 'editTextSearchBar'", APSMaterialEditText.class);
    searchBarView = view;
    // Only onTextChanged is forwarded, and it passes the new text alone, dropping start, before
    // and count. The watcher is held in a field because removeTextChangedListener needs this same
    // instance.
    searchBarTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(searchBarTextWatcher);
    target.llFilterButtonsBar = Utils.findRequiredViewAsType(source, R.id.mproductList_filterButtonsBar, "field 'llFilterButtonsBar'", LinearLayout.class);
    // All three filter buttons share clickedFilterButton, so the handler must tell them apart by
    // the view it receives; a tap on the price button passes that ImageView as p0.
    view = Utils.findRequiredView(source, R.id.mproductList_searchBarName, "field 'buttonName' and method 'clickedFilterButton'");
    target.buttonName = Utils.castView(view, R.id.mproductList_searchBarName, "field 'buttonName'", ImageView.class);
    buttonNameView = view;
    // The debouncing listener stops a burst of rapid taps from running the handler several times
    // in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedFilterButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mproductList_searchBarDate, "field 'buttonDate' and method 'clickedFilterButton'");
    target.buttonDate = Utils.castView(view, R.id.mproductList_searchBarDate, "field 'buttonDate'", ImageView.class);
    buttonDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedFilterButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mproductList_searchBarPrice, "field 'buttonPrice' and method 'clickedFilterButton'");
    target.buttonPrice = Utils.castView(view, R.id.mproductList_searchBarPrice, "field 'buttonPrice'", ImageView.class);
    buttonPriceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedFilterButton(p0);
      }
    });
    // The list, grid and feed buttons share onClickedLayoutButtons in the same way, and are told
    // apart by the clicked view.
    view = Utils.findRequiredView(source, R.id.mproductList_ivButtonList, "field 'buttonList' and method 'onClickedLayoutButtons'");
    target.buttonList = Utils.castView(view, R.id.mproductList_ivButtonList, "field 'buttonList'", ImageView.class);
    buttonListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedLayoutButtons(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mproductList_ivButtonGrid, "field 'buttonGrid' and method 'onClickedLayoutButtons'");
    target.buttonGrid = Utils.castView(view, R.id.mproductList_ivButtonGrid, "field 'buttonGrid'", ImageView.class);
    buttonGridView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedLayoutButtons(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mproductList_ivButtonFeed, "field 'buttonFeed' and method 'onClickedLayoutButtons'");
    target.buttonFeed = Utils.castView(view, R.id.mproductList_ivButtonFeed, "field 'buttonFeed'", ImageView.class);
    buttonFeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedLayoutButtons(p0);
      }
    });
    // Unlike the other buttons, the search icon's handler takes no view argument.
    view = Utils.findRequiredView(source, R.id.mProductList_ionSearchIcon, "field 'searchIcon' and method 'clickedSearchIcon'");
    target.searchIcon = Utils.castView(view, R.id.mProductList_ionSearchIcon, "field 'searchIcon'", IonIconsTextView.class);
    searchIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedSearchIcon();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying to a local lets the check and all the clearing below work on one reference, even
    // though the field is nulled at once.
    MProductList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the fragment's references to the views, so any later use of them
    // on the fragment meets null rather than a detached view.
    target.mRecyclerView = null;
    target.filterBarLayout = null;
    target.llProductLayout = null;
    target.filterBarBackground = null;
    target.editTextSearchBar = null;
    target.llFilterButtonsBar = null;
    target.buttonName = null;
    target.buttonDate = null;
    target.buttonPrice = null;
    target.buttonList = null;
    target.buttonGrid = null;
    target.buttonFeed = null;
    target.searchIcon = null;

    ((TextView) searchBarView).removeTextChangedListener(searchBarTextWatcher);
    searchBarTextWatcher = null;
    searchBarView = null;
    // Each listener captures target, so it is removed from its view before the view reference is
    // dropped.
    buttonNameView.setOnClickListener(null);
    buttonNameView = null;
    buttonDateView.setOnClickListener(null);
    buttonDateView = null;
    buttonPriceView.setOnClickListener(null);
    buttonPriceView = null;
    buttonListView.setOnClickListener(null);
    buttonListView = null;
    buttonGridView.setOnClickListener(null);
    buttonGridView = null;
    buttonFeedView.setOnClickListener(null);
    buttonFeedView = null;
    searchIconView.setOnClickListener(null);
    searchIconView = null;
  }
}

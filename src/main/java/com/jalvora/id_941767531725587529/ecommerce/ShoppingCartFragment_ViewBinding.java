/*
 * Looks up the product RecyclerView in the fragment's view and assigns it to the fragment, failing
 * at once if the id is missing or the view has another type; unbind clears it again.
 */
package com.jalvora.id_941767531725587529.ecommerce;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_941767531725587529.R;

public class ShoppingCartFragment_ViewBinding implements Unbinder {
	private ShoppingCartFragment target;
	
	public ShoppingCartFragment_ViewBinding(ShoppingCartFragment target,
	                                        View source) {
		this.target = target;
		
		target.recyclerViewProducts = Utils.findRequiredViewAsType(source, R.id.productCartGridView, "field 'recyclerViewProducts'", RecyclerView.class);
	}
	
	@Override
	public void unbind() {
		ShoppingCartFragment target = this.target;
		// Like the activity binding, this throws on a second unbind.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;
		
		target.recyclerViewProducts = null;
	}
}

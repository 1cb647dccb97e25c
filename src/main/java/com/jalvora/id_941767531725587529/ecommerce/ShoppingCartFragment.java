package com.jalvora.id_941767531725587529.ecommerce;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_941767531725587529.ApplicationSpottr;
import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.EcommerceSettings;
import com.jalvora.id_941767531725587529.application.util.FileNames;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.modules.mProductList.Product;
import com.jalvora.id_941767531725587529.networking.Rest;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartFragment extends MainFragment {
	@BindView(R.id.productCartGridView)
	RecyclerView recyclerViewProducts;
	
	EcommerceCommunicationInterface interfaceCartUpdate;
	ArrayList<CartItem> cartItems;
	EcommerceSettings ecommerceSettings;
	
	private EcommerceSQLHelper cartSQLHelper;
	private RecyclerView.LayoutManager recyclerLayoutManager;
	private ShoppingCartListAdapter adapter;
	
	private CartHelper cartHelper;
	
	View rootView;
	
	private static String BATCH_URL;
	private static String ECOMMERCE_URL;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ECOMMERCE_URL = getString(R.string.ecommerce_api_url) + getString(R.string.api_ecommerce_settings);
		BATCH_URL = getString(R.string.ecommerce_api_url) + getString(R.string.api_products) + getString(R.string.api_batch);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and kept. When the fragment's view is recreated, the cached view
		// is detached from its old parent first, because adding a view that still has a parent
		// throws.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ecommerce_cart_view, container, false);
			ButterKnife.bind(this, rootView);
			
			cartSQLHelper = EcommerceSQLHelper.getInstance(getActivity(), getAppId());
			cartSQLHelper.open();
			
			//initialize Shopping Cart Icon in Header
			cartHelper = new CartHelper(((MainActivityApplication) getActivity()).getToolbar());
			
			//get all items in the cart
			cartItems = cartSQLHelper.getAllCartItems();
			
			// A restored instance keeps its cart as stored and skips the network check.
			if (savedInstanceState == null) { //only validate against the server on a fresh start
				validateCart(cartItems, false);
			}
			
			ecommerceSettings = ((ApplicationSpottr) getActivity().getApplication()).getEcommerceSettings();
			//set up recyclerview
			recyclerLayoutManager = new GridLayoutManager(getActivity(), 1);
			recyclerViewProducts.setLayoutManager(recyclerLayoutManager);
			
			this.updateUI(cartItems);
			
			// interfaceCartUpdate must already be set by onAttachToContext.
			interfaceCartUpdate.updateTotal(cartItems);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}
	
	private void updateUI(ArrayList<CartItem> cartItems) {
		// With removeAndRecycleExistingViews set to true, the old rows are recycled instead of
		// being reused for the new adapter.
		if (adapter != null) {
			adapter = new ShoppingCartListAdapter(getActivity(), onQuantityClick, getLayoutHelper(), cartItems, recyclerLayoutManager, ecommerceSettings, ecommerceSettings.getCurrency());
			recyclerViewProducts.swapAdapter(adapter, true);
		} else {
			adapter = new ShoppingCartListAdapter(getActivity(), onQuantityClick, getLayoutHelper(), cartItems, recyclerLayoutManager, ecommerceSettings, ecommerceSettings.getCurrency());
			recyclerViewProducts.setAdapter(adapter);
		}
		interfaceCartUpdate.updateMainIcon(R.string.ion_ios_cart_outline);

		// An empty cart cannot continue.
		if (cartItems.isEmpty()) {
			interfaceCartUpdate.disableContinue(false);
		}
	}
	
	public void updateUI() {
		updateUI(cartItems);
	}
	
	public void validateCart() {
		Log.d("CartFrag", "Validating cart forcefully");
		validateCart(cartSQLHelper.getAllCartItems(), true);
	}
	
	private void validateCart(ArrayList<CartItem> cartItems, boolean getEcommerceSettings) {
		if (cartItems == null || cartItems.isEmpty()) {
			return;
		}
		// Continue stays disabled until the batch response is handled. An empty or null cart
		// returns before this and sends no request.
		interfaceCartUpdate.disableContinue(true);
		
		String action = "GET";
		JSONArray ids = new JSONArray();
		for (int i = 0; i < cartItems.size(); i++) {
			ids.put(cartItems.get(i).getId());
		}
		
		JSONObject body = new JSONObject();
		try {
			body.put("action", action);
			body.put("ids", ids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Rest.Builder restBuilder = new Rest.Builder(getActivity(), BATCH_URL, getAppId())
				.method("POST")
				.body(body);
		
		// A forced validation also fetches the settings and saves them to the ecommerce settings
		// file. Both requests go out together under one request code.
		if (getEcommerceSettings) {
			Rest.Builder restBuilderEcommerce = new Rest.Builder(getActivity(), ECOMMERCE_URL, getAppId())
					.saveData(FileNames.ecommerceFileName(getAppId()));
			ArrayList<Rest.Builder> restBuilders = new ArrayList<>(2);
			restBuilders.add(restBuilder);
			restBuilders.add(restBuilderEcommerce);
			restRequest(restBuilders, getTag(), 1998);
		} else {
			restRequest(restBuilder, getTag(), 1998);
		}
	}
	
	/**
	 * A product missing a required field or having a wrong type is skipped. Its cart item then
	 * finds no match in updateProducts and is deleted as if the product were gone. A missing "img"
	 * becomes an empty array instead.
	 */
	private ArrayList<Product> deserializeProducts(JSONArray productsJSON) {
		ArrayList<Product> products = new ArrayList<>();
		for (int i = 0; i < productsJSON.length(); i++) {
			try {
				JSONObject productJson = productsJSON.getJSONObject(i);
				JSONArray imagesArray;
				if (productJson.has("img")) {
					imagesArray = productJson.getJSONArray("img");
				} else {
					imagesArray = new JSONArray();
				}
				
				Product p = new Product(
						productJson.getString("id"),
						productJson.getString("created_at"),
						productJson.getString("updated_at"),
						productJson.getInt("version"),
						this.getAppId(),
						productJson.getString("id"),
						productJson.getString("name"),
						productJson.getString("description"),
						imagesArray,
						productJson.getLong("amount")
				);
				products.add(p);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return products;
	}
	
	@Override
	public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
		// 1998 is the request code passed by validateCart for both the single and the batched
		// request.
		if (requestCode == 1998) {
			for (Response response : responses) {
				
				//updating the products in cart and the ecommerce settings
				String urlString = response.getUrl().toString();
				// Responses are matched by URL against the strings built in onCreate, so their
				// order in the list does not matter.
				if (urlString.equals(BATCH_URL)) {
					updateProducts(response);
				} else if (urlString.equals(ECOMMERCE_URL)) {
					updateEcommerce(response);
				}
			}
		}
	}
	
	private void updateEcommerce(Response response) {
		if (response.getResponseCode() == 200) {
			Gson gson = new Gson();
			ecommerceSettings = gson.fromJson(response.getBody(), EcommerceSettings.class);
			applicationContext.setEcommerceSettings(ecommerceSettings);
		} else {
			Snackbar.make(rootView, "failed getting Ecommerce settings", Snackbar.LENGTH_LONG).show();
		}
	}
	
	private void updateProducts(Response response) {
		
		boolean didUpdate = false;
		if (response.getResponseCode() == 200) {
			
			try {
				JSONArray responseJson = new JSONArray(response.getBody());
				
				ArrayList<Product> products = deserializeProducts(responseJson);
				
				for (int i = 0; i < cartItems.size(); i++) {
					CartItem cartItem = cartItems.get(i);
					Product product = null;
					// There is no break, so if several products share an id, the last one wins.
					for (Product p : products) {
						if (p.getId().equals(cartItem.getId())) {
							product = p;
						}
					}
					if (product == null) {
						//product was deleted
						didUpdate = true;
						cartSQLHelper.deleteCartEntry(cartItem.getId());
						cartItems = adapter.removeItem(cartItem);
						// Step back one index so the item that moved into this slot after the
						// removal is still checked.
						i--;
						continue;
					}
					// Only the stored entry is rewritten here. The in-memory list is refreshed
					// from the database once the loop ends.
					if (product.getVersion() != cartItem.getVersion()) {
						//product was updated
						didUpdate = true;
						
						CartItem updatedItem = new CartItem(product);
						cartSQLHelper.createOrUpdateCartEntry(updatedItem, 33);
					}
				}
				// Reload from the database so the list, the adapter and the total all reflect the
				// stored state after the deletions and rewrites.
				if (didUpdate) {
					cartItems = cartSQLHelper.getAllCartItems();
					this.updateUI(cartItems);
					interfaceCartUpdate.updateTotal(cartItems);
					Snackbar.make(rootView, "Something seems to have changed in your cart", Snackbar.LENGTH_LONG).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// This runs for every 200 response, even when the body fails to parse. Other
				// response codes leave Continue as set by validateCart.
				interfaceCartUpdate.enableContinue(true);
			}
		} else {
			Snackbar.make(rootView, "Something seems to have failed, try to reopen the Cart", Snackbar.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onAttachToContext(Context context) {
		super.onAttachToContext(context);
		// The host context must implement EcommerceCommunicationInterface, or this cast throws
		// ClassCastException.
		interfaceCartUpdate = (EcommerceCommunicationInterface) context;
	}
	
	/**
	 * The database is closed whenever the fragment pauses and reopened in onResume, so helper
	 * calls belong between those two points.
	 */
	@Override
	public void onPause() {
		if (cartSQLHelper != null) {
			cartSQLHelper.close();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		if (cartSQLHelper != null) {
			cartSQLHelper.open();
		}
		if (cartItems != null) {
			this.updateUI(cartItems);
		}
		super.onResume();
	}
	
	@Override
	public boolean onBackPressed() {
		// The cart counter is refreshed from the database before the icon is shown again.
		cartHelper.updateShoppingCartCounter(cartSQLHelper);
		cartHelper.show();
		return super.onBackPressed();
	}
	
	ShoppingCartListAdapter.OnQuantityClick onQuantityClick = new ShoppingCartListAdapter.OnQuantityClick() {
		@Override
		public void onQuantityRemoveClick(CartItem cartItem) {
			cartSQLHelper.deleteCartEntry(cartItem.getId());
			cartItems = adapter.removeItem(cartItem);
			
			if (interfaceCartUpdate != null) {
				interfaceCartUpdate.updateTotal(cartItems);
				if (cartItems.isEmpty()) {
					interfaceCartUpdate.disableContinue(false);
				}
			}
			
		}
		
		@Override
		public void onQuantityPlusClick(CartItem cartItem) {
			CartItem storedItem = cartSQLHelper.createOrUpdateCartEntry(cartItem, 22);
			cartItems.get(cartItems.indexOf(cartItem)).setQuantity(storedItem.getQuantity());
			if (interfaceCartUpdate != null) {
				interfaceCartUpdate.updateTotal(cartItems);
			}
		}
		
		@Override
		public void onQuantityMinusClick(CartItem cartItem) {
			CartItem storedItem = cartSQLHelper.createOrUpdateCartEntry(cartItem, 11);
			// A missing stored item or a quantity of zero or less drops the row from the list.
			if (storedItem == null || storedItem.getQuantity() <= 0) {
				cartItems = adapter.removeItem(cartItem);
			} else {
				int cartItemIndex = cartItems.indexOf(cartItem);
				// If the item is no longer in the list, its stored entry is deleted and the total
				// is left unchanged.
				if (cartItemIndex == -1) {
					//item is no longer in the list, drop its stored entry
					cartSQLHelper.deleteCartEntry(cartItem.getId());
					return;
				}
				cartItems.get(cartItemIndex).setQuantity(storedItem.getQuantity());
			}
			if (interfaceCartUpdate != null) {
				interfaceCartUpdate.updateTotal(cartItems);
				if (cartItems.isEmpty()) {
					interfaceCartUpdate.disableContinue(false);
				}
			}
		}
	};
	
	@Override
	public void onRedrawView(APSModuleClasses moduleData) {
	
	}
}

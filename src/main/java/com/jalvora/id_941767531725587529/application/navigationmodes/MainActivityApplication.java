/*
 * Shared base for the app's navigation screens. It loads the app's data from the Application
 * object, keeps one worker fragment that runs downloads, REST requests and the viewer's web
 * socket, and routes their results back to module fragments. Module fragments are shown with their
 * module id as tag, so getFragmentByModId finds the fragment a downloaded module or a REST reply
 * belongs to. Subclasses provide the layout, top bar and fragment switching through the abstract
 * hooks, and their layout must hold the toolbar before styleToolbar and setupEcommerce run. An app
 * download (request 343633) replaces helper, designHelper and moduleHelper, so later reads of
 * those fields see the new app.
 */
package com.jalvora.id_941767531725587529.application.navigationmodes;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.gson.Gson;
import com.jalvora.id_941767531725587529.ApplicationSpottr;
import com.jalvora.id_941767531725587529.EmptyAppActivity;
import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.EmptyAppFragment;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.ModuleHandler;
import com.jalvora.id_941767531725587529.application.util.ModuleHelper;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.application.util.WorkerFragmentApplication;
import com.jalvora.id_941767531725587529.ecommerce.CartHelper;
import com.jalvora.id_941767531725587529.ecommerce.ShoppingCartActivity;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.modules.Module;
import com.jalvora.id_941767531725587529.modules.ModulesList;
import com.jalvora.id_941767531725587529.networking.Rest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base activity of the navigation modes (and of the social and shopping cart screens): holds the app's data,
 * the worker fragment doing the downloads and REST requests, the menu items, the start module and the toolbar
 * with the cart icon. The results of requests are handed on to the module fragment of their tag.
 */
public abstract class MainActivityApplication extends AppCompatActivity implements WorkerFragmentApplication.TaskCallback,
        WorkerFragmentApplication.WebSocketCallBacks, MainFragment.OnActivityInteractionListener, MainFragment.OnTitleChangedListener {

    protected ApplicationSpottr applicationContext;
    protected JsonHelper helper;
    protected JsonHelper.DesignHelper designHelper;
    /**
     * A copy of the Application's module list, refreshed after an app download;
     * StartModule.isInMenu searches it.
     */
    protected List<ModuleHelper.Modules> moduleHelper;
    protected ModulesList modulesList;

    /**
     * Found or created in onCreate and not null after it; onResume and the request methods rely on
     * that.
     */
    private WorkerFragmentApplication workerFragment;

    /**
     * The module the app starts with (start.id, start.type of the app)
     */
    public class StartModule {
        private final String id;
        private final String type;

        StartModule(String id, String type) {
            this.id = id;
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        /**
         * Checks the activity's copy of the menu modules, so the answer reflects the last app
         * download this activity handled.
         */
        public boolean isInMenu() {
            for (ModuleHelper.Modules m : moduleHelper) {
                if (m.getId().equals(id)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes first because styleToolbar and setupEcommerce below look the toolbar up
        // with findViewById.
        setContentView(getLayoutResourceId());

        applicationContext = (ApplicationSpottr) getApplication();
        helper = applicationContext.getHelper();
        designHelper = applicationContext.getDesignHelper();
        // Copied into a new list, so this activity's list is a different object from the
        // Application's.
        moduleHelper = new ArrayList<>(applicationContext.getModuleHelper());
        modulesList = ModulesList.getInstance();

        FragmentManager fm = getFragmentManager();
        // Looked up by tag first, so when the fragment manager already holds a worker under this
        // tag it is reused instead of a second one being added.
        workerFragment = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");
        if (workerFragment == null) {
            workerFragment = new WorkerFragmentApplication();
            fm.beginTransaction().add(workerFragment, "worker_fragment").commit();
            // Runs the add at once, so the worker is attached before it gets callbacks and may be
            // asked to start the screenshot server.
            fm.executePendingTransactions();
        }
        workerFragment.setWorkerCallbacks(this);
        // The screenshot server starts only when the launching intent carries do_screenshots set
        // to true; a missing extra counts as false.
        if (getIntent().getBooleanExtra("do_screenshots", false)) {
            workerFragment.startLocalScreenshotServer();
        }

        styleToolbar();
        setupEcommerce();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the worker forgets us when paused: its downloads and requests answer us again
        workerFragment.setWorkerCallbacks(this);
        if (getResources().getBoolean(R.bool.is_viewer)) {
            // live preview: the worker's web socket says what the editor changed (the worker forgets us when paused)
            workerFragment.setmWebSocketCallBack(this);
        }
    }

    /**
     * The top bar in the colours and font of the app's design; its title is the one of actionbar_title
     */
    private void styleToolbar() {
        Toolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }
        // Clears the activity's own title; the text shown is the actionbar_title view's.
        setTitle("");
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse,
        // e.g. a hex value without its leading '#'.
        toolbar.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getTopbarBackground()));
        CustomTextView title = (CustomTextView) toolbar.findViewById(R.id.actionbar_title);
        title.setTextColor(Color.parseColor(designHelper.getContent().getColors().getTopbarTitle()));
        title.setFontProperties(designHelper.getContent().getFonts().getTopbar());
    }

    /* ============================== HOOKS OF THE NAVIGATION MODES ============================== */

    protected abstract int getLayoutResourceId();

    protected abstract int getExtraIconsColor();

    protected abstract void setTopBarTitle(String title);

    protected abstract String getTopBarTitle();

    protected abstract void updateMenu(ArrayList<MenuItems> menuItems, ArrayList<MenuItems> settingsMenuItems);

    protected abstract void updateEcommerceProducts();

    protected abstract void changeDisplayedFragment(Fragment fragment, String tag, boolean addToBackStack);

    /* ============================== APP DATA ============================== */

    protected ArrayList<MenuItems> getMenuItems() {
        // Built from the Application's list on each call, not from the moduleHelper field.
        return toMenuItems(applicationContext.getModuleHelper());
    }

    protected ArrayList<MenuItems> getSettingsMenuItems() {
        return toMenuItems(applicationContext.getSettingsModules());
    }

    private ArrayList<MenuItems> toMenuItems(List<ModuleHelper.Modules> modules) {
        ArrayList<MenuItems> menuItems = new ArrayList<>();
        for (ModuleHelper.Modules m : modules) {
            // One item per module, in list order, made from its icon URL, name, id and module
            // type.
            menuItems.add(new MenuItems(m.getIcon().getUrl(), m.getName(), m.getId(), m.getMod_type()));
        }
        return menuItems;
    }

    protected StartModule getStartMenuItem() {
        JsonHelper.Start start = helper.getStart();
        // A missing start entry, or one with a null or empty id, gives null.
        if (start == null || start.getId() == null || start.getId().isEmpty()) {
            return null;
        }
        return new StartModule(start.getId(), start.getType());
    }

    protected Module getNotificationModule(String modId, String modType) {
        // A null or empty id returns null without a lookup; otherwise the module is looked up by
        // its type alone, and modId only decides whether to look.
        if (modId == null || modId.isEmpty()) {
            return null;
        }
        return modulesList.getModuleForTypeID(modType);
    }

    protected File getAppFile(String appId) {
        // e.g. appId "a1" gives the file "a1_json.json" inside the app-private directory that
        // getDir returns for "a1".
        return new File(getDir(appId, MODE_PRIVATE), appId + "_json.json");
    }

    protected void showEmptyAppFragment() {
        if (getResources().getBoolean(R.bool.is_viewer)) {
            // the viewer waits for the app's content in EmptyAppActivity (live preview)
            startActivity(new Intent(this, EmptyAppActivity.class).putExtra("class", "sliding"));
            finish();
        } else {
            // Replaces the shown content without adding a back-stack entry.
            changeDisplayedFragment(new EmptyAppFragment(), "empty_app", false);
        }
    }

    public Fragment getFragmentByModId(String modId) {
        // Works because module fragments are shown with their module id as tag, as
        // changeFragmentInModule does.
        return getFragmentManager().findFragmentByTag(modId);
    }

    /* ============================== TOOLBAR AND CART ============================== */

    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Shows the cart icon, which opens the shopping cart, when the app sells products.
     *
     * @return whether the app has the e-commerce feature
     */
    protected boolean setupEcommerce() {
        Toolbar toolbar = getToolbar();
        // Returns false and leaves the cart untouched when the app has no "ecommerce" feature or
        // the layout has no toolbar or cart icon.
        if (helper.getExtraFeatureByType("ecommerce") == null || toolbar == null || toolbar.findViewById(R.id.cartIcon) == null) {
            return false;
        }
        new CartHelper(toolbar).initialize(designHelper);
        toolbar.findViewById(R.id.cartIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivityApplication.this, ShoppingCartActivity.class));
            }
        });
        return true;
    }

    @Override
    public void openedProductModule() {
        setCartIconVisibility(View.VISIBLE);
    }

    @Override
    public void closedProductModule() {
        setCartIconVisibility(View.GONE);
    }

    private void setCartIconVisibility(int visibility) {
        Toolbar toolbar = getToolbar();
        // Layouts without a cart icon are skipped; icon and badge always change together.
        if (toolbar != null && toolbar.findViewById(R.id.cartIcon) != null) {
            toolbar.findViewById(R.id.cartIcon).setVisibility(visibility);
            toolbar.findViewById(R.id.cartBadge).setVisibility(visibility);
        }
    }

    /* ============================== MODULE FRAGMENTS ============================== */

    @Override
    public void changeFragmentInModule(String modID, String typeID) {
        try {
            // Creates the fragment by reflection from the module type's class, which needs a
            // public no-argument constructor. If that fails, the error is only printed and the
            // screen stays as it is.
            Fragment fragment = (Fragment) modulesList.getModuleForTypeID(typeID).getClazz().newInstance();
            // The module id becomes the fragment's tag, which is how downloads and REST replies
            // are later routed to this fragment.
            changeDisplayedFragment(fragment, modID, true);
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void changeFragmentInModule(Fragment fragment, String moduleID, boolean addToBackStack) {
        changeDisplayedFragment(fragment, moduleID, addToBackStack);
    }

    @Override
    public void onTopBarTitleChanged(String title) {
        setTopBarTitle(title);
    }

    /**
     * A module is shown: it gets its data, downloaded when the app has none yet
     */
    @Override
    public void didOpenModule(String moduleID, String moduleTypeID) {
        // A module not yet saved for this app is downloaded, and the result reaches its fragment
        // through onPostExecute. When it is already saved and its fragment is attached but reports
        // its view as not prepared, the fragment redraws from the saved copy.
        APSModuleClasses module = ModuleHandler.getModule(this, moduleID, helper.getId());
        Fragment fragment = getFragmentByModId(moduleID);
        if (module == null) {
            startModuleDownload(moduleID, modulesList.getModuleForTypeID(moduleTypeID).getEntryClass(), 545699);
        } else if (fragment instanceof MainFragment && fragment.isAdded() && !((MainFragment) fragment).isViewPrepared()) {
            ((MainFragment) fragment).onRedrawView(module);
        }
    }

    @Override
    public void setScreenShotReady() {
        workerFragment.setLocalResponseScreenshotReady();
    }

    // Live updates of a module's data come only to the viewer, through its web socket: the backend is told which
    // module is shown
    @Override
    public void subscribeToLiveUpdate(String modID) {
        sendLiveUpdateMessage("subscribe ", modID);
    }

    @Override
    public void unsubscribeFromLiveUpdate(String modID) {
        // not when the screen is left: the worker, paused before the module fragments, has closed the web socket
        if (workerFragment.isResumed()) {
            sendLiveUpdateMessage("unsubscribe ", modID);
        }
    }

    private void sendLiveUpdateMessage(String command, String modID) {
        // Sends only on the viewer, and only for a non-null id of a module already saved for this
        // app.
        if (getResources().getBoolean(R.bool.is_viewer) && modID != null && ModuleHandler.getModule(this, modID, helper.getId()) != null) {
            // Command and id are joined directly, and the command's trailing space separates them,
            // e.g. "unsubscribe m7".
            workerFragment.sendWebSocketMessage(command + modID);
        }
    }

    /**
     * The backend names what the editor changed: "module <id>" (a shown module, downloaded again for its fragment)
     * or "app <id>" (downloaded again, so the menu is rebuilt); "42" answers the heartbeat
     */
    @Override
    public void onWebSocketMessageReceived(String msg) {
        // Any other message is ignored. The "module " prefix is cut off, so "module m7" downloads
        // module m7 with no entry class.
        if (msg.startsWith("module ")) {
            startModuleDownload(msg.substring("module ".length()), null, 545699);
        } else if (msg.startsWith("app ")) {
            // Fetches the whole app under request code 343633, which onPostExecute treats as new
            // app data.
            workerFragment.startDownload(new String[]{getString(R.string.api_url) + getString(R.string.api_app_url) + "/" + helper.getId()},
                    null, 343633, true);
        }
    }

    /* ============================== DOWNLOADS AND REQUESTS ============================== */

    protected void startModuleDownload(String modId, String entryClass, int requestCode) {
        // Wraps one id and one entry class into arrays of length one for the array form.
        startModuleDownload(new String[]{modId}, new String[]{entryClass}, requestCode);
    }

    @Override
    public void startModuleDownload(String[] modIDsToUpdate, String[] entryClass, int requestCode) {
        String[] urls = new String[modIDsToUpdate.length];
        for (int i = 0; i < urls.length; i++) {
            // One URL per id, in the same order; e.g. id "m7" gives api_url + api_modules_url +
            // "/m7".
            urls[i] = getString(R.string.api_url) + getString(R.string.api_modules_url) + "/" + modIDsToUpdate[i];
        }
        workerFragment.startDownload(urls, null, requestCode, getResources().getBoolean(R.bool.is_viewer));
    }

    @Override
    public void restRequest(Rest.Builder requestBuilder, String tag, int requestCode) {
        // The tag travels with the request and comes back in onRestRequestCallback, where it names
        // the fragment that gets the reply.
        workerFragment.restRequest(requestBuilder, tag, requestCode);
    }

    @Override
    public void restRequest(ArrayList<Rest.Builder> requestBuilders, String tag, int requestCode) {
        workerFragment.restRequest(requestBuilders, tag, requestCode);
    }

    /**
     * Downloaded modules are saved and handed to their fragments; a downloaded app replaces the app's data.
     */
    @Override
    public void onPostExecute(Response[] responses, int requestIdentity) {
        // A null result is dropped and nothing is updated.
        if (responses == null) {
            return;
        }
        if (requestIdentity == 343633) {
            // Only the first response is read for an app download, and its body is parsed twice,
            // once per model class. A null body leaves all data as it was.
            String app = responses[0].getBody();
            if (app != null) {
                applicationContext.setHelper(new Gson().fromJson(app, JsonHelper.class));
                applicationContext.setModuleHelper(new Gson().fromJson(app, ModuleHelper.class));
                helper = applicationContext.getHelper();
                designHelper = applicationContext.getDesignHelper();
                // The Application is updated first and the fields are then read back from it, so
                // this activity and the Application agree.
                moduleHelper = new ArrayList<>(applicationContext.getModuleHelper());
            }
            return;
        }
        for (Response response : responses) {
            // Failed or empty responses are skipped one by one, and the rest are still handled.
            if (response.getResponseCode() != 200 || response.getBody() == null) {
                continue;
            }
            try {
                // The module's id comes from the body's "id" field, not from the request. A body
                // without that field throws JSONException, which is printed, and the loop goes on.
                String modId = new JSONObject(response.getBody()).getString("id");
                ModuleHandler.saveModule(this, helper.getId(), modId, response.getBody());
                Fragment fragment = getFragmentByModId(modId);
                // The module is saved before this check, so a fragment that is not attached or not
                // a MainFragment can still find it later through ModuleHandler.
                if (fragment instanceof MainFragment && fragment.isAdded()) {
                    ((MainFragment) fragment).onModuleDownloaded(modId, response.getBody());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, String fragmentTag, int requestCode) {
        // A reply whose tag names no fragment, or names one that is not a MainFragment, is
        // dropped.
        Fragment fragment = getFragmentByModId(fragmentTag);
        if (fragment instanceof MainFragment) {
            ((MainFragment) fragment).onRestRequestCallback(responses, requestCode);
        }
    }
}

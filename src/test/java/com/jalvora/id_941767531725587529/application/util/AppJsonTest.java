/*
 * Parses the served app file and a module file from stubs/backend/data and checks that the helper
 * classes expose the values the app reads. Gson maps the same JSON text twice: into JsonHelper for
 * settings and design, and into ModuleHelper for the module list. Further tests cover empty input,
 * looking up extra features by type, and saving a module and reading it back.
 */
package com.jalvora.id_941767531725587529.application.util;

import android.content.Context;

import com.google.gson.Gson;
import com.jalvora.id_941767531725587529.ApplicationSpottr;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppJsonTest {

    private static String read(String path) throws Exception {
        // Paths resolve against the working directory, and the bytes are decoded as UTF-8.
        return new String(Files.readAllBytes(Paths.get("stubs/backend/data", path)), StandardCharsets.UTF_8);
    }

    @Test
    public void appJsonParsesIntoTheHelpersAsTheLoaderReadsIt() throws Exception {
        String app = read("apps/941767531725587529.json");
        JsonHelper helper = new Gson().fromJson(app, JsonHelper.class);
        List<ModuleHelper.Modules> modules = new Gson().fromJson(app, ModuleHelper.class).getModules();

        assertEquals("941767531725587529", helper.getId());
        assertEquals("slideright", helper.getDesign().getMenu().getLayout());
        assertEquals("100", helper.getStart().getId());
        assertEquals("208476396064867478", helper.getStart().getType());
        assertEquals("#1E6FD9", helper.getDesign().getContent().getColors().getTopbarBackground());
        assertEquals(18, helper.getDesign().getContent().getFonts().getTopbar().getSize());
        // The app file has an ecommerce feature, but its "shop" value is the empty string.
        assertEquals("", helper.getExtraFeatureByType("ecommerce").getDataValue("shop"));

        // The last of the 19 modules is flagged as a settings item; the first is not.
        assertEquals(19, modules.size());
        assertEquals("Welcome", modules.get(0).getName());
        assertFalse(modules.get(0).isFlag_settings_item());
        assertTrue(modules.get(18).isFlag_settings_item());
    }

    @Test
    public void withoutTheAppFileThereAreNoModulesAndWithoutImagesNoImageAddress() {
        // A fresh application has no saved app file, so the module helper holds nothing.
        assertTrue(((ApplicationSpottr) RuntimeEnvironment.getApplication()).getModuleHelper().isEmpty());
        // An empty image array yields the empty string instead of an address.
        assertEquals("", new ImagesHelper().getAppropriateURL(320, 480, new JSONArray(), true));
    }

    @Test
    public void extraFeaturesAreFoundByTypeWithTheirData() {
        JsonHelper helper = new Gson().fromJson("{\"extra_features\":[{\"type\":\"auth\"},"
                + "{\"type\":\"ecommerce\",\"data\":{\"shop\":\"1\"}}]}", JsonHelper.class);
        assertEquals("1", helper.getExtraFeatureByType("ecommerce").getDataValue("shop"));
        // A feature without a data object answers "" for any key, and a type that is not present
        // gives null.
        assertEquals("", helper.getExtraFeatureByType("auth").getDataValue("shop"));
        assertNull(helper.getExtraFeatureByType("social"));
    }

    @Test
    public void savedModuleIsReadBackWithItsTypeAndClasses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // saveModule takes the app id and then the module id, while getModule below takes the
        // module id and then the app id.
        APSModuleClasses module = ModuleHandler.saveModule(context, "941767531725587529", "100", read("modules/100.json"));
        assertEquals("208476396064867478", module.getModuleTypeID());
        assertTrue(module.getModuleClasses().getJSONArray("content").getJSONObject(0).getString("html").contains("Welcome"));
        assertEquals("Welcome", ModuleHandler.getModule(context, "100", "941767531725587529").getModuleData().getString("name"));

        // JSON holding only mod_type is not saved as a module and null comes back; module 104 was
        // never saved, so reading it also gives null.
        assertNull(ModuleHandler.saveModule(context, "941767531725587529", "103", "{\"mod_type\":\"1\"}"));
        assertNull(ModuleHandler.getModule(context, "104", "941767531725587529"));
    }
}

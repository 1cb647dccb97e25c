/*
 * Holds an app's module list as Gson reads it, where each entry carries an id, a module type, a
 * name, an icon URL and a settings-item flag. Field names are the JSON keys as written, which is
 * why they keep snake_case.
 */
package com.jalvora.id_941767531725587529.application.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

public class ModuleHelper {

    private List<Modules> modules;

    public List<Modules> getModules() {
        return this.modules;
    }

    public class Modules {
        private String id;
        private String mod_type;
        private String name;
        private Icon icon;
        /**
         * Primitive, so an entry without this key is treated as false.
         */
        private boolean flag_settings_item;

        public String getId() {
            return this.id;
        }

        public String getMod_type() {
            return this.mod_type;
        }

        public String getName() {
            return this.name;
        }

        public Icon getIcon() {
            return this.icon;
        }

        public boolean isFlag_settings_item() {
            return this.flag_settings_item;
        }

        public class Icon implements JsonDeserializer<Icon> {
            /**
             * The icon's address, null when the icon object has no url key.
             */
            private String url;

            public String getUrl() {
                return this.url;
            }

            @Override
            public Icon deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return null;
            }
        }
    }
}

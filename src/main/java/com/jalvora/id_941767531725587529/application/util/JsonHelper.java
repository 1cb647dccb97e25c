/*
 * Models an app configuration read from JSON: top-level id and name, a start entry, a design tree
 * and a list of extra features. Gson fills the fields by name, using the @SerializedName value
 * where one is given, so each nested inner class mirrors one JSON object and exposes it through
 * getters. Callers walk the tree from getDesign() down through content and menu to their colors
 * and fonts, or look up one extra feature by its type string and then read its data map by key.
 * Any object or field absent from the JSON stays null, false or 0.
 */
package com.jalvora.id_941767531725587529.application.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

public class JsonHelper implements JsonDeserializer<Collection<?>>,Serializable {

    /**
     * Both are declared on one line, and each stays null if its key is absent.
     */
    private String id,name;

    private DesignHelper design;
    private Start start;

    /**
     * Read from the snake_case key, and may be null when the JSON has no such array, a case
     * getExtraFeatureByType handles.
     */
    @SerializedName("extra_features")
    private ExtraFeature[] extraFeatures;


    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public DesignHelper getDesign() {
        return this.design;
    }

    public Start getStart() {
        return this.start;
    }

    /**
     * A linear scan that returns the first feature whose type equals the argument, or null when
     * the array is null, empty or has no match. With features of types "a" and "b", asking for "b"
     * returns the second one and asking for "c" returns null.
     */
    public ExtraFeature getExtraFeatureByType(String type){
        if(extraFeatures==null || extraFeatures.length==0)
            return null;
        for (ExtraFeature e:extraFeatures) {
            // Calls equals on the element's own type, so every element and its type must be
            // non-null, while a null argument simply matches nothing.
            if(e.type.equals(type)){
                return e;
            }
        }
        return null;
    }

//--------------------------------------sub classes------------------------------------------------------------------------------

    public class Start{
        private String id;
        private String type;


        public String getId() {
            return this.id;
        }

        public String getType(){
            return type;
        }
    }

    /**
     * Groups the visual settings: app icon, splash images, content styling, menu styling and a css
     * string passed through as is.
     */
    public class DesignHelper {
        private Image icon;
        private Splash splash;
        private Content content;
        private Menu menu;
        private String css;


        public Image getIcon() {
            return this.icon;
        }

        public Splash getSplash() {
            return this.splash;
        }

        public Content getContent() {
            return this.content;
        }

        public Menu getMenu() {
            return this.menu;
        }

        public String getCss() {
            return this.css;
        }

    }

    /**
     * Menu styling, where show is false when the JSON omits it.
     */
    public class Menu {
        private boolean show;
        private String layout;
        @SerializedName("background_image")
        private MenuBackground backgroundImage;
        private Image logo;
        private MenuColors colors;
        private MenuFonts fonts;


        public boolean isShow() {
            return this.show;
        }

        public String getLayout() {
            return this.layout;
        }

        public MenuBackground getBackgroundImage() {
            return this.backgroundImage;
        }

        public Image getLogo() {
            return this.logo;
        }

        public MenuColors getColors() {
            return this.colors;
        }

        public MenuFonts getFonts() {
            return this.fonts;
        }

    }

    /**
     * A font name and size pair shared by the menu and content font groups.
     */
    public class FontProperties{
        String name;
        /**
         * Primitive, so an absent size reads as 0 rather than null.
         */
        int size;

        public String getName() {
            return name;
        }

        public int getSize() {
            return size;
        }
    }

    public class MenuFonts {


        private FontProperties text;
        @SerializedName("text_selected")
        private FontProperties textSelected;



        public FontProperties getText() {
            return this.text;
        }

        public FontProperties getTextSelected() {
            return this.textSelected;
        }

    }

    /**
     * Menu colors are kept as raw strings, and no parsing or checking happens here.
     */
    public class MenuColors {
        private String background;
        private String text;
        @SerializedName("text_selected")
        private String textSelected;

        public String getBackground() {
            return this.background;
        }

        public String getText() {
            return this.text;
        }
        public String getTextSelected(){
            return textSelected;
        }
    }

    /**
     * Separate background images for portrait and landscape, and either may be null.
     */
    public class MenuBackground {
        private Image portrait;
        private Image landscape;



        public Image getPortrait() {
            return this.portrait;
        }

        public Image getLandscape() {
            return this.landscape;
        }

    }

    public class Content {

        private Fonts fonts;
        private Colors colors;


        public Colors getColors() {
            return this.colors;
        }

        public Fonts getFonts() {
            return this.fonts;
        }

    }

    public class Colors {

        private String background;
        private String foreground;
        private String title;
        private String subtitle;
        private String text;
        private String link;
        private String detail;
        @SerializedName("button_background")
        private String buttonBackground;
        @SerializedName("button_text")
        private String buttonText;
        @SerializedName("input_background")
        private String inputBackground;
        @SerializedName("input_text")
        private String inputText;

        @SerializedName("topbar_background")
        private String topbarBackground;
        @SerializedName("topbar_title")
        private String topbarTitle;
        @SerializedName("topbar_buttons")
        private String topbarButtons;

        public String getTopbarBackground() {
            return this.topbarBackground;
        }

        public String getTopbarTitle() {
            return this.topbarTitle;
        }

        public String getTopbarButtons() {
            return this.topbarButtons;
        }

        public String getBackground() {
            return this.background;
        }

        public String getForeground() {
            return this.foreground;
        }

        public String getTitle() {
            return this.title;
        }

        public String getSubtitle() {
            return this.subtitle;
        }

        public String getText() {
            return this.text;
        }

        public String getLink() {
            return this.link;
        }

        public String getDetail() {
            return this.detail;
        }

        public String getButtonBackground() {
            return this.buttonBackground;
        }

        public String getButtonText() {
            return this.buttonText;
        }

        public String getInputBackground() {
            return this.inputBackground;
        }

        public String getInputText() {
            return this.inputText;
        }
    }

    public class Fonts {
        private FontProperties topbar;
        private FontProperties title;
        private FontProperties subtitle;
        private FontProperties text;
        private FontProperties detail;
        private FontProperties button;


        public FontProperties getTopbar() {
            return this.topbar;
        }

        public FontProperties getTitle() {
            return this.title;
        }

        public FontProperties getSubtitle() {
            return this.subtitle;
        }

        public FontProperties getText() {
            return this.text;
        }

        public FontProperties getDetail() {
            return this.detail;
        }

        public FontProperties getButton() {
            return this.button;
        }

    }

    /**
     * Splash images in JSON order, and the array is null when the key is absent.
     */
    public class Splash {
        private Image[] items;


        public Image[] getItems() {
            return this.items;
        }

    }

    public class Image {
        private String url;

        public String getUrl() {
            return this.url;
        }

    }

    /**
     * A feature tagged by a type string, carrying free-form string data.
     */
    public class ExtraFeature {
        private String type;
        private Map<String,String> data;

        /**
         * Returns the stored value, or an empty string when the key is null, the map is absent,
         * the key is missing or its value is null, so callers never get null. With data
         * {"color":"red"}, getDataValue("color") gives "red" and getDataValue("size") gives "".
         */
        public String getDataValue(String key) {
            if(key==null||data==null||!data.containsKey(key)||data.get(key)==null)
                return "";
            return data.get(key);
        }
    }

    @Override
    public Collection<?> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        return null;
    }
}

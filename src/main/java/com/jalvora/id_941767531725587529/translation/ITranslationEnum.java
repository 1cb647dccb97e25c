package com.jalvora.id_941767531725587529.translation;

/**
 * An interface for translation enumerations. All classes who handle application translations
 * should implement this interface.
 */
interface ITranslationEnum {

    /***
     * Get tag name for the current enum
     * @return tag name for the current enum
     */
    String getTagName();

    /***
     * Get default translation for the local tag
     * @return default translation
     */
    String getDefaultTranslation();
}

package com.jalvora.id_941767531725587529.modules;

/**
 * The current intent to start the module
 *
 */
public class Module {
    /**
     * The reference to the {@link com.jalvora.id_941767531725587529.modules.MainFragment} to open
     */
    private Class<?> clazz;
    /**
     * The entryClass of the module
     */
    private String entryClass;

    /**
     * Constructor
     *
     * @param clazz       The class related to the entryClass
     * @param entryClass Type of this module
     */
    public Module(Class<?> clazz, String entryClass) {
        super();
        this.clazz = clazz;
        this.entryClass = entryClass;
    }

    /**
     * Returns the clazz
     *
     * @return {@link com.jalvora.id_941767531725587529.modules.MainFragment} the class
     */
    public Class<?> getClazz() {
        return clazz;
    }

    /**
     * Returns the entryClass
     *
     * @return The entryClass as String
     */
    public String getEntryClass() {
        return entryClass;
    }


}

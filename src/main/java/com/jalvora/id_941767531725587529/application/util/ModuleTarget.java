/*
 * An immutable value naming a module to open: its id, type id, target type and display name.
 */
package com.jalvora.id_941767531725587529.application.util;

public class ModuleTarget {
    private String targetType,moduleTypeID,moduleID,name;



    /**
     * The parameters come in a different order from the field declaration, and name has no getter
     * and only shows up in toString.
     */
    public ModuleTarget(String moduleID, String name, String moduleTypeID, String targetType){
        this.targetType = targetType;
        this.moduleTypeID = moduleTypeID;
        this.moduleID = moduleID;
        this.name = name;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getModuleTypeID() {
        return moduleTypeID;
    }

    public String getModuleID() {
        return moduleID;
    }

    @Override
    public String toString() {
        return "ModuleTarget{" +
                "targetType='" + targetType + '\'' +
                ", moduleTypeID='" + moduleTypeID + '\'' +
                ", moduleID='" + moduleID + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}

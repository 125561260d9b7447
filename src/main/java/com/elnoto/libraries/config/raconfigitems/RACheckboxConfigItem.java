/*
 * Models an on/off setting whose stored value is either the string "on" or null, and renders it as
 * an HTML checkbox that is checked when the current value is "on".
 */
package com.elnoto.libraries.config.raconfigitems;

public class RACheckboxConfigItem extends RAConfigItem {
    
    private static final String CHECKED = "on";
    
    public RACheckboxConfigItem(String configName, String configDescription, boolean defaultValue, String dbLocation) {
        //pass in a non-null value so this item can be initialized.  
        super(configName, configDescription, true, defaultValue + "", dbLocation);
        String defaultString;
        if (defaultValue) {
            defaultString = CHECKED;
        } else {
            defaultString = null; //set default value to null
        }
        // The base constructor stored "true" or "false" as the default; this replaces it with "on"
        // for true or null for false, so an unchecked box means an absent value.
        setDefaultValue(defaultString);
    }
    
    public boolean isEnabled() {
        // Only the exact string "on" counts as enabled; a stored "true" reads as disabled.
        return getCurrentValue() != null && getCurrentValue().equals(CHECKED);
    }

    public boolean isNewValEnabled() {
        return getNewValue() != null && getNewValue().equals(CHECKED);
    }

    @Override
    protected String generateSelectorInternal() {
        StringBuilder checkboxString = new StringBuilder();
        checkboxString.append("<input ");
        checkboxString.append("type=\"checkbox\" ");
        if (isEnabled()) {
            checkboxString.append("checked");
        }
        checkboxString.append(" />");
        return checkboxString.toString();
    }

    @Override
    public boolean validateNewValue() {
        // Null (unchecked, or an empty string) and "on" are the only new values accepted.
        return getNewValue() == null || getNewValue().equals(CHECKED);
    }
    
}

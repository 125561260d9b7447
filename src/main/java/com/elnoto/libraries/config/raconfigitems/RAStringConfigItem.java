/*
 * Free-text item rendered as an input with Parsley attributes. The current value is HTML-escaped
 * into the value attribute, or the default is shown as a placeholder.
 */
package com.elnoto.libraries.config.raconfigitems;

public class RAStringConfigItem extends RAConfigItem {
    
    public RAStringConfigItem(String configName, String configDescription, boolean initializeToDefaultValue, String defaultValue, String dbLocation) {
        super(configName, configDescription, initializeToDefaultValue, defaultValue, dbLocation);
    }
    
    @Override
    protected String generateSelectorInternal() {
        
        StringBuilder inputString = new StringBuilder();
        
        inputString.append("<input ");
        
        // Marked required when the item initializes to its default, so an empty field fails the
        // check in the browser.
        if (initializeToDefaultValue)
            inputString.append("data-parsley-required=\"true\" ");
        
        inputString.append("data-parsley-trigger=\"change\" ");
        
        // When the item initializes to its default and no current value is loaded, neither value
        // nor placeholder is written and the field is blank.
        if (getCurrentValue() != null) {
            inputString.append("value=\"").append(escapeAttribute(getCurrentValue())).append("\" ");
        } else if (!initializeToDefaultValue) {
            inputString.append("placeholder=\"").append(getDefaultValue()).append("\" ");
        }
        
        inputString.append("/>");
                
        return inputString.toString();
    }
    
    @Override
    public boolean validateNewValue(){
        // Throws, so RAConfigItemService skips writing values of this type; RAIntConfigItem
        // overrides this with real checks.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Same escaping as in RAIntConfigItem: &, <, >, " and ' become entities, so O'Neil becomes
     * O&#39;Neil.
     */
    private static String escapeAttribute(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
}

/*
 * Renders a drop-down list from value/text pairs and marks the option whose value matches the
 * current value as selected. The first pair's value is the default.
 */
package com.elnoto.libraries.config.raconfigitems;

import org.apache.log4j.Logger;

public class RAPulldownConfigItem extends RAConfigItem {

    private static Logger log = Logger.getLogger(RAPulldownConfigItem.class.getName());
    /**
     * Each row is {value, text}; only indexes 0 and 1 are read.
     */
    protected String[][] options;

    //options is 2D string array. first is value, second is text
    public RAPulldownConfigItem(String configName, String configDescription, boolean initializeToDefaultValue, String[][] options, String dbLocation) {
        // options must hold at least one row, because its first value is read here; an empty array
        // throws ArrayIndexOutOfBoundsException.
        super(configName, configDescription, initializeToDefaultValue, options[0][0], dbLocation);
        this.options = options;
    }

    @Override
    protected String generateSelectorInternal() {

        StringBuilder selectString = new StringBuilder();

        selectString.append("<select >");

        for (int k = 0; k < options.length; ++k) {
            String value = options[k][0];
            String text = options[k][1];

            selectString.append("<option");
            // With a null current value no option is marked, but each option value itself must be
            // non-null or equals throws.
            if (value.equals(getCurrentValue())) {
                selectString.append(" selected=\"selected\"");
            }
            // Values and display text are written into the markup without escaping.
            selectString.append(" value=\"").append(value).append("\">").append(text).append("</option>");
        }

        selectString.append("</select>");

        log.debug("SelectString: " + selectString.toString());

        return selectString.toString();
    }

    @Override
    public boolean validateNewValue() {
        // Always throws, so RAConfigItemService never writes a new value for this type.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

/*
 * Integer-valued item with optional inclusive bounds. Its input carries Parsley data attributes so
 * the browser checks type and range, and validateNewValue repeats those checks on the server
 * before the value is saved.
 */
package com.elnoto.libraries.config.raconfigitems;

public class RAIntConfigItem extends RAStringConfigItem {

    /**
     * Null means no bound on that side; set through the setters after construction.
     */
    Integer minVal;
    Integer maxVal;

    public RAIntConfigItem(String configName, String configDescription, boolean initializeToDefaultValue, String defaultValue, String dbLocation) {
        super(configName, configDescription, initializeToDefaultValue, defaultValue, dbLocation);
    }

    public Integer getMinVal() {
        return minVal;
    }

    public void setMinVal(Integer minVal) {
        this.minVal = minVal;
    }

    public Integer getMaxVal() {
        return maxVal;
    }

    public void setMaxVal(Integer maxVal) {
        this.maxVal = maxVal;
    }

    @Override
    protected String generateSelectorInternal() {
        StringBuilder inputString = new StringBuilder();
        inputString.append("<input ");
        inputString.append("data-parsley-type=\"integer\" ");
        inputString.append("data-parsley-trigger=\"change\" ");

        // Required only when the item initializes to its default, matching the string item.
        if (initializeToDefaultValue)
            inputString.append("data-parsley-required=\"true\" ");

        if (minVal != null)
            inputString.append("data-parsley-min=\"").append(minVal).append("\" ");

        if (maxVal != null)
            inputString.append("data-parsley-max=\"").append(maxVal).append("\"  ");

        if (getCurrentValue() != null) {
            inputString.append("value=\"").append(escapeAttribute(getCurrentValue())).append("\" ");
        } else if (!initializeToDefaultValue) {
            // With no current value the default is shown as a placeholder, unescaped. A null
            // default appends the literal text "null".
            inputString.append("placeholder=\"").append(getDefaultValue()).append("\" ");
        }

        inputString.append("/>");

        return inputString.toString();
    }

    @Override
    public boolean validateNewValue() {
        // Null, which includes an empty submission, is valid, so the service either deletes the
        // key or stores null.
        if (getNewValue() == null)
            return true;

        int intVal;
        try {
            // parseInt accepts a leading sign but rejects spaces, decimals and anything outside
            // int range; "2147483648" therefore returns false.
            intVal = Integer.parseInt(getNewValue());
        } catch (NumberFormatException ex) {
            return false;
        }

        // Both bounds are inclusive: with min 1 and max 10, "1" and "10" pass while "0" and "11"
        // fail.
        if (minVal != null && intVal < getMinVal())
            return false;

        return maxVal == null || intVal <= getMaxVal();

    }

    /**
     * Replaces the five HTML-special characters so a value cannot end the quoted attribute; a"b
     * becomes a&quot;b.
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

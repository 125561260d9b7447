/*
 * Holds one configuration entry, keyed in the database by dbLocation, as three strings: a default,
 * the current value and a submitted new value. The setters turn empty strings into null.
 * Subclasses supply the input markup and the validation of the new value. generateSelector adds
 * id, name and class attributes to that markup, with id and name taken from an MD5 hash of
 * dbLocation. An item linked to a parent checkbox can emit a jQuery script that makes its field
 * readonly while the box is unchecked, and the nested Gson deserializer rebuilds the concrete
 * subclass from the serialized classType field.
 */
package com.elnoto.libraries.config.raconfigitems;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.v2.libraries.utils.GsonUtils;
import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import java.lang.reflect.Type;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;

public abstract class RAConfigItem {

    private static Logger log = CustomLoggerAwareLogger.getLogger(RAConfigItem.class);
    /**
     * When true, RAConfigItemService writes the default to the database if the key is missing, and
     * the string and int subclasses mark their input as required.
     */
    protected boolean initializeToDefaultValue = false;
    private String defaultValue;
    private String currentValue;
    private String newValue;
    protected String dbLocation; //This is what is stored in the db as key
    protected String configName;
    protected String configDescription;
    protected String checkboxID; //is set if and only if this is associated with its parent checkbox
    /**
     * Filled from the runtime class at construction and serialized with the object; Deserializer
     * reads it back to pick the subclass.
     */
    protected String classType = this.getClass().getSimpleName();

    protected final String HTML_CLASS_TYPE = "raConfigItemSelector";

    /**
     * Current and new values start as null until set or refreshed from the database.
     */
    public RAConfigItem(String configName, String configDescription, boolean initializeToDefaultValue, String defaultValue, String dbLocation) {
        this.configName = configName;
        this.configDescription = configDescription;
        this.initializeToDefaultValue = initializeToDefaultValue;
        setDefaultValue(defaultValue);
        this.dbLocation = dbLocation;
    }

    protected void addReference(RAConfigItem ref) {

    }

    /**
     * The markup from generateSelectorInternal must contain a space after its tag name, because
     * the attributes are inserted at the first space.
     */
    public String generateSelector() {

        StringBuilder selector = new StringBuilder(generateSelectorInternal().trim());
        String id = "id=\"" + generateHtmlID() + "\"";
        String name = "name=\"" + generateHtmlID() + "\"";
        String clazz = "class=\"" + HTML_CLASS_TYPE + "\"";

        // For "<input type=\"checkbox\" />" the first space is at index 6. All three inserts use
        // that same index, so each lands before the previous one and the result reads "<input
        // class=... name=... id=... type=...". Markup with no space gives -1, and insert then
        // throws StringIndexOutOfBoundsException.
        int indexOfFirstSpace = selector.indexOf(" ");

        selector.insert(indexOfFirstSpace, " " + id + " ");
        selector.insert(indexOfFirstSpace, " " + name + " ");
        selector.insert(indexOfFirstSpace, " " + clazz + " ");

        return selector.toString();
    }

    /**
     * The whole dbLocation is hashed, so each key gets its own ID.
     */
    public String generateHtmlID() {
        return DigestUtils.md5Hex(dbLocation);
    }

    /**
     * Returns the bare input element, with no id, name or class attributes.
     */
    protected abstract String generateSelectorInternal();

    //should return true if the newValue has been set with a value that is valid
    public abstract boolean validateNewValue();

    public boolean isInitializeToDefaultValue() {
        return initializeToDefaultValue;
    }

    public void setInitializeToDefaultValue(boolean initializeToDefaultValue) {
        this.initializeToDefaultValue = initializeToDefaultValue;
    }

    public String getDbLocation() {
        return dbLocation;
    }

    public void setDbLocation(String dbLocation) {
        this.dbLocation = dbLocation;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Be sure to also set current value
     * 
     * @param defaultValue
     */
    public final void setDefaultValue(String defaultValue) {
    	// The same empty-to-null rule is used by setCurrentValue and setNewValue, so no value is
    	// ever stored as an empty string.
    	if (defaultValue == null || defaultValue.isEmpty())
    		this.defaultValue = null;
    	else
    		this.defaultValue = defaultValue;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(String currentValue) {
    	if (currentValue == null || currentValue.isEmpty())
    		this.currentValue = null;
    	else
    		this.currentValue = currentValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
    	if (newValue == null || newValue.isEmpty())
    		this.newValue = null;
    	else
        this.newValue = newValue;
    }

    /**
     * Both values have already had empty strings turned into null by their setters before
     * GeneralUtils.nullSafeEquals compares them.
     */
    public boolean hasNewValue() {
        return !GeneralUtils.nullSafeEquals(currentValue, newValue);
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public String getConfigDescription() {
        return configDescription;
    }

    public void setConfigDescription(String configDescription) {
        this.configDescription = configDescription;
    }

    public void setCheckboxParent(RACheckboxConfigItem checkbox) {
        // Stores the parent's hashed ID as it is at call time, not the checkbox itself, so a later
        // change to the parent's dbLocation is not reflected here.
        this.checkboxID = checkbox.generateHtmlID();
    }

    public String getCheckboxParentID() {
        return checkboxID;
    }

    /**
     * Returns null when no parent checkbox has been set, so callers must check before writing the
     * result into a page.
     */
    public String getScriptForCheckbox() {

        if (getCheckboxParentID() == null) {
            return null;
        }

        StringBuilder checkboxScript = new StringBuilder();

        checkboxScript.append("<script> \n");

        checkboxScript.append("\t$(function () { \n");

        // Runs on the parent's load, ready and change events. On each of them this item's element,
        // found by its own hashed ID, is made readonly or editable to match the checkbox.
        checkboxScript.append("\t\t $(\"#").append(getCheckboxParentID()).append("\").bind(\"load ready change\" ,function () {\n");

        checkboxScript.append("\t\t\t if ($(this).is(':checked')) \n");
        checkboxScript.append("\t\t\t\t $(\"#").append(generateHtmlID()).append("\").removeAttr(\"readonly\"); \n");
        checkboxScript.append("\t\t\t else \n");
        checkboxScript.append("\t\t\t\t $(\"#").append(generateHtmlID()).append("\").attr(\"readonly\", true); \n");

        checkboxScript.append("\t\t }); \n");

        checkboxScript.append("\t }); \n");

        checkboxScript.append("</script> \n");

        return checkboxScript.toString();
    }

    /**
     * Chooses the concrete subclass from the classType string, since the abstract type cannot be
     * built directly.
     */
    public static class Deserializer implements JsonDeserializer<RAConfigItem> {

        @Override
        public RAConfigItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) throws JsonParseException {

            // The cast assumes a JSON object; any other element throws ClassCastException.
            JsonObject jObj = (JsonObject) json;

            JsonElement elem = jObj.get("classType");
            String className = elem == null ? null : elem.getAsString();

            RAConfigItem item = null;
            Class clazz = null;

            if (RAStringConfigItem.class.getSimpleName().equals(className)) {
                clazz = RAStringConfigItem.class;
            } else if (RAPulldownConfigItem.class.getSimpleName().equals(className)) {
                clazz = RAPulldownConfigItem.class;
            } else if (RAIntConfigItem.class.getSimpleName().equals(className)) {
                clazz = RAIntConfigItem.class;
            } else if (RACheckboxConfigItem.class.getSimpleName().equals(className)) {
                clazz = RACheckboxConfigItem.class;
            } else {
                // A missing or unrecognised classType is only logged at debug level, and null is
                // returned.
                log.debug("GSON DESERIALIZE FAIL: " + className);
            }

            if (clazz != null) {
                // Writes the element back to a JSON string and parses it with GsonUtils' basic
                // Gson into the chosen class, instead of going through ctx.
                item = (RAConfigItem) GsonUtils.getBasicGson().fromJson(GsonUtils.getBasicGson().toJson(json), clazz);
            }

            return item;
        }

    }

}

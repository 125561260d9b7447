/*
 * Holds a set of Component children and a set of Events for a JSON-mapped object, with helpers to
 * select, remove and replace children by their runtime class. Selection has two modes: an exact
 * class-name match, or Class.isInstance, which also accepts subclasses. Every removal path resets
 * components to null once the set becomes empty, and the getter turns that null into a fresh empty
 * set that is not stored. getDeepCopyWithOnlyIdentifier reflectively clears a copied object down
 * to the whitelisted identity fields plus any names the caller lists.
 */
package com.elnoto.v2.libraries.jsonobjects;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.libraries.vnnjsonobjects.Events;
import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

@SuppressWarnings({ "unused" })
public class ParentComponent
{
    private static CustomLoggerAwareLogger log = CustomLoggerAwareLogger.getLogger(ParentComponent.class.getName());
    
    // With a Gson instance built to require @Expose, this field and events are serialized; null
    // means no children and is what the removal methods leave behind.
    @Expose
    protected Set<Component> components;
    
    @Expose
    protected Set<Events> events;

    // Filled once from the array in the static block below, and the copy method consults only this
    // set, so entries added here change which fields every later copy keeps, while edits to the
    // array after class load do not.
    public final static Set<String> MINIMUM_REQUIRED_FIELDS_WHITELIST_SET = new HashSet<>();
    public final static String[] MINIMUM_REQUIRED_FIELDS_WHITELIST = new String[]{
        "identifier",
        "identifierVersion",
        "idTokens",
        "sourceVersion", 
        "classTypeOverride",
        "classType"
    };
    
    static {
        MINIMUM_REQUIRED_FIELDS_WHITELIST_SET.addAll(Arrays.asList(MINIMUM_REQUIRED_FIELDS_WHITELIST));
    }

    public Set<Component> getComponents() 
    {
        // Because the new empty set is not stored, adding to it leaves this object unchanged; use
        // addComponent or setComponents instead.
        if(this.components == null) {
            return new HashSet<>();
        }
        return this.components;
    }

    public <T extends Component> T getComponentSubtype(Class<T> type, boolean includeSubtypes)
    {
        CustomLoggerAwareLogger log = CustomLoggerAwareLogger.getLogger("Component.getComponentSubtype");
        // Uses the same matching as getComponentsSubtype; with includeSubtypes false, only
        // components whose class name equals the name of type count.
        Set<T> components = getComponentsSubtype(type, includeSubtypes);
        
        try {
            // More than one match is only logged, since the exception is thrown and caught right
            // here, and the method still returns the first element of the set. No match returns
            // null.
            if(components.size() > 1) {
                throw new Component.IllegalComponentCountException();
            }
        } catch(Component.IllegalComponentCountException e) {
            log.error("There can only be one component of type " + type.getSimpleName() + ". Got " + components.size(), e);
        }
        
        T result = null;
        
        for(T c: components) {
            result = c;
            break;
        }
        return result;
    }
    
    public <T extends Component> T getComponentSubtype(Class<T> type)
    {
        return getComponentSubtype(type, false);
    }
    
    public <T extends Component> Set<T> getComponentsSubtype(Class<T> type)
    {
        return getComponentsSubtype(type, false);
    }
    
    public <T extends Component> Set<T> getComponentsSubtype(Class<T> type, boolean includeSubtypes)
    {
        // The result is a new set, so changing it does not change this.components.
        SortedSet<T> results = GeneralUtils.initSortedSet(null);
        
        if(this.components != null) {
            for(Component comp : this.components) {
                
                if(includeSubtypes) {
                    if(type.isInstance(comp)) {
                        results.add((T)comp);
                    }
                } else {

                    // Comparing names rather than using isInstance excludes subclasses: asking for
                    // ProcessItem skips a component whose class extends ProcessItem, while
                    // includeSubtypes true would keep it.
                    if(type.getName().equals(comp.getClass().getName())) {
                        results.add((T)comp);
                    }
                }
            }
        }
        
        return results;
    }
    
    public <T extends Component> void removeComponentsbySubtype(Class<T> type)
    {
        if(this.components == null) {
            return;
        }

        // Always matches with includeSubtypes true, so subclasses of type are removed as well,
        // unlike the exact-match default of getComponentsSubtype.
        Set<T> componentsToDelete = getComponentsSubtype(type, true);
        this.components.removeAll(componentsToDelete);
        
        // An emptied set is replaced by null to restore the no-children state.
        if(this.components.isEmpty()) {
            this.components = null;
        }
    }
    
    public <T extends Component> void removeComponent(T component)
    {
        if(this.components == null) {
            return;
        }
        
        this.components.remove(component);
        
        if(this.components.isEmpty()) {
            this.components = null;
        }
    }
    
    public <T extends Component> Set<Component> getComponentsNotSubtype(Class<T> type, boolean includeSubtypes)
    {
        // The complement of getComponentsSubtype under the same two matching modes, collected into
        // a new set.
        SortedSet<Component> results = GeneralUtils.initSortedSet(null);
        
        if(this.components != null) {
            for(Component comp : this.components) {
                
                if(includeSubtypes) {
                    if(!type.isInstance(comp)) {
                        results.add(comp);
                    }
                } else {

                    if(!type.getName().equals(comp.getClass().getName())) {
                        results.add(comp);
                    }
                }
            }
        }
        
        return results;
        
    }
    public <T extends Component> Set<Component> getComponentsNotSubtype(Class<T> type)
    {
        return getComponentsNotSubtype(type, false);
    }
    
    // Stores the caller's set itself, so later removals made through this object also change that
    // set.
    public void setComponents(Set<Component> components) 
    {
       this.components = components;
    }
    
    public <T extends Component> void setComponentsSubtype(Collection<T> components, Class<T> type)
    {
        // Keeps only components whose class is not exactly type, so an existing subclass instance
        // of type survives the replacement.
        if(this.components != null) {
            this.components = getComponentsNotSubtype(type);
        }
        
        // Example: if the only children were of class type and components is null, the filtered
        // set is empty and the field becomes null; otherwise addComponents adds the new items one
        // by one, skipping nulls.
        if((this.components != null) && (this.components.isEmpty()) && (components == null)) {
            this.components = null;
        } else {
            addComponents(components);    
        }
    }
    
    public void addComponents(Collection<? extends Component> components) 
    {
        if(components == null) {
            return;
        }
        for(Component comp: components) {
            addComponent(comp);
        }
    }
    
    public final void addComponent(Component component) 
    {
        CustomLoggerAwareLogger logger = CustomLoggerAwareLogger.getLogger("ParentComponent.addComponent");
        
        // A null is logged with a fresh NullPointerException for its stack trace and skipped;
        // nothing is thrown to the caller.
        if(component == null) {
            logger.error("A null component was attempted to be added.", new NullPointerException());
            return;
        }
        
        // Reassigning the field first means the add on the next line goes to whatever set initSet
        // returns for the current value, including when the field was null.
        this.components = GeneralUtils.initSet(this.components);
        components.add(component);
    }
    
    // Unlike getComponents, the field is returned as is, so callers may receive null.
    public Set<Events> getEvents() 
    {
        return events;
    }
    
    public void addEvents(Events newEvent) {
        
        if(newEvent == null) {
            return;
        }
        
        this.events = GeneralUtils.initSet(this.events);

        this.events.add(newEvent);
    }
    
    public void addAllEvents(Collection<Events> events) {
        
        if(events == null) {
            return;
        }
        
        this.events = GeneralUtils.initSet(this.events);
        
        // The collection is added whole; null elements inside it are not filtered, whereas
        // addEvents skips a single null.
        this.events.addAll(events);
        
    }
    
    // The field is replaced rather than the old set emptied, so a set a caller got earlier from
    // getEvents keeps its contents.
    public void clearEvents() {
        this.events = GeneralUtils.initSet(null);
    }
    
    // This copies obj deeply and then nulls every declared instance field of every class up to
    // Object; static fields belong to the class and are left alone. Only whitelisted names and
    // names in exclusions are kept. Example: exclusions {"components"} keeps
    // components along with identifier, classType and the other whitelisted fields.
    public static <T> T getDeepCopyWithOnlyIdentifier(final T obj, String[] exclusions)
    {
        // Every later change is made to clone, the value getDeepClone returns.
        T clone = GeneralUtils.getDeepClone(obj); 

        Set<Field> fieldSet = new HashSet<>();
        // Walks from the runtime class through each superclass up to Object, so private fields
        // declared in any ancestor are included.
        Class clz = clone.getClass();
        do {
            fieldSet.addAll(Arrays.asList(clz.getDeclaredFields()));
            clz = clz.getSuperclass();
        } while(clz != null);
        
        
        Set<String> exclusionSet = new HashSet<>();
        if(exclusions != null) {
            exclusionSet.addAll(Arrays.asList(exclusions));
        }
        
        for(Field f: fieldSet) {
            if(Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            // Whitelist and exclusions both match on the bare field name, so same-named fields in
            // a subclass and a superclass are kept or cleared together.
            if(MINIMUM_REQUIRED_FIELDS_WHITELIST_SET.contains(f.getName())) {
                continue;
            }
            if(exclusionSet.contains(f.getName())) {
                continue;
            }
            
            // Needed because private and protected fields, such as components, cannot be set
            // reflectively otherwise.
            f.setAccessible(true);
            try {
                // A primitive field rejects null with IllegalArgumentException and keeps its
                // copied value: an int count stays 5, while an Integer count becomes null.
                f.set(clone, null);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                // we are ok to ignore exceptions if field being set cannot be set to null
            }
        }
        
        return clone;
    }
    
    public static <T> T getDeepCopyWithOnlyIdentifier(final T obj)
    {
        return getDeepCopyWithOnlyIdentifier(obj, null);
    }
}

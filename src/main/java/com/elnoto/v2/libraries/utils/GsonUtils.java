/*
 * Builds three shared Gson instances once, in a static initializer, and hands them out as CDI
 * producers under the qualifiers shown. All three start from the same builder settings. These
 * settings register custom adapters and a runtime type factory that writes and reads Component
 * subtypes by a "classType" label. The instances differ in whether only @Expose fields are
 * written, in pretty printing, and in whether @Exclude fields are left out when writing. Nested
 * serializers and deserializers convert classes, key-store passwords, addresses and config items,
 * and one of them calls back into the basic instance to finish its work.
 */
package com.elnoto.v2.libraries.utils;

import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.elnoto.annotation.gson.Basic;
import com.elnoto.annotation.gson.Exclude;
import com.elnoto.annotation.gson.Pretty;
import com.elnoto.annotation.gson.Vnn;
import com.elnoto.api.json.ElnotoJson;
import com.elnoto.libraries.config.raconfigitems.RACheckboxConfigItem;
import com.elnoto.libraries.config.raconfigitems.RAConfigItem;
import com.elnoto.libraries.config.raconfigitems.RAIntConfigItem;
import com.elnoto.libraries.config.raconfigitems.RAPulldownConfigItem;
import com.elnoto.libraries.config.raconfigitems.RAStringConfigItem;
import com.elnoto.libraries.types.FilePath;
import com.elnoto.libraries.types.FileRootPath;
import com.elnoto.libraries.types.MacAddress;
import com.elnoto.utils.CertificateUtils;
import com.elnoto.utils.InetAddressUtils;
import com.elnoto.v2.libraries.jsonobjects.Component;
import com.elnoto.v2.libraries.jsonobjects.communication.CredentialDto;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.IPDevice;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.Set;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Default;
import javax.enterprise.inject.Produces;

import org.apache.commons.lang3.ClassUtils;
import org.apache.log4j.Logger;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.reflections.Reflections;

import org.bouncycastle.asn1.x500.X500Name;

@Default
@ApplicationScoped
public class GsonUtils {
    
    private static Logger log = Logger.getLogger(GsonUtils.class);
    
    
    
    private static final Gson vnnformatGson; 
    private static final Gson basicGson; 
    private static final Gson prettyBasicGson;
    
    /**
     * Shared by all three instances and filled with subtypes before any of them asks for a
     * Component adapter, so each instance sees every registered subtype.
     */
    private static final RuntimeTypeAdapterFactory<Component> componentAdapter;
    
    static {
    	// A field declared as Component is written with an extra "classType" property naming its
    	// concrete subtype, and that property picks the class when reading.
    	componentAdapter = RuntimeTypeAdapterFactory.of(Component.class, "classType");
    	
    	// Scans the classpath under this package prefix for every Component subclass; a subtype
    	// outside the prefix is not registered, so the factory can neither write nor read it.
    	Reflections reflections = new Reflections("com.elnoto.v2.libraries");
        Set<Class<? extends Component>> classes = reflections.getSubTypesOf(Component.class);
        for(Class clazz : classes) {
        	
            // Without an explicit label the factory uses the class's simple name. Two subtypes
            // with the same simple name in different packages make this throw, which fails class
            // initialization.
            componentAdapter.registerSubtype(clazz);
            
        }
        
        final ExclusionStrategy fieldExclusion = new FieldExclusionStrategy();
        // excludeFieldsWithoutExposeAnnotation drops every field lacking @Expose in both
        // directions; the @Exclude strategy added next applies only when writing.
        final GsonBuilder exposeOnlyGsonBuilder = defaultBuilderModifiers(new GsonBuilder())
                                            .excludeFieldsWithoutExposeAnnotation();
        vnnformatGson = exposeOnlyGsonBuilder
                                            .addSerializationExclusionStrategy(fieldExclusion)
                                            .create();
        // Asks for the Component adapter once so it is built and cached while the class
        // initializes rather than on first use; the returned adapter is discarded.
        vnnformatGson.getAdapter(Component.class);
        
        final GsonBuilder baseGsonBuilder = defaultBuilderModifiers(new GsonBuilder());
        
        // Created before pretty printing and the @Exclude strategy are added to this same builder.
        // create() takes a snapshot, so basicGson stays compact and still writes @Exclude fields;
        // moving this line below the next statement would change its output.
        basicGson = baseGsonBuilder.create();
        basicGson.getAdapter(Component.class);
        
        prettyBasicGson = baseGsonBuilder
                .setPrettyPrinting()
                .addSerializationExclusionStrategy(fieldExclusion)
                .create();
        prettyBasicGson.getAdapter(Component.class);
    }
    
    //Only serializes @Expose fields, without pretty printing
    @Produces
    @Vnn
    public static Gson getVnnformatGson() {
        return vnnformatGson;
    }
    
    @Produces
    @Basic  
    @Default
    public static Gson getBasicGson() {
        return basicGson;
    }
    
    @Produces
    @Basic
    @Pretty
    public static Gson getPrettyBasicGson() {
        return prettyBasicGson;
    }
    
    /**
     * Mutates the builder it is given and returns that same builder. Adapters added with
     * registerTypeAdapter match only their exact class, while the Component factory also covers
     * subclasses.
     */
    private static GsonBuilder defaultBuilderModifiers(GsonBuilder builder){
        // Replacing Gson's default of static plus transient with static alone means transient
        // fields are serialized. NaN and infinite doubles are written instead of rejected, and
        // HTML characters pass through unescaped. Maps with object keys become arrays of key/value
        // pairs rather than using the keys' toString.
        builder.excludeFieldsWithModifiers(Modifier.STATIC)
                .registerTypeAdapter(MacAddress.class, new MacAddress.Serializer()) 
                .registerTypeAdapter(InetAddress.class, new InetAddressUtils.Serializer())
                .registerTypeAdapter(FileRootPath.class, new FileRootPath.Serializer())
                .registerTypeAdapter(FilePath.class, new FilePath.Serializer())
                .registerTypeAdapter(IPDevice.class, new IPDevice.Deserializer())
                .registerTypeAdapter(RAConfigItem.class, new RAConfigItem.Deserializer())
                .registerTypeAdapter(CredentialDto.class, new CredentialDto.Serializer())
                .registerTypeAdapter(ElnotoJson.class, new ElnotoJson.Serializer())
                .registerTypeAdapter(KeyStore.PasswordProtection.class, new GsonUtils.PasswordDeserializer())
                .registerTypeAdapter(CertificateUtils.ASN1Attribute.class, new CertificateUtils.ASN1AttributeJsonSerializer())
                .registerTypeAdapter(X500Name.class, new CertificateUtils.X500NameJsonSerializer())
                .registerTypeAdapter(PKCS10CertificationRequest.class, new CertificateUtils.PKCS10CertificationRequestSerializer())
                .registerTypeAdapterFactory(componentAdapter)
                .serializeSpecialFloatingPointValues()
                .setLenient()
                
                //don't convert any HTML
                .disableHtmlEscaping()
                .enableComplexMapKeySerialization();
        		
        return builder;
    }
    
    /**
     * Writes a Class as an object with one property holding its canonical name; for a nested class
     * Inner in Outer under package p the output is {"CanonicalName":"p.Outer.Inner"}.
     */
    public static class ClassAdapter extends TypeAdapter<Class> {
            
            private static final String CLASS_FIELD = "CanonicalName";
            
            @Override
            public void write(JsonWriter out, Class clazz) throws IOException {
                
                out.beginObject();
                    out.name(CLASS_FIELD);
                    out.value(clazz.getCanonicalName());
                out.endObject();
            }

            @Override
            public Class read(JsonReader in) throws IOException {
                
                
                Class clazz = null;
                in.beginObject();
                // The name must be the first key in the object, otherwise reading fails with an
                // IOException; an unknown class is logged and read as null. ClassUtils takes the
                // canonical name of a nested or array class as well as a binary name.
                if (in.nextName().equals(CLASS_FIELD)) {
                    
                	String canonicalName = in.nextString();
                    in.endObject();
                    // Loads through this class's own loader, so a class visible only to another
                    // loader is logged and read as null.
                    try {clazz = ClassUtils.getClass(GsonUtils.class.getClassLoader(), canonicalName); } catch(ClassNotFoundException e) { log.error("ClassAdapter#read: ClassNotFoundException", e); }
                    return clazz;
                } else {
                    throw new IOException("CLASS_FIELD not present");
                }
            }
        
    }

    public static class PasswordDeserializer implements JsonDeserializer<KeyStore.PasswordProtection> {
    	
    	@Override 
		public KeyStore.PasswordProtection deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    		
    		// The JSON value is read as a string, and its characters become the key-store
    		// password.
    		return new KeyStore.PasswordProtection(json.getAsString().toCharArray());
    		
    	}
    }

    public static class InetAddressSerializer implements JsonSerializer<InetAddress> {
    	
		@Override 
		public JsonElement serialize(InetAddress ipAddr, Type type, JsonSerializationContext context) {

			// Writes only the textual IP address from getHostAddress, with no host name.
			return new JsonPrimitive(ipAddr.getHostAddress());
    	}
    	
    }
    
    public static class InetAddressPrettySerializer implements JsonSerializer<InetAddress> {
    	
		@Override 
		public JsonElement serialize(InetAddress ipAddr, Type type, JsonSerializationContext context) {

			return new JsonPrimitive(InetAddressUtils.toUriString(ipAddr));
    	}
    	
    }
    
    /**
     * Accepts a plain address as well as the "name/address" form that InetAddress.toString
     * produces. With a slash, a non-empty part before it is tried first and the part after it is
     * the fallback. For "/" followed by an address, the empty first part is skipped and only the
     * address is parsed. A value that forString rejects with UnknownHostException yields null
     * instead of an exception.
     */
    public static class InetAddressDeserializer implements JsonDeserializer<InetAddress> {
    	
		@Override 
		public InetAddress deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) throws JsonParseException {

			String address = json.getAsString();
			String[] split;
			
			if (address.contains("/")) {
			
		    	split = address.split("/");
		    	
		    	if (!split[0].isEmpty()) {
					try { return InetAddressUtils.forString(split[0]); } catch(UnknownHostException e) { }
				}
		    	
		    	try { return InetAddressUtils.forString(split[1]); } catch(UnknownHostException e) { return null; } 
	    	}
	    	else {
	    		try { return InetAddressUtils.forString(address); } catch(UnknownHostException e) { return null; }
	    	}
    	}
    }
    
    /**
     * Picks the concrete config class from the simple name in "classType", then round-trips the
     * element through basicGson into that class. Only the four listed names are recognized; any
     * other name is logged at debug level and yields null.
     */
    public static class RaConfigItemDeserializer implements JsonDeserializer<RAConfigItem> {
    	
		@Override 
		public RAConfigItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) throws JsonParseException {

	    	// An element that is not a JSON object fails this cast with a ClassCastException.
	    	JsonObject jObj = (JsonObject) json;
	    	
	    	String className = getAsString(jObj, "classType");
	    	
	    	RAConfigItem item = null;
	    	Class clazz = null;
	    	
	    	if (className.equals(RAStringConfigItem.class.getSimpleName())) {
	    		
	    		clazz = RAStringConfigItem.class;
	    		
	    	}
	    	else if (className.equals(RAPulldownConfigItem.class.getSimpleName())) {
	    		
	    		clazz = RAPulldownConfigItem.class;
	    	}
	    	else if (className.equals(RAIntConfigItem.class.getSimpleName())) {
	    		
	    		clazz = RAIntConfigItem.class;
	    	}
	    	else if (className.equals(RACheckboxConfigItem.class.getSimpleName())) {
	    		
	    		clazz = RACheckboxConfigItem.class;
	    	} 
	    	else {
	    		log.debug("GSON DESERIALIZE FAIL: " + className);
	    	}
	    		
	    	// The concrete class is passed here, and registerTypeAdapter matches only the exact
	    	// type, so this call does not re-enter a deserializer registered for RAConfigItem
	    	// itself.
	    	if (clazz!=null) 
	    		item = (RAConfigItem) getBasicGson().fromJson(getBasicGson().toJson(json), clazz);
	    	
	    	return item;
		}
    }
    
    
    /**
     * This strategy excludes any field annotated by {@link Exclude}.
     * 
     */
    public static class FieldExclusionStrategy implements ExclusionStrategy {
    
    	@Override
        public boolean shouldSkipField(FieldAttributes field) {
            return field.getAnnotation(Exclude.class) != null;
        }
        
        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // No whole type is skipped; exclusion is decided field by field.
            return false;
        }
    }
    
	/**
	 * Returns null when the key is absent, so a caller must handle a missing property before
	 * comparing the result.
	 */
	private static String getAsString(JsonObject jObj, String key) {
    	
    	JsonElement elem = jObj.get(key);
    	if (elem == null)
    		return null;
    	return elem.getAsString();
    }

}

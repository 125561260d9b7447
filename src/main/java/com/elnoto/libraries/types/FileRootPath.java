/*
 * Stores a path as a root. Unless the caller says the path already is one, each constructor
 * replaces it with the mount point or file-system root that FilePath finds for it, while keeping
 * the path as first given. getRoot returns the object itself, and the Gson serializer writes the
 * path without a trailing separator and reads it back as a root.
 */
package com.elnoto.libraries.types;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

/**
 * File root path object
 * @deprecated Use {@link com.elnoto.libraries.types.FilePath FilePath} instead
 * 
 */
@Deprecated
public class FileRootPath extends FilePath
{
    // Class Vars
    Path initial = toPath();
    
    /**
     * Field initializers run after super returns, so initial holds the path as given, before
     * setPath below swaps in the root.
     */
    public FileRootPath(File filePath, boolean isRoot) throws InvalidPathException {
        super(filePath);
        if (!isRoot) {
            // super.getRoot is needed because this class's getRoot returns this. For example,
            // /mnt/share/a under mount /mnt/share becomes /mnt/share.
            this.setPath(super.getRoot());
        }
    }
    
    public FileRootPath(String pathString, boolean isRoot) throws InvalidPathException {
        super(pathString);
        if (!isRoot) {
            this.setPath(super.getRoot());
        }
    }
    
    @Override
    public FilePath getRoot() {
        return this;
    }
    
    public Path getInitialPath() {
        return (initial == null)?path:initial;
    }
    
    public static class Serializer implements JsonSerializer<FileRootPath>, JsonDeserializer<FileRootPath> {

        @Override
        public JsonElement serialize(FileRootPath rootPath, Type type, JsonSerializationContext context) {
            JsonElement elem = new JsonPrimitive(rootPath.toString(false));
            return elem;
        }

        @Override
        public FileRootPath deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx)
                throws JsonParseException {
            // Passing isRoot true keeps the value read from JSON as it is, instead of reducing it
            // to its root again.
            String path = json.getAsString() + File.separator;
            return new FileRootPath(path, true);
        }
    }
}

package com.elnoto.libraries.types;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.elnoto.libraries.utils.Executor;
import com.elnoto.libraries.utils.MountUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

/**
 * File path object
 * 
 */
public class FilePath
{
    // Class Vars
    private static Logger log = Logger.getLogger(FilePath.class.getName());
    
    // Class Specific Constants
    protected Path path;
    
    /**
     * Property names for getProperty; they are passed to wmic as the column to read.
     */
    public static final String PROPERTY_VERSION = "version";
    public static final String PROPERTY_DESCRIPTION = "description";

    /**
     * Determine if the file comes from a network drive.
     * 
     * @deprecated Use {@link #isNetwork() isNetwork}
     * 
     * @param path
     * @return true, if the path is on a network drive
     */
    @Deprecated
    public static boolean isNAS(String path) {
        // Builds a FilePath from the string, so a null path throws PathFormatException.
        return (new FilePath(path)).isNetwork();
    }
    
    /**
     * FilePath Constructor
     * 
     * @param filePath File object to convert
     * 
     * @throws java.nio.file.InvalidPathException
     */
    public FilePath(File filePath) throws InvalidPathException {
        if (filePath == null) {
            throw new PathFormatException("'null' file given to constructor");
        }
        this.setPath(filePath.getAbsolutePath());
    }
        
    /**
     * FilePath Constructor
     * 
     * @param pathString path string to pass to the underlying Path implementation, {@link java.nio.file.Paths} 
     * 
     * @throws java.nio.file.InvalidPathException
     */
    public FilePath(String pathString) throws InvalidPathException {
        this.setPath(pathString);
    }
    
    /**
     * FilePath Constructor
     * 
     * @param path Path object to convert
     */
    public FilePath(Path path) { 
        // The Path is stored as given, without the null check the File and String constructors
        // make. getParent and getFileName pass a null result straight through here.
        this.path = path;
    }
    
    protected final void setPath(String pathString) throws InvalidPathException, PathFormatException {        
        if (pathString == null) {
            throw new PathFormatException("'null' string given to constructor");
        }
        
        // Check incomplete Windows path
        if (pathString.length() < 4 && pathString.length() > 1 && pathString.charAt(1) == ':' && !pathString.endsWith("\\")) {
            // A short drive string such as "C:" names the drive's current directory on Windows;
            // appending the separator makes it the drive root, for example "C:\".
            pathString += File.separator;
        }
        
        // If Paths.get rejects the string, it is retried in File's absolute form; an
        // InvalidPathException from that second attempt reaches the caller.
        try {
            path = Paths.get(pathString);
        }
        catch (InvalidPathException e) {
            // In case of special circumstances create a File and get the absolute path from that to try again
            path = Paths.get(new File(pathString).getAbsolutePath());
        }
    }
    
    protected final void setPath(FilePath path) { 
        this.path = path.toPath();
    }
    
    protected final void setPath(Path path) { 
        this.path = path;
    }
    
    /**
     * Only a drive-letter form, with second character ':', is changed: "c:\data" becomes
     * "C:\data". The length check keeps charAt(1) in range.
     */
    private String capitalize(String input) {
        if (input != null && input.length() > 1 && input.charAt(1) == ':') {
            return Character.toUpperCase(input.charAt(0)) + input.substring(1);
        }
        return input;
    }
    
    private Path determineRootPath() {
        Set<String> mountPoints = MountUtils.getMountPoints();
        log.trace("Getting root path for: " + path.toString());
        return determineRootPath(path, mountPoints);
    }
    
    /**
     * Walks up from the given path until its string exactly equals a mount point, so mount strings
     * must match the Path.toString form. Past the top it falls back to this path's file-system
     * root, which is null for a relative path. For /mnt/share/a with mount /mnt/share the result
     * is /mnt/share.
     */
    private Path determineRootPath(Path path, Set<String> mountPoints) {
        if (path == null) {
            log.trace("Using default root: " + ((this.path.getRoot() != null)?this.path.getRoot().toString():"null"));
            return this.path.getRoot();
        }
        if (mountPoints.contains(path.toString())) {
            log.trace("Using mount root: " + path.toString());
            return path;
        }
        return determineRootPath(path.getParent(), mountPoints);
    }
    
    /**
     * Gets an absolute path for the object that ends in a {@link File#separator slash}.
     * 
     * @deprecated Use {@link #toString(boolean) toString(true)}
     */
    @Deprecated
    public String getAsStringWithSlash() {
        return toString(true);
    }
    
    /**
     * Gets an absolute path for the object that does not end in a {@link File#separator slash}.
     * 
     * @deprecated Use {@link #toString(boolean) toString(false)}
     */
    @Deprecated
    public String getAsStringWithNoSlash() {
        return toString(false);
    }
    
    /**
     * Gets an absolute path for the object upper-cased that ends in a {@link File#separator slash}.
     * 
     * @deprecated Use {@link #toString(boolean) toString(true)}.toUpperCase()
     */
    @Deprecated
    public String getAsStringWithSlashUpperCase() {
        return toString(true).toUpperCase();
    }
    
    /**
     * Gets an absolute path for the object upper-cased that does not end in a {@link File#separator slash}.
     * 
     * @deprecated Use {@link #toString(boolean) toString(false)}.toUpperCase()
     */
    @Deprecated
    public String getAsStringWithNoSlashUpperCase() {
        return toString(false).toUpperCase();
    }
    
    /**
     * Calls {@link java.nio.file.Path#getFileSystem()} on the underlying Path object within this FilePath.
     */
    public FileSystem getFileSystem() {
        return path.getFileSystem();
    }
    
    /**
     * Calls {@link java.nio.file.Path#isAbsolute()} on the underlying Path object within this FilePath.
     */
    public boolean isAbsolute() {
        return path.isAbsolute();
    }
    
    /**
     * Relativizes the underlying Path object against the root of this FilePath.
     *
     * @return the portion of the path that is relative from the FilePath returned from {@link #getRoot() getRoot()}.
     */
    public FilePath getPath() {
        // The result is relative to the mount point when one contains this path, otherwise to the
        // file-system root. A relative path outside every mount point has no root and is already
        // relative, so it is returned as it is.
        FilePath root = getRoot();
        return (root == null) ? new FilePath(path) : root.relativize(path);
    }
    
    /**
     * Determines if the original path is a mount point or contains a mount point. If so, the mount point is what will
     * be returned as the root for the path. If it is not, then it will return the underlying Paths' root.
     */
    public FilePath getRoot() {
        // Null when determineRootPath found neither a mount point nor a file-system root, which
        // happens for a relative path outside every mount.
        Path root = determineRootPath();
        return (root==null)?null:new FilePath(root);
    }
    
    /**
     * Calls {@link java.nio.file.Path#getNameCount()} on the underlying Path object within this FilePath.
     */
    public int getNameCount() {
        return path.getNameCount();
    }
   
    /**
     * Calls {@link java.nio.file.Path#getFileName()} and returns a FilePath based on the return value.
     */
    public FilePath getFileName() {
        return new FilePath(path.getFileName());
    }
   
    /**
     * Calls {@link java.nio.file.Path#getParent()} and returns a FilePath based on the return value.
     */
    public FilePath getParent() {
        return new FilePath(path.getParent());
    }
   
    /**
     * Calls {@link java.nio.file.Path#getName(int)} and returns a FilePath based on the return value.
     * 
     * @param index The element to return.
     */
    public FilePath getName(int index) {
        return new FilePath(path.getName(index));
    }
    
    /**
     * Calls {@link java.nio.file.Path#subpath(int, int)} and returns a FilePath based on the return value.
     * 
     * @param beginIndex The index of the first element of the subpath inclusive.
     * @param endIndex The index of the last element of the subpath exclusive.
     * @see {@link #subpath(int) subpath}.
     */
    public FilePath subpath(int beginIndex, int endIndex) {
        return new FilePath(path.subpath(beginIndex, endIndex));
    }
    
    /**
     * Calls {@link java.nio.file.Path#normalize()} and returns a FilePath based on the return value.
     */
    public FilePath normalize() {
        return new FilePath(path.normalize());
    }
    
    /**
     * Calls {@link java.nio.file.Path#resolve(Path)} and returns a FilePath based on the return value.
     * 
     * @param other {@link Path}
     */
    public FilePath resolve(Path other) {
        return new FilePath(path.resolve(other));
    }
    
    /**
     * Calls {@link java.nio.file.Path#resolve(String)} and returns a FilePath based on the return value.
     * 
     * @param other {@link String}
     */
    public FilePath resolve(String other) {
        return new FilePath(path.resolve(other));
    }
    
    /**
     * Calls {@link java.nio.file.Path#resolve(Path)} with the converted {@link FilePath#toPath()}.
     * 
     * @param other {@link FilePath}
     * @see {@link #resolve(Path) resolve}.
     */
    public FilePath resolve(FilePath other) {
        return new FilePath(path.resolve(other.toPath()));
    }
    
    /**
     * Calls {@link java.nio.file.Path#resolveSibling(Path)} and returns a FilePath based on the return value.
     * 
     * @param other {@link Path}
     */
    public FilePath resolveSibling(Path other) {
        return new FilePath(path.resolveSibling(other));
    }
    
    /**
     * Calls {@link java.nio.file.Path#resolveSibling(String)} and returns a FilePath based on the return value.
     * 
     * @param other {@link String}
     */
    public FilePath resolveSibling(String other) {
        return new FilePath(path.resolveSibling(other));
    }
    
    /**
     * Calls {@link java.nio.file.Path#resolveSibling(Path)} with the converted {@link FilePath#toPath()}.
     * 
     * @param other {@link FilePath}
     * @see {@link #resolveSibling(Path) resolveSibling}.
     */
    public FilePath resolveSibling(FilePath other) {
        return new FilePath(path.resolveSibling(other.toPath()));
    }
    
    /**
     * Calls {@link java.nio.file.Path#relativize(Path)} and returns a FilePath based on the return value.
     * 
     * @param other {@link Path}
     */
    public FilePath relativize(Path other) {
        return new FilePath(path.relativize(other));
    }
    
    /**
     * Calls {@link java.nio.file.Path#relativize(Path)} with a converted {@link FilePath}.
     * 
     * @param other {@link String}
     * @see {@link #relativize(Path) relativize}.
     */
    public FilePath relativize(String other) {
        return relativize(new FilePath(other));
    }
    
    /**
     * Calls {@link java.nio.file.Path#relativize(Path)} with the converted {@link FilePath#toPath()}.
     * 
     * @param other {@link FilePath}
     * @see {@link #relativize(Path) relativize}.
     */
    public FilePath relativize(FilePath other) {
        return new FilePath(path.relativize(other.toPath()));
    }
    
    /**
     * Calculates the common path between the other path and this path.
     * 
     * @param other String path string
     * @return newly created FilePath representing the hierarchical path that is common
     * between the two paths. If the paths do not share a common root, then an InvalidPathException
     * is thrown.
     * @throws InvalidPathException If the paths do not share a common root
     */
    public FilePath commonPath(String other) throws InvalidPathException {
        // Initialize with path
        LCPath lcPath = new LCPath(path.toString());
        
        // Add other path to find LCP
        lcPath.addPath(new FilePath(other).toString());
        // The other side goes through FilePath.toString, which may add a trailing separator for a
        // directory; LCPath's split drops the resulting empty token. For \\srv\share\a and
        // \\srv\share\b the result is \\srv\share.
        return new FilePath(lcPath.getPath());
    }
    
    /**
     * Calculates the common path between the other path and this path.
     * 
     * @param other Path object
     * @return newly created FilePath representing the hierarchical path that is common
     * between the two paths. If the paths do not share a common root, then an InvalidPathException
     * is thrown.
     * @throws InvalidPathException If the paths do not share a common root
     */
    public FilePath commonPath(Path other) throws InvalidPathException {
        return commonPath(other.toString());
    }
    
    /**
     * Calculates the common path between the other path and this path.
     * 
     * @param other FilePath object
     * @return newly created FilePath representing the hierarchical path that is common
     * between the two paths. If the paths do not share a common root, then an InvalidPathException
     * is thrown.
     * @throws  InvalidPathException If the paths do not share a common root
     */
    public FilePath commonPath(FilePath other) throws InvalidPathException {
        return commonPath(other.toString());
    }
    
    /**
     * Calls {@link java.nio.file.Path#toAbsolutePath()} and returns a FilePath based on the return value.
     */
    public FilePath toAbsolutePath() {
        return new FilePath(path.toAbsolutePath());
    }
    
    /**
     * Calls {@link java.nio.file.Path#toRealPath(java.nio.file.LinkOption...)} and returns a FilePath based on the return value.
     * 
     * @param options varargs of {@link java.nio.file.LinkOption}
     */
    public FilePath toRealPath(LinkOption... options) throws IOException {
        return new FilePath(path.toRealPath(options));
    }
    
    /**
     * See {@link java.nio.file.Path#startsWith(Path)}
     * 
     * @param other {@link java.nio.file.Path}
     * @return true, if this object starts with the other Path
     */
    public boolean startsWith(Path other) {
        return path.startsWith(other);
    }
    
    /**
     * See {@link java.nio.file.Path#startsWith(String)}
     * 
     * @param other {@link java.lang.String}
     * @return true, if this object starts with the other Path
     */
    public boolean startsWith(String other) {
        return path.startsWith(other);
    }
    
    /**
     * See {@link java.nio.file.Path#startsWith(Path)}
     * 
     * @param other path to test by converting to {@link java.nio.file.Path}
     * @return true, if this object starts with the other Path
     */
    public boolean startsWith(FilePath other) {
        return path.startsWith(other.toPath());
    }
    
    /**
     * See {@link java.nio.file.Path#endsWith(Path)}
     * 
     * @param other {@link java.nio.file.Path}
     * @return true, if the other Path matches the end-string of this object
     */
    public boolean endsWith(Path other) {
        return path.endsWith(other);
    }
    
    /**
     * See {@link java.nio.file.Path#endsWith(String)}
     * 
     * @param other {@link java.lang.String}
     * @return true, if the other Path matches the end-string of this object
     */
    public boolean endsWith(String other) {
        return path.endsWith(other);
    }
    
    /**
     * See {@link java.nio.file.Path#endsWith(Path)}
     * 
     * @param other path to test by converting to {@link java.nio.file.Path}
     * @return true, if the other Path matches the end-string of this object
     */
    public boolean endsWith(FilePath other) {
        return path.endsWith(other.toPath());
    }
    
    /**
     * Determines if a pattern occurs
     * @param regex Java regular expression pattern to test with.
     * @return true, if the pattern occurs somewhere in this objects string
     * @see java.util.regex.Pattern
     */
    public boolean contains(Pattern regex) {
        return regex.matcher(this.toString()).find();
    }
    
    /**
     * Determines if a string occurs
     * @param string String to look for in this objects path and returns true if it matches 
     * @return true, if the pattern occurs somewhere in this objects string
     * @see java.lang.String
     */
    public boolean contains(String string) {
        return this.toString().contains(string);
    }
    
    /**
     * Calls {@link Path#toUri()} on the underlying Path object within this FilePath.
     */
    public URI toUri() {
        return path.toUri();
    }
    
    /**
     * Calls {@link Path#toFile()} on the underlying Path object within this FilePath.
     */
    public File toFile() {
        return path.toFile();
    }
    
    /**
     * Returns the underlying Path object.
     * 
     * @return the underlying {@link Path}
     */
    public Path toPath() {
        return this.path;
    }
    
    /**
     * Calls {@link java.nio.file.Path#register(java.nio.file.WatchService, java.nio.file.WatchEvent.Kind[], java.nio.file.WatchEvent.Modifier...)}
     * @throws IOException
     */
    public WatchKey register(WatchService watcher, WatchEvent.Kind<?>[] events, WatchEvent.Modifier... modifiers) throws IOException {
        return path.register(watcher, events, modifiers);
    }
    
    /**
     * Calls {@link java.nio.file.Path#register(java.nio.file.WatchService, java.nio.file.WatchEvent.Kind...)}.
     * @throws IOException
     */
    public WatchKey register(WatchService watcher, WatchEvent.Kind<?>... events) throws IOException {
        return path.register(watcher, events);
    }
    
    /**
     * Calls {@link java.nio.file.Path#iterator()}.
     */
    public Iterator<Path> iterator() {
        return path.iterator();
    }
    
    /**
     * Calls {@link Path#compareTo(Path)}.
     */
    public int compareTo(Path other) {
        return path.compareTo(other);
    }
    
    /**
     * Returns whether the Path is a network path
     * @return If the path starts with a network mount point or is a UNC path
     */
    public boolean isNetwork() {
        for (String mount : MountUtils.getNetworkMountPoints()) {
            // Path.startsWith compares whole name elements, so a mount at /mnt/share does not
            // match /mnt/shared.
            if (startsWith(new FilePath(mount))) {
                return true;
            }
        }
        // Two leading backslashes followed by anything but '.' or '?' mark a UNC path such as
        // \\server\share; \\.\ and \\?\ device paths are left to isLocal.
        return path.toString().matches("^\\\\\\\\[^.?].*");
    }
    
    /**
     * Returns whether the Path is a local path
     * @return If the path starts with a local mount point or is a local device path (\\.\ or \\?\)
     */
    public boolean isLocal() {
        for (String mount : MountUtils.getLocalMountPoints()) {
            if (startsWith(new FilePath(mount))) {
                return true;
            }
        }
        // Only the \\.\ and \\?\ device prefixes count here, the complement of the UNC test in
        // isNetwork.
        return path.toString().matches("^\\\\\\\\[.?].*");
    }
    
    /**
     * Determines if the any of the mounted drives match the start of this objects path
     * @return true if the path starts with a mount point
     */
    public boolean isMounted() {
        for (String mount : MountUtils.getMountPoints()) {
            if (startsWith(new FilePath(mount))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Queries a file property through wmic. Only supported on Windows.
     * @param propertyName name of the wmic datafile property to query
     * @return the property value, or null if unavailable
     */
    public String getProperty(String propertyName) {
        // Off Windows nothing is run and null is returned.
        if (SystemUtils.IS_OS_WINDOWS) {
            try
            {
                File file = path.toFile();
                // A missing file goes through the catch below, so it is logged and gives null like
                // any other failure.
                if (!file.exists()) {
                    throw new FileNotFoundException(path.toString());
                }
                
                // Backslashes and single quotes must be escaped inside the WQL string literal
                String cmd = "wmic datafile where name='" + file.getCanonicalPath().replace("\\", "\\\\").replace("'", "\\'") + "' get " + propertyName;
                
                String result = Executor.Exec(cmd);
                log.debug("Running: " + cmd);
                
                
                // The first output line is the column header naming the property; only the text
                // after it, trimmed, is returned. Output without a newline gives null.
                int firstNewline = result.indexOf("\n");
                if (firstNewline == -1) {
                    return null;
                }
                
                return result.substring(firstNewline).trim();
            }
            catch (Exception e)
            {
                log.error("", e);
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Gets the version info from the file path
     * 
     * @return The version if available or null
     */
    public String getVersion() {
        return getProperty(PROPERTY_VERSION);
    }

    /**
     * Gets the saved description info from the file path
     * 
     * @return The description if available or null
     */
    public String getDescription() {
        return getProperty(PROPERTY_DESCRIPTION);
    }

    public Date getCreationDate() {
        BasicFileAttributes attributes = null;
        try {
            attributes = Files.readAttributes(path, BasicFileAttributes.class);
        }
        catch (IOException exception) {
            return null;
        }
        
        long milliseconds = 
                attributes.creationTime().to(TimeUnit.MILLISECONDS);
        // FileTime.to saturates to Long.MIN_VALUE or Long.MAX_VALUE when the time does not fit in
        // milliseconds, so those two values count as unknown and give null.
        if((milliseconds > Long.MIN_VALUE) && (milliseconds < Long.MAX_VALUE)) {
            return new Date(milliseconds);
        }
        return null;
    }
    
    public Date getModificationDate() {
        // File.lastModified returns 0 for a missing file, which would read as the epoch; the
        // existence check returns null instead.
        if (path.toFile().exists()) {
            return new Date(this.path.toFile().lastModified());
        }
        return null;
    }
    
    /**
     * Calculates the size of all of the items in the path.
     * If a path is a file, the size will be the size of the file, if it
     * is a directory, then the size will be the sum of all files.
     * @return size in bytes
     */
    public long getSize() {
        // The anonymous visitor can only change an effectively final holder, hence the AtomicLong;
        // the walk itself runs on this thread.
        final AtomicLong size = new AtomicLong(0);
        
        try {
            // Links are not followed, and only visitFile adds to the total, so directories count
            // zero and a plain file is visited once as the start. An I/O failure stops the walk,
            // and the bytes counted so far are returned.
            Files.walkFileTree(this.path, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
                        throws IOException {
                    size.addAndGet(attrs.size());
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            log.error("Exception getting FilePath size", e);
        }

        
        return size.get();
    }
    
    /**
     * Returns a FilePath object of a portion of the object path. Behaves same as {@link java.nio.file.Path#subpath(int, int)}.
     * 
     * @param slice The index to slice. Gets the remainder of the subpath starting at the index.
     * @see java.nio.file.Path#subpath(int, int)
     */
    public FilePath subpath(int slice) {
        // Unlike Path.subpath, a rooted path counts its root as element 0. For /a/b/c with no
        // mount point below /, slice -1 gives /a/b, -3 gives /, -4 gives null, 1 gives a/b/c and 2
        // gives b/c. Slices outside these ranges make Path.subpath throw IllegalArgumentException.
        if (slice == 0) {
            return this;
        }
        // A relative path outside every mount point has no root, so slices count names only. A
        // negative slice drops that many names from the end and a positive one drops them from the
        // start. Dropping every name with a negative slice gives null.
        if (this.getRoot() == null) {
            if (slice < 0) {
                if (this.path.getNameCount() == -slice) {
                    return null;
                }
                return new FilePath(this.path.subpath(0, this.path.getNameCount()+slice));
            }
            else {
                return new FilePath(this.path.subpath(slice, this.path.getNameCount()));
            }
        }
        // A mount point below the file-system root holds names of its own; slices count the names
        // after it, so for /mnt/share/a/b with mount /mnt/share, -1 gives /mnt/share/a and 2 gives b.
        int rootNames = this.getRoot().getNameCount();
        if (slice < 0) {
            if (this.path.getNameCount()-rootNames+slice == -1) {
                return null;
            }
            if (this.path.getNameCount()-rootNames == -slice) {
                return this.getRoot();
            }
            return new FilePath(this.getRoot().toPath().resolve(this.path.subpath(rootNames, this.path.getNameCount()+slice)));
        }
        else if (slice == 1) {
            return new FilePath(this.getRoot().toPath().relativize(this.path));
        }
        else {
            return new FilePath(this.path.subpath(rootNames+slice-1, this.path.getNameCount()));
        }
    }
    
    /**
     * Tests if the corresponding {@link File} exists on the filesystem.
     * 
     * @return true, if the path exists
     */
    public boolean exists() {
        return this.toFile().exists();
    }

    public static class PathFormatException extends RuntimeException {
        public PathFormatException(String message) {
            super(message);
        }
    }
    
    public static class Serializer implements JsonSerializer<FilePath>, JsonDeserializer<FilePath> {

        @Override
        public JsonElement serialize(FilePath filePath, Type type, JsonSerializationContext context) {
            // Uses toString(), so an existing directory is written with a trailing separator and
            // anything else without one.
            JsonElement elem = new JsonPrimitive(filePath.toString());
            return elem;
        }

        @Override
        public FilePath deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx)
                throws JsonParseException {
            // Paths.get drops a trailing separator, so appending one only matters for a bare drive
            // string like "C:", which becomes the drive root.
            String path = json.getAsString() + File.separator;
            return new FilePath(path);
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Hashes the upper-cased Path string to match equals, so C:\Data and c:\data are equal and
        // hash alike on every OS. Path.toString is used, not toString(), so no file-system access
        // is involved.
        hash = 73 * hash + Objects.hashCode(this.path.toString().toUpperCase());
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison means a FilePath never equals a FileRootPath with the same path.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FilePath other = (FilePath) obj;
        if (!Objects.equals(this.path.toString().toUpperCase(), other.path.toString().toUpperCase())) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns the path with a trailing separator if it is a directory, based on the
     * {@link File#isDirectory()} method.
     */
    @Override
    public String toString() {
        // Touches the file system on every call. An existing directory gets a trailing separator;
        // anything else, including a missing path, does not. The string for the same object can
        // change as the directory is created or removed.
        if (this.toFile().isDirectory()) {
            return toString(true);
        }
        else {
            return toString(false);
        }
    }
    
    /**
     * Return a trimmed string with or without the {@link File#separator File.separator}.
     * 
     * @param trailingSlash true, if the returned string should end with a {@link File#separator File.separator}.
     * @return the String path
     */
    public String toString(boolean trailingSlash) {
        // Trims whitespace, upper-cases a drive letter and strips one trailing slash or backslash,
        // then adds File.separator if asked. With false, "c:\" gives "C:" and "/" gives an empty
        // string.
        String pathString = capitalize(path.toString().trim());
        
        if (pathString.endsWith("\\") || pathString.endsWith("/")) {
            pathString = pathString.substring(0,pathString.length()-1);
        }
        return pathString + (trailingSlash? File.separator:"");
    }

    /**
     * Class to find least common path between an arbitrary amount of backslash-separated paths in order to
     * determine a "common root".
     */
    private static class LCPath {
        /**
         * Backslash-separated tokens of the common prefix so far, without any leading \\.
         */
        private LinkedList<String> path;
        /**
         * Set only from the first path. Later paths have their leading \\ stripped but never
         * change this flag.
         */
        private boolean networkPath = false;
        private boolean initialized = false;
        
        /**
         * Leaves the object uninitialized; the first addPath then becomes the starting path.
         */
        public LCPath() {}
        
        public LCPath(String path) {
            this.initialize(path);
        }
        
        /**
         * Determines if the new path has a common root with the path already input. If there is a common
         * root, then the stored path is cut down to the part common to both paths. If there is no common root
         * though, then an InvalidPathException is thrown.
         * @param newPath
         * @throws InvalidPathException
         */
        public void addPath(String newPath) throws InvalidPathException {
            if (!this.initialized) {
                this.initialize(newPath);
                return;
            }
            
            int i = 0;
            
            // Remove leading slashes for network paths
            List<String> pathTokens = Arrays.asList(newPath.replaceFirst("\\\\\\\\", "").split("\\\\"));

            // We assume the root directories will be uniform across systems. Sub-directories are not. The longest
            // current path would need to be cut down to the commonPath.
            while (i < Math.min(pathTokens.size(), this.path.size())) {
                // Tokens compare case-insensitively on Windows and exactly on Linux. On any other
                // OS neither test passes, so the first comparison always throws.
                if ((SystemUtils.IS_OS_WINDOWS && this.path.get(i).equalsIgnoreCase(pathTokens.get(i))) ||
                    (SystemUtils.IS_OS_LINUX && this.path.get(i).equals(pathTokens.get(i)))) {
                    ++i;
                }
                else if (i==0) {
                    // Only a mismatch in the first token, the drive or server, is an error; a
                    // later mismatch ends the common prefix there.
                    throw new InvalidPathException(newPath, "Path does not share a common root with " + getPath());
                }
                else {
                    break;
                }
            }
            // Cuts the stored tokens to the matched count. This also covers a new path that is a
            // shorter prefix of the stored one.
            if (this.path.size() != i) {
                this.path = new LinkedList<>(this.path.subList(0, i));
            }
        }

        private void initialize(String path) {
            this.path = new LinkedList<>();
            if (path.startsWith("\\\\")) {
                this.networkPath = true;
                path = path.replaceFirst("\\\\\\\\", "");
            }
            // split drops trailing empty strings, so a trailing backslash adds no token.
            this.path.addAll(Arrays.asList(path.split("\\\\")));
            this.initialized = true;
        }
        
        public String getPath() {
            StringBuilder sb = new StringBuilder();
            if (this.networkPath) {
                // This backslash plus the one before the first token restores the \\ prefix of a
                // network path.
                sb.append("\\");
            }

            for (String p : this.path) {
                // Only a network path has a backslash before its first token: "C:" and "data" give C:\data.
                if (sb.length() > 0) {
                    sb.append("\\");
                }
                sb.append(p);
            }
            return sb.toString();
        }
    }

}

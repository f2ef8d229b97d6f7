/*
 * Part of the stand-ins for the vendor platform (not a vendor class): the content folder that plays the SAS servers.
 * It holds the metadata settings (users, groups, software components, ...) and the data folders of the librefs.
 * Its path is the system property creditrisk.server.dir; by default the folder stubs/server of the working directory.
 */
package com.ralnoro.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerContent {
    public static final String PROPERTY = "creditrisk.server.dir";

    private ServerContent() {
    }

    public static File getDir() {
        return new File(System.getProperty(PROPERTY, "stubs/server")).getAbsoluteFile();
    }

    /** A path of the servers: an absolute path stands as it is, a relative one lies in the content folder. */
    public static File resolve(String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(getDir(), path);
    }

    /**
     * The settings file of that name in the content folder, as it stands now (read again whenever it changed); empty
     * when it is not there. It is shared: callers only read it.
     */
    public static Properties load(String name) {
        File file = resolve(name);
        String stamp = file.isFile() ? file.lastModified() + ":" + file.length() : "";
        Loaded loaded = LOADED.get(file);
        if (loaded == null || !loaded.stamp.equals(stamp)) {
            Properties properties = new Properties();
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    properties.load(in);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + file, e);
                }
            }
            loaded = new Loaded(stamp, properties);
            LOADED.put(file, loaded);
        }
        return loaded.properties;
    }

    private static final Map<File, Loaded> LOADED = new ConcurrentHashMap<File, Loaded>();

    private static final class Loaded {
        final String stamp;
        final Properties properties;

        Loaded(String stamp, Properties properties) {
            this.stamp = stamp;
            this.properties = properties;
        }
    }
}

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
import java.util.Properties;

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

    /** The settings file of that name in the content folder, read anew at each call; empty when it is not there. */
    public static Properties load(String name) {
        Properties properties = new Properties();
        File file = resolve(name);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
        return properties;
    }
}

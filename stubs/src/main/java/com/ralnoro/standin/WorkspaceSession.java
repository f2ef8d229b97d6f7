/*
 * Part of the stand-ins for the vendor platform (not a vendor class): one session of the stand-in workspace server,
 * shared by its two client APIs (svcs.workspace and the IOM classes). It holds the session's librefs (a fresh WORK
 * folder of its own, as a SAS session has), the log of the language service and the file work on this machine.
 * It is a plain stand-in for the SAS engine: it runs no SAS code but the one plain step the program copies a data set
 * with (data TO; set FROM; run;), which copies the data set's file; its log lists what was submitted.
 */
package com.ralnoro.standin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorkspaceSession {
    private static final String NAME = "([a-z_]\\w*(?:\\.[a-z_]\\w*)?)";
    /**
     * Only a submission that is exactly one such step, with names of one or two levels, copies
     * anything; any other statement next to it leaves the whole code recorded and unrun. SAS would
     * run all of it.
     */
    private static final Pattern COPY = Pattern.compile("(?is)\\s*data\\s+" + NAME + "\\s*;\\s*set\\s+" + NAME + "\\s*;\\s*run\\s*;\\s*");
    private final String id = UUID.randomUUID().toString();
    private final Librefs librefs = new Librefs();
    private final File work;
    private final StringBuilder pendingLog = new StringBuilder();
    private int lineNumber;
    private int filerefCount;

    public WorkspaceSession() {
        try {
            work = Files.createTempDirectory("saswork").toFile();
        } catch (IOException e) {
            throw new IllegalStateException("cannot create the WORK folder of a workspace session", e);
        }
        librefs.assign("WORK", work.getPath());
    }

    public String getId() {
        return id;
    }

    public Librefs getLibrefs() {
        return librefs;
    }

    /** Ends the session: its WORK folder goes, as at the end of a SAS session. */
    public void end() {
        // Only files directly in WORK are deleted. A subfolder stays, and then the WORK folder
        // stays too, whereas SAS removes the whole WORK library when a session ends.
        File[] files = work.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        work.delete();
    }

    /** Assigns the libref to an existing folder; the libref name is kept in upper case as SAS keeps it. */
    public String assignLibref(String name, String path) throws FileNotFoundException {
        File folder = ServerContent.resolve(path);
        if (!folder.isDirectory()) {
            throw new FileNotFoundException("Library " + name.toUpperCase() + " does not exist: " + path);
        }
        librefs.assign(name, folder.getPath());
        return name.toUpperCase();
    }

    /** The folder of an assigned libref. */
    public File folderOf(String name) {
        File folder = librefs.folderOf(name);
        if (folder == null) {
            throw new IllegalArgumentException("Libref " + name + " is not assigned.");
        }
        return folder;
    }

    /** Records the code in the log, line by line and numbered as SAS echoes it; nothing of it is run but a data set copy. */
    public synchronized void submit(String code) {
        String[] lines = String.valueOf(code).split("\r?\n");
        for (String line : lines) {
            pendingLog.append(++lineNumber).append("          ").append(line).append('\n');
        }
        Matcher copy = COPY.matcher(String.valueOf(code));
        if (copy.matches()) {
            pendingLog.append(copyDataSet(copy.group(2), copy.group(1)));
            return;
        }
        pendingLog.append("NOTE: The workspace server is a stand-in for the SAS engine: it runs no SAS code. ")
                .append(lines.length == 1 ? "The line above was" : "The " + lines.length + " lines above were")
                .append(" recorded, not run.\n");
    }

    private String copyDataSet(String from, String to) {
        File source = dataSetFile(from);
        File target = dataSetFile(to);
        // An unassigned libref is also reported as a missing file here, whereas SAS reports that
        // the libref is not assigned.
        if (source == null || !source.isFile() || target == null) {
            return "ERROR: File " + (source == null || !source.isFile() ? from : to).toUpperCase() + ".DATA does not exist.\n";
        }
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return "ERROR: " + e.getMessage() + "\n";
        }
        return "NOTE: The data set " + to.toUpperCase() + " was copied from " + from.toUpperCase() + ".\n";
    }

    /** The file of a data set named LIBREF.MEMBER (a one-level name is in WORK), or null when its libref is not assigned. */
    private File dataSetFile(String name) {
        int dot = name.indexOf('.');
        File folder = librefs.folderOf(dot < 0 ? "WORK" : name.substring(0, dot));
        return folder == null ? null : SasDataFile.fileOf(folder, name.substring(dot + 1));
    }

    /** Takes up to maxChars characters of the log not yet flushed. */
    public synchronized String flushLog(int maxChars) {
        int end = Math.min(Math.max(maxChars, 0), pendingLog.length());
        String text = pendingLog.substring(0, end);
        pendingLog.delete(0, end);
        return text;
    }

    /** Takes up to maxLines lines of the log not yet flushed. */
    public synchronized String[] flushLogLines(int maxLines) {
        int end = 0;
        for (int n = 0; n < maxLines && end < pendingLog.length(); n++) {
            end = pendingLog.indexOf("\n", end) + 1;
        }
        String text = pendingLog.substring(0, end);
        pendingLog.delete(0, end);
        return text.isEmpty() ? new String[0] : text.split("\n");
    }

    /** A name for a fileref the program leaves unnamed, as SAS makes one. */
    public synchronized String nextFilerefName() {
        return String.format("#LN%05d", ++filerefCount);
    }

    /** The entries of a folder of the server, sorted by name. */
    public File[] listFolder(String path) throws FileNotFoundException {
        File[] files = ServerContent.resolve(path).listFiles();
        if (files == null) {
            throw new FileNotFoundException("Physical file does not exist or is not a directory: " + path);
        }
        Arrays.sort(files, Comparator.comparing(File::getName));
        return files;
    }

    /** Makes the folder name in the folder parent (nothing to do when it is there). */
    public File makeDirectory(String parent, String name) throws IOException {
        File folder = new File(ServerContent.resolve(parent), name);
        if (!folder.isDirectory()) {
            Files.createDirectory(folder.toPath());
        }
        return folder;
    }

    /** The last part of a server path. */
    public static String shortName(String path) {
        return new File(path).getName();
    }

    /** The path of the folder that holds a server path ("" when it has none). */
    public static String parentName(String path) {
        String parent = new File(path).getParent();
        return parent == null ? "" : parent;
    }

    /** The encoding of the session in SAS terms: the name SAS gives to this machine's default charset. */
    public static String getEncoding() {
        return Encodings.sasName(Charset.defaultCharset().name());
    }
}

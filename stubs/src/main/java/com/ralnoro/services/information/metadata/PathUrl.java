/*
 * Stand-in for the vendor platform (com.ralnoro.services.information.metadata.PathUrl), written from the callers in
 * this program: the path URL of a metadata object, SCHEME://REPOSITORY/FOLDER/.../NAME(TYPE), e.g.
 * SBIP://Foundation/Products/Credit Risk/Analysis/CRD4/Scenario/Scenarios/Run scenario(StoredProcess). The path is the
 * folder part from the first slash after the repository to the last slash; the root tree is the scheme's folder tree.
 */
package com.ralnoro.services.information.metadata;

public class PathUrl {
    private final String url;
    private final String rootTree;
    private final String repository;
    private final String path;
    private final String name;
    private final String type;

    public PathUrl(String value) {
        url = value;
        String rest = value;
        int scheme = rest.indexOf("://");
        rootTree = scheme < 0 ? "" : rest.substring(0, scheme) + " Tree";
        rest = scheme < 0 ? rest : rest.substring(scheme + 3);
        int open = rest.endsWith(")") ? rest.lastIndexOf('(') : -1;
        type = open < 0 ? "" : rest.substring(open + 1, rest.length() - 1);
        rest = open < 0 ? rest : rest.substring(0, open);
        int firstSlash = rest.indexOf('/');
        repository = firstSlash < 0 ? rest : rest.substring(0, firstSlash);
        int lastSlash = rest.lastIndexOf('/');
        path = firstSlash < 0 ? "" : rest.substring(firstSlash, lastSlash + 1);
        name = lastSlash < 0 ? "" : rest.substring(lastSlash + 1);
    }

    public Object getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getRepository() {
        return repository;
    }

    public String getRootTree() {
        return rootTree;
    }

    public Object getType() {
        return type;
    }

    public String toString() {
        return url;
    }
}

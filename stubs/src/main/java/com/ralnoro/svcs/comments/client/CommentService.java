/*
 * Stand-in for the vendor platform's comment service (com.ralnoro.svcs.comments.client), written from the callers
 * of CommentServiceInterface in this program: the comments of this machine, in memory, each with its own id.
 */
package com.ralnoro.svcs.comments.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommentService implements CommentServiceInterface {
    private final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();

    public synchronized long create(Comment comment) {
        long id = comments.size() + 1;
        comment.setId(id);
        comments.put(id, comment);
        return id;
    }

    /** The comments on the object of that type and id, oldest first. */
    public synchronized List<Comment> find(long l, String value) {
        List<Comment> found = new ArrayList<Comment>();
        for (Comment comment : comments.values()) {
            if (comment.getObjectType() == l && value != null && value.equals(comment.getObjectId())) {
                found.add(comment);
            }
        }
        return found;
    }

    /** The comments on the element (elementId) of the object of that type and id. */
    public synchronized List find(long l, String value, String value2) {
        List<Comment> found = new ArrayList<Comment>();
        for (Comment comment : find(l, value)) {
            if (value2 != null && value2.equals(comment.getElementId())) {
                found.add(comment);
            }
        }
        return found;
    }

    /** The comment of that id, or null. */
    public synchronized Comment getById(long l) {
        return comments.get(l);
    }
}

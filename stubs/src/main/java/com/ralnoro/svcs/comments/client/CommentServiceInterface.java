/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.comments.client.CommentServiceInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.comments.client;

import java.util.List;

public interface CommentServiceInterface {

    long create(Comment comment);

    List<Comment> find(long l, String value);

    List find(long l, String value, String value2);

    Comment getById(long l);
}

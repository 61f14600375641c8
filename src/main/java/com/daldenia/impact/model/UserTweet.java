package com.daldenia.impact.model;

/**
 * Marks the oldest tweet of a page read for the feed. Only its presence is used, so no document
 * field is mapped onto it.
 */
public class UserTweet {

    public UserTweet() {
    }
}

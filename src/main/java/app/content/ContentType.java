/*
 * A plain enum; each constant names one tab of the bottom navigation.
 */
package app.content;

/**
 * The kinds of content the bottom navigation switches between.
 */
public enum ContentType {
    CONTENTS, PLANS, SEARCH, ABOUT, CHAT
}

/*
 * Store-specific page names and share link prefixes, with CURRENT choosing the store and
 * defaulting to Google.
 */
package com.alveren.ghostsword.Util;

public enum PublisherType {
    Google("more.php", "prompt2.php", "https://play.google.com/store/apps/details?id="),
    Amazon("more-amazon.php", "prompt-amazon.php", "http://www.amazon.com/gp/mas/dl/android?p=");
    
    private String _morePage;
    private String _promptPage;
    private String _sharePrefix;
    public static PublisherType CURRENT = Google;

    PublisherType(String morePage, String promptPage, String sharePrefix) {
        this._morePage = morePage;
        this._promptPage = promptPage;
        this._sharePrefix = sharePrefix;
    }

    /**
     * The prefix ends with an open query parameter, so text appended to it becomes that
     * parameter's value.
     */
    public String getSharePrefix() {
        return this._sharePrefix;
    }
}

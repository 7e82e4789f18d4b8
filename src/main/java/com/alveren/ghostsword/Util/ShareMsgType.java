package com.alveren.ghostsword.Util;

import android.app.Activity;

import com.alveren.ghostsword.R;

/**
 * The share texts; each carries the game's store link, and the score and mode where it names them.
 */
public enum ShareMsgType {
    Empty(R.string.share_content),
    Score(R.string.share_content_score),
    ScoreMode(R.string.share_content_score_mode);

    private final int _textId;

    ShareMsgType(int textId) {
        this._textId = textId;
    }

    /**
     * Arguments go in as link, score, mode; a text that names fewer of them ignores the rest, as
     * Java formatting drops extra arguments.
     */
    public String format(Activity activity, String score, String mode) {
        String link = PublisherType.CURRENT.getSharePrefix() + activity.getPackageName();
        return activity.getString(_textId, link, score, mode);
    }
}

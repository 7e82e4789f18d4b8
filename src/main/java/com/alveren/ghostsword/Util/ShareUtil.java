/*
 * Starts ACTION_SEND share intents, with an optional image and message. Overloads choose a
 * ShareMsgType (Empty, Score or ScoreMode), which formats the message from the score and mode, and
 * pass it to shareInternal or, with a request code, to shareInternalForResult.
 */
package com.alveren.ghostsword.Util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ShareUtil {
    public static void share(Activity activity, String path) {
        // Empty carries no score or mode, so both are null.
        share(activity, null, null, ShareMsgType.Empty, path);
    }

    public static void share(Activity activity, String score, String path) {
        share(activity, score, null, ShareMsgType.Score, path);
    }

    public static void share(Activity activity, String score, String mode, String path) {
        share(activity, score, mode, ShareMsgType.ScoreMode, path);
    }

    public static void share(Activity activity, String score, String mode, ShareMsgType msgType, String path) {
        String msg = msgType.format(activity, score, mode);
        shareInternal(activity, msg, path);
    }

    public static void shareInternal(Activity activity, String msg, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (path != null) {
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
        } else {
            intent.setType("text/plain");
        }
        // A null message leaves out EXTRA_TEXT, so an image can be shared alone.
        if (msg != null) {
            intent.putExtra(Intent.EXTRA_TEXT, msg);
        }
        activity.startActivity(intent);
    }

    public static void shareForResult(Activity activity, String path, int req) {
        shareForResult(activity, null, null, ShareMsgType.Empty, path, req);
    }

    public static void shareForResult(Activity activity, String score, String path, int req) {
        shareForResult(activity, score, null, ShareMsgType.Score, path, req);
    }

    public static void shareForResult(Activity activity, String score, String mode, String path, int req) {
        shareForResult(activity, score, mode, ShareMsgType.ScoreMode, path, req);
    }

    public static void shareForResult(Activity activity, String score, String mode, ShareMsgType msgType, String path, int req) {
        String msg = msgType.format(activity, score, mode);
        shareInternalForResult(activity, msg, path, req);
    }

    /**
     * Builds the same intent as shareInternal, but its result comes back to the activity under the
     * request code req.
     */
    public static void shareInternalForResult(Activity activity, String msg, String path, int req) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (path != null) {
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
        } else {
            intent.setType("text/plain");
        }
        if (msg != null) {
            intent.putExtra(Intent.EXTRA_TEXT, msg);
        }
        activity.startActivityForResult(intent, req);
    }
}

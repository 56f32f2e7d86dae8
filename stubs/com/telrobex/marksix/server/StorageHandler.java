/*
 * Part of the server-side stand-in (see Server): what the server does after a file is written to
 * Storage (Server.onStorageWrite).
 * - avatar/{uid}: sets userProfile/users/{uid}/userAvatar to a new non-zero number (the app's
 *   Glide signature for the picture), the first time also adding
 *   /parameter/reward/firstTimeUploadAvatar to the user's money.
 * - forumImage/{key}_{i} (an article's image) and forumImage/{articleKey}-response{key}_{i} (a
 *   reply's): adds the name to the image list of forum/list/{key} or
 *   forum/response/{articleKey}/{key}, and for a reply sets forum/list/{articleKey}/responseImage.
 */
package com.telrobex.marksix.server;

import com.google.firebase.database.FirebaseDatabase;

final class StorageHandler {
    private static final String RESPONSE = "-response";

    private StorageHandler() {}

    static void onWrite(FirebaseDatabase database, String path) {
        String[] segments = path.replaceAll("^/+|/+$", "").split("/+");
        if (segments.length != 2)
            return;
        if (segments[0].equals("avatar"))
            avatar(database, segments[1]);
        else if (segments[0].equals("forumImage"))
            forumImage(database, segments[1]);
    }

    private static void avatar(FirebaseDatabase database, String uid) {
        Update.run(database, update -> {
            String user = "userProfile/users/" + uid;
            if (!update.data(user).exists())
                return;
            long avatar = update.number(user + "/userAvatar");
            if (avatar == 0)
                update.add(user + "/money", update.number("parameter/reward/firstTimeUploadAvatar"));
            update.set(user + "/userAvatar", Math.max(System.currentTimeMillis(), avatar + 1));
        });
    }

    private static void forumImage(FirebaseDatabase database, String name) {
        int cut = name.lastIndexOf('_');
        if (cut < 0)
            return;
        String key = name.substring(0, cut), index = name.substring(cut + 1);
        int response = key.indexOf(RESPONSE);
        Update.run(database, update -> {
            String post = response < 0 ? "forum/list/" + key
                    : "forum/response/" + key.substring(0, response) + "/" + key.substring(response + RESPONSE.length());
            if (!update.data(post).exists())
                return;
            update.set(post + "/image/" + index, name);
            if (response >= 0)
                update.set("forum/list/" + key.substring(0, response) + "/responseImage", true);
        });
    }
}

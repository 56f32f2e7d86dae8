// Stand-in for Firebase Auth (firebase-auth is not served): a sign-in service inside this process.
// A Google or Facebook credential signs in the account whose uid follows from the credential's
// token (the same token gives the same uid). Accounts and the signed-in user last as long as the
// process. Tasks are the real play-services-tasks, so listeners run on the main thread.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            return Tasks.forException(new FirebaseException("The " + credential.provider + " credential has no token."));
        }
        String key = credential.provider + ":" + credential.token;
        String uid = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        currentUser = users.computeIfAbsent(uid, FirebaseUser::new);
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        currentUser = null;
    }
}

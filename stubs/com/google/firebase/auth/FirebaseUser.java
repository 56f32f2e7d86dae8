// Stand-in for Firebase Auth's user (firebase-auth is not served): an account of the FirebaseAuth
// stand-in. Linking a phone credential with the code that PhoneAuthProvider sent sets the number.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseUser {
    private final String uid;
    private String phoneNumber;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    // The account is held by the service itself, so it is always current.
    public Task<Void> reload() {
        return Tasks.forResult(null);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        String number = credential instanceof PhoneAuthCredential phone ? PhoneAuthProvider.verify(phone) : null;
        if (number == null) {
            return Tasks.forException(new FirebaseException("The SMS verification code is invalid."));
        }
        phoneNumber = number;
        return Tasks.forResult(new AuthResult());
    }
}

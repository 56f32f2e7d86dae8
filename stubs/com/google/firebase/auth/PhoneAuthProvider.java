// Stand-in for Firebase phone verification (firebase-auth is not served). verifyPhoneNumber sends a
// six-digit code by logging it with tag "SMS" (this stand-in's text message), then posts onCodeSent
// with a verification id to the main looper; a malformed number gets onVerificationFailed instead.
// With instant verification on (as on a device whose number Play services can check without the
// SMS), onVerificationCompleted with the code's credential is posted before onCodeSent.
// Only that code, once, links the number (FirebaseUser.linkWithCredential).
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PhoneAuthProvider {
    private static final Map<String, SentCode> sentCodes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static boolean instantVerification;

    // On: numbers are verified at once, before the code is sent. Off (the start): only by the code.
    public static void setInstantVerification(boolean on) {
        instantVerification = on;
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        Handler main = new Handler(Looper.getMainLooper());
        if (options.phoneNumber == null || !options.phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            main.post(() -> options.callbacks.onVerificationFailed(new FirebaseException("Invalid phone number: " + options.phoneNumber)));
            return;
        }
        String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        sentCodes.put(verificationId, new SentCode(options.phoneNumber, code));
        Log.i("SMS", "To " + options.phoneNumber + ": your verification code is " + code);
        if (instantVerification)
            main.post(() -> options.callbacks.onVerificationCompleted(getCredential(verificationId, code)));
        main.post(() -> options.callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    // The number the credential's code was sent to, or null for a wrong code; a right code is used up.
    static String verify(PhoneAuthCredential credential) {
        SentCode sent = sentCodes.get(credential.verificationId);
        if (sent == null || !sent.code.equals(credential.token)) {
            return null;
        }
        sentCodes.remove(credential.verificationId);
        return sent.phoneNumber;
    }

    private static class SentCode {
        final String phoneNumber;
        final String code;

        SentCode(String phoneNumber, String code) {
            this.phoneNumber = phoneNumber;
            this.code = code;
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public abstract void onCodeSent(String verificationId, ForceResendingToken token);
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}

/*
 * Drives LoginActivity's Google and Facebook buttons through the real sign-in libraries, answering
 * each as its service would, and expects the 新用戶登錄 nickname prompt for a new user. Before each
 * test the user is signed out and privacy-policy agreement is stored so the buttons show, and the
 * resulting screen is kept in login. Google's answer is a GoogleSignInAccount read from a
 * hand-written SafeParcel. Facebook's answer is a redirect given to the web dialog of the
 * FacebookActivity the button starts, and answerFacebook hands that activity's result back to the
 * caller.
 */
package com.telrobex.marksix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.FirebaseAuth;
import com.telrobex.marksix.ContractPrivacyPolicy;
import com.telrobex.marksix.Launcher;
import com.telrobex.marksix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LoginActivity's Google and Facebook sign-in through the real libraries, answered as their services answer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {
    /**
     * The login screen set up before each test; its clicks and results build up within that test.
     */
    private Activity login;

    @Before
    public void showLoginButtons() throws Exception {
        FirebaseAuth.getInstance().signOut();
        // commit() writes at once, so the agreement is stored before LoginActivity is built;
        // without it the privacy policy shows first, as LoginActivityTest checks.
        RuntimeEnvironment.getApplication().getSharedPreferences(ContractPrivacyPolicy.PRIVACY_POLICY_TAG, 0)
                .edit().putBoolean(ContractPrivacyPolicy.AGREE_TAG, true).commit();
        // 2 s lets the screen settle on its login buttons.
        login = Launcher.run(Robolectric.buildActivity(LoginActivity.class).setup().get(), 2000);
    }

    @Test
    public void googleSignInOfANewUserAsksForANickname() throws Exception {
        // The user first backs out of the account chooser: the login screen is usable again.
        login.findViewById(R.id.google_loginButton).performClick();
        // The cancelled chooser result is fed back to the activity as the answer to the Intent it
        // started.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // 登入中... must be gone, so cancelling ends the signing-in state.
        assertFalse(Launcher.texts(Launcher.run(login, 300)).contains("登入中..."));
        login.findViewById(R.id.google_loginButton).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivity();
        // The sign-in service returns the account parcelled: version, ID token, e-mail, no scopes.
        Parcel parcel = Parcel.obtain();
        // Every field is written under its id between beginObjectHeader and finishObjectHeader,
        // which fills in the length begun here.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        SafeParcelWriter.writeString(parcel, 3, "google-id-token-1", false);
        SafeParcelWriter.writeString(parcel, 4, "user1@example.com", false);
        SafeParcelWriter.writeTypedList(parcel, 10, new ArrayList<>(), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // The read position goes back to the start so CREATOR reads the object from its header.
        parcel.setDataPosition(0);
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.CREATOR.createFromParcel(parcel)));
        assertTrue(Launcher.texts(Launcher.run(login, 1000)).contains("新用戶登錄"));
    }

    @Test
    public void facebookLoginOfANewUserAsksForANickname() throws Exception {
        // The token of an earlier Facebook login has expired.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-0", FacebookSdk.getApplicationId(), "10001",
                null, null, null, AccessTokenSource.WEB_VIEW, new Date(1000), null, null));
        login.findViewById(R.id.facebook_loginButton).performClick();
        // The signed request is a part before the dot, then the JSON payload in URL-safe Base64
        // without padding or line breaks; its user_id, 10001, matches the expired token's user.
        String signedRequest = "sig." + Base64.encodeToString("{\"user_id\":\"10001\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // The redirect's fragment carries the new token, its lifetime in seconds and the signed
        // request.
        answerFacebook(login, "fbconnect://success#access_token=fb-token-1&expires_in=5183944&signed_request=" + signedRequest);
        assertTrue(Launcher.texts(Launcher.run(login, 1000)).contains("新用戶登錄"));
    }

    /** Runs the FacebookActivity caller started, answers its web dialog with the service's redirect, returns its result. */
    public static void answerFacebook(Activity caller, String redirect) {
        Intent started = shadowOf(caller).getNextStartedActivity();
        ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class, started);
        // The caller is set before setup(), so FacebookActivity has it from its first lifecycle
        // call.
        shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        Activity facebook = controller.setup().get();
        // Idling lets the web dialog appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The most recently shown dialog is taken as the login web dialog, and its WebView is
        // found by a tree search.
        WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The redirect goes straight to the WebViewClient as if the page had navigated there, so
        // no page is loaded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        shadowOf(Looper.getMainLooper()).idle();
        // FacebookActivity's result code and Intent go to the caller as the result of the Intent
        // it started.
        shadowOf(caller).receiveResult(started, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
    }

    /**
     * Depth-first search for the first WebView under view, or null; a view that is not a ViewGroup
     * stops the loop at once through the instanceof test.
     */
    private static WebView find(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = find(((ViewGroup) view).getChildAt(i));
            if (web != null)
                return web;
        }
        return null;
    }
}

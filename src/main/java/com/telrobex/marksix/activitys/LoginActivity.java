/*
 * Runs the app's startup and sign-in screen. After the privacy agreement it polls once a second
 * until app version data arrives, stopping if the network check fails or restarting itself after
 * thirty seconds. It then may offer an update, loads app data and shows Google and Facebook login
 * buttons. A token from either provider becomes a Firebase credential; once a Firebase user
 * exists, the profile is looked up by uid, and a new user is asked for a nickname before an
 * account is created. startLoginStep assigns firebaseAuth and loginButtonLayout, so updateUI and
 * the login methods need that step to have run first.
 */
package com.telrobex.marksix.activitys;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.telrobex.marksix.AppInitialize;
import com.telrobex.marksix.ContractPrivacyPolicy;
import com.telrobex.marksix.R;
import com.telrobex.marksix.Verify;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.dialogs.ProgressDialog;
import com.telrobex.marksix.fitClass.FilterTextUtil;
import com.telrobex.marksix.fitClass.TextViewAutoFit;
import com.telrobex.marksix.interfaces.ResultListener;
import com.telrobex.marksix.singletonClass.MarkSix_Data;
import com.telrobex.marksix.singletonClass.Parameter;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.toast.BaseToast;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppCompatActivity
{
    /**
     * Thirty seconds, measured against startTime; restart builds a new instance, so each restart
     * gets a fresh thirty-second window.
     */
    private final long LOADING_TIMEOUT = 30*1000;
    /**
     * Set when the instance is constructed, not when polling begins, so time spent in the privacy
     * dialog also counts toward the timeout.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Stays -1 when the package lookup fails; since polling only ends on a non-negative server
     * version, any server version then counts as newer and the update dialog appears.
     */
    private long appClientVersion = -1;
    /**
     * Created without a Looper argument, so it posts to the looper of the constructing thread, the
     * main thread when the system builds the activity.
     */
    private Handler verifyHandler = new Handler();
    /**
     * One poll step. A failed network check stops polling without a restart; a timeout stops and
     * restarts; a negative server version means the data has not arrived, so the step is
     * rescheduled. Example: at 31 seconds with the version still -1, the timeout branch fires
     * first, because it is checked before the version.
     */
    private final Runnable verifyRunnable = new Runnable() { @Override public void run()
    {
        if (!Verify.verifyNetWorkState(LoginActivity.this))
        {
            disconnect(); return;
        }

        if ((System.currentTimeMillis()-startTime) >= LOADING_TIMEOUT)
        {
            disconnect(); restart(); return;
        }

        if (Parameter.get()
                .getApp()
                .getCurrentVersion() < 0)
        {
            postVerifyHandler(); return;
        }

        // Clears any pending copy so verifyVersion runs once per loaded version.
        disconnect();

        verifyVersion();
    }};
    private void disconnect()
    {
        // Removes only pending posts of this runnable and does nothing when none is pending, so
        // every exit path may call it.
        verifyHandler.removeCallbacks(verifyRunnable);
    }
    private void restart()
    {
        Intent it = new Intent(this,LoginActivity.class);
        // The replacement appears without a transition, so the restart looks like the same screen
        // starting over.
        it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        finish();

        startActivity(it);

    }

    private void postVerifyHandler()
    {
        // Reschedules the runnable one second later; each run either reposts itself or ends
        // polling.
        verifyHandler.postDelayed(verifyRunnable,1000);
    }
    private void initVersionData()
    {
        try
        {
            // versionCode of the installed package, compared below with the server's current
            // version.
            appClientVersion = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionCode;

        }
        catch (Exception e)
        {
        }

        // Starts loading the app data that the runnable reads through getCurrentVersion; polling
        // begins right after so it can wait for that data.
        Parameter.get()
                .connectAppData();

        postVerifyHandler();
    }
    /**
     * Runs once polling has stopped. When either Verify check fails the method returns without
     * starting login, and nothing here resumes polling.
     */
    private void verifyVersion()
    {
        if (!Verify.verifyServerState(this))
        {
            return;
        }

        if (!Verify.verifyVersion(this))
        {
            return;
        }

        // Example: installed versionCode 12 against server version 13 shows the update dialog; 13
        // against 13 goes straight to login.
        if (appClientVersion < Parameter.get()
                .getApp()
                .getCurrentVersion())
        {
            String message = Parameter.get()
                    .getApp()
                    .getVersionInfo();

            new BaseDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("程式更新")
                    .setMessage(message)
                    .setPositiveButton("更新", new BaseDialog.OnClickListener() { @Override public void onClick(BaseDialog dialog, View view)
                    {
                        dialog.dismiss();

                        String url = Parameter.get()
                                .getApp()
                                .getUpdateUrl();

                        // A missing or empty update URL falls back to the store link kept in
                        // string resources.
                        if (url == null || url.length() <= 0)
                        {
                            url = getString(R.string.googlePlay_marksixgod);
                        }

                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(it);

                        // The activity closes after handing off to the viewer, so returning does
                        // not land on a half-started login screen.
                        finish();
                    }})
                    .setNegativeButton("取消", new BaseDialog.OnClickListener() { @Override public void onClick(BaseDialog dialog, View view)
                    {
                        dialog.dismiss();

                        // Declining the update continues login with the installed version.
                        startLoginStep();
                    }})
                    .show();

            return;
        }

        startLoginStep();
    }
    /**
     * Loads remaining data, then builds the buttons before updateUI runs, because updateUI changes
     * loginButtonLayout's visibility and would fail on a null field.
     */
    private void startLoginStep()
    {
        Parameter.get()
                .connectData();

        MarkSix_Data.get()
                .parserData();


        initLoginButton();

        // Assigned here, so signOut, updateUI and the sign-in callbacks all depend on this step
        // having run.
        firebaseAuth = FirebaseAuth.getInstance();


        updateUI();
    }
    private void start()
    {
        setInfoText("正在開始...");

        MainActivity.start(this,true);
    }
    /**
     * Clears each provider only where it holds a session; googleSignInClient stays null until a
     * Google login has been attempted.
     */
    private void signOut()
    {
        if (firebaseAuth.getCurrentUser() != null)
        {
            firebaseAuth.signOut();
        }

        if (googleSignInClient != null)
        {
            googleSignInClient.signOut();
        }

        if (AccessToken.getCurrentAccessToken() != null)
        {
            LoginManager.getInstance().logOut();
        }
    }
    private void setInfoText(CharSequence text)
    {
        infoText.setText(text);
    }
    private TextViewAutoFit infoText;
    private LinearLayout loginButtonLayout;
    private ProgressDialog loginProgress;

    /**
     * Left empty so the back key does nothing on this screen.
     */
    @Override public void onBackPressed()
    {

    }
    /**
     * Polling is cancelled when the activity is finishing; a paused but living activity keeps
     * polling. One destroyed without finishing (a configuration change) stops in onDestroy.
     */
    @Override protected void onPause()
    {
        super.onPause();

        // (see the method's own comment)
        if (isFinishing())
        {
            disconnect();
        }
    }
    @Override protected void onDestroy()
    {
        super.onDestroy();

        // Removes any pending poll so the runnable, which holds this activity, is not run after
        // destruction.
        disconnect();
    }
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the system recreated this activity; it is replaced by a fresh
        // instance so startup runs again from the agreement step.
        if (savedInstanceState != null)
        {
            restart();

            return;
        }

        setContentView(R.layout.activity_login);
        AppInitialize.initialize();

        infoText = findViewById(R.id.loginActivity_infoText);

        // A true result starts loading version data; false closes the activity.
        ContractPrivacyPolicy.agreeDialog(this, new ResultListener<Boolean>() { @Override public void getResult(Boolean data)
        {
            if (data)
            {
                setInfoText("下載程式資料...");

                initVersionData();
            }
            else
            {
                finish();
            }
        }});
    }

    /**
     * Returns true when a Firebase user is signed in, after starting the profile lookup; both
     * login methods use that result to skip a provider login that is not needed.
     */
    private boolean updateUI()
    {
        if (firebaseAuth.getCurrentUser() != null)
        {
            loginButtonLayout.setVisibility(View.INVISIBLE);
            infoText.setVisibility(View.VISIBLE);

            connectUserProfile();

            return true;
        }

        loginButtonLayout.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.INVISIBLE);

        return false;
    }
    private void connectUserProfile()
    {
        // Callers reach this only after updateUI found a current user or after an account was
        // created for that user.
        final String uid = firebaseAuth.getCurrentUser()
                .getUid();

        // A null, empty or literal "null" uid signs out of every provider and finishes the
        // activity.
        if (uid == null || uid.equals("null") || uid.equals(""))
        {
            signOut();

            this.finish();
        }

        UserProfile.get()
                .connectUserProfile(uid, new ResultListener<Long>() { @Override public void getResult(Long data)
        {
            // Zero means an existing profile, so the main screen starts; a negative value means a
            // new user who must pick a nickname; positive values do nothing here.
            if (data == 0)
            {
                start();

            }
            else if (data < 0)
            {
                setInfoText("新用戶登錄...");

                connectUserNameDialog(uid);
            }
        }});
    }
    private BaseDialog inputNameDialog;
    /**
     * Kept in a field so the createAccount callback can clear its input or dismiss it.
     */
    private void connectUserNameDialog(final String uid)
    {
        inputNameDialog = new BaseDialog.Builder(this)
                .setCancelable(false)
                .setTitle("新用戶登錄")
                .setEditText("請輸入暱稱", InputType.TYPE_CLASS_TEXT)
                .setNegativeButton("取消", new BaseDialog.OnClickListener(){ @Override public void onClick(BaseDialog dialog, View view)
                {
                    signOut();
                    finish();
                }})
                .setPositiveButton("確定", new BaseDialog.OnClickListener(){ @Override public void onClick(BaseDialog dialog, View view)
                {
                    EditText editText = dialog.getEditText();

                    String userName = editText.getText()
                            .toString()
                            .trim();

                    // An empty entry leaves the dialog open, clears the input and turns the hint
                    // red to prompt again.
                    if (userName.isEmpty())
                    {
                        SpannableString ss = new SpannableString(editText.getHint());
                        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.colorLightRed));
                        // The span covers the hint from index 0 to its full length.
                        ss.setSpan(fcs, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        editText.setText("");
                        editText.setHint(ss);
                        editText.requestFocus();

                        return;
                    }

                    createAccount(uid,userName);
                }})
                .show();
    }
    /**
     * Local symbol, emoji, reserved-word and bad-word filters run first; a rejected name shows a
     * toast, makes no server call and leaves the dialog open.
     */
    private void createAccount(String uid, final String userName)
    {
        if (FilterTextUtil.filterSymbol(this,userName) || FilterTextUtil.filterEmoji(userName))
        {
            BaseToast.build(this,"暱稱不能含有特殊符號").show();

            return;
        }

        if (FilterTextUtil.filterReserved(this,userName) || FilterTextUtil.filterBadWord(this,userName))
        {
            BaseToast.build(this,"暱稱不能含有敏感字詞").show();

            return;
        }

        final ProgressDialog createAccountProgress = new ProgressDialog.Builder(this)
                .setMessage("帳戶建立中...")
                .show();

        UserProfile.get()
                .createAccount(uid, userName, new ResultListener<Long>() { @Override public void getResult(Long data)
        {
            // Result codes: 0 upload failed, -1 over seven characters, -2 duplicate name, -3 blank
            // name, 1 success; any other value shows an error dialog that signs out and finishes
            // when dismissed. The progress dialog closes after every branch.
            if (data == 0)
            {
                BaseToast.build(LoginActivity.this,"資料上傳失敗").show();

            }
            else if (data == -1)
            {
                BaseToast.build(LoginActivity.this,"上限7個字元").show();

            }
            else if (data == -2)
            {
                BaseToast.build(LoginActivity.this,"已有相同的暱稱").show();

                // A duplicate or blank name clears the input but keeps the dialog open for another
                // try.
                inputNameDialog.getEditText().setText("");

            }
            else if (data == -3)
            {
                BaseToast.build(LoginActivity.this,"暱稱不能為空白").show();

                inputNameDialog.getEditText().setText("");
            }
            else
            {
                if (data == 1)
                {
                    inputNameDialog.dismiss();

                    BaseToast.build(LoginActivity.this,"帳戶建立成功").show(2000);

                    // Runs the profile lookup again for the same signed-in uid, now that the
                    // account exists.
                    connectUserProfile();

                }
                else
                {
                    inputNameDialog.dismiss();

                    new BaseDialog.Builder(LoginActivity.this)
                            .setTouchDismiss(true)
                            .setTitle("發生異常")
                            .setMessage("請回報開發人員")
                            .show()
                            .setOnDismissListener(new DialogInterface.OnDismissListener() { @Override public void onDismiss(DialogInterface dialog)
                            {
                                signOut();
                                finish();
                            }});
                }
            }

            createAccountProgress.dismiss();

        }});
    }
    /**
     * Built once and reused by both providers, so repeated attempts share one dialog.
     */
    private void showLoginProgress()
    {
        if (loginProgress == null)
        {
            loginProgress = new ProgressDialog.Builder(this)
                    .setMessage("登入中...")
                    .build();
        }

        loginProgress.show();
    }
    private void dismissLoginProgress()
    {
        if (loginProgress != null)
        {
            loginProgress.dismiss();
        }
    }
    private void initLoginButton()
    {
        loginButtonLayout = findViewById(R.id.loginActivity_loginBtnLayout);
        // Buttons start hidden; updateUI shows them only when no Firebase user exists.
        loginButtonLayout.setVisibility(View.INVISIBLE);

        LinearLayout google_loginButton = findViewById(R.id.google_loginButton);
        google_loginButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view)
        {
            loginGoogle();
        }});

        LinearLayout facebook_loginButton = findViewById(R.id.facebook_loginButton);
        facebook_loginButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            loginFacebook();
        }});
    }
    //GOOGLE
    private GoogleSignInClient googleSignInClient;
    public static final int REQUEST_CODE_GOOGLE_SIGN_IN = 5412;
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. The login progress closes on every result, and only RESULT_OK goes
     * on to sign in.
     */
    private final ActivityResultLauncher<Intent> googleSignInActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() { @Override public void onActivityResult(ActivityResult result)
    {
        LoginActivity.this.dismissLoginProgress();

        if (result.getResultCode() == Activity.RESULT_OK)
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());

            try
            {
                GoogleSignInAccount account = task.getResult(ApiException.class);

                // An account without an underlying Account object is treated as a failed sign-in
                // and every provider is cleared.
                if (account == null || account.getAccount() == null)
                {
                    LoginActivity.this.signOut();

                    return;
                }

                firebaseAuthWithGoogle(account);
            }
            catch (ApiException e)
            {
                // A failed sign-in task also clears every provider, so the next attempt starts
                // from nothing.
                LoginActivity.this.signOut();
            }
        }
    }});
    /**
     * If a Firebase user already exists, updateUI takes over and no sign-in screen opens.
     */
    private void loginGoogle()
    {
        if (updateUI())
        {
            return;
        }

        this.showLoginProgress();

        if (googleSignInClient == null)
        {
            // The ID token is requested with the web client id because firebaseAuthWithGoogle
            // builds its credential from that token.
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.WEB_CLIENT_ID))
                    .requestEmail()
                    .requestId()
                    .requestProfile()
                    .build();

            googleSignInClient = GoogleSignIn.getClient(this,options);
        }

        Intent signInIntent = googleSignInClient.getSignInIntent();
        googleSignInActivityResultLauncher.launch(signInIntent);
    }
    private FirebaseAuth firebaseAuth;
    private void firebaseAuthWithGoogle(GoogleSignInAccount account)
    {
        this.showLoginProgress();

        // Only the ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(),null);

        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {@Override public void onComplete(Task<AuthResult> task)
        {
            LoginActivity.this.dismissLoginProgress();

            if (task.isSuccessful())
            {
                // Success makes updateUI see the new user and start the profile lookup; failure
                // signs out of every provider.
                updateUI();

            }
            else
            {
                signOut();
            }
        }});
    }
    //FACEBOOK
    private CallbackManager facebookCallbackManager;
    /**
     * Same early exit as loginGoogle when a Firebase user already exists.
     */
    private void loginFacebook()
    {
        if (updateUI())
        {
            return;
        }

        // An expired token from an earlier login is cleared, so a fresh login starts.
        if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().isExpired())
        {
            LoginManager.getInstance().logOut();
        }

        this.showLoginProgress();

        // A new CallbackManager is created on each attempt and registered with the LoginManager
        // singleton, which holds the callback; each of the three outcomes closes the progress
        // dialog.
        facebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() { @Override public void onSuccess(LoginResult loginResult)
        {
            LoginActivity.this.dismissLoginProgress();

            // The progress dialog closes here, and firebaseAuthWithFacebook shows it again until
            // the Firebase exchange completes.
            firebaseAuthWithFacebook(loginResult.getAccessToken());
        }
        @Override public void onCancel()
        {
            LoginActivity.this.dismissLoginProgress();
        }
        @Override public void onError(FacebookException error)
        {
            LoginActivity.this.dismissLoginProgress();
        }});

        List<String> readPermission = new ArrayList<>();
        readPermission.add("email");
        readPermission.add("public_profile");
        // Requests the email and public_profile read permissions, with results delivered through
        // the callback registered above.
        LoginManager.getInstance().logInWithReadPermissions(this, facebookCallbackManager, readPermission);
    }
    private void firebaseAuthWithFacebook(final AccessToken token)
    {
        this.showLoginProgress();

        // Only the token string is needed to build the Firebase credential.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());

        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() { @Override public void onComplete(Task<AuthResult> task)
        {
            // Success hands control to updateUI; failure clears every provider session.
            LoginActivity.this.dismissLoginProgress();

            if (task.isSuccessful())
            {
                updateUI();

            }
            else
            {
                signOut();
            }
        }});
    }
}

/*
 * Opens the Facebook share dialog with a link, a quote and a hashtag, then shows a toast for the
 * outcome and finishes. The CallbackManager gets the share result only because onActivityResult
 * passes it on. The dialog registers this activity as its callback, and each of the three
 * callbacks ends the activity. Any exception while building or showing the dialog finishes the
 * activity with no message.
 */
package com.telrobex.marksix.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.telrobex.marksix.R;
import com.telrobex.marksix.singletonClass.Parameter;
import com.telrobex.marksix.toast.BaseToast;

public class FacebookShareActivity extends Activity implements FacebookCallback<Sharer.Result>
{
    /**
     * Created when the activity is constructed, so it exists before onCreate registers the dialog
     * with it.
     */
    private CallbackManager callbackManager=CallbackManager.Factory.create();
    private ShareDialog shareDialog;
    private ShareLinkContent content;

    public static void startActivity(Context context)
    {
        Intent intent=new Intent(context,FacebookShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A restored instance finishes instead of opening a second share dialog.
        if(savedInstanceState!=null)
        {
            finish();
            return;
        }

        try
        {
            buildContent();
            buildShareDialog();
            // AUTOMATIC leaves the SDK to choose how the dialog is presented.
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }catch (Exception e)
        {
            finish();
        }
    }

    private void buildContent()
    {
        String genShareLink= Parameter.get().getApp().getShareLink();

        // A missing or empty share link from the app settings falls back to the link kept in the
        // string resources.
        if(genShareLink==null||genShareLink.length()<=0)
        {
            genShareLink=getString(R.string.googlePlay_marksixgod);
        }

        content=new ShareLinkContent.Builder()
                .setQuote("眾仙雲集！報號一路發共享平台！")
                .setShareHashtag(new ShareHashtag.Builder().setHashtag("#報牌神仙").build())
                .setContentUrl(Uri.parse(genShareLink))
                .build();
    }

    private void buildShareDialog()
    {
        shareDialog=new ShareDialog(this);
        shareDialog.registerCallback(callbackManager,this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Without passing results on here, none of the three callbacks below would run.
        callbackManager.onActivityResult(requestCode,resultCode,data);
    }


    @Override
    public void onSuccess(Sharer.Result result)
    {
        // Success, cancel and error each show their own toast and then finish.
        BaseToast.build(this,"分享成功").show();
        finish();
    }

    @Override
    public void onCancel()
    {
        BaseToast.build(this,"取消分享").show();
        finish();
    }

    @Override
    public void onError(FacebookException error)
    {
        BaseToast.build(this,"錯誤").show();
        finish();
    }
}

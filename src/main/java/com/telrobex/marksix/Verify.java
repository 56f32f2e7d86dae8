/*
 * Startup checks that each return true when the app may continue, and otherwise show a dialog and
 * return false. verifyNetWorkState, verifyServerState and verifyVersion check the device's
 * network, the server status flag and the minimum version held by Parameter's app settings. On
 * failure each shows a non-cancelable BaseDialog and returns at once, before the user answers; the
 * dialog's buttons then finish the given activity, after opening LoginActivity or an update link
 * or doing nothing more. verifyAlwaysFinishActivities separately reads the system setting that
 * destroys activities as soon as the user leaves them.
 */
package com.telrobex.marksix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.telrobex.marksix.activitys.LoginActivity;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.singletonClass.Parameter;

public class Verify
{
      /**
       * The device counts as offline when there is no active network, or it is a failover, not
       * connected or not available; any one of these shows the dialog.
       */
      public static boolean verifyNetWorkState(Activity activity)
    {
        ConnectivityManager connectivityManager=
                (ConnectivityManager) activity.getApplicationContext().getSystemService(Activity.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo=connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no default network, so the null test
        // must come first for the short-circuit to protect the later calls.
        if(activeNetworkInfo==null||
                activeNetworkInfo.isFailover()||
                !activeNetworkInfo.isConnected()||
                !activeNetworkInfo.isAvailable())
        {
            new BaseDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle("網路連線異常")
                    .setMessage("請檢查您的網路連線狀態...")
                    .setNegativeButton("重新啟動", new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            // The restart button opens LoginActivity and finishes the activity
                            // that ran the check.
                            Intent intent=new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    })
                    .setPositiveButton("離開", new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            activity.finish();
                        }
                    })
                    .show();
            // False means only that the dialog is showing; what happens next is decided in its
            // button listeners.
            return false;
        }

        return true;
    }

      public static boolean verifyServerState(Activity activity)
    {
        // When the server flag is set, no dialog is built and the message is never read.
        if(Parameter.get().getApp().isServerStatus())
        {
            return true;
        }

        String serverInfo=Parameter.get().getApp().getServerInfo();

        new BaseDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("伺服器關閉")
                .setMessage(serverInfo)
                .setPositiveButton("確定", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View view) {
                        activity.finish();
                    }
                })
                .show();
        return false;
    }

      /**
       * Compares the installed versionCode with the limit; for example, installed 12 against limit
       * 15 shows the update dialog and returns false, while 15 against 15 returns true.
       */
      public static boolean verifyVersion(Activity activity)
    {
        int versionCode;

        try
        {
            PackageInfo packageInfo=activity.getPackageManager().getPackageInfo(activity.getPackageName(),0);
            versionCode=packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
            // If the app's own package cannot be looked up, the check fails quietly, with no
            // dialog.
            return false;
        }

        String versionInfo=Parameter.get().getApp().getVersionInfo();

        if(versionCode<Parameter.get().getApp().getLimitVersion())
        {
            new BaseDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(IconUtils.transFormat(activity,"[ic_google_play] 程式更新"))
                    .setMessage(versionInfo)
                    .setPositiveButton(IconUtils.transFormat(activity,"[ic_google_play]更新"), new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            String genUpdateUrl=Parameter.get().getApp().getUpdateUrl();

                            // A missing or empty update URL falls back to the link kept in the
                            // string resources.
                            if(genUpdateUrl==null||genUpdateUrl.length()<=0)
                            {
                                genUpdateUrl=activity.getString(R.string.googlePlay_marksixgod);
                            }

                            // ACTION_VIEW lets the system pick whichever app handles the URL; the
                            // activity then finishes, so the user comes back to a fresh start.
                            Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(genUpdateUrl));
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    })
                    .setNegativeButton(IconUtils.transFormat(activity,"[ic_exit]離開"), new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            activity.finish();
                        }
                    })
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the setting reads exactly 1; an unset value defaults to 0 and gives
     * false.
     */
    public boolean verifyAlwaysFinishActivities(Context context)
    {
        int isEnabled;
        // The Global settings table exists from API 17 (JELLY_BEAN_MR1); older releases are read
        // through Settings.System.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            isEnabled=Settings.Global.getInt(context.getApplicationContext().getContentResolver(),Settings.Global.ALWAYS_FINISH_ACTIVITIES,0);
        }else
        {
            isEnabled=Settings.System.getInt(context.getApplicationContext().getContentResolver(),Settings.Global.ALWAYS_FINISH_ACTIVITIES,0);
        }

        if(isEnabled==1)
        {
            return true;
        }else
        {
            return false;
        }
    }

}

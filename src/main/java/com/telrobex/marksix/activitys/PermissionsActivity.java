/*
 * Runs one runtime-permission check for a caller and reports the outcome through its activity
 * result. The int extra under PERMISSIONS_TAG picks the storage or camera flow. The result starts
 * as RESULT_CANCELED and becomes RESULT_OK only when every permission of that flow is held. Each
 * system answer goes to handleDeny, which either re-runs checkPermissions or shows a dialog. A
 * dialog's cancel button finishes; its other button asks again or opens the app's settings page,
 * and coming back from settings re-runs checkPermissions as well.
 */
package com.telrobex.marksix.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.telrobex.marksix.dialogs.BaseDialog;

public class PermissionsActivity extends Activity {
    /**
     * Intent extra key whose value must be REQUEST_CODE_STORAGE_PERMISSIONS or
     * REQUEST_CODE_CAMERA_PERMISSIONS; a missing extra reads as 0 and ends the activity at once.
     */
    public static final String PERMISSIONS_TAG = "PERMISSIONS_TAG";
    public static final int REQUEST_CODE_PERMISSIONS_RESULT = 4567;
    /**
     * Each of these two codes both selects a flow and serves as the request code for the system
     * permission request and for the settings screen.
     */
    public static final int REQUEST_CODE_CAMERA_PERMISSIONS = 2348;
    public static final int REQUEST_CODE_STORAGE_PERMISSIONS = 2347;
    /**
     * Flow chosen from the intent; checkPermissions switches on it every time it runs.
     */
    private int requestPermissions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that every early finish, cancel button or caught exception
        // reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        // A recreated instance (saved state present) ends cancelled instead of starting the flow
        // again.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        this.requestPermissions = getIntent().getIntExtra(PERMISSIONS_TAG, 0);
        if (requestPermissions == 0) {
            finish();
            return;
        }
        checkPermissions();
    }

    /**
     * The only exit that reports RESULT_OK; it is reached once the chosen flow finds all of its
     * permissions granted.
     */
    private void handleResult() {
        setResult(RESULT_OK);
        finish();
    }

    // check permissions
    private void checkPermissions() {
        switch (requestPermissions) {
            case REQUEST_CODE_STORAGE_PERMISSIONS:
                checkPermissions_STORAGE();
                break;
            case REQUEST_CODE_CAMERA_PERMISSIONS:
                checkPermissions_CAMERA();
                break;
            default:
                finish();
                break;
        }
    }

    // check Camera permissions
    private void checkPermissions_CAMERA() {
        int hasCameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSIONS);
        } else {
            handleResult();
        }
    }

    private void checkPermissions_STORAGE() {
        int hasStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Read is asked for before write, one permission per request. Example: neither is granted,
        // so read is requested; once read is granted, handleDeny re-runs this check, which now
        // requests write, and a grant there reaches handleResult.
        if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE_PERMISSIONS);
        } else if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE_PERMISSIONS);
        } else {
            handleResult();
        }
    }

    /**
     * Reached when the app settings screen closes. The result code from settings is ignored and
     * the permission state is read again, so a permission switched on there finishes with
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            checkPermissions();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Any exception thrown while handling the answer ends the activity with the cancelled result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            handleDeny(permissions, grantResults);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Only the first entry of the answer is read, which matches the single-permission requests
     * made above.
     */
    private void handleDeny(@NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Checked again, so a granted read goes on to ask for write before returning OK.
            checkPermissions();
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            // Reached when shouldShowRequestPermissionRationale is false after a denial, which the
            // message treats as the don't-remind-again case. The dialog can't be cancelled, so the
            // user must pick settings or cancel.
            new BaseDialog.Builder(this).setCancelable(false).setTitle("需要權限").setMessage("由於勾選不再提醒選項\n需至設定頁面將權限開啟")
                    .setNegativeButton("取消", new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog baseDialog, View view) {
                            baseDialog.dismiss();
                            finish();
                        }
                    }).setPositiveButton("前往開啟", new BaseDialog.OnClickListener() {
                @Override
                public void onClick(BaseDialog baseDialog, View view) {
                    baseDialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    // The flow code is used as the request code, so onActivityResult re-checks the
                    // same flow when the user returns.
                    startActivityForResult(intent, requestPermissions);
                }
            }).show();
        } else {
            // Plain denial: the positive button calls checkPermissions, which requests the same
            // permission again.
            new BaseDialog.Builder(this).setCancelable(false).setTitle("需要權限").setMessage("部份功能需要權限\n需同意才可正常執行").
                    setPositiveButton("確定", new BaseDialog.OnClickListener() {
                @Override
                public void onClick(BaseDialog baseDialog, View view) {
                    checkPermissions();
                    baseDialog.dismiss();
                }
            }).setNegativeButton("取消", new BaseDialog.OnClickListener() {
                @Override
                public void onClick(BaseDialog baseDialog, View view) {
                    baseDialog.dismiss();
                    finish();
                }
            }).show();
        }
    }
}

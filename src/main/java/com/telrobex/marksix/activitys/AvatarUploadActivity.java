/*
 * Runs the avatar change from start to end: it gets a 1:1 crop from ChooseImageActivity, shows the
 * result in a confirmation dialog, compresses it to a small JPEG and uploads it to Firebase
 * Storage under avatar/ with the user's uid as the name. The chooser's result comes back through
 * onActivityResult to handleChooseResult and then showConfirmDialog. The dialog's buttons then
 * upload, cancel, or start the crop again. confirmDialog and its image view are built once and
 * reused. tmpBitmap carries the decoded image from the confirm step to uploadAvatar, so the upload
 * cannot run before a confirm. Most endings go through finishMessage, whose dismissal finishes the
 * activity.
 */
package com.telrobex.marksix.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.telrobex.marksix.R;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.dialogs.ProgressDialog;
import com.telrobex.marksix.fitClass.ImageUtils;
import com.telrobex.marksix.fitClass.ImageViewAutoFit;
import com.telrobex.marksix.singletonClass.UserProfile;

import java.io.ByteArrayOutputStream;

public class AvatarUploadActivity extends Activity implements OnFailureListener, OnSuccessListener<UploadTask.TaskSnapshot>
{
    /**
     * Matches the chooser's result in onActivityResult.
     */
    public static final int REQUEST_CODE_UPLOAD_AVATAR=7564;
    private BaseDialog confirmDialog;
    private ImageViewAutoFit tmpAvatarImage;
    /**
     * Set in showConfirmDialog and read in uploadAvatar; each re-crop replaces it.
     */
    private Bitmap tmpBitmap;
    private ProgressDialog progressDialog;

    /**
     * Given to ImageUtils.decodeUri as the bounds for the decoded avatar.
     */
    private final int AVATAR_MAX_WIDTH=256;
    private final int AVATAR_MAX_HEIGHT=256;
    /**
     * Sizes are in whole KiB (byte length divided by 1024): compression aims for 8 and the upload
     * is refused above 32.
     */
    private final int AVATAR_SIZE_DEFAULT_LIMIT=8;
    private final int AVATAR_SIZE_MAX_LIMIT=32;
    /**
     * JPEG quality starts at 80 and steps down by 10, stopping once it reaches 30.
     */
    private final int AVATAR_QUALITY_MAX_LIMIT=80;
    private final int AVATAR_QUALITY_MIN_LIMIT=30;

    public static void start(Context context)
    {
        Intent intent=new Intent(context,AvatarUploadActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case REQUEST_CODE_UPLOAD_AVATAR:
                handleChooseResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A restored instance finishes instead of opening the chooser a second time.
        if(savedInstanceState!=null)
        {
            finish();
            return;
        }

        start();
    }

    private void start()
    {
        Intent intent=new Intent(this, ChooseImageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        Bundle bundle=new Bundle();
        bundle.putString(ChooseImageActivity.CROP_FRAME_TITLE_TAG,"裁剪大頭貼照");
        bundle.putBoolean(ChooseImageActivity.FREESTYLE_CROP_ENABLED_TAG,false);
        bundle.putInt(ChooseImageActivity.ASPECT_RATIO_X_TAG,1);
        bundle.putInt(ChooseImageActivity.ASPECT_RATIO_Y_TAG,1);

        intent.putExtras(bundle);
        startActivityForResult(intent,REQUEST_CODE_UPLOAD_AVATAR);
    }

    private void handleChooseResult(int resultCode, Intent data)
    {
        // The error code shows a message; OK with a Uri moves on to the confirm step; any other
        // result, such as a cancel or missing data, finishes silently.
        if(resultCode==ChooseImageActivity.RESULT_CODE_CHOOSE_IMAGE_ERROR)
        {
            cropError();
            return;
        }

        if(resultCode==Activity.RESULT_OK&&data!=null&&data.getData()!=null)
        {
            showConfirmDialog(data.getData());
            return;
        }
        finish();
    }

    private void initConfirmDialog()
    {
        // Built only on the first call, so choosing re-crop reuses the same dialog.
        if(confirmDialog==null)
        {
            confirmDialog=new BaseDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("確認大頭貼照")
                    .setMessage("禁止含情色露骨內容的照片\n請確認後再上傳")
                    .setPositiveButton("確定上傳", new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            uploadAvatar();
                        }
                    })
                    .setNegativeButton("取消", new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNeutralButton("重新裁剪", new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            dialog.dismiss();
                            start();
                        }
                    })
                    .build();
        }

        // The image view is added only once, so repeated re-crops do not stack images inside the
        // dialog.
        if(tmpAvatarImage==null&&confirmDialog!=null)
        {
            tmpAvatarImage=new ImageViewAutoFit(this);

            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            int verticalMargin=getResources().getDimensionPixelOffset(R.dimen.verySmall);
            // The side margins are twice the veryLarge dimension, which keeps the preview narrower
            // than the dialog.
            int horizontalMargin=getResources().getDimensionPixelOffset(R.dimen.veryLarge)*2;

            layoutParams.setMargins(horizontalMargin,verticalMargin,horizontalMargin,verticalMargin);
            tmpAvatarImage.setLayoutParams(layoutParams);

            confirmDialog.addView(tmpAvatarImage);
        }
    }

    private void showConfirmDialog(Uri uri)
    {
        // Must run before the image is set, because it creates tmpAvatarImage on first use.
        initConfirmDialog();

        tmpBitmap=ImageUtils.decodeUri(this,uri,AVATAR_MAX_WIDTH,AVATAR_MAX_HEIGHT,true);

        tmpAvatarImage.setImageBitmap(tmpBitmap);

        confirmDialog.show();
    }

    private void uploadAvatar()
    {
        ByteArrayOutputStream outputStream=new ByteArrayOutputStream();

        // Worked case: 80 gives 20 KiB, which is over 8, so the loop tries 70, 60 and so on; it
        // stops when the size reaches 8 or less, or when quality hits 30.
        int quality=AVATAR_QUALITY_MAX_LIMIT;

        tmpBitmap.compress(Bitmap.CompressFormat.JPEG,quality,outputStream);

        byte[] byteStream=outputStream.toByteArray();

        int byteStreamSize=byteStream.length/1024;

        if (byteStreamSize > AVATAR_SIZE_DEFAULT_LIMIT)
        {
            // Integer division means 9000 bytes counts as 8 KiB and passes the target.
            while (byteStreamSize > AVATAR_SIZE_DEFAULT_LIMIT && quality > AVATAR_QUALITY_MIN_LIMIT)
            {
                // Reset so each try's bytes replace the last try's bytes instead of being appended
                // to them.
                outputStream.reset();

                quality = quality - 10;

                tmpBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

                byteStream = outputStream.toByteArray();

                byteStreamSize = byteStream.length / 1024;
            }
        }

        // Only sizes still above 32 KiB at the lowest quality are refused; for example, 20 KiB at
        // quality 30 is uploaded as it is.
        if(byteStreamSize>AVATAR_SIZE_MAX_LIMIT)
        {
            dismissConfirmDialog();
            imageTooLarge();
            return;
        }

        // The uid names the stored object, so a missing or empty uid shows the error and uploads
        // nothing.
        if(UserProfile.get().getUid()==null||UserProfile.get().getUid().equals(""))
        {
            dismissConfirmDialog();
            error();
            return;
        }

        showProgressDialog();

        FirebaseStorage firebaseStorage=FirebaseStorage.getInstance();
        // The object path is avatar/<uid>, so a user's new upload writes to the same object as
        // that user's earlier one.
        StorageReference storageReference=firebaseStorage.getReference("avatar/");
        StorageReference imageRef=storageReference.child(UserProfile.get().getUid());

        // This activity is both listeners. Each outcome closes the dialogs and ends with a
        // finishing message, unless this instance has been destroyed meanwhile.
        imageRef.putBytes(byteStream)
                .addOnFailureListener(this)
                .addOnSuccessListener(this);
    }

    /**
     * Does nothing if the dialog was never built.
     */
    private void dismissConfirmDialog()
    {
        if(confirmDialog==null)
        {
            return;
        }
        confirmDialog.dismiss();
    }

    /**
     * One ProgressDialog is created and reused on later uploads.
     */
    private void showProgressDialog()
    {
        if(progressDialog==null)
        {
            progressDialog=new ProgressDialog.Builder(this).show();
        }else
        {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog()
    {
        if(progressDialog==null)
        {
            return;
        }
        progressDialog.dismiss();
    }

    /**
     * The message can be closed by touch, and its dismissal finishes the activity, so this is the
     * last step of any flow that calls it.
     */
    private void finishMessage(String title, String message)
    {
        new BaseDialog.Builder(this)
                .setTouchDismiss(true)
                .setTitle(title)
                .setMessage(message)
                .show()
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
    }

    private void cropError()
    {
        finishMessage("發生錯誤", "請嘗試重新裁剪圖片");
    }

    private void imageTooLarge()
    {
        finishMessage("圖片檔案過大","請嘗試選擇其它圖片");
    }

    private void error()
    {
        finishMessage("發生錯誤", "請重試或回報問題給我們");
    }

    @Override
    public void onFailure(Exception e)
    {
        // An instance destroyed during the upload (e.g. a configuration change) shows nothing.
        if(isDestroyed()) return;
        // Both dialogs are closed before the result message, so only that message stays on screen.
        dismissConfirmDialog();
        dismissProgressDialog();
        finishMessage("上傳失敗", "請重試或回報問題給我們");
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot firebaseTaskSnapshot)
    {
        if(isDestroyed()) return;
        dismissConfirmDialog();
        dismissProgressDialog();
        finishMessage("上傳完成","大頭貼照已上傳");
    }

}

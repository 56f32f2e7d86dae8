/*
 * Picks and crops an image for a calling activity and returns the cropped file's Uri as the data
 * of a RESULT_OK result. onCreate reads optional crop options from the extras, then starts
 * PermissionsActivity for storage access, then the system image picker, then uCrop. Each step's
 * result comes back through onActivityResult and is routed by request code. A non-OK result at any
 * step finishes with the RESULT_CANCELED set at the start. The option fields keep their defaults
 * for any key the caller leaves out.
 */
package com.telrobex.marksix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;

public class ChooseImageActivity extends Activity
{
    /**
     * Request codes that route the picker's and the crop's results.
     */
    public static final int REQUEST_CODE_CHOOSE_IMAGE=53452;
    public static final int RESULT_CODE_CHOOSE_IMAGE_ERROR=43326;
    public static final String CROP_FRAME_TITLE_TAG="CROP_FRAME_TITLE_TAG";
    public static final String FREESTYLE_CROP_ENABLED_TAG = "FREESTYLE_CROP_ENABLED_TAG";
    public static final String ASPECT_RATIO_X_TAG="ASPECT_RATIO_X_TAG";
    public static final String ASPECT_RATIO_Y_TAG="ASPECT_RATIO_Y_TAG";
    public static final String MAX_RESULT_SIZE_WIDTH_TAG="MAX_RESULT_SIZE_WIDTH_TAG";
    public static final String MAX_RESULT_SIZE_HEIGHT_TAG="MAX_RESULT_SIZE_HEIGHT_TAG";
    /**
     * Defaults used when extras are absent: an empty title, freestyle crop on, a 0:0 ratio and a
     * 2048x2048 maximum.
     */
    private String CROP_FRAME_TITLE ="";
    private boolean FREESTYLE_CROP_ENABLED=true;
    private int ASPECT_RATIO_X =0;
    private int ASPECT_RATIO_Y =0;
    private int MAX_RESULT_SIZE_WIDTH =2048;
    private int MAX_RESULT_SIZE_HEIGHT =2048;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before anything else, so every early finish reports a cancel unless handleResult
        // overrides it.
        setResult(RESULT_CANCELED);

        // A restored instance finishes instead of restarting the permission and pick chain.
        if(savedInstanceState!=null)
        {
            finish();
            return;
        }

        Bundle bundle=getIntent().getExtras();

        if(bundle!=null)
        {
            // Each getter falls back to the field's current value, so a missing key keeps its
            // default.
            CROP_FRAME_TITLE=bundle.getString(CROP_FRAME_TITLE_TAG,CROP_FRAME_TITLE);
            ASPECT_RATIO_X=bundle.getInt(ASPECT_RATIO_X_TAG,ASPECT_RATIO_X);
            ASPECT_RATIO_Y=bundle.getInt(ASPECT_RATIO_Y_TAG,ASPECT_RATIO_Y);
            MAX_RESULT_SIZE_WIDTH=bundle.getInt(MAX_RESULT_SIZE_WIDTH_TAG,MAX_RESULT_SIZE_WIDTH);
            MAX_RESULT_SIZE_HEIGHT=bundle.getInt(MAX_RESULT_SIZE_HEIGHT_TAG,MAX_RESULT_SIZE_HEIGHT);
            FREESTYLE_CROP_ENABLED=bundle.getBoolean(FREESTYLE_CROP_ENABLED_TAG,FREESTYLE_CROP_ENABLED);
        }

        startChooseImage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case REQUEST_CODE_CHOOSE_IMAGE:
                handleImage(resultCode, data);
                break;
            case PermissionsActivity.REQUEST_CODE_PERMISSIONS_RESULT:
                handlePermissions(resultCode);
                break;
            case UCrop.REQUEST_CROP:
                handleCropImage(resultCode, data);
                break;
            default:
                break;
        }
    }

    private void handleCropImage(int resultCode, Intent data)
    {
        // A crop error and a user cancel both end here, with the cancel result set in onCreate.
        if(resultCode==UCrop.RESULT_ERROR)
        {
            finish();
            return;
        }

        if(resultCode!=Activity.RESULT_OK)
        {
            finish();
            return;
        }

        // UCrop.getOutput reads the destination Uri back from the result, which is the file
        // created in startCropImage.
        handleResult(UCrop.getOutput(data));
    }

    private void handlePermissions(int resultCode)
    {
        // The image picker opens only after PermissionsActivity reports OK.
        if(resultCode!=Activity.RESULT_OK)
        {
            finish();
            return;
        }
        chooseImages();
    }

    private void handleImage(int resultCode, Intent data)
    {
        if(resultCode!=Activity.RESULT_OK)
        {
            finish();
            return;
        }
        startCropImage(data);
    }

    private void handleResult(Uri uri)
    {
        // The result carries only the Uri; the caller decodes the image itself.
        Intent intent=new Intent();
        intent.setData(uri);
        setResult(RESULT_OK,intent);
        finish();
    }

    private void startChooseImage()
    {
        getPermissions();
    }

    private void getPermissions()
    {
        Intent intent=new Intent(this, PermissionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Tells PermissionsActivity which permission set to request.
        intent.putExtra(PermissionsActivity.PERMISSIONS_TAG,PermissionsActivity.REQUEST_CODE_STORAGE_PERMISSIONS);
        startActivityForResult(intent,PermissionsActivity.REQUEST_CODE_PERMISSIONS_RESULT);
    }

    private void chooseImages()
    {
        // ACTION_PICK over external image media, with the type limited to images.
        Intent intent=new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent,REQUEST_CODE_CHOOSE_IMAGE);
    }

    private void startCropImage(Intent data)
    {
        // A pick that returns no Uri ends the flow with the cancel result.
        if(data.getData()==null)
        {
            finish();
            return;
        }
        // The file is named after the current millisecond, so each crop writes a new file in the
        // app's cache directory.
        String cropImageName=""+System.currentTimeMillis();
        File cropImageFile=new File(getCacheDir(),cropImageName);
        Uri destinationUri=Uri.fromFile(cropImageFile);

        UCrop.of(data.getData(), destinationUri)
                .withOptions(getUCropOptions())
                .start(this);
    }

    private UCrop.Options getUCropOptions()
    {
        UCrop.Options options = new UCrop.Options();

        options.setHideBottomControls(true);
        // Allows only the scale gesture on the first and third tabs and none on the middle tab;
        // the bottom controls are also hidden.
        options.setAllowedGestures(UCropActivity.SCALE,0,UCropActivity.SCALE);
        options.setToolbarColor(Color.BLACK);
        options.setToolbarTitle(CROP_FRAME_TITLE);
        // Zero rows and zero columns remove the crop grid lines.
        options.setCropGridColumnCount(0);
        options.setCropGridRowCount(0);
        options.setFreeStyleCropEnabled(FREESTYLE_CROP_ENABLED);
        options.withAspectRatio(ASPECT_RATIO_X, ASPECT_RATIO_Y);
        options.withMaxResultSize(MAX_RESULT_SIZE_WIDTH, MAX_RESULT_SIZE_HEIGHT);

        return options;
    }

}

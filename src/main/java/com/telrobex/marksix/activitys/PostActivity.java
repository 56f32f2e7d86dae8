/*
 * Runs a screen whose only visible UI is a dialog, in one of three modes chosen by an intent
 * extra: a new forum article, a reply to an article, or a single-image paper submission. onCreate
 * builds the dialog for the mode. Its buttons collect text and open ChooseImageActivity, and
 * handleChooseResult compresses each picked image into an ImageData entry shown in a horizontal
 * strip. Confirming an article writes an event under /event/, then onComplete waits for the
 * matching forum node to exist before uploading the images to Firebase Storage. The fields
 * handleType, key and imageDataList are shared across these callbacks, and dismissing the main
 * dialog finishes the activity through its dismiss listener.
 */
package com.telrobex.marksix.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.telrobex.marksix.R;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.dialogs.ProgressDialog;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.fitClass.FilterTextUtil;
import com.telrobex.marksix.fitClass.IconSelector;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.fitClass.ImageUtils;
import com.telrobex.marksix.fitClass.ImageViewAutoFit;
import com.telrobex.marksix.fitClass.TextWatcherFit;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.toast.BaseToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity itself is the IconSelector callback target, the success and failure listener for
 * every storage upload, and the completion listener for article and reply event writes.
 */
public class PostActivity extends AppCompatActivity implements
        IconSelector.IconListener,
        OnFailureListener,
        OnSuccessListener<UploadTask.TaskSnapshot>,
        DatabaseReference.CompletionListener {
    /**
     * Intent extra that carries the mode; onCreate reads it with a default of 0, which matches no
     * mode.
     */
    public static final String HANDLE_TYPE_TAG = "HANDLE_TYPE_TAG";
    /**
     * Intent extra holding the target article key in reply mode; responseArticle, onComplete and
     * uploadImage all read it back from the intent.
     */
    public static final String ARTICLE_KEY_TAG = "ARTICLE_KEY_TAG";
    public static final int HANDLE_TYPE_POST_ARTICLE = 1;
    public static final int REQUEST_CODE_UPLOAD_IMAGE = 64578;
    public static final int HANDLE_TYPE_RESPONSE_ARTICLE = 2;
    public static final int HANDLE_TYPE_POST_PAPER = 3;
    /**
     * Caps how many images an article or reply keeps. It also sets the number of slots in the
     * image strip and gates the upload button.
     */
    public static final int ARTICLE_IMAGE_COUNT_LIMIT = 2;
    /**
     * Also bounds the loop in postPaper, so at most one paper event is written per confirmation.
     */
    public static final int PAPER_IMAGE_COUNT_LIMIT = 1;//六合彩只需要一張
    /**
     * Passed to ChooseImageActivity under its crop-frame title key.
     */
    private final String CROP_TITLE_TEXT = "裁剪圖片";
    /**
     * Decode bounds handed to ImageUtils.decodeUri before JPEG compression.
     */
    private final int IMAGE_MAX_WIDTH = 1280;
    private final int IMAGE_MAX_HEIGHT = 1280;
    /**
     * Sizes are in KiB, compared with bytes.length / 1024: the compression loop aims below 128,
     * and anything still above 256 afterwards is rejected.
     */
    private final int IMAGE_SIZE_DEFAULT_LIMIT = 128;
    private final int IMAGE_SIZE_MAX_LIMIT = 256;
    /**
     * Quality starts at 90 and drops in steps of 10, so at most 90, 80, 70 and 60 are tried.
     */
    private final int IMAGE_QUALITY_MAX_LIMIT = 90;
    private final int IMAGE_QUALITY_MIN_LIMIT = 60;
    /**
     * Only created in new-article mode, so it stays null for replies and papers, and every use
     * outside that mode checks for null.
     */
    private EditText titleEditText;
    private EditText contentEditText;
    private int handleType;
    private BaseDialog postDialog;
    /**
     * Built lazily by initImageLayout and reused for every later pick.
     */
    private LinearLayout imageLayout;
    /**
     * Created on the first pick. Its order gives the _0, _1 suffixes of uploaded image names.
     */
    private List<ImageData> imageDataList;
    private ProgressDialog progressDialog;
    /**
     * Push key of the most recent event write, read later by onComplete to find the forum node and
     * to name the images.
     */
    private String key;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started; every picker result is routed to handleChooseResult.
     */
    private final ActivityResultLauncher<Intent> uploadImageActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                handleChooseResult(result.getResultCode(), result.getData());
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建時直接結束
        if (savedInstanceState != null) {
            finish();
            return;
        }

        // A missing extra yields 0, which ends the activity before any dialog is built.
        handleType = getIntent().getIntExtra(HANDLE_TYPE_TAG, 0);
        if (handleType == 0) {
            finish();
            return;
        }

        // A non-zero value other than the three modes builds no dialog.
        switch (handleType) {
            case HANDLE_TYPE_POST_ARTICLE:
            case HANDLE_TYPE_RESPONSE_ARTICLE: {
                setArticleDialog();
                break;
            }
            case HANDLE_TYPE_POST_PAPER: {
                setPostPaperDialog();
                break;
            }
        }
    }

    /**
     * 上傳文章
     */
    public static void postArticle(Context context) {
        // Each launcher starts the activity without a transition animation and sets only the mode,
        // plus the article key for replies.
        Intent intent = new Intent(context, PostActivity.class);
        intent.putExtra(HANDLE_TYPE_TAG, HANDLE_TYPE_POST_ARTICLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * 回復文章
     *
     * @param articleKey 文章key
     */
    public static void responseArticle(Context context, String articleKey) {
        Intent intent = new Intent(context, PostActivity.class);
        intent.putExtra(HANDLE_TYPE_TAG, HANDLE_TYPE_RESPONSE_ARTICLE);
        // The key is not validated here; responseArticle finishes instead of writing if it is
        // missing.
        intent.putExtra(ARTICLE_KEY_TAG, articleKey);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * 上傳六合彩本
     */
    public static void postPaper(Context context) {
        Intent intent = new Intent(context, PostActivity.class);
        intent.putExtra(HANDLE_TYPE_TAG, HANDLE_TYPE_POST_PAPER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * 處理上傳圖片回傳結果
     */
    private void handleChooseResult(int resultCode, Intent data) {
        // 裁剪失敗的回傳碼
        if (resultCode == ChooseImageActivity.RESULT_CODE_CHOOSE_IMAGE_ERROR) {
            // The cropper's error code shows a touch-dismissable notice and adds nothing to the
            // list.
            new BaseDialog.Builder(PostActivity.this)
                    .setTouchDismiss(true)
                    .setTitle("發生錯誤")
                    .setMessage("請嘗試重新裁剪圖片")
                    .show();
            return;
        }

        // Any other result code, such as a cancelled pick, is ignored. So is an OK result with no
        // intent or no uri.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }

            Uri uri = data.getData();
            if (uri == null) {
                return;
            }

            // 大小限制
            Bitmap bitmap = ImageUtils.decodeUri(this, uri, IMAGE_MAX_WIDTH, IMAGE_MAX_HEIGHT, false);
            // Worked case: a 300 KiB encoding at 90 is re-encoded at 80, 70 and then 60. The loop
            // stops at 60 even if the result is still above 128 KiB, and the 256 KiB check then
            // decides whether the image is kept.
            int quality = IMAGE_QUALITY_MAX_LIMIT;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            byte[] bytes = outputStream.toByteArray();

            // 壓縮大小
            while ((bytes.length / 1024) > IMAGE_SIZE_DEFAULT_LIMIT && quality > IMAGE_QUALITY_MIN_LIMIT) {
                // One stream is reused, so reset is required; without it each pass would append to
                // the previous encoding and the size test would only grow.
                outputStream.reset();
                quality -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                bytes = outputStream.toByteArray();
            }

            // 太大去回收
            if ((bytes.length / 1024) > IMAGE_SIZE_MAX_LIMIT) {
                // The decoded bitmap is recycled because no ImageData will hold it, and the user
                // is told to crop again.
                bitmap.recycle();
                imageTooLarge();
                return;
            }

            // The entry goes into the list first, then its view into the strip, then listeners. If
            // the article limit was already reached, the list ignores it and addImage finds no
            // free slot, so nothing changes.
            ImageData imageData = new ImageData(bitmap, bytes, uri);
            setImageDataList(imageData);
            addImage(imageData);
            setImageClick(imageData);
        }
    }

    /**
     * Removal relies on reference equality, since ImageData does not override equals; it is a
     * no-op when no image was ever added.
     */
    private void removeImageData(ImageData imageData) {
        if (imageDataList == null) {
            return;
        }

        imageDataList.remove(imageData);
    }

    private void setImageDataList(ImageData imageData) {
        if (imageDataList == null) {
            imageDataList = new ArrayList<>();
        }

        // Article modes append only while under the limit. Paper mode replaces the previous pick,
        // so the list never holds more than one entry there.
        switch (handleType) {
            case HANDLE_TYPE_POST_ARTICLE:
            case HANDLE_TYPE_RESPONSE_ARTICLE: {
                if (imageDataList.size() < ARTICLE_IMAGE_COUNT_LIMIT) {
                    imageDataList.add(imageData);
                }
                break;
            }
            case HANDLE_TYPE_POST_PAPER: {
                imageDataList.clear();//只保留最新選的一張
                imageDataList.add(imageData);
                break;
            }
        }

        // The list changed, so whether the dialog may be dismissed by back or outside touch is
        // recomputed.
        setCancelable();
    }

    /**
     * 顯示圖片
     */
    private void addImage(ImageData imageData) {
        // Ensures the strip exists, since in article mode it is first built on the first
        // successful pick.
        initImageLayout();
        switch (handleType) {
            case HANDLE_TYPE_POST_ARTICLE:
            case HANDLE_TYPE_RESPONSE_ARTICLE: {
                // Fills the first Space slot with the image view so the strip always keeps two
                // slots. Example: after removing the first of two images the strip is [image,
                // Space], so the next pick goes to index 1.
                for (int i = 0; i < ARTICLE_IMAGE_COUNT_LIMIT; i++) {
                    View view = imageLayout.getChildAt(i);
                    if (!(view instanceof Space)) {
                        continue;
                    }

                    // 取代
                    imageLayout.removeViewAt(i);
                    imageLayout.addView(imageData.imageView, i);
                    break;
                }
                break;
            }

            case HANDLE_TYPE_POST_PAPER: {
                // 六合彩選一張就好
                imageLayout.removeAllViews();
                imageLayout.addView(imageData.imageView);
                break;
            }
        }
    }

    private void removeImageView(ImageData imageData) {
        // On confirmation the view and the list entry are removed, and a fresh slot from getSpace
        // is appended so the number of slots stays constant.
        new BaseDialog.Builder(PostActivity.this)
                .setTitle("刪除圖片")
                .setMessage("放棄使用這張圖片嗎？")
                .setNegativeButton("取消")
                .setPositiveButton("確定", (dialog, view) -> {
                    imageLayout.removeView(imageData.imageView);
                    removeImageData(imageData);
                    imageLayout.addView(getSpace());
                    dialog.dismiss();
                }).show();
    }

    /**
     * 設定點選事件
     *
     * @param imageData 圖片資料
     */
    private void setImageClick(ImageData imageData) {
        // 動畫效果
        BackgroundEffect.setClickAlpha(imageData.imageView);

        // A tap opens ShowImageActivity with the cropped image's uri, not the compressed bytes.
        imageData.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PostActivity.this, ShowImageActivity.class);
                intent.setData(imageData.uri);
                startActivity(intent);
            }
        });
        // A long press asks whether to remove the image.
        imageData.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                removeImageView(imageData);
                // Consumed, so the click does not also open the viewer.
                return true;
            }
        });
    }

    /**
     * 建立圖片顯示的部分
     */
    private void initImageLayout() {
        // Runs once. Paper mode calls it before showing the dialog, so an empty slot is visible
        // from the start; article mode builds it on the first pick.
        if (imageLayout != null) {
            return;
        }

        imageLayout = new LinearLayout(this);
        imageLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        imageLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The wrapper RelativeLayout carries the outer margins, so the inner strip can keep full
        // width.
        RelativeLayout layout = new RelativeLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        int imageLayoutMargin = getResources().getDimensionPixelOffset(R.dimen.base);

        // Slot count is 2 for articles and 1 for papers; these slots are what addImage later
        // replaces.
        int imageViewCount = 0;
        switch (handleType) {
            case HANDLE_TYPE_POST_ARTICLE:
            case HANDLE_TYPE_RESPONSE_ARTICLE: {
                imageViewCount = ARTICLE_IMAGE_COUNT_LIMIT;
                // Articles get side margins and a small bottom margin; the paper mode below uses
                // the same base margin on all four sides.
                layoutParams.setMargins(imageLayoutMargin, 0, imageLayoutMargin, getResources().getDimensionPixelOffset(R.dimen.little));
                break;
            }

            case HANDLE_TYPE_POST_PAPER: {
                // 占位用的
                imageViewCount = 1;
                imageLayoutMargin = getResources().getDimensionPixelOffset(R.dimen.base);
                layoutParams.setMargins(imageLayoutMargin, imageLayoutMargin, imageLayoutMargin, imageLayoutMargin);
                break;
            }
        }

        // 填充空白
        for (int i = 0; i < imageViewCount; i++) {
            // Each slot comes from getSpace, so its kind matches the mode.
            imageLayout.addView(getSpace());
        }

        layout.setLayoutParams(layoutParams);
        layout.addView(imageLayout);
        // The strip joins the dialog's content when it is first built.
        postDialog.addView(layout);
    }

    /**
     * 建立佔位用的 View
     */
    private View getSpace() {
        View view = null;
        LinearLayout.LayoutParams viewParams = null;

        switch (handleType) {
            case HANDLE_TYPE_POST_ARTICLE:
            case HANDLE_TYPE_RESPONSE_ARTICLE: {
                // A zero-width Space with weight 1 shares the row equally with image views that
                // use the same weighted params, so a row of [image, Space] keeps each half the
                // width.
                Space space = new Space(this);
                LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1.0f
                );
                view = space;
                viewParams = spaceParams;
                break;
            }

            case HANDLE_TYPE_POST_PAPER: {
                // 不用初始化圖片大概會解析不了圖片
                ImageViewAutoFit imageViewAutoFit = new ImageViewAutoFit(this);
                imageViewAutoFit.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                view = imageViewAutoFit;
                viewParams = imageViewParams;
                break;
            }
        }

        // Only an unknown mode reaches this, and callers then add a null view.
        if (view == null) {
            return null;
        }

        // The same 2 px side margins as ImageData views, so swapping a slot for an image does not
        // shift the row.
        viewParams.setMargins(2, 0, 2, 0);
        view.setLayoutParams(viewParams);
        return view;
    }

    /**
     * Dismissing triggers the listener from setDialogDismissListener, which finishes the activity;
     * without a dialog the activity is finished directly.
     */
    private void dismissPostDialog() {
        if (postDialog != null) {
            postDialog.dismiss();
        } else {
            finish();
        }
    }

    /**
     * 輸入文章標題
     */
    private void initTitleEditText() {
        // Single-line title field sized like the content field; every edit re-evaluates
        // cancelability.
        titleEditText = BaseDialog.buildEditText(this);
        titleEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.large));
        titleEditText.setHint("請輸入文章標題");
        titleEditText.setLines(1);
        titleEditText.setSingleLine(true);
        titleEditText.addTextChangedListener(new TextWatcherFit(titleEditText) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCancelable();
            }
        });
    }

    /**
     * 輸入文章內容
     */
    private void initContentEditText() {
        // Multi-line content field, four lines tall; every edit re-evaluates cancelability.
        contentEditText = BaseDialog.buildEditText(this);
        contentEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.large));
        contentEditText.setHint("請輸入文章內容");
        contentEditText.setLines(4);
        contentEditText.addTextChangedListener(new TextWatcherFit(contentEditText) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCancelable();
            }
        });
    }

    @Override
    public void symbol(String symbol) {
        // Only the IconSelector calls this, and it exists only in article mode, where
        // contentEditText is always built. With no focused field the symbol is dropped.
        EditText editText = getFocusedEditText();
        if (editText == null) {
            return;
        }

        // The symbol is inserted at the caret, and the whole text is then replaced by its
        // IconUtils.trans conversion. The caret moves past the raw symbol; with the caret at 3 and
        // a 5-character symbol it lands at 8.
        int focusIndex = editText.getSelectionStart();
        Editable editable = editText.getText();
        editable.insert(focusIndex, symbol);
        editText.setText(IconUtils.trans(this, editable.toString()));
        editText.setSelection(focusIndex + symbol.length());
    }

    @Override
    public void enter(KeyEvent keyDown, KeyEvent keyUp) {
        EditText editText = getFocusedEditText();
        if (editText == null) {
            return;
        }

        // The selector's key events are forwarded straight to the focused field, so it reacts as
        // if a hardware key had been pressed.
        editText.onKeyDown(keyDown.getKeyCode(), keyDown);
        editText.onKeyUp(keyUp.getKeyCode(), keyUp);
    }

    @Override
    public void delete(KeyEvent keyDown, KeyEvent keyUp) {
        EditText editText = getFocusedEditText();
        if (editText == null) {
            return;
        }

        // The down event's key code is reused for the up call, so both halves of the delete use
        // the same key.
        int keyCodeDel = keyDown.getKeyCode();
        editText.onKeyDown(keyCodeDel, keyDown);
        editText.onKeyUp(keyCodeDel, keyUp);
    }

    private EditText getFocusedEditText() {
        EditText editText = null;
        // Content is checked first. The title check is null-guarded because the title exists only
        // for new articles.
        if (contentEditText.isFocused()) {
            editText = contentEditText;
        } else if (titleEditText != null && titleEditText.isFocused()) {
            editText = titleEditText;
        }
        return editText;
    }


    /**
     * 判斷是否 Dialog 可以被踢
     */
    private void setCancelable() {
        // Any picked image, or any non-empty content text, locks the dialog, so leaving goes
        // through the cancel button and its confirmation. Otherwise it may be dismissed freely.
        if (imageDataList != null && imageDataList.size() > 0) {
            postDialog.setCancelable(false);
            return;
        }

        // contentEditText is null in paper mode, so only the image check applies there.
        if (contentEditText != null && contentEditText.getText().length() > 0) {
            postDialog.setCancelable(false);
            return;
        }

        postDialog.setCancelable(true);
    }

    /**
     * 顯示文章編輯的Dialog
     */
    private void setArticleDialog() {
        // 初始化dialog
        postDialog = new BaseDialog.Builder(this)
                .setTitle(getHandleTypeMessage())
                .setWindowSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .setNeutralButton("上傳圖片", (dialog, view) -> {
                    // At the limit a toast explains the cap instead of opening the picker.
                    if (imageDataList != null && imageDataList.size() >= ARTICLE_IMAGE_COUNT_LIMIT) {
                        String content = String.format("每篇文章限制 %s 張圖片", ARTICLE_IMAGE_COUNT_LIMIT);
                        BaseToast.build(PostActivity.this, content).show();
                    } else {
                        setChooseImage();
                    }
                })
                .setNegativeButton("取消", (dialog, view) -> {
                    // With no image and only whitespace content the dialog closes at once;
                    // otherwise the user must confirm discarding.
                    boolean hasImage = imageDataList != null && imageDataList.size() > 0;
                    boolean emptyContent = contentEditText.getText().toString().trim().isEmpty();

                    // 假如未做任何編輯
                    if (!hasImage && emptyContent) {
                        dismissPostDialog();
                    } else {
                        checkCancelEditArticle();
                    }
                }).setPositiveButton("確定", (dialog, view) -> {
                    // Content is trimmed before every check, so whitespace-only text counts as
                    // empty.
                    String content = contentEditText.getText().toString().trim();

                    // 假如有空的要提醒用戶
                    if (content.isEmpty()) {
                        // For empty content the field is cleared of stray whitespace, its hint is
                        // recoloured red, and it takes focus; nothing is sent.
                        SpannableString spannableString = new SpannableString(contentEditText.getHint());
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorLightRed));
                        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentEditText.setText("");
                        contentEditText.setHint(spannableString);
                        contentEditText.requestFocus();
                        return;
                    }

                    // Example: trimmed "ab" (length 2) is rejected with a toast, while "abc"
                    // proceeds.
                    if (content.length() < 3) {
                        BaseToast.build(PostActivity.this, "請充實文章內容").show();
                        return;
                    }

                    // 補充空白內容
                    if (titleEditText != null) {
                        // A blank title is filled with a fixed default before uploadArticle reads
                        // and filters it.
                        String title = titleEditText.getText().toString().trim();
                        if (title.isEmpty()) {
                            titleEditText.setText("參考");
                        }
                    }

                    // Both paths first show the progress dialog and write an event; onComplete
                    // continues from there.
                    if (handleType == HANDLE_TYPE_POST_ARTICLE) {
                        uploadArticle();
                    } else if (handleType == HANDLE_TYPE_RESPONSE_ARTICLE) {
                        responseArticle();
                    }
                }).build();
        // Must follow build so postDialog is non-null; from then on, closing the dialog ends the
        // activity.
        setDialogDismissListener();

        // Only new articles get a title. Passing the current child count appends each field after
        // what the dialog already holds, title before content.
        if (handleType == HANDLE_TYPE_POST_ARTICLE) {
            // 輸入文章名字
            initTitleEditText();
            postDialog.addView(titleEditText, postDialog.getContentLayout().getChildCount());
        }

        // 輸入文章內容
        initContentEditText();
        postDialog.addView(contentEditText, postDialog.getContentLayout().getChildCount());

        // 符號部分
        IconSelector iconSelector = new IconSelector(this, this);
        // The symbol picker reports back through symbol, enter and delete on this activity.
        postDialog.addView(iconSelector.getView());

        postDialog.show();

        // 開啟軟鍵盤
        contentEditText.requestFocus();
    }

    /**
     * 上傳六合彩本
     */
    private void setPostPaperDialog() {
        // 初始化dialog
        postDialog = new BaseDialog.Builder(this)
                .setTitle(getHandleTypeMessage())
                .setNeutralButton("選擇圖片", (dialog, view) -> {
                    // With one image already picked, a confirmation dialog offers to re-pick; the
                    // new pick replaces the old one in setImageDataList.
                    if (imageDataList != null && imageDataList.size() >= PAPER_IMAGE_COUNT_LIMIT) {
                        // 要重新選擇的提示
                        String content = String.format("每次只能上傳 %s 張圖片\n要重新選擇嗎？", PAPER_IMAGE_COUNT_LIMIT);
                        new BaseDialog.Builder(PostActivity.this)
                                .setTouchDismiss(true)
                                .setTitle("圖片限制")
                                .setMessage(content)
                                .setNegativeButton("取消")
                                .setPositiveButton("確定", (repickDialog, repickButton) -> {
                                    repickDialog.dismiss();
                                    setChooseImage();
                                }).show();
                    } else {
                        setChooseImage();
                    }
                })
                .setNegativeButton("取消", (dialog, view) -> {
                    // Cancelling without a picked image closes at once; with one, the discard
                    // confirmation is shown.
                    if (imageDataList != null && imageDataList.size() > 0) {
                        checkCancelEditArticle();
                    } else {
                        dismissPostDialog();
                    }
                }).setPositiveButton("確定", (dialog, view) -> {
                    // When postPaperVerify returns false, the main dialog is dismissed, which also
                    // finishes the activity.
                    if (!postPaperVerify(this)) {
                        dialog.dismiss();
                        return;
                    }

                    if (imageDataList == null || imageDataList.size() <= 0) {
                        // 要先選擇圖片
                        BaseToast.build(PostActivity.this, "請先選擇圖片").show();
                    } else {
                        // 黑名單提醒
                        String notice = String.format("圖片過期或沒有日期\n會被加入黑名單%s\n檢查過沒問題再上傳", "[ic_balance_scale]");
                        // The bracketed token is passed through IconUtils.transFormat for both the
                        // title and the message before display.
                        SpannableStringBuilder message = IconUtils.transFormat(PostActivity.this, notice);
                        SpannableStringBuilder title = IconUtils.transFormat(PostActivity.this, String.format("%s 上傳前檢查", "[ic_balance_scale]"));
                        new BaseDialog.Builder(PostActivity.this)
                                .setTitle(title)
                                .setMessage(message)
                                .setNegativeButton("取消")
                                .setPositiveButton("上傳", (checkDialog, uploadButton) -> {
                                    // Progress is shown before the event write starts; postPaper's
                                    // failure path or the upload callbacks close it.
                                    showProgressDialog();
                                    postPaper();
                                    checkDialog.dismiss();
                                })
                                .show();
                    }
                }).build();
        setDialogDismissListener();

        // 圖片顯示區
        initImageLayout();
        postDialog.show();
    }

    /**
     * 上傳圖報前的檢查，目前一律不通過
     */
    public static boolean postPaperVerify(Context context) {
        return false;
    }

    /**
     * 選取圖片
     */
    private void setChooseImage() {
        // The picked and cropped image comes back through uploadImageActivityResultLauncher into
        // handleChooseResult.
        Intent galleryIntent = new Intent(this, ChooseImageActivity.class);
        galleryIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Bundle extras = new Bundle();
        extras.putString(ChooseImageActivity.CROP_FRAME_TITLE_TAG, CROP_TITLE_TEXT);
        galleryIntent.putExtras(extras);
        uploadImageActivityResultLauncher.launch(galleryIntent);
    }

    private void setDialogDismissListener() {
        if (postDialog == null) {
            return;
        }

        // Every dismissal of the main dialog finishes the activity, whether from a button,
        // dismissPostDialog or back when cancelable.
        postDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * 上傳文章
     */
    private void uploadArticle() {
        // Without a signed-in uid the activity simply finishes and nothing is written.
        String userUid = UserProfile.get().getUid();
        if (userUid == null || userUid.equals("")) {
            finish();
            return;
        }

        showProgressDialog();

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("/event/postArticleEvent/");
        // 上傳文章
        Map<String, Object> postUpdate = new HashMap<>();
        // push().getKey() generates a unique key on the client without writing a node. The key is
        // stored in the payload and kept in the key field for onComplete.
        key = databaseReference.push().getKey();
        String articleContent = FilterTextUtil.replaceBadWord(this, contentEditText.getText().toString().trim());
        // titleEditText is always built here, since this is reached only in new-article mode.
        String articleTitle = FilterTextUtil.replaceBadWord(this, titleEditText.getText().toString().trim());
        // Paths are keyed by uid, so updateChildren overwrites only these child values for this
        // user and leaves other users' events untouched.
        postUpdate.put(userUid + "/key", key);
        postUpdate.put(userUid + "/content", articleContent);
        postUpdate.put(userUid + "/title", articleTitle);
        // The write's result is delivered to this activity's onComplete.
        databaseReference.updateChildren(postUpdate, this);
    }

    private void responseArticle() {
        String userUid = UserProfile.get().getUid();
        // A reply needs both the target article key and a uid; otherwise the activity finishes
        // without writing.
        if (getIntent().getStringExtra(ARTICLE_KEY_TAG) == null || userUid == null || userUid.equals("")) {
            finish();
            return;
        }

        showProgressDialog();

        // 被回復文章的串子
        String articleKey = getIntent().getStringExtra(ARTICLE_KEY_TAG);
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("/event/responseArticleEvent/");

        // 上傳文章
        key = databaseReference.push().getKey();
        Map<String, Object> postUpdate = new HashMap<>();
        String articleContent = FilterTextUtil.replaceBadWord(this, contentEditText.getText().toString().trim());
        // The reply payload carries the target article key beside the new key and the filtered
        // content; a reply has no title.
        postUpdate.put(userUid + "/articleKey", articleKey);
        postUpdate.put(userUid + "/key", key);
        postUpdate.put(userUid + "/content", articleContent);
        databaseReference.updateChildren(postUpdate, this);
    }

    /**
     * 上傳六合彩本
     */
    private void postPaper() {
        // Each paper gets its own pushed event node holding the uid and a server timestamp.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("/event/postPaperEvent/");
        // Bounded by both the list size and the limit, so at most one event is written.
        for (int i = 0; i < imageDataList.size() && i < PAPER_IMAGE_COUNT_LIMIT; i++) {
            String eventKey = databaseReference.push().getKey();
            // A null key skips that image rather than writing under a null path.
            if (eventKey == null) {
                continue;
            }

            // The bytes are captured per iteration so the completion callback uploads the right
            // image.
            byte[] bytes = imageDataList.get(i).bytes;

            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put(eventKey + "/userUid/", UserProfile.get().getUid());
            // ServerValue.TIMESTAMP is replaced by the database server's time when the write is
            // applied.
            childUpdates.put(eventKey + "/timestamp/", ServerValue.TIMESTAMP);
            databaseReference.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                    // After a successful write the image is stored under the event key in
                    // paperImage/list/. A failed write shows a five-second toast and closes both
                    // dialogs.
                    if (databaseError == null) {
                        // 文件夾直接用事件編號
                        uploadImage(eventKey, bytes);
                    } else {
                        BaseToast.build(PostActivity.this, "圖報上傳失敗").show(5000);
                        dismissProgressDialog();
                        dismissPostDialog();
                    }
                }
            });
        }
    }

    /**
     * 圖片太大的提示
     */
    private void imageTooLarge() {
        // Shown when an image is still above IMAGE_SIZE_MAX_LIMIT after the lowest quality; the
        // image is not kept.
        new BaseDialog.Builder(PostActivity.this)
                .setTouchDismiss(true)
                .setTitle("圖片檔案過大")
                .setMessage("請嘗試重新裁剪圖片")
                .show();
    }

    /**
     * 取消編輯
     */
    private void checkCancelEditArticle() {
        // The negative button is the one that confirms discarding: it closes this prompt and then
        // the main dialog, which ends the activity.
        new BaseDialog.Builder(PostActivity.this)
                .setTitle("尚未編輯完成")
                .setMessage("確定取消嗎？")
                .setNegativeButton("確定取消", (dialog, view) -> {
                    dialog.dismiss();
                    dismissPostDialog();
                }).setPositiveButton("不要取消").show();
    }

    /**
     * 顯示等待框
     */
    private void showProgressDialog() {
        // Built once and reused. It cannot be cancelled by the user, so only the callbacks close
        // it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("資料處理中")
                    .show();
        } else {
            progressDialog.show();
        }
    }

    /**
     * 取消等待框
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 顯示的訊息內容
     *
     * @return 字串
     */
    private String getHandleTypeMessage() {
        // Used as the dialog title and as the prefix of the success and failure messages; an
        // unknown mode yields an empty string.
        String message = "";
        switch (handleType) {
            case HANDLE_TYPE_POST_ARTICLE: {
                message = "發佈文章";
                break;
            }

            case HANDLE_TYPE_RESPONSE_ARTICLE: {
                message = "回覆文章";
                break;
            }

            case HANDLE_TYPE_POST_PAPER: {
                message = "上傳圖報";
                break;
            }
        }
        return message;
    }

    /**
     * 建立串子之後
     */
    @Override
    public void onComplete(DatabaseError error, @NonNull DatabaseReference databaseReference) {
        // One result dialog is built up front and shared by the success and failure branches.
        BaseDialog baseDialog = new BaseDialog.Builder(this).setTouchDismiss(true).build();

        if (error == null) {
            DatabaseReference dataRef = null;

            // 先確認能讀取
            switch (handleType) {
                case HANDLE_TYPE_POST_ARTICLE: {
                    // This class never writes forum/list/<key>; it waits for that node to exist
                    // before uploading images.
                    dataRef = FirebaseDatabase.getInstance().getReference("forum/list/" + key);
                    break;
                }

                case HANDLE_TYPE_RESPONSE_ARTICLE: {
                    // 被回復文章的串子
                    String articleKey = getIntent().getStringExtra(ARTICLE_KEY_TAG);
                    // A reply is expected at forum/response/<articleKey>/<key>.
                    dataRef = FirebaseDatabase.getInstance().getReference("forum/response/" + articleKey).child(key);
                    break;
                }

                default: {
                    return;
                }
            }

            DatabaseReference finalDataRef = dataRef;
            // The listener fires with the current value and then on each change. Snapshots where
            // the node does not exist yet are ignored until it appears.
            finalDataRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        // Removed on the first existing snapshot, so images upload and the success
                        // dialog shows only once.
                        finalDataRef.removeEventListener(this);

                        // 進到要上傳圖片的環節
                        if (imageDataList != null && imageDataList.size() > 0) {
                            // Names follow list order: with key "abc" and two images they are
                            // "abc_0" and "abc_1".
                            for (int i = 0; i < imageDataList.size(); i++) {
                                uploadImage(key + "_" + i, imageDataList.get(i).bytes);
                            }
                        }

                        // Success is reported as soon as the uploads start, without waiting for
                        // them; dismissing this dialog finishes the activity.
                        baseDialog.setMessage(getHandleTypeMessage() + "成功");
                        baseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                finish();
                            }
                        });
                        baseDialog.show();
                        dismissProgressDialog();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // A refused read ends as a failure too, so the progress dialog closes.
                    dismissProgressDialog();
                    // The failure dialog has no dismiss listener, so the edit dialog stays open
                    // behind it.
                    baseDialog.setMessage(getHandleTypeMessage() + "失敗");
                    baseDialog.show();
                }
            });
        } else {
            // A failed event write closes the progress dialog and reports failure without trying
            // to read the node.
            dismissProgressDialog();
            baseDialog.setMessage(getHandleTypeMessage() + "失敗");
            baseDialog.show();
        }
    }

    /**
     * 上傳圖片
     */
    private void uploadImage(String imageReference, byte[] bytes) {
        // The storage path depends on the mode; an unknown mode leaves storageRef null and nothing
        // is uploaded.
        StorageReference storageRef = null;
        switch (handleType) {
            case HANDLE_TYPE_POST_ARTICLE: {
                // 上傳圖片
                storageRef = FirebaseStorage.getInstance().getReference("forumImage/").child(imageReference);
                break;
            }

            case HANDLE_TYPE_RESPONSE_ARTICLE: {
                // 上傳圖片-回復的文章-回復的圖片
                String name = getIntent().getStringExtra(ARTICLE_KEY_TAG) + "-response" + imageReference;
                storageRef = FirebaseStorage.getInstance().getReference("forumImage/").child(name);
                break;
            }

            case HANDLE_TYPE_POST_PAPER: {
                storageRef = FirebaseStorage.getInstance().getReference("paperImage/list/").child(imageReference);
                break;
            }
        }

        // 上傳圖片
        if (storageRef == null) {
            return;
        }

        // The result goes to this activity's onFailure or onSuccess, once per uploaded image.
        storageRef.putBytes(bytes)
                .addOnFailureListener(this)
                .addOnSuccessListener(this);
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // In article modes a failed upload only closes the progress dialog. In paper mode it also
        // closes the main dialog, which finishes the activity, and shows a toast.
        dismissProgressDialog();

        if (handleType == HANDLE_TYPE_POST_PAPER) {
            dismissPostDialog();
            BaseToast.build(PostActivity.this, "圖報上傳失敗").show(5000);
        }
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        // In paper mode a finished upload closes the main dialog, ending the activity, and shows a
        // five-second toast; article modes only close the progress dialog.
        dismissProgressDialog();

        if (handleType == HANDLE_TYPE_POST_PAPER) {
            dismissPostDialog();
            BaseToast.build(PostActivity.this, "圖報上傳成功").show(5000);
        }
    }

    /**
     * Holds one picked image: the view in the strip, the uri for the full-screen viewer, the
     * decoded bitmap shown, and the compressed JPEG bytes that are uploaded. It is an inner class
     * because its view needs PostActivity.this as context.
     */
    private class ImageData {
        private ImageViewAutoFit imageView;
        private Uri uri;
        private Bitmap bitmap;
        /**
         * The same encoding that passed the size checks in handleChooseResult.
         */
        private byte[] bytes;

        ImageData(Bitmap bitmap, byte[] bytes, Uri uri) {
            this.uri = uri;
            this.bitmap = bitmap;
            this.bytes = bytes;
            // The view is created at construction so addImage can insert it immediately.
            initImageView();
        }

        private void initImageView() {
            // Forces a square view: after normal measuring, height is set to the measured width,
            // so a 300 px wide slot becomes 300 by 300.
            imageView = new ImageViewAutoFit(PostActivity.this) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
                }
            };
            // The same zero-width, weight-1 params and 2 px margins as the Space slots, so images
            // and slots share the row equally.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f
            );
            layoutParams.setMargins(2, 0, 2, 0);
            layoutParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(layoutParams);
            // FIT_CENTER on a black background shows the whole image inside the square, with black
            // bars around non-square crops.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setImageBitmap(bitmap);
        }
    }
}

/*
 * Plays a rotating set of live video streams listed under the Firebase path markSixLive/channel
 * beside a live chat feed, and lets a phone-verified user post chat messages. onCreate finds the
 * views and builds the chat adapter and the post dialog. It then attaches a value listener for the
 * stream list and a child listener for the latest chat entries. The first stream-list snapshot
 * starts playback and wires the buttons. A Runnable re-posted on the main Handler watches
 * playback: it turns the channel label green once the player is playing, and moves to the next
 * stream after 20 s without playing. Listeners and the player are released in onPause when
 * finishing, or in onDestroy otherwise.
 */
package com.telrobex.marksix.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.telrobex.marksix.R;
import com.telrobex.marksix.UI_Setting;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.dialogs.UserOption;
import com.telrobex.marksix.eventHandlers.PhoneVerifyHandler;
import com.telrobex.marksix.firebaseClass.ChatRoomItem;
import com.telrobex.marksix.fitClass.AvatarUtil;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.fitClass.EditTextFit;
import com.telrobex.marksix.fitClass.FilterTextUtil;
import com.telrobex.marksix.fitClass.IconSelector;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.fitClass.TextViewAutoFit;
import com.telrobex.marksix.fitClass.TextWatcherFit;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.singletonClass.BlockData;
import com.telrobex.marksix.singletonClass.Parameter;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.toast.BaseToast;
import com.telrobex.marksix.viewHolder.ViewHolder_User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the observer for chat items and block data, and as the listener through which the emoji
 * selector edits the post dialog's text field.
 */
public class LiveActivity extends AppCompatActivity implements Observer<Object>, IconSelector.IconListener {

    // view
    private FrameLayout liveStandLayout;
    /**
     * setVideoView installs a new ExoPlayer here on each channel switch, and stopVideo stops and
     * releases whichever player it holds.
     */
    private StyledPlayerView playerView;
    /**
     * Toggled only between VISIBLE and INVISIBLE by visibleButton, never GONE, so its place in the
     * layout is kept.
     */
    private LinearLayout chatRoomLayout;
    private TextViewAutoFit postButton, visibleButton, channelButton, exitButton;
    private EditTextFit contentEditText;
    /**
     * Text colour signals state: red while a stream is loading, green once it plays, blue when
     * there is no channel.
     */
    private TextViewAutoFit channelInfo;
    private RecyclerView chatRoomRv;
    /**
     * Reads chatRoomItemList directly, so every change to that list must be followed by the
     * matching notify call.
     */
    private RecyclerView.Adapter<ViewHolder_User> chatRoomRvAdp;
    // dialog
    private BaseDialog postDialog;
    // listener
    private DatabaseReference liveChannelRef;
    private ValueEventListener liveChannelVal;
    private DatabaseReference chatRoomListRef;
    private ChildEventListener chatListListener;
    // var
    private int currentStreamIndex = -1; // 從-1開始
    private String streamPath = "";
    /**
     * Stays null until the first non-null channel snapshot; setVideoView and the playback check
     * both need it set.
     */
    private List<String> streamList;
    /**
     * Set only by a non-finishing onPause, so onResume restarts playback only after a real pause.
     */
    private boolean isPause;
    /**
     * startTime is the base of the timeout, postLimit the minimum gap in ms between posts, and
     * lastPost the time of the last post; lastPost starts at 0, so the first post is never
     * blocked.
     */
    private long startTime = System.currentTimeMillis(), postLimit = 3000, lastPost;
    /**
     * Checks run every 2.8 s, so a stream that never plays is replaced on the first check at or
     * past 20 s. That is about the eighth check, at 22.4 s, because the seventh comes at 19.6 s.
     */
    private final long timeoutLimit = 20000;//逾時
    /**
     * Holds chat entries in arrival order; each is registered with this activity as observer until
     * disconnect or removal.
     */
    private List<ChatRoomItem> chatRoomItemList = new ArrayList<>();
    /**
     * Lets only the first snapshot start playback and wire the buttons; later snapshots just
     * refresh streamList.
     */
    private boolean connectLiveChannel = false;
    // handler
    private final Handler handler = new Handler();
    private Runnable videoCheckThread, errorDelayThread;

    @Override
    public void update(Object object) {
        // The sender is told apart by exact class. A changed chat item redraws only its own row,
        // which is found with indexOf.
        if (object.getClass().equals(ChatRoomItem.class)) {
            int index = chatRoomItemList.indexOf(object);
            if (index > -1) chatRoomRvAdp.notifyItemChanged(index);
        }
        // A block-list change redraws every row, so messages from newly blocked or unblocked users
        // are hidden or shown.
        if (object.getClass().equals(BlockData.class)) {
            if (chatRoomRvAdp != null) chatRoomRvAdp.notifyDataSetChanged();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LiveActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused and pending checks are dropped, so no channel switch happens while
        // the screen is hidden.
        pauseVideo();
        handler.removeCallbacks(videoCheckThread);
        handler.removeCallbacks(errorDelayThread);
        if (isFinishing()) {
            disconnect();
            stopVideo();
        } else isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This only acts after a non-finishing pause, not on first launch. startTime is reset, so
        // time spent paused does not count toward the 20 s timeout. Before the first channel data
        // there is no list to switch over, so no check is posted.
        if (isPause) {
            isPause = false;
            startVideo();
            startTime = System.currentTimeMillis();
            if (streamList != null) postHandler();
        }
    }

    /**
     * A destroy without finishing (e.g. a configuration change) skips onPause's release, so
     * listeners and the player are released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isFinishing()) {
            disconnect();
            stopVideo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UI_Setting.hideBottomUIMenu(getWindow());
        // Views must exist before the adapter, dialog and listeners use them. The adapter is also
        // set before the chat listener is attached.
        setContentView(R.layout.activity_live);
        initView();
        initChatRoomRv();
        initPostDialog();
        BlockData.get().registerObserver(this);
        connectLiveChannel();
        chatRoomListRef = FirebaseDatabase.getInstance().getReference("chatRoom/chatList");
        // The forum parameters must already be loaded; limitToLast keeps only the newest
        // retentionCount chat entries.
        Long retentionCount = Parameter.get().getForum().getChatRoomRetentionCount();
        chatRoomListRef.limitToLast(retentionCount.intValue()).addChildEventListener(chatListListener);
    }

    private void connectLiveChannel() {
        liveChannelRef = FirebaseDatabase.getInstance().getReference("markSixLive/channel/");
        liveChannelRef.addValueEventListener(liveChannelVal);
    }

    /**
     * The null checks let this run even when the listeners were never built.
     */
    private void disconnect() {
        if (liveChannelRef != null && liveChannelVal != null) {
            liveChannelRef.removeEventListener(liveChannelVal);
        }
        if (chatRoomListRef != null && chatListListener != null) {
            chatRoomListRef.removeEventListener(chatListListener);
        }
        // Unregisters from every chat item still held, so later item changes no longer call update
        // on this activity.
        for (int i = 0; chatRoomItemList != null && i < chatRoomItemList.size(); i++) {
            chatRoomItemList.get(i).unRegisterObserver(this);
        }
        BlockData.get().unRegisterObserver(this);
    }

    /**
     * Called once, after the first stream list arrives, so the buttons do nothing before channel
     * data exists.
     */
    private void initWidget() {
        setVisibleButton();
        setChannelButton();
        setPostButton();
        setExitButton();
    }

    private void initView() {
        // view
        liveStandLayout = findViewById(R.id.liveActivity_liveStandLayout);
        playerView = findViewById(R.id.liveActivity_playerView);
        chatRoomLayout = findViewById(R.id.liveActivity_chatRoomLayout);
        postButton = findViewById(R.id.liveActivity_postButton);
        visibleButton = findViewById(R.id.liveActivity_visibleButton);
        channelButton = findViewById(R.id.liveActivity_channelButton);
        exitButton = findViewById(R.id.liveActivity_exitButton);
        channelInfo = findViewById(R.id.liveActivity_channelInfo);
        chatRoomRv = findViewById(R.id.chatRoom_rv);
        // liveChannelVal
        liveChannelVal = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing node leaves streamList as it was and changes nothing.
                if (snapshot.getValue() == null) return;
                // The list is rebuilt in child order on every change. Playback is not restarted,
                // so a new list takes effect at the next switch. If the list shrinks, the >= test
                // in setVideoView wraps the index back to 0.
                streamList = new ArrayList<>();
                for (DataSnapshot data : snapshot.getChildren()) {
                    // Each child's value, converted with toString, is used as a stream URI.
                    streamList.add(data.getValue().toString());
                }
                if (!connectLiveChannel) {
                    connectLiveChannel = true;
                    setVideoView();
                    initWidget();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };
        // chatListListener
        chatListListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Each entry is wrapped, registered for change notices and appended, even if the
                // adapter is not yet built.
                ChatRoomItem item = new ChatRoomItem(snapshot);
                item.registerObserver(LiveActivity.this);
                chatRoomItemList.add(item);
                if(chatRoomRvAdp==null)return;
                chatRoomRvAdp.notifyItemInserted(chatRoomItemList.size() - 1);
                if (chatRoomRv != null)
                    chatRoomRv.smoothScrollToPosition(chatRoomRvAdp.getItemCount() - 1);//滾動RV
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Finds the entry by key with a linear search, then updates it in place so its
                // observer registration is kept.
                for (int i = 0; i < chatRoomItemList.size(); i++) {
                    if (chatRoomItemList.get(i).getKey().equals(snapshot.getKey())) {
                        chatRoomItemList.get(i).resolveDataSnapshot(snapshot);
                        chatRoomRvAdp.notifyItemChanged(i);
                        break;
                    }
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                // Only the first entry with the key is disconnected and removed, and the row at
                // the same index is removed from the adapter.
                for (int i = 0; i < chatRoomItemList.size(); i++) {
                    if (chatRoomItemList.get(i).getKey().equals(snapshot.getKey())) {
                        chatRoomItemList.get(i).disconnect();
                        chatRoomItemList.remove(i);
                        chatRoomRvAdp.notifyItemRemoved(i);
                        break;
                    }
                }
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };
        // runnable
        videoCheckThread = new Runnable() {
            @Override
            public void run() {
                // Once playing, any other pending check is dropped. The cover is hidden through
                // startVideo and the label turns green. No new check is posted.
                if (playerView != null && playerView.getPlayer() != null && playerView.getPlayer().isPlaying()) {
                    handler.removeCallbacks(this);
                    startVideo();
                    setChannelInfo(getResources().getColor(R.color.colorGreen), Color.WHITE);
                } else {
                    // Not yet playing: switch channel after the timeout, otherwise check again
                    // later.
                    if (System.currentTimeMillis() - startTime >= timeoutLimit) {
                        setVideoView();
                    } else {
                        postHandler();
                    }
                }
            }
        };

        errorDelayThread = new Runnable() {
            @Override
            public void run() {
                // Moves to the next channel, just as a timeout does.
                setVideoView();
                handler.removeCallbacks(this);
            }
        };
    }

    private void postHandler() {
        // Posts one delayed check. setVideoView removes pending checks before posting, so repeated
        // switches do not stack them.
        handler.postDelayed(videoCheckThread, 2800);// 要比timeout時間短
    }

    private void setVideoView() {
        // The old player is released first, and pending checks are cancelled so they cannot act on
        // the new stream.
        stopVideo();
        handler.removeCallbacks(videoCheckThread);
        // With an empty list the released player stays attached to the view and no check is
        // posted.
        if (streamList.size() <= 0) {
            setChannelInfo(Color.BLUE, Color.WHITE);
            channelInfo.setText("目前沒有直播頻道");
            return;
        }
        setChannelInfo(Color.RED, Color.WHITE);
        // Cycles through the list. For example, with 3 streams the index goes -1→0→1→2→0, and the
        // label reads 頻道01, 頻道02, 頻道03, then 頻道01 again.
        currentStreamIndex = currentStreamIndex >= streamList.size() - 1 ? 0 : currentStreamIndex + 1;
        streamPath = streamList.get(currentStreamIndex);
        channelInfo.setText(String.format(Locale.getDefault(), "頻道%02d", currentStreamIndex + 1));

        ExoPlayer exoPlayer = getExoPlayer(streamPath);
        playerView.setPlayer(exoPlayer);
        startVideo();
        // Shows the cover again right after startVideo hid it. It stays up until the check sees
        // the player playing.
        liveStandLayout.setVisibility(View.VISIBLE);
        // Resets the timeout base so each stream gets a full 20 s.
        startTime = System.currentTimeMillis();
        postHandler();
    }

    private ExoPlayer getExoPlayer(String path) {
        // Builds a player with a single media item, prepares it and sets it to play as soon as it
        // is ready.
        ExoPlayer player = new ExoPlayer.Builder(this).build();
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(path));
        player.clearMediaItems();
        player.setMediaItem(mediaItem);
        player.prepare();
        player.setPlayWhenReady(true);
        return player;
    }

    private void stopVideo() {
        // The released player stays attached to playerView until setVideoView replaces it.
        if (playerView != null && playerView.getPlayer() != null) {
            playerView.getPlayer().stop();
            playerView.getPlayer().release();
        }
        liveStandLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the player and its media, so startVideo can resume it.
     */
    private void pauseVideo() {
        if (playerView != null && playerView.getPlayer() != null) {
            playerView.getPlayer().setPlayWhenReady(false);
        }
    }

    /**
     * Does nothing when no player is attached. Otherwise it hides the cover and lets playback
     * continue.
     */
    private void startVideo() {
        if (playerView != null && playerView.getPlayer() != null) {
            liveStandLayout.setVisibility(View.GONE);
            playerView.requestFocus();
            playerView.getPlayer().setPlayWhenReady(true);
        }
    }

    private void initChatRoomRv() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        chatRoomRv.setLayoutManager(layoutManager);
        chatRoomRvAdp = new RecyclerView.Adapter<ViewHolder_User>() {

            @NonNull
            @Override
            public ViewHolder_User onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Each row is built from the empty layout. setText makes the message view take 10
                // weight units of the row width, in white text with a black outline.
                View view = View.inflate(parent.getContext(), R.layout.empty_linearlayout, null);
                return new ViewHolder_User(view) {
                    @Override
                    public void setText() {
                        LinearLayout.LayoutParams params;
                        text = new TextViewAutoFit(itemView.getContext());
                        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
                        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                        text.setLayoutParams(params);
                        text.setAdjustSize(false);
                        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium));
                        text.setTextColor(Color.WHITE);
                        text.setOutline(3, Color.BLACK);
                    }
                };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder_User holder, int position) {
                String uid = chatRoomItemList.get(position).getUid();
                // Blocked users' rows are hidden, not removed, so positions still match
                // chatRoomItemList.
                if (BlockData.get().isBlock(uid)) {
                    holder.hideItem();
                    return;
                } else holder.showItem();
                String content = chatRoomItemList.get(position).getContent();
                String userName = chatRoomItemList.get(position).getUserName();
                long userAvatar = chatRoomItemList.get(position).getUserAvatar();
                AvatarUtil.setCircleAvatar(uid, userAvatar, holder.image, false);
                // The name, a newline and the content are run through IconUtils. The span then
                // colours the first userName.length() characters. For example, with name "Ann" and
                // content "hi", characters 0–3 of "Ann\nhi" turn orange-red.
                SpannableStringBuilder builder = new SpannableStringBuilder(IconUtils.transFormat(LiveActivity.this, userName + "\n" + content));
                ForegroundColorSpan foregroundColor = new ForegroundColorSpan(getResources().getColor(R.color.colorOrangeRed));
                builder.setSpan(foregroundColor, 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.text.setText(builder);

                BackgroundEffect.setClickAlpha(holder.image);
                // Tapping the avatar opens follow, block and report options for that uid.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new UserOption.Builder(holder.context, uid).setWindowSize(0.55f, ViewGroup.LayoutParams.WRAP_CONTENT)
                                .menuFollow()
                                .menuBlock()
                                .menuReport()
                                .show();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return chatRoomItemList == null ? 0 : chatRoomItemList.size();
            }
        };
        chatRoomRv.setAdapter(chatRoomRvAdp);
    }

    private void initPostDialog() {
        // The dialog cannot be cancelled by touching outside it, so it closes only through its two
        // buttons or dismiss.
        postDialog = new BaseDialog.Builder(this)
                .setCancelable(false)
                .setWindowSize(0.65f, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setNegativeButton("取消")
                .setPositiveButton("確定", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View v) {
                        // Trimming means text of only spaces counts as empty. In that case the
                        // hint is recoloured light red and the dialog stays open.
                        String content = contentEditText.getText().toString().trim();
                        if (content.isEmpty()) {
                            SpannableString msg = new SpannableString(contentEditText.getHint());
                            msg.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorLightRed)), 0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            contentEditText.setText("");
                            contentEditText.setHint(msg);
                            contentEditText.requestFocus();
                            return;
                        }
                        // Limits the trimmed text to 200 characters; longer text shows a toast and
                        // keeps the dialog open.
                        if (content.length() > 200) {
                            BaseToast.build(LiveActivity.this, "內容太長").show();
                            return;
                        }
                        dialog.dismiss();
                        postChatRoom();
                    }
                }).build();
        // Showing the dialog may bring back the system bars, so they are hidden again on every
        // dismiss.
        postDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                UI_Setting.hideBottomUIMenu(getWindow());
            }
        });

        // The field is built once and reused; postButton clears it before each show.
        contentEditText = BaseDialog.buildEditText(this);
        contentEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.large));
        contentEditText.setHint("說些什麼...");
        contentEditText.setLines(2);
        contentEditText.setSingleLine(true);
        contentEditText.addTextChangedListener(new TextWatcherFit(contentEditText));
        contentEditText.clearFocus();
        postDialog.addView(contentEditText);

        // The selector's callbacks are symbol, enter and delete below, which edit contentEditText.
        IconSelector iconSelector = new IconSelector(this, this);
        postDialog.addView(iconSelector.getView());
    }

    private void postChatRoom() {
        String uid = UserProfile.get().getUid();
        // Without a uid it returns without writing and without touching lastPost.
        if (uid == null || uid.equals("")) return;
        // Stamped before the write, so postButton ignores clicks for the next 3000 ms.
        lastPost = System.currentTimeMillis();
        String content = contentEditText.getText().toString().trim();
        content = FilterTextUtil.replaceBadWord(this, content);
        // Writes only the content key under event/postChatRoomEvent/<uid>. This method does not
        // touch chatRoom/chatList; a message shows up only when that list gains a child.
        DatabaseReference eventRef = FirebaseDatabase.getInstance().getReference("event/postChatRoomEvent/").child(uid);
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("content", content);
        eventRef.updateChildren(eventMap);
    }

    private void setChannelButton() {
        BackgroundEffect.setClickBackground(channelButton, R.drawable.bg_button_gray, R.drawable.bg_button_click);
        channelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses a 1000 ms debounce, then moves to the next stream, wrapping at the end of
                // the list.
                if (NoFastClickUtils.isFastClick(1000)) return;
                setVideoView();
            }
        });
    }

    private void setVisibleButton() {
        BackgroundEffect.setClickBackground(visibleButton, R.drawable.bg_button_light_red, R.drawable.bg_button_click);
        visibleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoFastClickUtils.isFastClick()) return;
                // Flips the panel and the button label together, so the label always names the
                // action the next tap will take.
                if (chatRoomLayout.getVisibility() == View.INVISIBLE) {
                    visibleButton.setText("隱藏聊天");
                    chatRoomLayout.setVisibility(View.VISIBLE);
                } else {
                    visibleButton.setText("開啟聊天");
                    chatRoomLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void setExitButton() {
        BackgroundEffect.setClickBackground(exitButton, R.drawable.bg_button_gray, R.drawable.bg_button_click);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoFastClickUtils.isFastClick()) return;
                // Finishing makes onPause release the listeners and the player.
                finish();
            }
        });
    }

    private void setPostButton() {
        BackgroundEffect.setClickBackground(postButton, R.drawable.bg_button_gray, R.drawable.bg_button_click);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoFastClickUtils.isFastClick()) return;
                // For example, a post at t blocks taps until t+3000 ms, so a tap at t+2500 is
                // ignored.
                if (System.currentTimeMillis() - lastPost < postLimit) return;
                PhoneVerifyHandler phoneVerifyHandler = new PhoneVerifyHandler(LiveActivity.this);
                // Only phone-verified users can open the post dialog; others get a toast instead.
                if (!phoneVerifyHandler.phoneVerifyCheck(false)) {
                    BaseToast.build(LiveActivity.this, "需要先通過電話驗證").show();
                    return;
                }
                contentEditText.setText("");
                postDialog.show();
            }
        });
    }

    private void setChannelInfo(int color, int outline) {
        channelInfo.setTextColor(color);
        // The outline width is fixed at 10, and only its colour varies.
        channelInfo.setOutline(10, outline);
    }

    @Override
    public void symbol(String code) {
        // Inserts the code at the cursor and re-renders the whole text through IconUtils. The
        // cursor is then placed just after the insert, so with the cursor at 2 and a 4-character
        // code the selection lands at 6.
        int cursor = contentEditText.getSelectionStart();
        Editable edit = contentEditText.getText();
        edit.insert(cursor, code);//加表情到輸入框輸入點
        contentEditText.setText(IconUtils.trans(this, edit.toString()));
        contentEditText.setSelection(cursor + code.length());
    }

    @Override
    public void enter(KeyEvent down, KeyEvent up) {
        // Replays the selector's key pair on the field as if typed on a keyboard.
        contentEditText.onKeyDown(down.getKeyCode(), down);
        contentEditText.onKeyUp(up.getKeyCode(), up);
    }

    @Override
    public void delete(KeyEvent down, KeyEvent up) {
        // Replays the delete key pair on the field, so it removes text at the cursor like a
        // keyboard delete.
        contentEditText.onKeyDown(down.getKeyCode(), down);
        contentEditText.onKeyUp(down.getKeyCode(), up);
    }
}

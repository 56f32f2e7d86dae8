/*
 * Models one forum post that is filled from a Firebase snapshot or an Android Bundle, then kept
 * current by Firebase listeners. The listeners watch the post record under forum/list, its body
 * under forum/content, its replies under forum/response and the poster's name and avatar under
 * userProfile/users. Each listener callback rewrites fields and calls notifyObservers, which hands
 * this item to every registered observer. Replies are held as inner ResponseArticle objects that
 * watch their own authors' profiles and notify through this item's observers. removeListener must
 * be called to detach what the get methods and replies attached.
 */
package com.telrobex.marksix.firebaseClass;

import android.os.Bundle;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.interfaces.Subject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ForumItem implements Subject
{
    /**
     * Created on the first registration; while it is null the unregister and notify methods do
     * nothing.
     */
    private List<Observer> listObservers;

    private String key;
    private String uid;
    private String title;
    /**
     * Starts as an empty string because parseDataSnapshot never sets it; only parseBundle or the
     * profile listener fills it.
     */
    private String userName = "";
    /**
     * Set only by the content listener, and not carried in getBundle, so a rebuilt item has empty
     * content until getArticleContent reports.
     */
    private String content = "";
    private long postDate;
    /**
     * Stays null when no image node has been parsed; isImage and callers of getImage must allow
     * for null.
     */
    private ArrayList<String> image;
    /**
     * Read only from the snapshot and not put in the Bundle, so an item rebuilt from a Bundle
     * reports false here.
     */
    private boolean responseImage;
    private long userAvatar;
    private long responseCount;

    /**
     * Each reference is kept beside its listener so removeListener can detach exactly the listener
     * instance that was attached.
     */
    private DatabaseReference baseDataRef;
    private ValueEventListener baseDataListener;

    private DatabaseReference userNameRef;
    private ValueEventListener userNameRefListener;
    private DatabaseReference userAvatarRef;
    private ValueEventListener userAvatarListener;

    private DatabaseReference contentRef;
    private ValueEventListener contentListener;

    private DatabaseReference responseRef;
    private ChildEventListener responseListener;

    /**
     * Holds replies in the order onChildAdded delivered them; change and remove callbacks find
     * entries by key.
     */
    private List<ResponseArticle> responseList = new ArrayList<>();

    @Override
    public void registerObserver(Observer observer)
    {
        if (listObservers == null)
            listObservers = new ArrayList<>();
        listObservers.add(observer);
    }

    @Override
    public void unRegisterObserver(Observer observer)
    {
        if (listObservers == null)
            return;
        listObservers.remove(observer);
    }

    @Override
    public void notifyObservers(Object info)
    {
        if (listObservers == null)
            return;
        // Each observer receives this item itself; the info argument is not passed on.
        for (int i = 0; i < listObservers.size(); i++)
            listObservers.get(i).update(this);
    }

    public ForumItem()
    {

    }

    public ForumItem(Bundle info)
    {
        parseBundle(info);
    }

    public ForumItem(DataSnapshot dataSnapshot)
    {
        parseDataSnapshot(dataSnapshot);
    }

    public void parseDataSnapshot(DataSnapshot dataSnapshot)
    {
        key = dataSnapshot.getKey();
        // A missing child falls back to an empty string, 0 or false, so a partial record still
        // parses. The long casts expect whole numbers, which Firebase returns as Long.
        uid = dataSnapshot.child("uid").getValue() != null ? dataSnapshot.child("uid").getValue(String.class) : "";
        title = dataSnapshot.child("title").getValue() != null ? dataSnapshot.child("title").getValue(String.class) : "";
        postDate = dataSnapshot.child("postDate").getValue() != null ? (long) dataSnapshot.child("postDate").getValue() : 0;
        responseCount = dataSnapshot.child("responseCount").getValue() != null ? (long) dataSnapshot.child("responseCount").getValue() : 0;
        responseImage = dataSnapshot.child("responseImage").getValue() != null ? dataSnapshot.child("responseImage").getValue(Boolean.class) : false;
        // The list is rebuilt only when an image node exists; if it is absent, an earlier list is
        // kept. Each child is stored as its toString text.
        if (dataSnapshot.child("image").getValue() != null)
        {
            image = new ArrayList<>();
            for (DataSnapshot imageItem : dataSnapshot.child("image").getChildren())
                image.add(imageItem.getValue().toString());
        }
    }

    public void parseBundle(Bundle info)
    {
        // Absent keys give null for strings and 0 for longs. content and responseImage are not
        // touched here.
        key = info.getString("key");
        uid = info.getString("uid");
        title = info.getString("title");
        userName = info.getString("userName");
        userAvatar = info.getLong("userAvatar");
        postDate = info.getLong("postDate");
        responseCount = info.getLong("responseCount");
        image = info.getStringArrayList("image");
    }

    @SuppressWarnings("all")
    public void getUserData()
    {
        // With no uid there is no profile to watch, so nothing is attached and name and avatar
        // keep their current values.
        if (uid == null || uid.equals(""))
            return;

        userAvatarRef = FirebaseDatabase.getInstance().getReference("userProfile/users/" + uid).child("userAvatar");
        userAvatarListener = new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists() && dataSnapshot.getValue() != null)
                {
                    try
                    {
                        // The cast expects a Long; a value of any other type lands in the catch
                        // and resets the avatar to 0.
                        userAvatar = (long) dataSnapshot.getValue();
                    }
                    catch (Exception e)
                    {
                        userAvatar = 0;
                    }
                }
                else
                    userAvatar = 0;
                // Observers are notified even when the value is missing, so they can redraw with
                // the reset defaults.
                notifyObservers(null);
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        };

        userNameRef = FirebaseDatabase.getInstance().getReference("userProfile/users/" + uid).child("userName");
        userNameRefListener = new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists() && dataSnapshot.getValue() != null)
                {
                    try
                    {
                        // A value that cannot be read as a String lands in the catch and leaves
                        // the name empty.
                        userName = dataSnapshot.getValue(String.class);
                    }
                    catch (Exception e)
                    {
                        userName = "";
                    }
                }
                else
                    userName = "";
                notifyObservers(null);
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        };
        // Both listeners are attached only after both are built. Calling this again replaces the
        // stored pairs, and removeListener detaches only the latest ones.
        userNameRef.addValueEventListener(userNameRefListener);
        userAvatarRef.addValueEventListener(userAvatarListener);
    }

    @SuppressWarnings("all")
    public void getForumItemBaseData()
    {
        // Without a key there is no record path, so no listener is attached.
        if (key == null || key.equals(""))
            return;
        baseDataRef = FirebaseDatabase.getInstance().getReference("forum/list/" + key);
        baseDataListener = new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // A deleted or empty record is ignored: the last parsed values stay and observers
                // are not notified.
                if (dataSnapshot.exists() && dataSnapshot.getValue() != null)
                {
                    // parseDataSnapshot leaves userName, userAvatar and content alone, so values
                    // from the other listeners survive this refresh.
                    parseDataSnapshot(dataSnapshot);
                    notifyObservers(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        };
        baseDataRef.addValueEventListener(baseDataListener);
    }

    @SuppressWarnings("all")
    public void getArticleContent()
    {
        if (key == null || key.equals(""))
            return;
        // Builds the path forum/content/<key>, the same form as the string path used for the base
        // record.
        contentRef = FirebaseDatabase.getInstance().getReference().child("forum").child("content").child(key);
        contentListener = new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // Missing content becomes an empty string and still notifies; any other value is
                // turned to text with toString.
                if (dataSnapshot.getValue() == null)
                    content = "";
                else
                    content = dataSnapshot.getValue().toString();
                notifyObservers(null);
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
            }
        };
        contentRef.addValueEventListener(contentListener);
    }

    @SuppressWarnings("all")
    public void getResponseArticle()
    {
        if (key == null || key.equals(""))
            return;
        responseRef = FirebaseDatabase.getInstance().getReference().child("forum").child("response").child(key);
        // Firebase calls onChildAdded once for each existing reply and then once for each new one,
        // so responseList fills without a separate load.
        responseListener = new ChildEventListener()
        {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s)
            {
                // A child with a null value is skipped and never enters the list.
                if (dataSnapshot.getValue() == null)
                    return;

                // Building a ResponseArticle also attaches its author's profile listeners right
                // away.
                ResponseArticle responseArticle = new ResponseArticle(dataSnapshot);
                responseList.add(responseArticle);
                notifyObservers(null);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s)
            {
                if (dataSnapshot.getValue() == null)
                    return;
                // The loop does not stop at the first match, so every entry with this key is
                // re-parsed and notifies once. Re-parsing does not re-attach profile listeners, so
                // the author listeners stay on the first uid.
                for (int i = 0; i < responseList.size(); i++)
                    if (responseList.get(i).getKey().equals(dataSnapshot.getKey()))
                    {
                        responseList.get(i).parsingDataSnapshot(dataSnapshot);
                        notifyObservers(null);
                    }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot)
            {
                // Only the first entry with this key is handled. Its profile listeners are
                // detached before it is dropped, so it stops calling notifyObservers.
                for (int i = 0; i < responseList.size(); i++)
                    if (responseList.get(i).getKey().equals(dataSnapshot.getKey()))
                    {
                        responseList.get(i).removeListener();
                        responseList.remove(i);
                        notifyObservers(null);
                        break;
                    }
            }

            // Reordering is ignored; responseList keeps the order in which replies arrived.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s)
            {

            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        };
        responseRef.addChildEventListener(responseListener);
    }

    /**
     * The null checks cover get methods that were never called or that returned early. Replies are
     * detached, but responseList is not cleared.
     */
    public void removeListener()
    {
        if (baseDataRef != null && baseDataListener != null)
            baseDataRef.removeEventListener(baseDataListener);
        if (responseRef != null && responseListener != null)
            responseRef.removeEventListener(responseListener);
        if (contentRef != null && contentListener != null)
            contentRef.removeEventListener(contentListener);
        if (userAvatarRef != null && userAvatarListener != null)
            userAvatarRef.removeEventListener(userAvatarListener);
        if (userNameRef != null && userNameRefListener != null)
            userNameRef.removeEventListener(userNameRefListener);
        for (int i=0; responseList!=null && i<responseList.size(); i++)
            responseList.get(i).removeListener();
    }

    /**
     * Uses the same keys that parseBundle reads, so an item survives a round trip without its
     * content, responseImage or replies.
     */
    public Bundle getBundle()
    {
        Bundle info = new Bundle();
        info.putString("key", key);
        info.putString("uid", uid);
        info.putString("title", title);
        info.putString("userName", userName);
        info.putLong("userAvatar", userAvatar);
        info.putLong("postDate", postDate);
        info.putLong("responseCount", responseCount);
        info.putStringArrayList("image", image);
        return info;
    }

    public String getFormatPostDate(String dateFormat)
    {
        // A postDate of 0 means no date and gives "". Any other value is read as epoch
        // milliseconds and formatted with the given pattern in the device locale.
        return postDate == 0 ? "" : new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date(postDate));
    }

    //getter==================================================================================================================================================

    public long getPostDate()
    {
        return postDate;
    }

    public String getKey()
    {
        return key;
    }

    public String getUid()
    {
        return uid;
    }

    public String getTitle()
    {
        return title;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getContent()
    {
        return content;
    }

    public long getUserAvatar()
    {
        return userAvatar;
    }

    public long getResponseCount()
    {
        return responseCount;
    }

    public boolean isImage()
    {
        // && binds before ||, so this is true when the post has images or responseImage is set.
        // For example, a null image list with responseImage true returns true.
        return image != null && image.size() > 0 || responseImage;
    }

    public List<ResponseArticle> getResponseList()
    {
        // Returns the live list that the reply listener callbacks change.
        return responseList;
    }

    public ArrayList<String> getImage()
    {
        return image;
    }

    //inner class===============================================================================================================================================
    public class ResponseArticle
    {
        /**
         * Defaults keep every getter non-null until a snapshot or profile value arrives.
         */
        private String key = "";
        private String content = "";
        private String uid = "";
        private long postDate = 0;
        private String userName = "";
        private long userAvatar = 0;
        private ArrayList<String> image;

        private DatabaseReference userNameRef;
        private ValueEventListener userNameRefListener;
        private DatabaseReference userAvatarRef;
        private ValueEventListener userAvatarListener;

        /**
         * The profile listeners are attached here, so the owner must call removeListener.
         * onChildRemoved and the outer removeListener do this.
         */
        public ResponseArticle(DataSnapshot dataSnapshot)
        {
            parsingDataSnapshot(dataSnapshot);
            getUserData();
        }

        public void parsingDataSnapshot(DataSnapshot dataSnapshot)
        {
            key = dataSnapshot.getKey();
            // Uses the same fallbacks as the outer parser; an absent image node leaves any earlier
            // list in place.
            uid = dataSnapshot.child("uid").getValue() != null ? dataSnapshot.child("uid").getValue(String.class) : "";
            content = dataSnapshot.child("content").getValue() != null ? dataSnapshot.child("content").getValue(String.class) : "";
            postDate = dataSnapshot.child("postDate").getValue() != null ? (long) dataSnapshot.child("postDate").getValue() : 0;
            if (dataSnapshot.child("image").getValue() != null)
            {
                image = new ArrayList<>();
                for (DataSnapshot imageItem : dataSnapshot.child("image").getChildren())
                    image.add(imageItem.getValue().toString());
            }
        }

        @SuppressWarnings("all")
        public void getUserData()
        {
            // Builds the same userProfile/users/<uid> paths as the outer getUserData, but from
            // this reply's uid.
            userAvatarRef = FirebaseDatabase.getInstance().getReference("userProfile/users/" + uid).child("userAvatar");
            userAvatarListener = new ValueEventListener()
            {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot)
                {
                    if (dataSnapshot.exists() && dataSnapshot.getValue() != null)
                    {
                        try
                        {
                            // A value that is not a Long lands in the catch and resets the avatar
                            // to 0.
                            userAvatar = (long) dataSnapshot.getValue();
                        }
                        catch (Exception e)
                        {
                            userAvatar = 0;
                        }
                    }
                    else
                        userAvatar = 0;
                    // This calls the outer item's notifyObservers, so observers receive the
                    // enclosing forum item, not this reply.
                    notifyObservers(null);
                }

                @Override
                public void onCancelled(DatabaseError databaseError)
                {

                }
            };

            userNameRef = FirebaseDatabase.getInstance().getReference("userProfile/users/" + uid).child("userName");
            userNameRefListener = new ValueEventListener()
            {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot)
                {
                    if (dataSnapshot.exists() && dataSnapshot.getValue() != null)
                    {
                        try
                        {
                            userName = dataSnapshot.getValue(String.class);
                        }
                        catch (Exception e)
                        {
                            userName = "";
                        }
                    }
                    else
                        userName = "";
                    notifyObservers(null);
                }

                @Override
                public void onCancelled(DatabaseError databaseError)
                {

                }
            };
            userNameRef.addValueEventListener(userNameRefListener);
            userAvatarRef.addValueEventListener(userAvatarListener);
        }

        /**
         * Detaches only the two profile listeners; the reply's own data is delivered by the outer
         * child listener.
         */
        public void removeListener()
        {
            if (userAvatarRef != null && userAvatarListener != null)
                userAvatarRef.removeEventListener(userAvatarListener);
            if (userNameRef != null && userNameRefListener != null)
                userNameRef.removeEventListener(userNameRefListener);
        }

        public String getKey()
        {
            return key;
        }

        public String getContent()
        {
            return content;
        }

        /**
         * Setters change only this local copy; the next profile or child update overwrites them.
         */
        public void setContent(String content)
        {
            this.content = content;
        }

        public long getPostDate()
        {
            return postDate;
        }

        public void setPostDate(long postDate)
        {
            this.postDate = postDate;
        }

        public String getUid()
        {
            return uid;
        }

        public void setUid(String uid)
        {
            this.uid = uid;
        }

        public long getUserAvatar()
        {
            return userAvatar;
        }

        public void setUserAvatar(long userAvatar)
        {
            this.userAvatar = userAvatar;
        }

        public String getUserName()
        {
            return userName;
        }

        public void setUserName(String userName)
        {
            this.userName = userName;
        }

        public ArrayList<String> getImage()
        {
            return image;
        }

        public String getFormatPostDate(String dateFormat)
        {
            // Gives "" for a zero date; otherwise formats epoch milliseconds in the device locale.
            return postDate == 0 ? "" : new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date(postDate));
        }
    }
}

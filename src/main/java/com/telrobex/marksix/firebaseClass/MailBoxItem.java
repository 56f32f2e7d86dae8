/*
 * Parses one mailbox message from a Firebase snapshot into a key, title, text, date and a list of
 * gifts, with each gift child read into an inner GiftItem. The constructor parses once, and
 * calling resolveDataSnapshot again refreshes the same object.
 */
package com.telrobex.marksix.firebaseClass;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MailBoxItem
{
    private String key = "";
    private String title = "";
    private String message = "";
    private long date;
    private List<GiftItem> giftItems = new ArrayList<>();

    public MailBoxItem(DataSnapshot dataSnapshot)
    {
        resolveDataSnapshot(dataSnapshot);
    }

    public void resolveDataSnapshot(DataSnapshot dataSnapshot)
    {
        // Any exception is logged and swallowed. Fields set before the failure keep their new
        // values, and later ones keep their old ones. For example, a date stored as text fails the
        // cast after title and message are set.
        try
        {
            key = dataSnapshot.getKey();
            title = dataSnapshot.child("title").getValue() != null ? dataSnapshot.child("title").getValue().toString() : "";
            message = dataSnapshot.child("message").getValue() != null ? dataSnapshot.child("message").getValue().toString() : "";
            date = dataSnapshot.child("date").getValue() != null ? (long) dataSnapshot.child("date").getValue() : 0;

            // The gift list is cleared only when a gift node exists; otherwise earlier gifts
            // remain.
            if (dataSnapshot.child("gift").exists())
            {
                giftItems.clear();
                // Inserting at index 0 reverses child order, so gifts a, b, c are stored as c, b,
                // a.
                for (DataSnapshot giftItem : dataSnapshot.child("gift").getChildren())
                    giftItems.add(0, new GiftItem(giftItem));
            }
        }
        catch (Exception e)
        {
            Log.d("error", "MailBoxItem.resolveDataSnapshot : " + e.getMessage());
        }
    }

    public String getKey()
    {
        return key;
    }

    public String getTitle()
    {
        return title;
    }

    public String getMessage()
    {
        return message;
    }

    public long getDate()
    {
        return date;
    }

    public String getFormatDate(String dateFormat)
    {
        // 0 means no date and gives ""; otherwise the value is formatted as epoch milliseconds.
        return date == 0 ? "" : new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date(date));
    }

    public class GiftItem
    {
        private String giftType = "";
        private long giftCount = 0;

        public GiftItem(DataSnapshot dataSnapshot)
        {
            resolveDataSnapshot(dataSnapshot);
        }

        public void resolveDataSnapshot(DataSnapshot dataSnapshot)
        {
            giftType = dataSnapshot.child("giftType").getValue() != null ? dataSnapshot.child("giftType").getValue().toString() : "";
            // The cast expects a whole number; any exception reaches the outer catch when this
            // runs during resolveDataSnapshot.
            giftCount = dataSnapshot.child("giftCount").getValue() != null ? (long) dataSnapshot.child("giftCount").getValue() : 0;
        }

        public String getGiftType()
        {
            return giftType;
        }

        public Long getGiftCount()
        {
            return giftCount;
        }
    }

    public List<GiftItem> getGiftItems()
    {
        return giftItems;
    }

    public boolean isGift()
    {
        // True only when at least one gift was parsed.
        return giftItems != null && giftItems.size() > 0;
    }
}

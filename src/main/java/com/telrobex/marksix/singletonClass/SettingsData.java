/*
 * Stores four on/off notification settings in private shared preferences and keeps Firebase Cloud
 * Messaging topic subscriptions in step with them. setTopic(Context) opens the preferences,
 * subscribes to the user's uid as a topic when one exists and applies each stored setting.
 * getSettingData and setSettingData then read and toggle those settings.
 */
package com.telrobex.marksix.singletonClass;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Constructor;

public class SettingsData {

    private static SettingsData settingsData = new SettingsData();

    private String[] cloudMessagingData;
    private String sharedPreferences;
    private SharedPreferences settings;
    private SharedPreferences.Editor settingsEditor;

    /**
     * Each constant serves both as the preference key and as the messaging topic name.
     */
    public static final String LOTTERY_TIME = "lotteryTime";
    public static final String ARTICLE_RESPONSE = "articleResponse";
    public static final String MAIL_BOX = "mailBox";
    public static final String PREDICT_REMIND = "predictRemind";

    private SettingsData(){
        cloudMessagingData = new String[] { LOTTERY_TIME, ARTICLE_RESPONSE, MAIL_BOX, PREDICT_REMIND };
        sharedPreferences = "settings";
    }
    public static SettingsData get() { return settingsData; }
    public void initialize(){
        try {
            Constructor<SettingsData> constructor = SettingsData.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            settingsData = constructor.newInstance();
        } catch (Exception e) {
            Log.d("error","SettingsData.deleteClass() : "+e.getMessage());
        }
    }

    public void setTopic(Context context){
        // This must run before getSettingData or setSettingData, which use settings and
        // settingsEditor.
        settings = context.getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE);
        settingsEditor = settings.edit();
        String subscription = UserProfile.get().getUid();
        if(subscription != null && !subscription.equals("")){
            setTopic(subscription, true);
        }

        for(String title : cloudMessagingData){
            setTopic(title, getSettingData(title));
        }
    }

    /**
     * The new instance has no preferences loaded, so setTopic(Context) must be called again before
     * settings are read or toggled.
     */
    public void clear(){
        settingsData = new SettingsData();
    }

    private void setTopic(String title, boolean set){
        if(set){
            FirebaseMessaging.getInstance().subscribeToTopic(title);
        }else{
            FirebaseMessaging.getInstance().unsubscribeFromTopic(title);
        }
    }

    public boolean getSettingData(String title){
        // A setting never written reads as true, so all four topics are subscribed on first run.
        return settings.getBoolean(title, true);
    }

    public void setSettingData(String title){
        // Toggles the stored value: an unset key reads true, so the first call writes false and
        // unsubscribes. The topic changes only if commit reports success.
        boolean set = !settings.getBoolean(title, true);
        if(settingsEditor.putBoolean(title, set).commit()){
            setTopic(title, set);
        }
    }


}

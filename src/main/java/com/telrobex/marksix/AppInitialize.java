/*
 * Sets up and tears down the app's shared data singletons in two fixed sequences. initialize()
 * first runs IconUtils' static setup, then calls initialize() on each singleton in turn.
 * disconnect() calls clear() on the same singletons in the same order.
 */
package com.telrobex.marksix;

import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.singletonClass.BlockData;
import com.telrobex.marksix.singletonClass.ForumData;
import com.telrobex.marksix.singletonClass.GodPredictData;
import com.telrobex.marksix.singletonClass.Parameter;
import com.telrobex.marksix.singletonClass.PredictData;
import com.telrobex.marksix.singletonClass.PurchaseData;
import com.telrobex.marksix.singletonClass.SettingsData;
import com.telrobex.marksix.singletonClass.UserProfile;

public class AppInitialize {

    /**
     * 初始化所有需要的資料
     */
    public static void initialize() {
        IconUtils.initialize();
        UserProfile.get().initialize();
        Parameter.get().initialize();
        GodPredictData.get().initialize();
        ForumData.get().initialize();
        PredictData.get().initialize();
        PurchaseData.get().initialize();
        SettingsData.get().initialize();
        BlockData.get().initialize();
    }

    /**
     * 清除所有資料
     */
    public static void disconnect() {
        // IconUtils has no clear step, so its setup survives a disconnect and is simply run again
        // by the next initialize().
        UserProfile.get().clear();
        Parameter.get().clear();
        GodPredictData.get().clear();
        ForumData.get().clear();
        PredictData.get().clear();
        PurchaseData.get().clear();
        SettingsData.get().clear();
        BlockData.get().clear();
    }
}

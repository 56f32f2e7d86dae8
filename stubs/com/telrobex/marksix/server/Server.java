/*
 * Stand-in for the server side of the app's Firebase back end (what a real deployment runs beside
 * its Realtime Database). FirebaseDatabase.getInstance() calls start once with the new in-memory
 * database: it loads the seed data (seed.json beside this class: parameters, forum rules, products,
 * live channels, gods and their predictions, a few other users' predictions), sets the database
 * rule (BoardPasswordRule) and starts the handlers, which answer the app's requests under event/
 * through the same public database API, on the main looper. Reports, follows and blocks are only
 * stored; nothing answers them.
 */
package com.telrobex.marksix.server;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Server {

    private Server() {}

    public static void start(FirebaseDatabase database) {
        database.getReference().setValue(seed());
        database.setRule(new BoardPasswordRule());
        AccountHandler.start(database);
        ChatRoomHandler.start(database);
        ArticleHandler.start(database);
        ResponseHandler.start(database);
        PredictHandler.start(database);
        SubscribeHandler.start(database);
        FreeMoneyHandler.start(database);
        MailHandler.start(database);
        PhoneHandler.start(database);
    }

    // Called by the Storage stand-in after each file it stores, with the file's path.
    public static void onStorageWrite(String path) {
        StorageHandler.onWrite(FirebaseDatabase.getInstance(), path);
    }

    // The next draw after today as yyyy-MM-dd: the next Tuesday, Thursday or Saturday, as DrawServer
    // gives it to the app.
    static String nextDraw() {
        return DrawServer.nextDraw().toString();
    }

    private static Object seed() {
        try (InputStream in = Server.class.getResourceAsStream("seed.json")) {
            return toValue(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    // JSON objects become maps and arrays lists, which the database stores under index keys.
    private static Object toValue(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                list.add(toValue(array.get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}

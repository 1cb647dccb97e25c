/*
 * Keeps the list of push channels the user has subscribed to, stored as a JSON string array under
 * the key "channels" in the preferences file named by appID. The constructor loads that list, or
 * starts with an empty one. Each subscribe or unsubscribe mirrors the change as a OneSignal tag,
 * rewrites the stored list and then notifies the listener.
 */
package com.jalvora.id_941767531725587529.application.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PushChannelHelper {
    private SharedPreferences prefs;
    private Gson gson;
    private ArrayList<String> subscribedChannels;
    private OnSubscriptionChanged mCallback;

    public interface OnSubscriptionChanged{
        void onSubscriptionChanged(ArrayList<String> channels);
    }

    public PushChannelHelper(Context context, String appID){
        prefs = context.getSharedPreferences(appID, Context.MODE_PRIVATE);
        String serializedChannels = prefs.getString("channels", null);

        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();

        if( serializedChannels == null ){
            subscribedChannels = new ArrayList<>();
        }else{
            Type listType = new TypeToken<List<String>>(){}.getType();
            subscribedChannels = gson.fromJson(serializedChannels, listType);
        }
    }

    /**
     * apply writes to disk asynchronously, and the listener receives the live list rather than a
     * copy.
     */
    private void writeData(){
        String serializedChannels = gson.toJson( subscribedChannels );

        SharedPreferences.Editor e = prefs.edit();
        e.putString("channels", serializedChannels);
        e.apply();

        if(mCallback != null){
            mCallback.onSubscriptionChanged(subscribedChannels);
        }

    }

    public void setSubscriptionChangedListener(OnSubscriptionChanged mCallback){
        this.mCallback = mCallback;
    }

    public List<String> getChannelList(){
        return subscribedChannels;
    }

    /**
     * A channel that is already present is added again, since the list allows duplicates;
     * unsubscribe removes only its first occurrence.
     */
    public void subscribeToChannel( String channel){
        subscribedChannels.add(channel);
        OneSignal.sendTag(channel, "true");
        writeData();
    }

    public void unsubscribeFromChannel( String channel ){
        subscribedChannels.remove(channel);
        OneSignal.sendTag(channel, "false");
        writeData();
    }

}

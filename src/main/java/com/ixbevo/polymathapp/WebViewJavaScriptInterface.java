/*
 * Exposes methods that JavaScript in a WebView can call. fullscreen opens FullScreenActivity with
 * the given URL, and the others cast the stored context to QuestionsScreen and forward to it, so
 * the object must be built with a QuestionsScreen or those calls throw ClassCastException.
 */
package com.ixbevo.polymathapp;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

class WebViewJavaScriptInterface{

    private Context context;

    public WebViewJavaScriptInterface(Context context){
        this.context = context;
    }

    @JavascriptInterface
    public void fullscreen(String url){

        Intent i = new Intent(context, FullScreenActivity.class);
        // FullScreenActivity must read the URL back under this same "Link" key.
        i.putExtra("Link", url);
        context.startActivity(i);
    }

    @JavascriptInterface
    public boolean ensureLogin(){

        return ((QuestionsScreen)context).isLoggedIn();
    }

    @JavascriptInterface
    public void finishedQ(String key, int finished){

        ((QuestionsScreen)context).finishedQ(key, finished);
    }

    @JavascriptInterface
    public void addScores(String key, int add){

        ((QuestionsScreen)context).addScores(key, add);
    }

    @JavascriptInterface
    public int checkFinishedQ(String key){

        return ((QuestionsScreen)context).checkFinishedQ(key);
    }

    @JavascriptInterface
    public void showFinishAllQuestions(){

        ((QuestionsScreen)context).showFinishAllQuestions();
    }

}

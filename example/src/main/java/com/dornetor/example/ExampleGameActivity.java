/*
 * The game activity calls DornetorSDK.init in onCreate, before its button exists, and each click
 * of that button starts a fresh login with a new listener.
 */
package com.dornetor.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dornetor.sdk.base.DornetorListener;
import com.dornetor.sdk.base.DornetorSDK;

/**
 * The game's part: set up the SDK, and log in from its Login button, printing what comes back.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Left package-private, because PlayExample clicks it through game.loginButton.
     */
    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DornetorSDK.init(this);
        loginButton = new Button(this);
        loginButton.setText("Login");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DornetorSDK.login(ExampleGameActivity.this, new DornetorListener() {
                    @Override
                    public void onResponse(int resultCode, Intent data) {
                        // data may be null, and is then printed as null without calling getExtras.
                        System.out.println("game: resultCode=" + resultCode + " extras="
                                + (data == null ? null : data.getExtras()));
                    }
                });
            }
        });
        setContentView(loginButton);
    }
}

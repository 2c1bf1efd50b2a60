/*
 * Supplies a new addresses screen under a fixed string key through the screen provider contract.
 */
package de.talnolor.ticketing.web;

import android.content.Context;
import android.os.Bundle;

import de.talnolor.proguard.Keep;

import haf.Continuation;
import haf.MyAddressesScreen;
import haf.Screen;
import haf.ScreenProvider;

@Keep
public final class MyAddressesScreenProvider implements ScreenProvider<Screen> {

    public final String key;

    public MyAddressesScreenProvider() {
        key = "de.talnolor.ticketing.web.ADDRESSES";
    }

    @Override
    public final String getKey() {
        return key;
    }

    @Override
    public final Object getValue(Context context, Bundle args, Continuation<? super Screen> continuation) {
        // Returns the screen directly on every call, ignoring context, arguments and continuation,
        // so each request gets its own separate instance.
        return new MyAddressesScreen();
    }

}

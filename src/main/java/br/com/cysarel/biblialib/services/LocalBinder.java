/*
 * Binder returned from VerseListen.onBind; its constructor stores nothing from the service.
 */
package br.com.cysarel.biblialib.services;

import android.os.Binder;

public class LocalBinder extends Binder {
    public LocalBinder(VerseListen verseListen) {
    }
}

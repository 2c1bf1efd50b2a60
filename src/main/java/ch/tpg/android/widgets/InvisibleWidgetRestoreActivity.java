/*
 * Shows briefly and asks the departures widgets to redraw, then closes itself. A background thread
 * waits 500 ms, sends an ACTION_APPWIDGET_UPDATE broadcast addressed to DeparturesWidget, waits
 * another 500 ms, and calls finish; the activity never sets a layout of its own.
 */
package ch.tpg.android.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ch.tpg.android.utils.Logger;
import ch.tpg.android.widgets.modern.DeparturesWidget;

public class InvisibleWidgetRestoreActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An interrupt only cuts the wait short; the broadcast is still sent.
                try {Thread.sleep(500);}catch(InterruptedException ie){}
                Logger.debug("SENDING BROADCAST TO RELOAD WIDGETS!");
                Intent intent = new Intent(InvisibleWidgetRestoreActivity.this, DeparturesWidget.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                InvisibleWidgetRestoreActivity.this.sendBroadcast(intent);
                try {Thread.sleep(500);}catch(InterruptedException ie){}
                Logger.debug("FINISHING InvisibleWidgetRestoreActivity!");
                // finish is called from the background thread, not the main thread.
                InvisibleWidgetRestoreActivity.this.finish();
            }
        }).start();
    }
}

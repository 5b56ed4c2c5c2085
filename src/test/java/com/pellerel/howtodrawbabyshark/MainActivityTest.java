package com.pellerel.howtodrawbabyshark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshAdState() {
        MyApplication app = new MyApplication();
        app.setShowAds(true);
        app.setNPA(false);
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void startsOnTheMainScreen() {
        Device.prepare();
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonStart).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonNoads).getVisibility());
    }
}

/*
 * Starts the about screen under Robolectric with an empty intent and checks the text its version
 * view shows against the exact label string.
 */
package com.gardatra.egou.activity;

import android.content.Intent;

import com.gardatra.egou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void showsTheInstalledVersion() {
        // setup() runs create, start and resume, so the layout is inflated and bound before the
        // view lookup.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, new Intent()).setup().get();
        assertEquals("V1.01", ((android.widget.TextView) about.findViewById(R.id.version)).getText().toString());
    }
}

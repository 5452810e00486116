package com.galralix.unity.entry;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    @Test
    public void englishConsentScreen() {
        UnityEntryActivity activity = Robolectric.setupActivity(UnityEntryActivity.class);
        assertEquals("Ready to play?", text(activity.findViewById(R.id.titleTxt)));
        assertEquals("View the \"Privacy Policy\" or \"Terms of Service\"", text(activity.findViewById(R.id.buttonTxt)));
        assertEquals("I accept", text(activity.findViewById(R.id.acceptButton)));
        assertEquals(View.GONE, activity.findViewById(R.id.notacceptButton).getVisibility());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}

/*
 * Checks the Locations page: the list shows each shop's address and phone, and a shop's page shows
 * its labels and hours and dials its number, with the call button gone for a shop that has no
 * number.
 */
package com.dralevan;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dralevan.view.location.LocationItemView;
import com.dralevan.view.location.LocationListView;
import com.zenbetix.como.library.R;

import org.junit.Test;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LocationTest extends PetShellBase {

    @Override
    protected void editData(File dataDir) throws IOException {
        // the second shop gives no phone number at all
        edit("locations.json", "\"phoneNumber\": \"\",", "");
    }

    private View openLocation(String name) {
        View list = ((LocationListView) open(main(), "Locations")).getView();
        // The list must show the first shop's address and number before a row is tapped.
        assertNotNull(text(list, "12 Queen Street, Central"));
        assertNotNull(text(list, "+85221234567"));
        tapRow(list, name);
        return ((LocationItemView) top(main)).getView();
    }

    @Test
    public void itemShowsLabelsHoursAndDials() {
        View item = openLocation("Happy Paws Central");
        for (String shown : new String[]{"Locations", "Happy Paws Central", "12 Queen Street, Central", "Hong Kong",
                "Office hours", "Mon-Sat 10:00-20:00", "Call us"}) {
            assertNotNull(shown, text(item, shown));
        }
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+85221234567"));
        deviceCanOpen(dial);
        click(item.findViewById(R.id.moreButton));
        // The call button starts a dial of the shop's number.
        assertEquals(dial.getData(), started(main).getData());
    }

    @Test
    public void shopWithoutPhoneHasNoCallButton() {
        View item = openLocation("Happy Paws Kowloon");
        assertNotNull(text(item, "Daily 11:00-21:00"));
        assertEquals(View.GONE, item.findViewById(R.id.moreButton).getVisibility());
    }
}

package com.dorvilia.android;

import android.widget.ListView;
import android.widget.TextView;

import com.dorvilia.android.entities.EHotel;
import com.dorvilia.android.hotel.HotelFragment;
import com.dorvilia.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The start example: Robolectric hosts the app. It starts the backend stand-in on the port of
 * -Ddorvilia.port (default 8080), points the app at it, starts MainActivity as the manifest
 * declares it (with MyApplication), waits until the hotel tab has loaded and prints the screen.
 * MainActivity is never destroyed: its onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A value that is not a number fails here with NumberFormatException.
        int port = Integer.parseInt(System.getProperty("dorvilia.port", "8080"));
        BackendServer.start(port);
        // This must be set before MainActivity is built, since the app's requests go to the
        // address in this property.
        System.setProperty("dorvilia.server", "http://127.0.0.1:" + port + "/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 1 assumes the fragment manager lists the tabs in page order: world, hotel, nearby.
        HotelFragment hotels = (HotelFragment) activity.getSupportFragmentManager().getFragments().get(1);
        final ListView list = (ListView) hotels.getView().findViewById(R.id.lv_main);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A count above one is taken to mean that items beyond the first row have arrived.
                return list.getAdapter().getCount() > 1;
            }
        });
        StringBuilder screen = new StringBuilder();
        screen.append("city: ").append(text(activity, R.id.tv_title_city)).append('\n');
        screen.append("tabs: ").append(text(activity, R.id.tv_title_world)).append(" | ")
                .append(text(activity, R.id.tv_title_hotel)).append(" | ")
                .append(text(activity, R.id.tv_title_nearby)).append('\n');
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof EHotel) {
                EHotel hotel = (EHotel) item;
                // A hotel with an empty name is printed by its title; a null name would throw
                // here.
                screen.append("hotel: ").append(hotel.name.isEmpty() ? hotel.title : hotel.name).append('\n');
            }
        }
        System.out.println(screen);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

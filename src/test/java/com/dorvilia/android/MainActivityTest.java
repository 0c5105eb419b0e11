package com.dorvilia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.dorvilia.android.entities.EHotel;
import com.dorvilia.android.hotel.HotelFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void startsOnHotelTabWithShanghaiHotelsWhenLocationFails() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HotelFragment fragment = (HotelFragment) activity.getSupportFragmentManager().getFragments().get(1);
        final ListView list = (ListView) fragment.getView().findViewById(R.id.lv_main);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 2;
            }
        });
        assertEquals("上海", ((TextView) activity.findViewById(R.id.tv_title_city)).getText().toString());
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof EHotel) {
                names.add(((EHotel) item).name);
            }
        }
        assertTrue(names.toString(), names.contains("外滩江景酒店"));
        assertTrue(names.toString(), names.contains("静安精品酒店"));
    }
}

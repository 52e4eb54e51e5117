/*
 * Reads the bundled cache database through CacheDao under a plain Application, so the app's own
 * start does not run and the dao is set up by hand. It covers a filtered query, a lookup by key, a
 * sorted read and a query on a table the cache lacks.
 */
package com.quavitia.plane2.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.quavitia.plane2.bean.PlaneAirlines2;
import com.quavitia.plane2.bean.PlaneAirport2;
import com.quavitia.plane2.bean.TableRegion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CacheDaoTest {

    /** The pickers and beans read airports, airlines and their order from the bundled cache. */
    @Test
    public void readsTheBundledCache() throws Exception {
        CacheDao dao = new CacheDao();
        // init must be called before any query.
        dao.init(RuntimeEnvironment.getApplication());

        // query matches rows whose columns equal each map entry; here code PEK, which the cache
        // holds once.
        Map<String, Object> byCode = new HashMap<String, Object>();
        byCode.put("code", "PEK");
        List<PlaneAirport2> airports = dao.query(CacheDao.AIRPORT_TABLE, PlaneAirport2.class, byCode);
        assertEquals(1, airports.size());
        assertEquals("北京", airports.get(0).getCity());

        // find looks up one row by key, CA here, and gives null when no row matches, as for XXX.
        assertEquals("国航", dao.find(CacheDao.TABLE_AIRLINE, PlaneAirlines2.class, "CA").getShortname());
        assertNull(dao.find(CacheDao.TABLE_AIRPORT, PlaneAirport2.class, "XXX"));

        // getSortedDao reads all rows ordered by the pinyin column, ascending when the flag is
        // true.
        List<PlaneAirport2> sorted = dao.getSortedDao(CacheDao.DB_NAME, PlaneAirport2.class, "pinyin", true);
        assertTrue(sorted.size() > 1);
        // compareTo checks each adjacent pair; equal pinyin values are allowed.
        for (int i = 1; i < sorted.size(); i++) {
            assertTrue(sorted.get(i - 1).getPinyin().compareTo(sorted.get(i).getPinyin()) <= 0);
        }

        // a table the cache lacks reads as empty, not as an error
        Map<String, Object> byName = new HashMap<String, Object>();
        byName.put("name", "北京");
        assertTrue(dao.query(CacheDao.REGION_DB, TableRegion.class, byName).isEmpty());
    }
}

package com.quavitia.plane2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavitia.framework.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

    /** Site URLs carry action, interface version and separator; cashier URLs only the action. */
    @Test
    public void buildsBothUrlForms() {
        assertEquals("http://127.0.0.1:18080/getOTA/" + AppConfig.getInterfaceVersion("getOTA") + "/" + UrlBuilder.separator + "/",
                UrlBuilder.buildUrl("getOTA", ApiType.MAIN));
        assertEquals("http://127.0.0.1:18080/cashier/payorder", UrlBuilder.buildUrl("payorder", ApiType.CASHIER));
    }

    /** The type travels in the params under the enum's name and is taken out of the query. */
    @Test
    public void paramsChooseTheFormAndGetTheCommonOnes() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ApiType.class.getName(), ApiType.CASHIER.toString());
        params.put("orderid", "O1");
        String url = UrlBuilder.buildUrlWithParams("payorder", params);
        assertTrue(url.startsWith("http://127.0.0.1:18080/cashier/payorder?"));
        assertTrue(url.contains("orderid=O1"));
        assertTrue(url.contains("appname=") && url.contains("deviceid="));
        assertFalse(url.contains(ApiType.class.getName()));
        assertFalse(url.endsWith("&"));

        assertEquals(ApiType.MAIN, UrlBuilder.parseApiType(null));
        Map<String, String> odd = new HashMap<String, String>();
        odd.put(ApiType.class.getName(), "OTHER");
        assertEquals(ApiType.MAIN, UrlBuilder.parseApiType(odd));
    }
}

package com.quavitia.plane2.module.checkprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.quavitia.framework.utils.DateUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.OTABean;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.bean.PlaneFlight2Wrap;
import com.quavitia.plane2.common.TripType;
import com.quavitia.plane2.eventbus.GetFlightWithThreeCodeEvent;
import com.quavitia.plane2.eventbus.GetOTAEvent;
import com.quavitia.plane2.model.OneWayRequest;
import com.quavitia.plane2.model.OtaInfo;
import com.quavitia.plane2.otaList.PlaneSingleOtaListActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class PriceCheckManagerTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.ensureStarted();
    }

    /** Collects what a price check reports. */
    static class Recorder implements PriceCheckListener {
        boolean started;
        Object passed, changed;
        String message;

        public void onStart2() {
            started = true;
        }

        public void onResult(Object params) {
            changed = params;
        }

        public void onMessage(String message) {
            this.message = message;
        }

        public void onError(Object data) {
            passed = data;
        }

        boolean done() {
            return passed != null || changed != null || message != null;
        }
    }

    /** Receives the answers the test asks for itself. */
    public static class Answers {
        GetFlightWithThreeCodeEvent flights;
        GetOTAEvent otas;

        public void onEventMainThread(GetFlightWithThreeCodeEvent e) {
            flights = e;
        }

        public void onEventMainThread(GetOTAEvent e) {
            otas = e;
        }
    }

    interface Condition {
        boolean met();
    }

    static void await(Condition c) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!c.met() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", c.met());
    }

    /**
     * A flight's agency price is checked against the backend: the price the quote was made with
     * passes; a quote made with another price comes back as changed.
     */
    @Test
    public void flightPriceCheckPassesOrReportsTheChange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        String date = DateUtils.formatDate(DateUtils.addDays(new Date(), 3));
        Map<String, String> params = new HashMap<String, String>();
        params.put("depart", "BJS");
        params.put("arrive", "SHA");
        params.put("date", date);
        HttpExecutor.getInstance().getRequest(app, "getflightwiththreecode", params, GetFlightWithThreeCodeEvent.class, null, answers);
        await(() -> answers.flights != null);

        PlaneFlight2Wrap wrap = new PlaneFlight2Wrap(answers.flights.getData().get(0));
        PlaneCity2 depart = new PlaneCity2();
        depart.setName("北京");
        depart.setCode("BJS");
        PlaneCity2 arrive = new PlaneCity2();
        arrive.setName("上海");
        arrive.setCode("SHA");
        wrap.setDepart(depart);
        wrap.setArrive(arrive);
        wrap.setDate(date);
        OneWayRequest trip = PlaneSingleOtaListActivity.buildTripModel(wrap);

        Map<String, String> otaParams = new HashMap<String, String>();
        otaParams.put("depart", "BJS");
        otaParams.put("arrive", "SHA");
        otaParams.put("date", date);
        otaParams.put("number", trip.getFlight().getFlightNo());
        HttpExecutor.getInstance().getRequest(app, "getOTA", otaParams, GetOTAEvent.class, null, answers);
        await(() -> answers.otas != null);
        EventBus.getDefault().unregister(answers);
        OTABean quote = answers.otas.getData().get(0);

        final Recorder passing = check(trip, quote.getSign());
        await(passing::done);
        assertTrue(passing.started);
        Plane1stCheckPrice result = (Plane1stCheckPrice) passing.passed;
        assertNotNull(result.getSessid());
        assertEquals(quote.getPrice(), result.getPrice().getAdultprice());
        assertNull(passing.changed);

        String staleSign = quote.getSign().substring(0, quote.getSign().lastIndexOf('_') + 1) + "1";
        final Recorder changing = check(trip, staleSign);
        await(changing::done);
        assertNull(changing.passed);
        assertNotNull(((Plane1stCheckPrice) changing.changed).getPrice());
    }

    private Recorder check(OneWayRequest trip, String sign) {
        PriceCheckManager manager = PriceCheckManager.get(TripType.ONEWAY, true);
        Recorder recorder = new Recorder();
        manager.addListener(PriceCheckStage.FIRST, recorder);
        OtaInfo ota = new OtaInfo();
        ota.setSign(sign);
        Map<String, Object> stage = new HashMap<String, Object>();
        stage.put("ota", ota);
        stage.put("trip", trip);
        manager.setParams(PriceCheckStage.FIRST, stage);
        manager.startCheck(PriceCheckStage.FIRST);
        return recorder;
    }
}

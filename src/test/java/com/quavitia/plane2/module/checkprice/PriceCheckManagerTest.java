/*
 * Robolectric tests that run the price-check manager against the test backend through its stages.
 * Each test first fetches real flight and agency data through HttpExecutor and collects the
 * replies on an EventBus-registered Answers object. It then builds the stage's parameter map,
 * attaches a Recorder as listener and starts the check, polling with await until an outcome
 * callback fires. The one-way flow runs FIRST (agency quote), then SECOND (order creation from a
 * booking model filled by the detail and the first check), then THIRD through confirmPrice with a
 * pay channel. The round-trip test runs FIRST for both legs.
 */
package com.quavitia.plane2.module.checkprice;

import static com.quavitia.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.util.Pair;

import com.quavitia.framework.utils.DateUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.OTABean;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.bean.Plane3stCheckPrice;
import com.quavitia.plane2.bean.params.Plane3stCheckPriceRequestParams;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.bean.PlaneFlight2Wrap;
import com.quavitia.plane2.common.TripType;
import com.quavitia.plane2.eventbus.GetFlightWithThreeCodeEvent;
import com.quavitia.plane2.eventbus.GetOTADetailSimplifyEvent;
import com.quavitia.plane2.eventbus.GetOTAEvent;
import com.quavitia.plane2.eventbus.round.GetFlightPriceEvent;
import com.quavitia.plane2.eventbus.round.GetRoundTripOtaEvent;
import com.quavitia.plane2.bean.round.PlaneRound1stCheckPrice;
import com.quavitia.plane2.bean.round.PlaneRoundFlight2;
import com.quavitia.plane2.model.RoundTripRequest;
import com.quavitia.plane2.otaList.PlaneRoundOtaListActivity;
import com.quavitia.plane2.utils.Direction;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.model.OneWayRequest;
import com.quavitia.plane2.model.PassengerInfo;
import com.quavitia.plane2.model.PlaneBookingModel;
import com.quavitia.plane2.model.OtaInfo;
import com.quavitia.plane2.otaList.PlaneSingleOtaListActivity;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        /**
         * Set by onStart, so a test can confirm the check began as well as how it ended.
         */
        boolean started;
        /**
         * passed holds the onSuccess data and changed holds the onResult payload; each stays null
         * until its callback fires.
         */
        Object passed, changed;
        String message;

        public void onStart() {
            started = true;
        }

        public void onResult(Object params) {
            changed = params;
        }

        public void onMessage(String message) {
            this.message = message;
        }

        public void onSuccess(Object data) {
            passed = data;
        }

        /**
         * True once any outcome callback has fired. onStart alone does not count, so await waits
         * for a real answer.
         */
        boolean done() {
            return passed != null || changed != null || message != null;
        }
    }

    /** Receives the answers the test asks for itself. */
    public static class Answers {
        /**
         * Each field stays null until its event is posted on the main thread; tests poll these
         * with await.
         */
        GetFlightWithThreeCodeEvent flights;
        GetOTAEvent otas;
        GetOTADetailSimplifyEvent detail;
        GetFlightPriceEvent roundFlights;
        GetRoundTripOtaEvent roundOtas;

        public void onEventMainThread(GetFlightPriceEvent e) {
            roundFlights = e;
        }

        public void onEventMainThread(GetRoundTripOtaEvent e) {
            roundOtas = e;
        }

        public void onEventMainThread(GetFlightWithThreeCodeEvent e) {
            flights = e;
        }

        public void onEventMainThread(GetOTAEvent e) {
            otas = e;
        }

        public void onEventMainThread(GetOTADetailSimplifyEvent e) {
            detail = e;
        }
    }

    /**
     * A flight's agency price is checked against the backend: the price the quote was made with
     * passes; a quote made with another price comes back as changed.
     */
    private OneWayRequest trip;
    /**
     * Both fields are filled by findQuote: trip is the one-way request built the way the agency
     * list builds it, and quote is the first agency offer for that flight.
     */
    private OTABean quote;

    /** A flight three days ahead and its first agency quote, as the flight and OTA lists get them. */
    private void findQuote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        // Three days ahead keeps the flight date in the future whenever the test runs.
        String date = DateUtils.formatDate(DateUtils.addDays(new Date(), 3));
        Map<String, String> params = new HashMap<String, String>();
        params.put("depart", "BJS");
        params.put("arrive", "SHA");
        params.put("date", date);
        HttpExecutor.getInstance().getRequest(app, "getflightwiththreecode", params, GetFlightWithThreeCodeEvent.class, null, answers);
        await(() -> answers.flights != null);

        // Wraps the first returned flight and adds the city names, codes and date that the flight
        // list supplies; buildTripModel then turns it into a request.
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
        trip = PlaneSingleOtaListActivity.buildTripModel(wrap);

        Map<String, String> otaParams = new HashMap<String, String>();
        otaParams.put("depart", "BJS");
        otaParams.put("arrive", "SHA");
        otaParams.put("date", date);
        // The agency query uses the flight number held by the built trip, so the quote belongs to
        // that flight.
        otaParams.put("number", trip.getFlight().getFlightNo());
        HttpExecutor.getInstance().getRequest(app, "getOTA", otaParams, GetOTAEvent.class, null, answers);
        await(() -> answers.otas != null);
        // Unregistered before returning, so the shared default bus stops delivering to this
        // object.
        EventBus.getDefault().unregister(answers);
        quote = answers.otas.getData().get(0);
    }

    @Test
    public void flightPriceCheckPassesOrReportsTheChange() throws Exception {
        findQuote();

        // Checking with the quote's own sign should pass: onSuccess receives a Plane1stCheckPrice
        // with a session id and the quoted adult price.
        final Recorder passing = check(trip, quote.getSign());
        await(passing::done);
        assertTrue(passing.started);
        Plane1stCheckPrice result = (Plane1stCheckPrice) passing.passed;
        assertNotNull(result.getSessid());
        assertEquals(quote.getPrice(), result.getPrice().getAdultprice());
        assertNull(passing.changed);

        // Keeps the sign up to and including its last underscore and appends "1"; for example,
        // "a_b_c" becomes "a_b_1". The quote no longer matches this sign, and the backend answers
        // with a changed price.
        String staleSign = quote.getSign().substring(0, quote.getSign().lastIndexOf('_') + 1) + "1";
        final Recorder changing = check(trip, staleSign);
        await(changing::done);
        assertNull(changing.passed);
        // A changed price reaches onResult as a Plane1stCheckPrice carrying the new price, and
        // onSuccess is not called.
        assertNotNull(((Plane1stCheckPrice) changing.changed).getPrice());
    }

    /**
     * After the flight check the order check makes the order, and the pay-channel check of that
     * order goes on with the channel it was asked for.
     */
    @Test
    public void orderAndPayChannelChecksFollowTheFlightCheck() throws Exception {
        findQuote();
        // The booking model later takes the first check's result through fillFromFirstCheck, so
        // the FIRST stage must finish before SECOND starts.
        Recorder first = check(trip, quote.getSign());
        await(first::done);

        final Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        Map<String, String> detailParams = new HashMap<String, String>();
        detailParams.put("sign", quote.getSign());
        // The simplified agency detail for the same sign supplies what fillFromDetail copies into
        // the order.
        HttpExecutor.getInstance().getRequest(RuntimeEnvironment.getApplication(), "getOTADetailsimplify", detailParams,
                GetOTADetailSimplifyEvent.class, null, answers);
        await(() -> answers.detail != null);
        EventBus.getDefault().unregister(answers);

        OtaInfo ota = new OtaInfo();
        ota.setSign(quote.getSign());
        PlaneBookingModel order = new PlaneBookingModel(trip, ota);
        order.fillFromDetail(answers.detail.getData());
        // The model is filled from the detail, then from the first check, and is then given one
        // passenger and a contact before the SECOND stage.
        order.fillFromFirstCheck((Plane1stCheckPrice) first.passed);
        PassengerInfo passenger = new PassengerInfo();
        passenger.setName("张三");
        passenger.setCardNum("11010519491231002X");
        ArrayList<PassengerInfo> passengers = new ArrayList<PassengerInfo>();
        passengers.add(passenger);
        order.setSegments(passengers);
        order.setServiceOptions(new ContactModel("李四", "13800138000"));

        // Obtained with false as the second argument, unlike check(); this one manager then runs
        // both the SECOND and THIRD stages.
        PriceCheckManager manager = PriceCheckManager.get(TripType.ONEWAY, false);
        final Recorder second = new Recorder();
        manager.addListener(PriceCheckStage.SECOND, second);
        Map<String, Object> stage = new HashMap<String, Object>();
        stage.put("order", order);
        // The SECOND stage reads the booking model under the key "order"; the parameters are set
        // before startCheck so the stage finds them.
        manager.setParams(PriceCheckStage.SECOND, stage);
        manager.startCheck(PriceCheckStage.SECOND);
        await(second::done);
        Plane2stCheckPrice made = (Plane2stCheckPrice) second.passed;
        // A non-empty order id shows the backend made the order. Its session, prices and static
        // data feed the third-stage request below.
        assertTrue(made.getOrderid().length() > 0);

        // the cashier's pay channel asks with the order it shows, over the screen in front
        Robolectric.buildActivity(PlaneSingleOtaListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaneSingleOtaListActivity.class).putExtra("tripModel", trip)).setup();
        // The third-stage request is copied field by field from the order answer; the amounts
        // become strings by concatenation with "".
        Plane3stCheckPriceRequestParams pay = new Plane3stCheckPriceRequestParams();
        pay.setOrderid(made.getOrderid());
        pay.setOrderamount(made.getOrderprice().getAmount() + "");
        pay.setOrderrealamount(made.getOrderprice().getRealamount() + "");
        pay.setPaytype("alipay");
        pay.setSessid(made.getSessid());
        pay.setPrice(made.getPrice());
        pay.setStaticdata(made.getStaticdata());
        final Recorder third = new Recorder();
        manager.addListener(PriceCheckStage.THIRD, third);
        Map<String, Object> payStage = new HashMap<String, Object>();
        payStage.put("plane3stCheckPriceRequest", pay);
        manager.setParams(PriceCheckStage.THIRD, payStage);
        // confirmPrice, not startCheck, starts the THIRD stage, and it carries the chosen channel
        // through to the result.
        manager.confirmPrice(PlanePayChannelFragment.PayChannelType.ALIPAY);
        await(third::done);
        // The third stage's onSuccess data is a Pair of the pay channel and the
        // Plane3stCheckPrice.
        Pair channelAndCheck = (Pair) third.passed;
        assertEquals(PlanePayChannelFragment.PayChannelType.ALIPAY, channelAndCheck.first);
        // The pay info contains the order id, which ties the payment answer to the order just
        // made.
        assertTrue(((Plane3stCheckPrice) channelAndCheck.second).getPayinfo().contains(made.getOrderid()));
    }

    /** A round trip's agency price is checked for both legs; the answer names each leg's cabin. */
    @Test
    public void roundTripPriceCheckReadsBothLegs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        // Dates three and six days ahead keep both legs in the future, with the return after the
        // outbound flight.
        String go = DateUtils.formatDate(DateUtils.addDays(new Date(), 3));
        String back = DateUtils.formatDate(DateUtils.addDays(new Date(), 6));
        Map<String, String> params = new HashMap<String, String>();
        params.put("depart", "BJS");
        params.put("arrive", "SHA");
        params.put("fdate", go);
        params.put("bdate", back);
        // getFlightPrices takes fdate and bdate and returns flight pairs; the first pair becomes
        // the round trip.
        HttpExecutor.getInstance().getRequest(app, "getFlightPrices", params, GetFlightPriceEvent.class, null, answers);
        await(() -> answers.roundFlights != null);
        PlaneRoundFlight2 pair = PlaneRoundFlight2.newInstance(answers.roundFlights.getData().get(0));
        PlaneCity2 depart = new PlaneCity2();
        depart.setName("北京");
        depart.setCode("BJS");
        PlaneCity2 arrive = new PlaneCity2();
        arrive.setName("上海");
        arrive.setCode("SHA");
        pair.setDepart(depart);
        pair.setArrive(arrive);
        pair.setGoDate(go);
        pair.setBackDate(back);
        // the round-trip agency list asks as it does when shown
        RoundTripRequest request = PlaneRoundOtaListActivity.toTripModel(pair);
        Intent intent = new Intent(app, PlaneRoundOtaListActivity.class).putExtra("tripModel", request);
        // Giving window focus to the round-trip agency list makes it request agencies; the reply
        // is caught here as a GetRoundTripOtaEvent.
        Robolectric.buildActivity(PlaneRoundOtaListActivity.class, intent).setup().get().onWindowFocusChanged(true);
        await(() -> answers.roundOtas != null);
        EventBus.getDefault().unregister(answers);

        // For a round trip the FIRST stage is given only the agency sign under "ota"; unlike the
        // one-way check, no trip is passed.
        PriceCheckManager manager = PriceCheckManager.get(TripType.ROUND, true);
        final Recorder recorder = new Recorder();
        manager.addListener(PriceCheckStage.FIRST, recorder);
        OtaInfo ota = new OtaInfo();
        ota.setSign(answers.roundOtas.getData().get(0).getSign());
        Map<String, Object> stage = new HashMap<String, Object>();
        stage.put("ota", ota);
        manager.setParams(PriceCheckStage.FIRST, stage);
        manager.startCheck(PriceCheckStage.FIRST);
        await(recorder::done);
        PlaneRound1stCheckPrice result = (PlaneRound1stCheckPrice) recorder.passed;
        // Each leg is read through Direction: FORWARD for the outbound flight and BACKWARD for the
        // return.
        assertEquals("经济舱", result.getFlight(Direction.FORWARD).getSeatSpace());
        assertEquals("Y", result.getFlight(Direction.BACKWARD).getSeatSpaceCode());
        // The ticket field is a numeric string and must parse to a positive number.
        assertTrue(Integer.parseInt(result.getFlightInfo().getTicket()) > 0);
    }

    /**
     * Starts a one-way FIRST-stage check for the given trip and sign and returns its Recorder at
     * once. Callers await done(), since the answer arrives asynchronously.
     */
    private Recorder check(OneWayRequest trip, String sign) {
        PriceCheckManager manager = PriceCheckManager.get(TripType.ONEWAY, true);
        Recorder recorder = new Recorder();
        manager.addListener(PriceCheckStage.FIRST, recorder);
        OtaInfo ota = new OtaInfo();
        ota.setSign(sign);
        Map<String, Object> stage = new HashMap<String, Object>();
        stage.put("ota", ota);
        // The one-way FIRST stage takes the trip under "trip" as well as the agency sign under
        // "ota".
        stage.put("trip", trip);
        manager.setParams(PriceCheckStage.FIRST, stage);
        manager.startCheck(PriceCheckStage.FIRST);
        return recorder;
    }
}

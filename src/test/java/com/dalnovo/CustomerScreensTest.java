/*
 * Robolectric tests that drive the SDK's customer screen and the demo activities against the local
 * CsServer. Each test builds a new CsTestSupport in setUp and closes it in tearDown, so SDK
 * statics, the service and the server never carry over. Helpers first get a session token for a
 * plain host Activity, open CustomerActivity through CSSDK.showCustomer, and wait for the FAQ's
 * first level before anything is tapped. Fragments are found by tag and views by resource name
 * through ResUtil.getId. Every step after a click that reaches the server goes through cs.waitFor,
 * which idles the main looper and pumps started services, so HTTP answers are handled before the
 * next assertion.
 */
package com.dalnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import com.alibaba.fastjson.JSON;
import com.dalnovo.activity.CustomerActivity;
import com.dalnovo.activity.GeneralDialog;
import com.dalnovo.activity.TestGameActivity;
import com.dalnovo.activity.TestMainActivity;
import com.dalnovo.adapter.FqaListAdapter;
import com.dalnovo.fragment.HelpDetialFragment;
import com.dalnovo.fragment.HelpLevelFragment;
import com.dalnovo.fragment.MainFragment;
import com.dalnovo.fragment.MyTicketFragment;
import com.dalnovo.fragment.SearchHelpFragment;
import com.dalnovo.inf.FqaItemOnclick;
import com.dalnovo.inf.NetListener;
import com.dalnovo.inf.ReplyOnclick;
import com.dalnovo.model.StatuModel;
import com.dalnovo.model.em.LanguageTypes;
import com.dalnovo.tool.OKHttp3Helper;
import com.dalnovo.tool.ResUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomerScreensTest {
    /**
     * Replaced before every test, because its constructor is what clears the SDK's statics and
     * points Constant.SERVER_URL at a fresh server.
     */
    private CsTestSupport cs;

    @Before
    public void setUp() {
        // Clears the cached CSSDK, helper and database statics, then sets the server URL, so
        // getInstance in a test builds a new SDK bound to this server.
        cs = new CsTestSupport();
    }

    @After
    public void tearDown() {
        // Sends the service its stop action and delivers it, stops the server, then clears the
        // statics again so the next test cannot reuse this one's instances.
        cs.close();
    }

    /** A session as the demo gets it, then the customer screen opened in a language. */
    private CustomerActivity open(String language) throws Exception {
        // A bare Activity is enough as host: it only needs a context for getToken and a
        // ShadowActivity to capture the intent that showCustomer starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        cs.session(host);
        return levels(cs.show(host, language));
    }

    /** The customer screen started from its intent, once it shows the FAQ's first level. */
    private CustomerActivity customer(Intent intent) throws Exception {
        // With an empty Intent, the screen falls back on whatever language CSSDK holds statically,
        // which screensShowTheChosenLanguage relies on.
        return levels(Robolectric.buildActivity(CustomerActivity.class, intent).setup().get());
    }

    /** The customer screen, once it shows the FAQ's first level. */
    private CustomerActivity levels(CustomerActivity act) throws Exception {
        // The first-level list comes from a server answer, so its fragment (tagged with
        // HelpLevelFragment's class name) is polled until it has a view, for at most 10 s.
        cs.waitFor("FAQ levels", () -> level(act, HelpLevelFragment.class.getName()) != null);
        return act;
    }

    private static ListView level(Activity act, String tag) {
        Fragment f = act.getFragmentManager().findFragmentByTag(tag);
        // Null both while the fragment is not yet added and while its view is not yet created, so
        // this can be polled safely inside waitFor; the cast relies on the fragment's root view
        // being a ListView.
        return f == null || f.getView() == null ? null : (ListView) f.getView();
    }

    /** What each row of a help list shows. */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Passing null as convertView inflates each row fresh from the adapter, so the text is
            // read without the ListView having to be measured or laid out.
            View row = lv.getAdapter().getView(i, null, lv);
            out.add(((TextView) row.findViewById(ResUtil.getId(lv.getContext(), "tv_issuename"))).getText().toString());
        }
        return out;
    }

    private static View view(Activity act, Fragment f, String id) {
        // The fragment must already have a view, otherwise getView() is null and this throws.
        return f.getView().findViewById(ResUtil.getId(act, id));
    }

    private static String text(Activity act, Fragment f, String id) {
        return ((TextView) view(act, f, id)).getText().toString();
    }

    private static Fragment fragment(Activity act, String tag) {
        return act.getFragmentManager().findFragmentByTag(tag);
    }

    /** The answer screen, waited for until it shows its title. */
    private Fragment answer(Activity act) throws Exception {
        // The fragment is added before its content loads, so the wait also requires a non-empty
        // title; the title is the sign that the answer arrived.
        cs.waitFor("answer", () -> fragment(act, HelpDetialFragment.class.getName()) != null
                && text(act, fragment(act, HelpDetialFragment.class.getName()), "tv_help_title").length() > 0);
        return fragment(act, HelpDetialFragment.class.getName());
    }

    private String imId() throws Exception {
        final List<String> out = new ArrayList<>();
        Map<String, Object> p = new HashMap<>();
        p.put("token", CSSDK.getInstance().getToken());
        // Asks /Chat/status for the current token and keeps data.from, which lets a test compare
        // which server-side player a token belongs to; a failure is stored as text so the wait
        // still ends.
        OKHttp3Helper.getInstance().get(null, CSSDK.getInstance().getApiUrl() + "/Chat/status", p, new NetListener() {
            @Override
            public void onSuccess(Object tag, String body) {
                out.add(JSON.parseObject(body).getJSONObject("data").getString("from"));
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                out.add("failure " + e);
            }
        });
        cs.waitFor("status", () -> !out.isEmpty());
        return out.get(0);
    }

    private String demoToken(TestMainActivity main) throws Exception {
        // The token is recorded before the tap, and the wait holds until the SDK has a non-null
        // token different from it; only then is the new token's chat id fetched.
        String before = CSSDK.getInstance().getToken();
        main.findViewById(ResUtil.getId(main, "btn")).performClick();
        cs.waitFor("token", () -> CSSDK.getInstance().getToken() != null && !CSSDK.getInstance().getToken().equals(before));
        return imId();
    }

    @Test
    public void demoStartReachesTheCustomerScreen() throws Exception {
        // startDemo taps the demo's start button and returns the intent for the game screen, which
        // is then built as a real activity.
        Intent gameIntent = cs.startDemo(Robolectric.buildActivity(TestMainActivity.class).setup().get());
        TestGameActivity game = Robolectric.buildActivity(TestGameActivity.class, gameIntent).setup().get();
        game.findViewById(ResUtil.getId(game, "game_btn")).performClick();

        // Tapping game_btn starts the customer screen; its intent is taken from the game
        // activity's shadow and started here.
        CustomerActivity act = customer(shadowOf(game).getNextStartedActivity());
        Fragment home = fragment(act, MainFragment.class.getName());
        assertEquals("Customer Service", text(act, home, "actionBar_tv_title"));
        // The first level lists the server's four top categories in server order.
        assertEquals("[Account, Payment, Game play, Events]", rows(level(act, HelpLevelFragment.class.getName())).toString());
    }

    @Test
    public void demoTokenCarriesTheChosenGame() throws Exception {
        TestMainActivity main = Robolectric.buildActivity(TestMainActivity.class).setup().get();
        String first = demoToken(main);
        // the same account in another game is another player of the server
        ((Spinner) main.findViewById(ResUtil.getId(main, "spinner"))).setSelection(3);
        // Idling runs the spinner's selection callback, which has to happen before the next tap
        // reads the chosen game.
        shadowOf(main.getMainLooper()).idle();
        String other = demoToken(main);
        ((Spinner) main.findViewById(ResUtil.getId(main, "spinner"))).setSelection(2);
        shadowOf(main.getMainLooper()).idle();
        assertNotEquals(first, other);
        // Choosing index 2 and asking again yields the first id again, so the id depends on the
        // chosen game and not on the new token.
        assertEquals(first, demoToken(main));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void demoDefaultLanguageOnATaiwanDeviceIsTraditional() throws Exception {
        TestMainActivity main = Robolectric.buildActivity(TestMainActivity.class).setup().get();
        ((Spinner) main.findViewById(ResUtil.getId(main, "spinner_language"))).setSelection(3);
        // The Taiwan qualifier sets the device locale; the selection callback then writes zh-TW to
        // the static languageString.
        shadowOf(main.getMainLooper()).idle();
        assertEquals("zh-TW", TestMainActivity.languageString);
    }

    @Test
    public void faqLevelsOpenAnAnswerThatIsRatedHelpful() throws Exception {
        CustomerActivity act = open("en");
        ListView l1 = level(act, HelpLevelFragment.class.getName());
        // The first category opens the second level under tag "2" and hides the first level rather
        // than removing it.
        shadowOf(l1).performItemClick(0);
        cs.waitFor("level 2", () -> level(act, "2") != null);
        assertEquals("[Sign-in, Security]", rows(level(act, "2")).toString());
        assertTrue(fragment(act, HelpLevelFragment.class.getName()).isHidden());

        shadowOf(level(act, "2")).performItemClick(0);
        cs.waitFor("level 3", () -> level(act, "3") != null);
        assertEquals("[I forgot my password, Cannot sign in with my phone number]", rows(level(act, "3")).toString());

        shadowOf(level(act, "3")).performItemClick(0);
        Fragment detail = answer(act);
        // Opening an answer hides the whole MainFragment, which is why back must later show it
        // again.
        assertTrue(fragment(act, MainFragment.class.getName()).isHidden());
        assertEquals("I forgot my password", text(act, detail, "tv_help_title"));
        assertTrue(text(act, detail, "tv_help_content").startsWith("Open the sign-in screen"));

        view(act, detail, "ll_notDeal_nice").performClick();
        cs.waitFor("helpful", () -> view(act, detail, "ll_isDeal").getVisibility() == View.VISIBLE);
        // The server keys its helpful counts by answer id and flag: 101 marked helpful (1) once;
        // faqBranches expects 202:0 for the opposite button.
        assertEquals("{101:1=1}", cs.server.helpful().toString());
        assertEquals("Thank you for your feedback!", text(act, detail, "deal_txt"));
        assertEquals(View.GONE, view(act, detail, "ll_notDeal").getVisibility());
        // After a vote, the choice row is gone and the other button is disabled, so a second vote
        // cannot be sent from this screen.
        assertFalse(view(act, detail, "ll_notDeal_bad").isEnabled());

        // back returns to the home screen with the third level shown
        view(act, detail, "actionBar_iv_back").performClick();
        // The back tap pops the fragment back stack, which only takes effect once the main looper
        // runs.
        shadowOf(act.getMainLooper()).idle();
        assertFalse(fragment(act, MainFragment.class.getName()).isHidden());
        assertFalse(fragment(act, "3").isHidden());
    }

    @Test
    public void faqBranches() throws Exception {
        CustomerActivity act = open("en");
        // a category without entries says so
        shadowOf(level(act, HelpLevelFragment.class.getName())).performItemClick(3);
        // Events (index 3) has no questions: a toast says so and no second level is added.
        assertEquals("No questions in this category yet", ShadowToast.getTextOfLatestToast());
        assertEquals(null, fragment(act, "2"));

        // "not solved" is sent as such
        shadowOf(level(act, HelpLevelFragment.class.getName())).performItemClick(1);
        cs.waitFor("level 2", () -> level(act, "2") != null);
        shadowOf(level(act, "2")).performItemClick(0);
        cs.waitFor("level 3", () -> level(act, "3") != null);
        shadowOf(level(act, "3")).performItemClick(1);
        Fragment detail = answer(act);
        view(act, detail, "ll_notDeal_bad").performClick();
        cs.waitFor("not helpful", () -> view(act, detail, "ll_isDeal").getVisibility() == View.VISIBLE);
        assertEquals("{202:0=1}", cs.server.helpful().toString());
        assertTrue(text(act, detail, "deal_txt").startsWith("Sorry it did not help"));

        // without the server the home screen offers a retry
        cs.server.stop();
        // A new screen is opened with the server already stopped; its help fragment (tag "1") is
        // expected to swap its content for the error view.
        CustomerActivity failed = cs.show(Robolectric.buildActivity(Activity.class).setup().get(), "en");
        Fragment help = fragment(failed, "1");
        cs.waitFor("error view", () -> view(failed, help, "rl_bg").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(failed, help, "fl_help_content").getVisibility());
    }

    @Test
    public void aLevelTwoTapWithoutTheServerSaysSo() throws Exception {
        CustomerActivity act = open("en");
        shadowOf(level(act, HelpLevelFragment.class.getName())).performItemClick(0);
        cs.waitFor("level 2", () -> level(act, "2") != null);
        cs.server.stop();
        shadowOf(level(act, "2")).performItemClick(0);
        cs.waitFor("message", () -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog shown for the failed request must be dismissed, not left on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void helpLoadsAgainWhenTheScreenIsRecreated() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        cs.session(host);
        // Built without an intent, so the screen relies on the session held by CSSDK; recreate
        // destroys and rebuilds the activity, and the help fragment is looked up on the new
        // instance, whose categories must load again.
        ActivityController<CustomerActivity> screen = Robolectric.buildActivity(CustomerActivity.class).setup();
        levels(screen.get());
        screen.recreate();
        Fragment help = fragment(screen.get(), "1");
        cs.waitFor("categories", () -> view(screen.get(), help, "fl_help_content").getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchListsMatchesOrTheNoResultView() throws Exception {
        CustomerActivity act = open("en");
        Fragment help = fragment(act, "1");
        view(act, help, "ll_search").performClick();
        shadowOf(act.getMainLooper()).idle();
        Fragment search = fragment(act, SearchHelpFragment.class.getName());
        assertTrue(fragment(act, MainFragment.class.getName()).isHidden());
        EditText et = (EditText) view(act, search, "et_search");
        ListView lv = (ListView) view(act, search, "lv");
        View none = view(act, search, "rl_bg");
        // the code focuses the field (Robolectric's activity keeps its own note of the focus)
        assertTrue(et.isFocused());
        // Robolectric tracks the activity's current focus apart from the view's own flag, so it is
        // set by hand to match a real device.
        shadowOf(act).setCurrentFocus(et);

        et.setText("REFUND");
        // The send action on the keyboard starts the search; the list adapter then fills from the
        // server's answer.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        cs.waitFor("result", () -> lv.getAdapter().getCount() > 0);
        assertEquals("[How do I get a refund]", rows(lv).toString());
        assertEquals(View.GONE, none.getVisibility());

        // a blank search sends nothing: no loading dialog, the list stays
        Dialog loading = ShadowDialog.getLatestDialog();
        et.setText("   ");
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The same latest dialog proves no new loading dialog appeared, so nothing was requested
        // for the blank query.
        assertSame(loading, ShadowDialog.getLatestDialog());

        et.setText("dragons");
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        cs.waitFor("no result", () -> none.getVisibility() == View.VISIBLE);
        // With no match, the list is hidden and the empty view rl_bg is shown in its place.
        assertEquals(View.GONE, lv.getVisibility());

        // a hit opens its answer; cancel goes back home
        et.setText("top-up");
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        cs.waitFor("result", () -> lv.getVisibility() == View.VISIBLE);
        shadowOf(lv).performItemClick(0);
        assertEquals("My top-up did not arrive", text(act, answer(act), "tv_help_title"));
        // Popping the back stack leaves the answer and returns to the search fragment, whose views
        // are still the ones held above.
        act.getFragmentManager().popBackStackImmediate();
        view(act, search, "iv_clear").performClick();
        assertEquals("", et.getText().toString());
        view(act, search, "tv_cancel").performClick();
        assertFalse(fragment(act, MainFragment.class.getName()).isHidden());
    }

    @Test
    public void screensShowTheChosenLanguage() throws Exception {
        CustomerActivity cn = open("zh-CN");
        Fragment home = fragment(cn, MainFragment.class.getName());
        assertEquals("帮助中心", text(cn, home, "btn_help"));
        assertEquals("客服中心", text(cn, home, "actionBar_tv_title"));

        CustomerActivity tw = open("zh-TW");
        assertEquals("幫助中心", text(tw, fragment(tw, MainFragment.class.getName()), "btn_help"));

        // the game's form: the language as a type
        CSSDK.mLanguageTypesString = null;
        // With the string form cleared, the screen has to take its language from the LanguageTypes
        // value instead.
        CSSDK.mLanguageTypes = LanguageTypes.ChineseSimple;
        CustomerActivity type = customer(new Intent());
        assertEquals("我的工单", text(type, fragment(type, MainFragment.class.getName()), "btn_quiz"));
        CSSDK.mLanguageTypes = LanguageTypes.English;
        CustomerActivity en = customer(new Intent());
        assertEquals("My tickets", text(en, fragment(en, MainFragment.class.getName()), "btn_quiz"));
    }

    @Test
    public void tabsSwitchAndBackCloses() throws Exception {
        CustomerActivity act = open("en");
        Fragment home = fragment(act, MainFragment.class.getName());
        // btn_quiz swaps the help fragment for MyTicketFragment by hiding one and showing the
        // other; this session has no tickets, so the empty view rl_bg appears.
        view(act, home, "btn_quiz").performClick();
        shadowOf(act.getMainLooper()).idle();
        Fragment tickets = fragment(act, MyTicketFragment.class.getName());
        assertTrue(fragment(act, "1").isHidden());
        assertFalse(tickets.isHidden());
        cs.waitFor("no tickets", () -> view(act, tickets, "rl_bg").getVisibility() == View.VISIBLE);

        view(act, home, "btn_help").performClick();
        shadowOf(act.getMainLooper()).idle();
        assertFalse(fragment(act, "1").isHidden());
        assertTrue(tickets.isHidden());

        view(act, home, "actionBar_iv_back").performClick();
        // The back button on the home screen finishes the activity instead of popping a fragment.
        assertTrue(act.isFinishing());
    }

    @Test
    public void generalDialog() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        GeneralDialog dialog = new GeneralDialog(act);
        dialog.setTitle("Ticket");
        dialog.setMessage("Submitted");
        // The left listener only records the tap, so the dialog must still be showing afterwards;
        // the right one dismisses it.
        dialog.setLeftOnclickListener(null, () -> clicks.add("left"));
        dialog.setRightOnclickListener("Close", dialog::dismiss);
        dialog.show();
        assertEquals("Submitted", ((TextView) dialog.findViewById(ResUtil.getId(act, "message"))).getText().toString());
        assertEquals("Close", ((TextView) dialog.findViewById(ResUtil.getId(act, "btn_right"))).getText().toString());
        dialog.findViewById(ResUtil.getId(act, "btn_left")).performClick();
        assertEquals("[left]", clicks.toString());
        assertTrue(dialog.isShowing());
        dialog.findViewById(ResUtil.getId(act, "btn_right")).performClick();
        assertFalse(dialog.isShowing());

        // a dialog without buttons closes itself after the time given
        GeneralDialog timed = new GeneralDialog(act);
        timed.show();
        timed.hideBtn();
        // setCloseTime(50) is called after show; the wait polls until the dialog has dismissed
        // itself.
        timed.setCloseTime(50);
        cs.waitFor("closed", () -> !timed.isShowing());
    }

    /** The text of the first row of a FAQ list in the chat, laid out as the chat does. */
    private static TextView fqaRow(Activity act, FqaListAdapter adapter) {
        // The list is laid out at 480 x 800 so that row 0 exists as a child view before its text
        // is read.
        return (TextView) CsTestSupport.laidOut(act, adapter).getChildAt(0).findViewById(ResUtil.getId(act, "ilong_chat_fqa_content"));
    }

    @Test
    public void fqaListRows() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<StatuModel.Fqa> fqas = new ArrayList<>(JSON.parseArray(
                "[{\"id\":\"101\",\"title\":\"Password\"},{\"id\":\"102\",\"title\":\"Phone\"}]",
                StatuModel.Fqa.class));
        final List<String> taps = new ArrayList<>();
        FqaItemOnclick onFqa = (fqa, index) -> taps.add(fqa.getId() + "@" + index);
        ReplyOnclick onReply = (solved, id) -> taps.add(solved + ":" + id);

        // Flags (true, false): row 0 shows the numbered title, and a tap reports entry 101 at
        // index 0 to the FqaItemOnclick.
        TextView row = fqaRow(act, new FqaListAdapter(fqas, act, true, false, onFqa, onReply));
        assertEquals("  1\u3001 Password     ", row.getText().toString());
        row.performClick();

        // the "none of these" row asks for an agent; a row that is no longer lit takes no taps
        row = fqaRow(act, new FqaListAdapter(fqas, act, true, true, onFqa, onReply));
        // Flags (true, true): row 0 is the agent prompt, and a tap reports false with id 0 to the
        // ReplyOnclick.
        assertEquals("None of these, talk to an agent", row.getText().toString());
        row.performClick();
        fqaRow(act, new FqaListAdapter(fqas, act, false, false, onFqa, onReply)).performClick();
        // Flags (false, false): the tap adds nothing, so only the two earlier taps are recorded.
        assertEquals("[101@0, false:0]", taps.toString());
    }
}

/*
 * Robolectric tests of the SDK's ticket screens: the type levels, the submit form with picture
 * uploads, the my-tickets list and search, the progress and detail screens, and their ratings, all
 * run against the local CsServer. Each test builds a new CsTestSupport in setUp and closes it in
 * tearDown. Navigation helpers follow the help fragment's ticket button through the
 * TicketLevelFragment levels (tagged with the class name plus level number) to a
 * TicketDetialFragment, whose RecyclerView rows are addressed by position. seed and call post
 * straight to the server with blocking OkHttp calls to create tickets and agent replies without
 * the UI, while every UI step waits through cs.waitFor. The loading dialog is observed through
 * LoadingDialogHelper's static field and the list of dialogs ShadowDialog has seen.
 */
package com.dalnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.activity.CustomerActivity;
import com.dalnovo.activity.GeneralDialog;
import com.dalnovo.adapter.TicketDetialRecyclerAdapter;
import com.dalnovo.adapter.TicketImgRecyclerAdapter;
import com.dalnovo.adapter.holder.TicketHolder;
import com.dalnovo.fragment.HelpLevelFragment;
import com.dalnovo.fragment.MainFragment;
import com.dalnovo.fragment.MyTicketDetialFragment;
import com.dalnovo.fragment.MyTicketFragment;
import com.dalnovo.fragment.MyTicketProgressFragment;
import com.dalnovo.fragment.TicketDetialFragment;
import com.dalnovo.fragment.TicketFragment;
import com.dalnovo.fragment.TicketLevelFragment;
import com.dalnovo.model.TicketForm;
import com.dalnovo.model.TicketModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.MsgHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import uk.co.senab.photoview.activity.ImagePagerActivity;

/** The ticket screens against the customer-service stand-in: submit, my tickets, detail, progress, rating. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TicketScreensTest {
    /** A 4x4 orange PNG. */
    private static final byte[] PICTURE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR42mP436sORwzEcQDQshsxXt+uvwAAAABJRU5ErkJggg==");
    /**
     * Replaced before every test; creating it resets the SDK statics and starts a fresh server
     * with no tickets.
     */
    private CsTestSupport cs;
    /**
     * A separate client for direct server calls; its calls run synchronously on the test thread,
     * unlike the SDK's own requests.
     */
    private final OkHttpClient http = new OkHttpClient();

    @Before
    public void setUp() {
        // Each test starts with an empty server and no cached SDK instance.
        cs = new CsTestSupport();
    }

    @After
    public void tearDown() {
        // Stops the chat service and the server and clears the statics for the next test.
        cs.close();
    }

    // ---- helpers ----

    /** A session as the demo gets it, then the customer screen with the FAQ's first level. */
    private CustomerActivity open() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        cs.session(host);
        CustomerActivity act = cs.show(host, "en");
        // Waits until the first FAQ level has a view and is not hidden; the session token must
        // exist before the screen asks the server for anything.
        cs.waitFor("FAQ", () -> shown(act, HelpLevelFragment.class.getName()));
        return act;
    }

    private static Fragment fragment(Activity act, String tag) {
        return act.getFragmentManager().findFragmentByTag(tag);
    }

    private static boolean shown(Activity act, String tag) {
        Fragment f = fragment(act, tag);
        // Also false while the fragment is hidden, so a wait does not end on a fragment that has
        // been covered by the next level.
        return f != null && f.getView() != null && !f.isHidden();
    }

    private static View view(Fragment f, String id) {
        // Ids are resolved through the fragment's activity, so the fragment must be attached and
        // have a view.
        return f.getView().findViewById(ResUtil.getId(f.getActivity(), id));
    }

    private static String text(View v, String id) {
        // The id is resolved through the view's own context, so this works on rows inflated
        // outside any fragment.
        return ((TextView) v.findViewById(ResUtil.getId(v.getContext(), id))).getText().toString();
    }

    /** What a ListView's rows show in the TextView named id. */
    private static List<String> rows(ListView lv, String id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Passing null as convertView inflates each row fresh, so the ListView does not need
            // to be laid out.
            out.add(text(lv.getAdapter().getView(i, null, lv), id));
        }
        return out;
    }

    private static View row(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition is null for positions not yet bound, so row returns
        // null until the RecyclerView has laid out that item; waits use this as their readiness
        // check.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    /** Help center's "submit a ticket": the first level of the ticket types. */
    private Fragment ticketTypes(CustomerActivity act) throws Exception {
        // The help fragment (tag "1") opens TicketFragment, whose first level list arrives from
        // the server and is tagged with TicketLevelFragment's name plus "1".
        view(fragment(act, "1"), "ticket_btn").performClick();
        cs.waitFor("ticket types", () -> shown(act, TicketLevelFragment.class.getName() + "1"));
        return fragment(act, TicketLevelFragment.class.getName() + "1");
    }

    /** Help center's "submit a ticket", then the categories given, up to the form. */
    private TicketDetialFragment form(CustomerActivity act, int level1, int level2) throws Exception {
        // Level-two lists reuse TicketLevelFragment with the suffix "2"; picking a level-two type
        // opens the form.
        shadowOf((ListView) ticketTypes(act).getView()).performItemClick(level1);
        cs.waitFor("level 2", () -> shown(act, TicketLevelFragment.class.getName() + "2"));
        shadowOf((ListView) fragment(act, TicketLevelFragment.class.getName() + "2").getView()).performItemClick(level2);
        return formShown(act);
    }

    /** The ticket form, once it shows its rows. */
    private TicketDetialFragment formShown(CustomerActivity act) throws Exception {
        // The form's fields arrive from the server after the fragment is shown, so the wait also
        // requires row 2 to be bound.
        cs.waitFor("form", () -> shown(act, TicketDetialFragment.class.getName())
                && row(formRows(fragment(act, TicketDetialFragment.class.getName())), 2) != null);
        return (TicketDetialFragment) fragment(act, TicketDetialFragment.class.getName());
    }

    private static RecyclerView formRows(Fragment form) {
        return (RecyclerView) view(form, "rv_content");
    }

    /**
     * Each text row holds an EditText named ev; setting its text fires the row's watcher, which
     * also updates the submit button.
     */
    private static void type(Fragment form, int position, String value) {
        ((EditText) row(formRows(form), position).findViewById(ResUtil.getId(form.getActivity(), "ev"))).setText(value);
    }

    /** Fills the form's two required fields, sends it, and goes back before the answer. */
    private static void sendAndLeave(Activity act, Fragment form) {
        // Rows 0 and 2 are the required description and contact in the default form.
        type(form, 0, "Top-up missing");
        type(form, 2, "me@example.com");
        view(form, "btn").performClick();
        // Popping right after the click means the server's answer reaches a form that is no longer
        // on screen.
        act.getFragmentManager().popBackStackImmediate();
    }

    /** The picture grid of the form's image row. */
    private static RecyclerView pictures(Fragment form) {
        // Row 1 of the default form is the picture row; its grid ends with the add tile.
        return (RecyclerView) row(formRows(form), 1).findViewById(ResUtil.getId(form.getActivity(), "rv_img"));
    }

    /** Taps the add tile and answers the gallery with a photo over 100 KB. */
    private File pick(CustomerActivity act, Fragment form) throws Exception {
        // The photo is a 640 x 640 JPEG of random pixels written under the activity's files dir; a
        // nanoTime name keeps repeated picks from overwriting each other.
        File pic = CsTestSupport.photo(new File(act.getFilesDir(), "shot" + System.nanoTime() + ".jpg"));
        RecyclerView grid = pictures(form);
        // The add tile is always the grid's last item, so picked pictures show before it.
        row(grid, grid.getAdapter().getItemCount() - 1).findViewById(ResUtil.getId(act, "iv")).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        // The gallery is answered with a file Uri as the picked content; idling lets the fragment
        // handle the result and refresh the grid.
        shadowOf(act).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        shadowOf(act.getMainLooper()).idle();
        return pic;
    }

    /** Taps the add tile of the form's image row given and answers the gallery with the file. */
    private static void pick(CustomerActivity act, Fragment form, int position, File pic) {
        // Same as the other pick but for any picture row and any file, without checking the
        // requested action or the file's size.
        RecyclerView grid = (RecyclerView) row(formRows(form), position).findViewById(ResUtil.getId(act, "rv_img"));
        row(grid, grid.getAdapter().getItemCount() - 1).findViewById(ResUtil.getId(act, "iv")).performClick();
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pic)));
        shadowOf(act.getMainLooper()).idle();
    }

    /** The permission pictures are read under (READ_MEDIA_IMAGES from Android 13 on). */
    private static void grantPictures() {
        // Both permissions are granted, so the check passes whichever one the running SDK level
        // asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** The messages of the GeneralDialogs shown so far. */
    private static List<String> notes(Activity act) {
        List<String> out = new ArrayList<>();
        // Only GeneralDialogs are read; the loading dialog and other dialogs are skipped.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof GeneralDialog) {
                out.add(((TextView) d.findViewById(ResUtil.getId(act, "message"))).getText().toString());
            }
        }
        return out;
    }

    /** Whether the loading dialog is up: started and not stopped. */
    private static boolean spinning() {
        // Reads the private static by reflection; a test that checks it right after a failure
        // proves the failure path also closed the dialog.
        return ReflectionHelpers.getStaticField(LoadingDialogHelper.class, "dialog") != null;
    }

    /** How often the loading dialog has been shown. */
    private static int spins() {
        int n = 0;
        // Counts every loading dialog shown so far, dismissed or not, so a larger count after an
        // action proves that a new request started.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof LoadingDialogHelper ? 1 : 0;
        }
        return n;
    }

    private JSONObject call(String path, FormBody.Builder form) throws Exception {
        // The current session token is added, so the server treats the call as coming from the
        // same player as the screens.
        form.add("token", CSSDK.getInstance().getToken());
        Request r = new Request.Builder().url(cs.server.url() + path).post(form.build()).build();
        // Runs synchronously and parses the reply body as JSON; callers read the result from its
        // data field.
        return JSON.parseObject(http.newCall(r).execute().body().string());
    }

    /** A ticket put in through the server's API as the form would: its serial. */
    private String seed(String lv2, String detail, String contact, boolean withPicture) throws Exception {
        String pictures = "";
        if (withPicture) {
            // With a picture, the bytes are first uploaded as multipart under pic; the URL in the
            // reply becomes the ticket's pictures value.
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("token", CSSDK.getInstance().getToken())
                    .addFormDataPart("pic", "a.jpg", RequestBody.create(MediaType.parse("image/jpeg"), PICTURE)).build();
            pictures = JSON.parseObject(http.newCall(new Request.Builder().url(cs.server.url() + "/Ticket/uploadImg")
                    .post(body).build()).execute().body().string()).getString("data");
        }
        // The first-level class is the first character of the second-level id, so "21" gives "2";
        // the detail is wrapped in a small JSON object the way the form sends it, and data in the
        // reply is the new ticket's serial.
        return call("/Ticket/apply", new FormBody.Builder().add("quest_class_lv1", lv2.substring(0, 1))
                .add("quest_class_lv2", lv2).add("content", "{\"detail\":\"" + detail + "\"}")
                .add("contact", contact).add("pictures", pictures)).getString("data");
    }

    /** The tickets tab, waited for until its list shows n rows. */
    private ListView myTickets(CustomerActivity act, int n) throws Exception {
        // Opens the tickets tab and waits until its list holds exactly n rows, since the list
        // fills from a server answer.
        view(fragment(act, MainFragment.class.getName()), "btn_quiz").performClick();
        cs.waitFor("my tickets", () -> shown(act, MyTicketFragment.class.getName())
                && ((ListView) view(fragment(act, MyTicketFragment.class.getName()), "lv")).getAdapter().getCount() == n);
        return (ListView) view(fragment(act, MyTicketFragment.class.getName()), "lv");
    }

    /** A ticket's progress screen, opened from my tickets' row given. */
    private Fragment progress(CustomerActivity act, ListView lv, int position) throws Exception {
        shadowOf(lv).performItemClick(position);
        // The wait also needs the first progress row bound, because the progress entries come from
        // the server after the fragment is shown.
        cs.waitFor("progress", () -> shown(act, MyTicketProgressFragment.class.getName())
                && row((RecyclerView) view(fragment(act, MyTicketProgressFragment.class.getName()), "recycler_ticket_progress"), 0) != null);
        return fragment(act, MyTicketProgressFragment.class.getName());
    }

    private static RecyclerView progressRows(Fragment progress) {
        return (RecyclerView) view(progress, "recycler_ticket_progress");
    }

    /** The agent's reply to the ticket given, then its progress screen from my tickets (where it is the only one). */
    private Fragment replied(CustomerActivity act, String serial, String response) throws Exception {
        // The agent's reply is posted directly to the server before the tickets tab is opened, so
        // the list and progress load with the reply included.
        call("/Agent/ticketReply", new FormBody.Builder().add("id", serial).add("response", response));
        return progress(act, myTickets(act, 1), 0);
    }

    /** The ticket's detail opened from its progress screen, once the TextView named filled shows text. */
    private Fragment detail(CustomerActivity act, Fragment progress, String filled) throws Exception {
        // Row 0 of the progress is the question entry; tapping its main area opens the detail.
        row(progressRows(progress), 0).findViewById(ResUtil.getId(act, "iong_progress_main")).performClick();
        cs.waitFor("detail", () -> shown(act, MyTicketDetialFragment.class.getName())
                && text(fragment(act, MyTicketDetialFragment.class.getName()).getView(), filled).length() > 0);
        return fragment(act, MyTicketDetialFragment.class.getName());
    }

    // ---- submitting a ticket, the list, the progress ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ticketWithTwoFieldsAndAPictureIsSubmitted() throws Exception {
        // Granted before anything is sent, so the picture upload is not refused.
        grantPictures();
        CustomerActivity act = open();
        assertEquals("[Account, Payment]", rows((ListView) ticketTypes(act).getView(), "tv_issuename").toString());

        // Type 0 then 0 is Account, then Cannot sign in, which the server files as classes 1 and
        // 11.
        TicketDetialFragment form = form(act, 0, 0);
        assertEquals("Account", text(fragment(act, TicketFragment.class.getName()).getView(), "actionBar_tv_title"));
        assertEquals("Cannot sign in", text(form.getView(), "actionBar_tv_title"));
        assertEquals("*Describe the problem", text(row(formRows(form), 0), "tv_label"));
        assertEquals("Screenshots", text(row(formRows(form), 1), "ilong_text_select_img"));
        assertEquals("*Contact", text(row(formRows(form), 2), "tv_label"));
        View submit = view(form, "btn");
        // The button stays disabled until both starred fields have text.
        assertFalse(submit.isEnabled());

        type(form, 0, "My cards are gone");
        type(form, 2, "me@example.com");
        File pic = pick(act, form);
        // the picture shows before the add tile, with its delete mark
        RecyclerView grid = pictures(form);
        // The adapter's data holds the picked path followed by the type_flag entry that stands for
        // the add tile.
        assertEquals(Arrays.asList(pic.getPath(), "type_flag"), ((TicketImgRecyclerAdapter) grid.getAdapter()).getData());
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(ResUtil.getId(act, "iv_delimg")).getVisibility());
        // Native graphics actually decode the file, so the thumbnail gets a drawable once loading
        // finishes.
        cs.waitFor("picture shown", () -> ((android.widget.ImageView) row(grid, 0).findViewById(ResUtil.getId(act, "iv"))).getDrawable() != null);
        assertTrue(submit.isEnabled());

        submit.performClick();
        cs.waitFor("ticket held", () -> cs.server.tickets().size() == 1);
        JSONObject held = cs.server.tickets().get(0);
        assertEquals("1/11", held.getString("quest_class_lv1") + "/" + held.getString("quest_class_lv2"));
        assertEquals("{\"detail\":\"My cards are gone\"}", held.getString("content"));
        assertEquals("me@example.com", held.getString("contact"));
        // The ticket's pictures value is a URL on the server; fetching it returns the stored
        // bytes.
        byte[] stored = http.newCall(new Request.Builder().url(held.getString("pictures")).build()).execute().body().bytes();
        // compressed by Luban: a smaller JPEG
        assertTrue(stored.length > 0 && stored.length < pic.length() && (stored[0] & 0xff) == 0xff && (stored[1] & 0xff) == 0xd8);

        // the success note, then my tickets with the new one
        cs.waitFor("my tickets", () -> shown(act, MyTicketFragment.class.getName()));
        assertEquals("[Your ticket has been submitted]", notes(act).toString());
        // Success clears the whole back stack before the tickets tab is shown.
        assertEquals(0, act.getFragmentManager().getBackStackEntryCount());
        ListView lv = myTickets(act, 1);
        assertEquals("[Cannot sign in]", rows(lv, "tv_ticket").toString());
    }

    @Test
    public void myTicketsListSearchAndDetail() throws Exception {
        CustomerActivity act = open();
        // Two tickets are seeded in order; only the first carries a picture.
        String withPicture = seed("11", "Lost my cards", "me@example.com", true);
        seed("21", "Top-up missing", "555-0100", false);
        ListView lv = myTickets(act, 2);
        // newest first, each with its time and status
        assertEquals("[Top-up not received, Cannot sign in]", rows(lv, "tv_ticket").toString());
        assertEquals("[Pending, Pending]", rows(lv, "tv_dealResult").toString());
        // Times show as year-month-day and hours:minutes.
        assertTrue(rows(lv, "tv_time").get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        Fragment tickets = fragment(act, MyTicketFragment.class.getName());
        EditText et = (EditText) view(tickets, "et");
        et.setText("dragons");
        // Filtering runs as the text changes, locally and without waiting, so a query with no
        // match shows the no-result view at once.
        assertEquals(View.VISIBLE, view(tickets, "rl_bg_nosearchresult").getVisibility());
        et.setText("sign");
        assertEquals("[Cannot sign in]", rows(lv, "tv_ticket").toString());
        assertEquals(View.GONE, view(tickets, "rl_bg_nosearchresult").getVisibility());

        // the row found opens that ticket (the second of the whole list)
        Fragment progress = progress(act, lv, 0);
        assertEquals("Lost my cards", text(row(progressRows(progress), 0), "question_title"));
        Fragment detail = detail(act, progress, "tv_contact");
        assertEquals("Cannot sign in", text(detail.getView(), "tv_ticket"));
        assertEquals("Lost my cards", text(detail.getView(), "tv_mycontent"));
        assertEquals("me@example.com", text(detail.getView(), "tv_contact"));
        assertEquals("Pending", text(detail.getView(), "tv_dealResult"));
        RecyclerView images = (RecyclerView) view(detail, "rv_img");
        assertEquals(View.VISIBLE, images.getVisibility());
        String url = cs.server.tickets().get(0).getString("pictures");
        // The picture URL points at the local server.
        assertTrue(url.startsWith("http://127.0.0.1"));
        cs.waitFor("picture", () -> row(images, 0) != null
                && ((android.widget.ImageView) row(images, 0).findViewById(ResUtil.getId(act, "iv"))).getDrawable() != null);
        row(images, 0).findViewById(ResUtil.getId(act, "iv")).performClick();
        Intent pager = shadowOf(act).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // Tapping a picture opens the pager with all the ticket's picture URLs and the tapped
        // index.
        assertEquals("[" + url + "]", pager.getStringArrayListExtra("image_urls").toString());
        assertEquals(0, pager.getIntExtra("image_index", -1));
        // The server lists tickets in submission order, so its first one is the ticket seeded with
        // the picture.
        assertEquals(withPicture, cs.server.tickets().get(0).getString("serial"));
    }

    @Test
    public void progressShowsTheAgentsReplyAndTakesARating() throws Exception {
        CustomerActivity act = open();
        Fragment progress = replied(act, seed("11", "Lost my cards", "me@example.com", false), "Your cards are back");
        RecyclerView rows = progressRows(progress);
        assertEquals("Ticket progress", text(progress.getView(), "actionBar_tv_title"));
        assertEquals("Question", text(row(rows, 0), "title"));
        assertEquals("Lost my cards", text(row(rows, 0), "qusetion_success"));
        assertEquals("Your cards are back", text(row(rows, 0), "qusetion_reply"));
        // Once a reply exists, the question entry shows it together with the reply line.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(ResUtil.getId(act, "ilong_line_reply")).getVisibility());

        // solved: the rating form, sent with two stars
        row(rows, 1).findViewById(ResUtil.getId(act, "ll_notDeal_nice")).performClick();
        // Row 1 becomes the rating form after the options for it arrive, so the wait is on its
        // RatingBar being bound.
        cs.waitFor("rating form", () -> row(rows, 1) != null && row(rows, 1).findViewById(ResUtil.getId(act, "ilong_evaluate_rb")) != null);
        View rating = row(rows, 1);
        ((RatingBar) rating.findViewById(ResUtil.getId(act, "ilong_evaluate_rb"))).setRating(2);
        // Two stars are labelled Satisfied; with no reason chosen, the rating is sent with empty
        // feedback.
        assertEquals("Satisfied", text(rating, "ilong_evaluate_describe"));
        rating.findViewById(ResUtil.getId(act, "ilong_evaluate_send")).performClick();
        cs.waitFor("rated", () -> "2".equals(cs.server.tickets().get(0).getString("score")));
        assertEquals("", cs.server.tickets().get(0).getString("feedback"));
        // After sending, the form is replaced by the player's own rating, with the same label.
        cs.waitFor("my rating", () -> rating.findViewById(ResUtil.getId(act, "ll_eva")).getVisibility() == View.VISIBLE);
        assertEquals("Satisfied", text(rating, "myeva"));
        assertEquals("Thank you for your rating", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingFailuresStopTheSpinner() throws Exception {
        CustomerActivity act = open();
        Fragment progress = replied(act, seed("11", "Lost my cards", "me@example.com", false), "Your cards are back");
        RecyclerView rows = progressRows(progress);
        // the session expired: the options and the rating are refused
        ReflectionHelpers.setField(CSSDK.getInstance(), "token", "expired");
        // The token was replaced by reflection, so the server refuses every request; the loading
        // dialog count is taken before the tap.
        int shown = spins();
        row(rows, 1).findViewById(ResUtil.getId(act, "ll_notDeal_nice")).performClick();
        // The refused options request must still have shown the loading dialog and then closed it.
        cs.waitFor("options refused", () -> spins() > shown && !spinning());
        row(rows, 1).findViewById(ResUtil.getId(act, "ilong_evaluate_send")).performClick();
        // The server's refusal message is shown as the toast, and the spinner must be off
        // afterwards.
        cs.waitFor("rating refused", () -> "invalid token".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinning());

        // the server gone: the options (asked again on a rebind) and the rating fail
        cs.server.stop();
        int again = spins();
        // Rebinding the rows makes the options request go out again, now against the stopped
        // server.
        rows.getAdapter().notifyDataSetChanged();
        cs.waitFor("options failed", () -> spins() > again && !spinning());
        row(rows, 1).findViewById(ResUtil.getId(act, "ilong_evaluate_send")).performClick();
        cs.waitFor("rating failed", () -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinning());
    }

    // ---- failures, recreated screens, reused rows ----

    @Test
    public void formSendsNothingUntilFilledAndReArmsAfterAFailure() throws Exception {
        CustomerActivity act = open();
        TicketDetialFragment form = form(act, 1, 0);
        View submit = view(form, "btn");
        // a required field left empty: the button stays off
        type(form, 2, "me@example.com");
        // Only the contact is filled, so the button stays off.
        assertFalse(submit.isEnabled());
        type(form, 0, "Top-up missing");
        assertTrue(submit.isEnabled());
        type(form, 0, "   ");
        // A description of spaces only counts as empty and switches the button off again.
        assertFalse(submit.isEnabled());
        type(form, 0, "Top-up missing");

        // a picture without the storage permission: asked for, nothing sent, the button works again
        File pic = pick(act, form);
        submit.performClick();
        shadowOf(act.getMainLooper()).idle();
        assertEquals("Please allow storage access to send pictures", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(act).getLastRequestedPermission());
        assertEquals(0, cs.server.tickets().size());

        // granted, but the picture became empty: the upload fails, said so, and the button works again
        grantPictures();
        // The picture is emptied to zero bytes, so its upload fails and the SDK's failure note is
        // shown.
        new FileOutputStream(pic).close();
        submit.performClick();
        cs.waitFor("upload failure", () -> notes(act).size() == 1);
        assertEquals("[上传失败]", notes(act).toString());
        // After the failed upload no ticket reaches the server, but the button is still enabled
        // for the next try.
        assertEquals(0, cs.server.tickets().size());

        // With real bytes back in the file, the third try goes through; Payment then Top-up not
        // received is filed as 2 and 21.
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(PICTURE);
        }
        submit.performClick();
        cs.waitFor("ticket held", () -> cs.server.tickets().size() == 1);
        assertEquals("2/21", cs.server.tickets().get(0).getString("quest_class_lv1") + "/"
                + cs.server.tickets().get(0).getString("quest_class_lv2"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoPictureFieldsUploadingAtOnceEachSendTheirOwnPictures() throws Exception {
        // A third field of picture type is inserted at index 2 of the server's form data, so
        // pictures sit in rows 1 and 2 and the contact moves to row 3.
        grantPictures();
        ((JSONObject) ReflectionHelpers.getField(cs.server, "data")).getJSONArray("ticketForm").add(2,
                JSON.parseObject("{\"id\":\"receipt\",\"type\":\"3\",\"label\":\"Receipt\",\"must\":\"0\"}"));
        CustomerActivity act = open();
        TicketDetialFragment form = form(act, 1, 0);
        type(form, 0, "Top-up missing");
        type(form, 3, "me@example.com");
        // in each field a small picture, then a large file, whose upload ends later
        File small = new File(act.getFilesDir(), "small.png");
        Files.write(small.toPath(), PICTURE);
        File large = new File(act.getFilesDir(), "large.jpg");
        // The large file is 2 << 20 = 2,097,152 zero bytes, enough for its upload to finish after
        // the small one's.
        Files.write(large.toPath(), new byte[2 << 20]);
        for (int field = 1; field <= 2; field++) {
            pick(act, form, field, small);
            pick(act, form, field, large);
        }
        view(form, "btn").performClick();
        cs.waitFor("ticket held", () -> cs.server.tickets().size() == 1);
        JSONObject held = cs.server.tickets().get(0);
        // Each field must end with exactly its own two URLs, comma-separated, with no URL lost or
        // taken from the other field.
        assertTrue(held.getString("pictures"), held.getString("pictures").matches("http[^,]+,http[^,]+"));
        String receipt = JSON.parseObject(held.getString("content")).getString("receipt");
        assertTrue(receipt, receipt.matches("http[^,]+,http[^,]+"));
    }

    @Test
    public void formThatCannotLoadSaysSoAndClosesTheLoadingDialog() throws Exception {
        CustomerActivity act = open();
        shadowOf((ListView) ticketTypes(act).getView()).performItemClick(0);
        cs.waitFor("level 2", () -> shown(act, TicketLevelFragment.class.getName() + "2"));
        // The server is stopped between the two levels, so only the form's own load fails.
        cs.server.stop();
        shadowOf((ListView) fragment(act, TicketLevelFragment.class.getName() + "2").getView()).performItemClick(0);
        cs.waitFor("no network", () -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()));
        // The failed load shows the network toast and closes the loading dialog.
        assertFalse(spinning());
    }

    @Test
    public void formLeftWhileSendingTakesTheAnswerQuietly() throws Exception {
        CustomerActivity act = open();
        sendAndLeave(act, form(act, 1, 0));
        // The first send succeeds after the form has been left; the wait ends once the ticket is
        // held and the spinner is off.
        cs.waitFor("ticket held", () -> cs.server.tickets().size() == 1 && !spinning());
        // again, the server gone before the form is sent
        shadowOf((ListView) fragment(act, TicketLevelFragment.class.getName() + "2").getView()).performItemClick(0);
        TicketDetialFragment form = formShown(act);
        cs.server.stop();
        sendAndLeave(act, form);
        cs.waitFor("failure taken", () -> !spinning());
        // The failure after leaving must not change navigation: the level-two list is still shown.
        assertTrue(shown(act, TicketLevelFragment.class.getName() + "2"));
    }

    @Test
    public void reboundFormRowsTellEachEditOnce() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Three required rows of types 1, 2 and 4, laid out at 480 x 800 so each has a bound
        // holder.
        List<TicketForm> forms = JSON.parseArray("[{\"type\":\"1\",\"must\":\"1\"},{\"type\":\"2\",\"must\":\"1\"},"
                + "{\"type\":\"4\",\"must\":\"1\"}]", TicketForm.class);
        List<String> told = new ArrayList<>();
        TicketDetialRecyclerAdapter adapter = new TicketDetialRecyclerAdapter(a, forms, t -> told.add(t.toString()));
        RecyclerView rv = CsTestSupport.laidOut(a, adapter);
        // a line, a text and a time row, each bound again as when scrolled back
        for (int i = 0; i < 3; i++) {
            // Binding each holder again, as when a row scrolls back into view, must not add a
            // second text watcher.
            adapter.bindViewHolder((TicketHolder) rv.findViewHolderForAdapterPosition(i), i);
        }
        told.clear();
        // Listener calls from the rebinding itself are cleared first, so only the edits below are
        // counted.
        for (int i = 0; i < 3; i++) {
            ((EditText) row(rv, i).findViewById(ResUtil.getId(a, "ev"))).setText("x" + i);
        }
        // One callback per edit: a duplicate watcher from the rebinding would record each value
        // twice.
        assertEquals("[x0, x1, x2]", told.toString());
        // The edit is also stored on the form entry it belongs to.
        assertEquals("x2", forms.get(2).getInputStr());
    }

    @Test
    public void typesGoBackAndScreensSayWhenTheServerIsDown() throws Exception {
        CustomerActivity act = open();
        Fragment level1 = ticketTypes(act);
        Fragment types = fragment(act, TicketFragment.class.getName());
        shadowOf((ListView) level1.getView()).performItemClick(0);
        cs.waitFor("level 2", () -> shown(act, TicketLevelFragment.class.getName() + "2"));
        // The second level is shown by hiding the first, not replacing it.
        assertTrue(level1.isHidden());
        view(types, "actionBar_iv_back").performClick();
        shadowOf(act.getMainLooper()).idle();
        // Back from level two shows the first level again and puts back the screen's own title.
        assertEquals("Submit a ticket", text(types.getView(), "actionBar_tv_title"));
        assertFalse(level1.isHidden());
        // another category: its own second level, the first hidden again
        shadowOf((ListView) level1.getView()).performItemClick(1);
        cs.waitFor("level 2", () -> shown(act, TicketLevelFragment.class.getName() + "2"));
        // The second category leads to its own second level, not to the one shown before.
        assertEquals("[Top-up not received]", rows((ListView) fragment(act, TicketLevelFragment.class.getName() + "2").getView(), "tv_issuename").toString());
        assertTrue(level1.isHidden());

        cs.server.stop();
        // With the server stopped, btn on the ticket types screen ends in the error view and a
        // network toast.
        view(types, "btn").performClick();
        cs.waitFor("no network", () -> view(types, "rl_bg").getVisibility() == View.VISIBLE);
        assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
        // Popping the whole back stack returns to the home screen so the tickets tab can be
        // opened.
        act.getFragmentManager().popBackStackImmediate(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        view(fragment(act, MainFragment.class.getName()), "btn_quiz").performClick();
        cs.waitFor("no network", () -> shown(act, MyTicketFragment.class.getName())
                && view(fragment(act, MyTicketFragment.class.getName()), "rl_bg_nonetwork").getVisibility() == View.VISIBLE);
    }

    @Test
    public void typesArrivingAfterTheScreenIsLeftOrTheAppPutAwayAreTaken() throws Exception {
        CustomerActivity act = open();
        // left before its types arrive
        view(fragment(act, "1"), "ticket_btn").performClick();
        // Executing pending transactions adds the types fragment at once, before its server answer
        // can arrive.
        act.getFragmentManager().executePendingTransactions();
        // Leaving right away means the first answer reaches a fragment that has been removed.
        act.getFragmentManager().popBackStackImmediate();
        // opened again, and the app sent to the background (its state saved) before they arrive
        view(fragment(act, "1"), "ticket_btn").performClick();
        act.getFragmentManager().executePendingTransactions();
        // Saving the state puts the activity in the state it has in the background; the list that
        // arrives afterwards must still be added.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(act, new Bundle());
        cs.waitFor("types", () -> fragment(act, TicketLevelFragment.class.getName() + "1") != null);
    }

    @Test
    public void recreatedTypeListAndFormStillWork() throws Exception {
        // Only the session is needed here; no customer screen is opened.
        cs.session(Robolectric.buildActivity(Activity.class).setup().get());
        // One type built by hand stands for what the level and form fragments get as arguments.
        TicketModle type = JSON.parseObject("{\"id\":\"11\",\"pid\":\"1\",\"quest_id_text\":\"Cannot sign in\"}", TicketModle.class);
        Bundle level = new Bundle();
        level.putInt(TicketLevelFragment.ID, TicketLevelFragment.QUIZ_2);
        level.putSerializable(TicketLevelFragment.QUIZ, new ArrayList<>(Arrays.asList(type)));
        Fragment list = new TicketLevelFragment();
        list.setArguments(level);
        Bundle data = new Bundle();
        data.putSerializable("data", type);
        Fragment form = new TicketDetialFragment();
        form.setArguments(data);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // Both fragments are added directly to a plain activity's content; commitNow makes them
        // exist before the recreate.
        screen.get().getFragmentManager().beginTransaction().add(android.R.id.content, list, "list")
                .add(android.R.id.content, form, "form").commitNow();

        // Recreating rebuilds both fragments from their saved arguments; the list must show the
        // type, and the form must load its rows again.
        Activity act = screen.recreate().get();
        assertEquals("[Cannot sign in]", rows((ListView) fragment(act, "list").getView(), "tv_issuename").toString());
        cs.waitFor("form", () -> row(formRows(fragment(act, "form")), 2) != null);
        assertEquals("Cannot sign in", text(fragment(act, "form").getView(), "actionBar_tv_title"));
    }

    @Test
    public void detailOfAnAnsweredTicketTakesALowRatingWithAReason() throws Exception {
        final List<Integer> unread = new ArrayList<>();
        // The unread listener is set before the screen opens, so it is in place while the detail
        // is shown.
        CSSDK.getInstance().setUnReadMsgListener(unread::add);
        CustomerActivity act = open();
        String serial = seed("12", "Someone took my account", "me@example.com", false);
        Fragment detail = detail(act, replied(act, serial, "Secured again"), "tv_response");
        assertEquals("Finished", text(detail.getView(), "tv_dealResult"));
        assertEquals("Secured again", text(detail.getView(), "tv_response"));
        assertEquals(View.VISIBLE, view(detail, "ll_result").getVisibility());
        // This ticket has no pictures, so the picture list is hidden.
        assertEquals(View.GONE, view(detail, "rv_img").getVisibility());

        // one star wants a reason: nothing is sent without one
        ((RatingBar) view(detail, "ilong_evaluate_rb")).setRating(1);
        // One star asks for a reason; sending without one gives a toast, and the server's score
        // stays empty.
        assertEquals("Not satisfied, please tell us why", text(detail.getView(), "ilong_evaluate_describe"));
        view(detail, "ilong_evaluate_send").performClick();
        assertEquals("Please choose at least one reason", ShadowToast.getTextOfLatestToast());
        RecyclerView reasons = (RecyclerView) view(detail, "ilong_evaluate_list");
        cs.waitFor("reasons", () -> row(reasons, 1) != null);
        assertEquals("", cs.server.tickets().get(0).getString("score"));
        // The reason in row 1 is chosen, and the server then stores 2 as the feedback.
        row(reasons, 1).findViewById(ResUtil.getId(act, "ilong_evaluate_item_content")).performClick();
        view(detail, "ilong_evaluate_send").performClick();
        cs.waitFor("rated", () -> "1".equals(cs.server.tickets().get(0).getString("score")));
        assertEquals("2", cs.server.tickets().get(0).getString("feedback"));
        cs.waitFor("my rating", () -> view(detail, "ll_eva").getVisibility() == View.VISIBLE);
        assertEquals("Not satisfied, please tell us why", text(detail.getView(), "myeva"));
        // The reason shown under the player's rating begins with a space.
        assertEquals(" Problem not solved", text(detail.getView(), "myeva_reason"));

        // an unread count reaches the game while the detail is open
        MsgHelper.msgNumb = 3;
        // With msgNumb set to 3, notifyFragment passes 3 to the SDK's unread listener once.
        MsgHelper.getInstance().notifyFragment();
        assertEquals("[3]", unread.toString());
    }

    @Test
    public void ratingThatCannotBeSentSaysSoAndClosesTheLoadingDialog() throws Exception {
        CustomerActivity act = open();
        seed("11", "Lost my cards", "me@example.com", false);
        // This ticket has no reply, yet the detail still offers reasons and a send button.
        Fragment detail = detail(act, progress(act, myTickets(act, 1), 0), "tv_contact");
        RecyclerView reasons = (RecyclerView) view(detail, "ilong_evaluate_list");
        cs.waitFor("reasons", () -> reasons.getAdapter().getItemCount() > 0);
        cs.server.stop();
        view(detail, "ilong_evaluate_send").performClick();
        cs.waitFor("no network", () -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()));
        // The rating send fails against the stopped server, with the network toast and no spinner
        // left.
        assertFalse(spinning());
    }

    @Test
    public void aReasonRowReusedForAnotherReasonShowsThatOnesChoice() throws Exception {
        CustomerActivity act = open();
        Fragment detail = detail(act, replied(act, seed("12", "Someone took my account", "me@example.com", false), "Secured again"), "tv_response");
        ((RatingBar) view(detail, "ilong_evaluate_rb")).setRating(1);
        // One star makes the reason list show; row 1 is chosen through its content view.
        RecyclerView reasons = (RecyclerView) view(detail, "ilong_evaluate_list");
        cs.waitFor("reasons", () -> row(reasons, 1) != null);
        RecyclerView.ViewHolder h = reasons.findViewHolderForAdapterPosition(1);
        View reason = h.itemView.findViewById(ResUtil.getId(act, "ilong_evaluate_item_content"));
        reason.performClick();
        assertTrue(reason.isSelected());
        // its view bound to another reason (as when scrolled), then to its own again
        reasons.getAdapter().bindViewHolder(h, 0);
        assertFalse(reason.isSelected());
        reasons.getAdapter().bindViewHolder(h, 1);
        assertTrue(reason.isSelected());
    }

    @Test
    public void notSolvedAddsAFollowUpToTheTicket() throws Exception {
        CustomerActivity act = open();
        String serial = seed("11", "Lost my cards", "me@example.com", false);
        Fragment progress = replied(act, serial, "Try again");
        // Not solved on row 1 opens a follow-up form and hides the progress screen.
        row(progressRows(progress), 1).findViewById(ResUtil.getId(act, "ll_notDeal_bad")).performClick();
        Fragment form = formShown(act);
        assertTrue(progress.isHidden());
        type(form, 0, "Still gone");
        type(form, 2, "me@example.com");
        view(form, "btn").performClick();
        // held by the server, and the answer taken by the form (it clears the back stack)
        cs.waitFor("follow-up held", () -> cs.server.tickets().size() == 2
                && act.getFragmentManager().getBackStackEntryCount() == 0);
        JSONObject followUp = cs.server.tickets().get(1);
        // The follow-up is filed with the original ticket's serial as its pid.
        assertEquals(serial, followUp.getString("pid"));
        assertEquals("{\"detail\":\"Still gone\"}", followUp.getString("content"));

        // the ticket is pending again, with both entries in its progress
        ListView lv = myTickets(act, 1);
        // The list still shows one ticket, now pending again.
        assertEquals("[Pending]", rows(lv, "tv_dealResult").toString());
        Fragment again = progress(act, lv, 0);
        cs.waitFor("two entries", () -> row(progressRows(again), 1) != null
                && row(progressRows(again), 1).findViewById(ResUtil.getId(act, "question_title")) != null);
        assertEquals("Follow-up", text(row(progressRows(again), 1), "title"));
        assertEquals("Still gone", text(row(progressRows(again), 1), "question_title"));
        // The follow-up has no reply yet, so its reply line is hidden.
        assertEquals(View.GONE, row(progressRows(again), 1).findViewById(ResUtil.getId(act, "ilong_line_reply")).getVisibility());
    }
}

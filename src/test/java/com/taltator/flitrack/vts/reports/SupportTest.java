/*
 * Runs the support flow. openTickets shows the ticket list through openScreen, newTicket taps the
 * floating button and builds the SupportTicket it starts, and openChat clicks a row and builds the
 * ChatActivity it starts. After a form or chat finishes, each test pauses and resumes the
 * MainActivity controller and waits for the list to show the change, read through shown as status
 * and conversation count. Other tests cover required fields per category, the priority each
 * category's form sends, hardware tickets with and without vehicles, reopening and closing through
 * the toolbar switch, and an unreachable server. The priority check records requests by swapping
 * the form's private socket client through reflection.
 */
package com.taltator.flitrack.vts.reports;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.SocketClient;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.main.SupportTicket;
import com.taltator.flitrack.vts.model.CodeTextPair;
import com.taltator.flitrack.vts.model.TicketSummaryItem;
import com.taltator.flitrack.vts.model.VehicleItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 27: a ticket raised in SupportTicket, listed in TicketSummaryFragment, its conversation in ChatActivity. */
public class SupportTest extends FleetTest {

    /** This build has no drawer entry for support: MainActivity opens it through openScreen. */
    private static ListView openTickets(MainActivity main) {
        main.openScreen(AppConstants.supportTitle, null, false);
        // Idling runs the fragment transaction before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.lvTicketSummary);
        // Waits for the first load, so callers get a filled list.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Linear scan for the first ticket with that subject, or -1; callers wait on >= 0 before using
     * it.
     */
    private static int row(ListView list, String subject) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TicketSummaryItem) list.getAdapter().getItem(i)).getSubject().equals(subject)) return i;
        }
        return -1;
    }

    /** The row's status and conversation count as shown. */
    private static String shown(ListView list, String subject) {
        // Passing a null convertView inflates a fresh row, so this works for rows off screen; it
        // gives for example "Open 1".
        View row = list.getAdapter().getView(row(list, subject), null, list);
        return ((TextView) row.findViewById(R.id.tv_ticket_status)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_conversation)).getText();
    }

    private static SupportTicket newTicket(MainActivity main) {
        main.findViewById(R.id.fab).performClick();
        return Robolectric.buildActivity(SupportTicket.class, waitForStart(main, SupportTicket.class)).setup().get();
    }

    private static ChatActivity openChat(MainActivity main, ListView list, String subject) {
        int i = row(list, subject);
        // Clicks with a freshly inflated row, its position and id, as a tap would, which fires the
        // list's item click listener.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        return Robolectric.buildActivity(ChatActivity.class, waitForStart(main, ChatActivity.class)).setup().get();
    }

    private static List<String> messages(ChatActivity chat) {
        ListView view = chat.findViewById(R.id.msgview);
        // Waits for at least one message, so a conversation with none would keep waiting.
        waitFor(() -> view.getAdapter().getCount() > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            texts.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.txt_msg)).getText().toString());
        }
        return texts;
    }

    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void raisedTicketIsListedAndItsConversationKeepsASentMessage() {
        ActivityController<MainActivity> main = start();
        ListView list = openTickets(main.get());
        SupportTicket form = newTicket(main.get());
        Spinner screens = form.findViewById(R.id.spinner_Screen);
        waitFor(() -> screens.getAdapter().getCount() > 0);
        // another project: its module, then that module's screens
        select(form.findViewById(R.id.spinner_Project), 1);
        // The wait ends when the screen spinner's first entry is the new module's, not the old
        // one's.
        waitFor(() -> "Users".equals(((CodeTextPair) screens.getAdapter().getItem(0)).getText()));
        assertEquals("Administration", ((CodeTextPair) ((Spinner) form.findViewById(R.id.spiner_Modul)).getSelectedItem()).getText());
        fill(form, R.id.ed_Subject, "Playback misses the night trips");
        fill(form, R.id.edMessage, "Playback of yesterday stops at 22:00.");
        form.findViewById(R.id.btn_Submit).performClick();
        // The form finishes only after a successful submit.
        waitFor(form::isFinishing);

        // Pausing and resuming the main screen is what brings the new ticket into the list.
        main.pause().resume();
        waitFor(() -> row(list, "Playback misses the night trips") >= 0);
        // A new ticket shows one conversation entry, its description, which the chat then lists as
        // its only message.
        assertEquals("Open 1", shown(list, "Playback misses the night trips"));
        ChatActivity chat = openChat(main.get(), list, "Playback misses the night trips");
        assertEquals("Playback misses the night trips", chat.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Playback of yesterday stops at 22:00."), messages(chat));
        fill(chat, R.id.edMessage, "It happens on DL01 too.");
        chat.findViewById(R.id.btnSendMessage).performClick();
        // A sent message closes the chat, and the count then rises to two.
        waitFor(chat::isFinishing);

        main.pause().resume();
        waitFor(() -> shown(list, "Playback misses the night trips").equals("Open 2"));
        assertEquals(Arrays.asList("Playback of yesterday stops at 22:00.", "It happens on DL01 too."),
                messages(openChat(main.get(), list, "Playback misses the night trips")));
    }

    @Test
    public void requiredTicketFieldsLeftEmptyAreRefused() {
        MainActivity main = start().get();
        openTickets(main);
        SupportTicket form = newTicket(main);
        // Subject is checked first, then description; each refusal is a toast with the form left
        // open.
        assertEquals(form.getString(R.string.enter_your_subject), waitForToast(() -> form.findViewById(R.id.btn_Submit).performClick()));
        fill(form, R.id.ed_Subject, "Wrong odometer");
        assertEquals(form.getString(R.string.enter_your_description), waitForToast(() -> form.findViewById(R.id.btn_Submit).performClick()));

        // "Other" asks for a message and a description
        ((Spinner) form.findViewById(R.id.spinner_Category)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The "Other" category brings up its own submit button and message field.
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_SubmitOther).getVisibility());
        assertEquals(form.getString(R.string.enter_enter_your_message), waitForToast(() -> form.findViewById(R.id.btn_SubmitOther).performClick()));
        fill(form, R.id.ed_MessageOther, "The odometer of DL01 is 100 km ahead.");
        assertEquals(form.getString(R.string.enter_your_description), waitForToast(() -> form.findViewById(R.id.btn_SubmitOther).performClick()));
        assertFalse(form.isFinishing());

        // a message of spaces passes the form but not the server: the refusal shows, the typing stays
        fill(form, R.id.edMessageHardware, "Since the last service.");
        // Spaces pass the form's empty check for this field; the server's refusal comes back as
        // task_not_submitted.
        fill(form, R.id.ed_MessageOther, "   ");
        assertEquals(form.getString(R.string.task_not_submitted), waitForToast(() -> form.findViewById(R.id.btn_SubmitOther).performClick()));
        assertEquals("Wrong odometer", ((EditText) form.findViewById(R.id.ed_Subject)).getText().toString());
        assertFalse(form.isFinishing());
    }

    /** The priority field of the ticket command that the form sends (the fifth from the end). */
    private static String sentPriority(SupportTicket form, Runnable submit) throws ReflectiveOperationException {
        List<String> sent = new ArrayList<>();
        // Replaces the form's private apiClient with a SocketClient subclass that records each
        // request and then sends it as before; renaming the field breaks this with
        // NoSuchFieldException.
        Field client = SupportTicket.class.getDeclaredField("apiClient");
        client.setAccessible(true);
        client.set(form, new SocketClient(form) {
            @Override
            public String sendRequest(String data) {
                sent.add(data);
                return super.sendRequest(data);
            }
        });
        submit.run();
        waitFor(form::isFinishing);
        // The last request is split on the pipe; the first field names the command. String.split
        // drops trailing empty strings, so empty trailing fields would shift the fifth-from-end
        // index.
        String[] fields = sent.get(sent.size() - 1).split("\\|");
        assertEquals("TICKETREGISTER", fields[0]);
        return fields[fields.length - 5];
    }

    @Test
    public void thePrioritySentIsTheOneTheShownFormsSpinnerShows() throws ReflectiveOperationException {
        MainActivity main = start().get();
        openTickets(main);
        // High on the hardware form, then the software form, whose own spinner still shows Normal
        SupportTicket software = newTicket(main);
        // Category 1 shows the hardware form, where the priority is changed; category 0 returns to
        // the software form, whose own spinner was not touched.
        select(software.findViewById(R.id.spinner_Category), 1);
        select(software.findViewById(R.id.spiner_Hpriority), 1);
        select(software.findViewById(R.id.spinner_Category), 0);
        Spinner screens = software.findViewById(R.id.spinner_Screen);
        waitFor(() -> screens.getAdapter().getCount() > 0);
        fill(software, R.id.ed_Subject, "Reports load slowly");
        fill(software, R.id.edMessage, "The travel summary takes a minute.");
        assertEquals("1", sentPriority(software, () -> software.findViewById(R.id.btn_Submit).performClick()));

        // High on the hardware form, Low on the software form, then "other", whose spinner shows High
        SupportTicket other = newTicket(main);
        select(other.findViewById(R.id.spinner_Category), 1);
        select(other.findViewById(R.id.spiner_Hpriority), 1);
        select(other.findViewById(R.id.spinner_Category), 0);
        // Sets the software form's priority, then switches to category 2, whose sent priority must
        // follow its own spinner.
        select(other.findViewById(R.id.spinner_Priority), 3);
        select(other.findViewById(R.id.spinner_Category), 2);
        fill(other, R.id.ed_Subject, "Invoice copy");
        fill(other, R.id.edMessageHardware, "For March.");
        fill(other, R.id.ed_MessageOther, "Please send the invoice again.");
        assertEquals("2", sentPriority(other, () -> other.findViewById(R.id.btn_SubmitOther).performClick()));
    }

    @Test
    public void hardwareTicketOfAnAccountWithoutVehiclesIsRefused() {
        // This account has no vehicles, so the hardware form has none to offer.
        MainActivity main = logIn(activate(SERVER), "keeper", "keeper@123").get();
        main.openScreen(AppConstants.supportTitle, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        SupportTicket form = newTicket(main);
        select(form.findViewById(R.id.spinner_Category), 1);
        fill(form, R.id.ed_Subject, "GPS antenna loose");
        fill(form, R.id.edMessageHardware, "The antenna cable hangs out of the dashboard.");
        // With no vehicle selectable, the submit toasts and the form stays open.
        assertEquals(form.getString(R.string.select_vehicle_first), waitForToast(() -> form.findViewById(R.id.btn_SubmitHardware).performClick()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void hardwareTicketIsRaisedForOneOfTheAccountsVehicles() {
        ActivityController<MainActivity> main = start();
        ListView list = openTickets(main.get());
        SupportTicket form = newTicket(main.get());
        ((Spinner) form.findViewById(R.id.spinner_Category)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner vehicles = form.findViewById(R.id.spiner_Vlist);
        assertEquals(View.GONE, form.findViewById(R.id.spinner_Project).getVisibility());
        assertEquals(View.VISIBLE, vehicles.getVisibility());
        waitFor(() -> vehicles.getAdapter().getCount() > 0);
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < vehicles.getAdapter().getCount(); i++) numbers.add(((VehicleItem) vehicles.getAdapter().getItem(i)).getText());
        // The list is passed as the assertion message, so a failure shows every number offered.
        assertTrue(numbers.toString(), numbers.contains("DL01LT1234"));
        fill(form, R.id.ed_Subject, "GPS antenna loose");
        assertEquals(form.getString(R.string.enter_your_description), waitForToast(() -> form.findViewById(R.id.btn_SubmitHardware).performClick()));
        fill(form, R.id.edMessageHardware, "The antenna cable hangs out of the dashboard.");
        form.findViewById(R.id.btn_SubmitHardware).performClick();
        waitFor(form::isFinishing);
        main.pause().resume();
        waitFor(() -> row(list, "GPS antenna loose") >= 0);
    }

    @Test
    public void emptyMessageIsNotSentAndAClosedTicketTakesNoMessageTillReopened() {
        ActivityController<MainActivity> main = start();
        ListView list = openTickets(main.get());
        // A closed ticket with two conversation entries.
        assertEquals("Closed 2", shown(list, "Add a new user for South Depot"));
        ChatActivity chat = openChat(main.get(), list, "Add a new user for South Depot");
        fill(chat, R.id.edMessage, "   ");
        // Spaces are refused in the chat itself, before any request.
        assertEquals(chat.getString(R.string.please_input_some_text), waitForToast(() -> chat.findViewById(R.id.btnSendMessage).performClick()));
        fill(chat, R.id.edMessage, "One more login please.");
        // A real message to a closed ticket is refused by the server, and the chat stays open.
        assertEquals(chat.getString(R.string.task_not_submitted), waitForToast(() -> chat.findViewById(R.id.btnSendMessage).performClick()));
        assertFalse(chat.isFinishing());

        // the switch reopens it, then closes it again
        SwitchCompat open = (SwitchCompat) ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().findItem(R.id.swDeactivatechat).getActionView();
        assertFalse(open.isChecked());
        // Checking it reopens the ticket and finishes the chat; after that the list shows Open
        // with three entries.
        open.setChecked(true);
        waitFor(chat::isFinishing);
        main.pause().resume();
        waitFor(() -> shown(list, "Add a new user for South Depot").equals("Open 3"));
        ChatActivity again = openChat(main.get(), list, "Add a new user for South Depot");
        SwitchCompat reopened = (SwitchCompat) ((Toolbar) again.findViewById(R.id.toolbar)).getMenu().findItem(R.id.swDeactivatechat).getActionView();
        assertTrue(reopened.isChecked());
        // Unchecking it closes the ticket again, and the count rises to four.
        reopened.setChecked(false);
        waitFor(again::isFinishing);
        main.pause().resume();
        waitFor(() -> shown(list, "Add a new user for South Depot").equals("Closed 4"));
    }

    @Test
    public void unreachableServerIsToldKeepingTheMessageAndTheTicketsStatus() {
        ActivityController<MainActivity> main = start();
        ListView list = openTickets(main.get());
        ChatActivity chat = openChat(main.get(), list, "Add a new user for South Depot");
        messages(chat);
        // nothing answers the socket commands at the server's address any more
        AppPreferences prefs = AppPreferences.getInstance(chat);
        prefs.saveServerInfo(SERVER, prefs.getServerName(), "127.0.0.2", null);
        fill(chat, R.id.edMessage, "One more login please.");
        assertEquals(chat.getString(R.string.oops_something_wrong_server), waitForToast(() -> chat.findViewById(R.id.btnSendMessage).performClick()));
        // After the failure toast, the typed message is still in the field.
        assertEquals("One more login please.", ((EditText) chat.findViewById(R.id.edMessage)).getText().toString());

        Toolbar toolbar = chat.findViewById(R.id.toolbar);
        assertEquals(chat.getString(R.string.oops_something_wrong_server),
                waitForToast(() -> ((SwitchCompat) toolbar.getMenu().findItem(R.id.swDeactivatechat).getActionView()).setChecked(true)));
        // Idling lets the switch go back to unchecked after the failed request; the chat stays
        // open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((SwitchCompat) toolbar.getMenu().findItem(R.id.swDeactivatechat).getActionView()).isChecked());
        assertFalse(chat.isFinishing());
    }
}

/*
 * Checks the user cache. The messenger task with action code 207 stores contacts with pseudo, user
 * type code, a messenger flag and an internal flag. A notification sync run afterwards, which
 * meets a stored contact as sender, must keep that contact's messenger flag and fill its promotion
 * ids.
 */
package com.draledex.lib.data.provider;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draledex.lib.comm.ObservableTask.AbstractObservableTask;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.comm.ObservableTask.ObservableTaskMessagerie;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/** The user cache: the messenger's contacts, and the senders of the notifications. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Any observer notification counts as completion; the wait fails after 20000 ms.
     */
    private void await(AbstractObservableTask task) {
        AtomicBoolean done = new AtomicBoolean();
        task.addObserver((o, arg) -> done.set(true));
        idleUntil(done::get, 20000);
    }

    @Test
    public void theMessengerContactsAreStored() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        await(new ObservableTaskMessagerie(context, 207, null, null, null));
        User trainer = User.Users.getUserFromId(context, "201");
        assertEquals("Claire Moreau", trainer.mPseudo);
        assertEquals("FORMATEUR", trainer.mUserTypeCode);
        assertTrue(trainer.mFromMessenger);
        assertTrue(User.Users.getUserFromId(context, "301").mIsInterne);
    }

    @Test
    public void aContactWhoSentANotificationStaysAContactAndGetsHisPromotions() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        await(new ObservableTaskMessagerie(context, 207, null, null, null));
        // Order matters: contacts are stored first, so the notification sync must update the
        // existing row without clearing its messenger flag.
        await(new ObservableTask(context, ObservableTask.GET_NOTIFICATIONS, null, null));
        User trainer = User.Users.getUserFromId(context, "201");
        assertTrue(trainer.mFromMessenger);
        // Promotion ids are stored with a semicolon after each id, including the last.
        assertEquals("10;11;", trainer.mListPromotionsId);
    }
}

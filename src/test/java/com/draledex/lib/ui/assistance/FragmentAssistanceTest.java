/*
 * Opens the main screen signed in, switches to the drawer's assistance entry and checks the
 * contact rows the server sends, in order. It then checks that the call line and a contact row
 * each hand off to the system through a started intent, which Robolectric records instead of
 * launching another app, so getNextStartedActivity reads it back.
 */
package com.draledex.lib.ui.assistance;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.mainActivity.MainScreen;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The assistance screen, from the drawer: the school's contacts as the server gives them. */
@RunWith(RobolectricTestRunner.class)
public class FragmentAssistanceTest {

    /**
     * Starts the stub server once for the class, so the contacts can be fetched.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    @Test
    public void showsTheSchoolsContactsAndReachesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = MainScreen.open("nina.roussel@ecole.test", "Nina2024!");
        MainScreen.click(main, MainActivity.MENU_NAME_ASSISTANCE);
        // The layout exists before its rows arrive, so the wait also requires all four contact
        // rows.
        idleUntil(() -> main.findViewById(R.id.layout_helper) != null && ((LinearLayout) main.findViewById(R.id.layout_helper)).getChildCount() == 4, 15000);
        LinearLayout services = main.findViewById(R.id.layout_helper);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < services.getChildCount(); i++) titles.add(((TextView) services.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(List.of("Service pédagogique", "Financement", "Paiement", "Support technique"), titles);

        TextView noAnswer = main.findViewById(R.id.tv_no_answer_found);
        assertEquals("Vous n'avez pas trouvé de réponse ? Appelez-nous au 01 23 45 67 89", noAnswer.getText().toString());
        noAnswer.performClick();
        // The dial intent carries the number as a tel: URI, with the spaces of the displayed
        // number removed.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0123456789", dial.getData().toString());

        // The second row opens mail through a wrapping intent whose EXTRA_INTENT is an
        // ACTION_SENDTO to that contact's mailto address.
        services.getChildAt(1).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.fromParts("mailto", "adv@ecole.test", null), mail.getData());
    }
}

/*
 * Logs a learner in, binds the app services and builds MainActivity, then checks the home
 * dashboard it opens. The first test reads the connection time, the rank, the subject progress
 * rows, the pie chart, the last opened lessons, the upcoming lives and the blog pager, and checks
 * the intents their taps start. The chart test reads the date labels with day, switches between
 * the day and month views and checks the bar count and the stacked web and mobile minutes against
 * the range. The picker test refuses an end date before the start and accepts yesterday.
 */
package com.draledex.lib.ui.home;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.mediastore.ModuleListActivity;
import com.draledex.lib.ui.mediastore.detail.ModuleDetailActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.draledex.lib.ui.planning.PlanningEventDetailActivity;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The home dashboard, as MainActivity opens it first, for a learner of planning.json. */
@RunWith(RobolectricTestRunner.class)
public class ChartFragmentTest {

    /**
     * The server is started once for the class, before any test logs in.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    /**
     * Builds MainActivity through create, start and resume, after login and after binding the
     * services it uses, so the dashboard starts loading at once.
     */
    static MainActivity home(String mail, String password) throws Exception {
        TestSupport.logIn(mail, password, true);
        TestSupport.bindAppServices();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsStatsRankProgressLessonsUpcomingLivesAndBlog() throws Exception {
        MainActivity main = home("nora.lefevre@ecole.test", "Nora2024!");
        // The first wait allows 15 seconds because it covers the dashboard's first load. It needs
        // both the total connection time and the rank before anything else is checked.
        idleUntil(() -> text(main, R.id.titleTotalConnexion).equals("16:33") && text(main, R.id.titlePosition).equals("1er - 833"), 15000);

        LinearLayout matieres = main.findViewById(R.id.matiere_progression);
        // Exactly two subject rows are expected, and child 0 and child 1 keep the server's order.
        idleUntil(() -> matieres.getChildCount() == 2, 10000);
        assertEquals("Culture économique, juridique et managériale", ((TextView) matieres.getChildAt(0).findViewById(R.id.tv_matiere_name)).getText().toString());
        assertEquals("75%", ((TextView) matieres.getChildAt(1).findViewById(R.id.tv_matiere_progress_value)).getText().toString());
        PieChart pie = main.findViewById(R.id.piechart);
        // Only the pie's first slice is checked, against 50 with no tolerance.
        assertEquals(50f, pie.getData().getDataSet().getValues().get(0).getValue(), 0f);

        // Waits for the second last-opened label, which shows both lessons have been set.
        idleUntil(() -> main.findViewById(R.id.last_open_2).getVisibility() == View.VISIBLE, 10000);
        assertEquals("Construire un tableau de bord", text(main, R.id.last_open_1));
        assertEquals("Introduction à la création de valeur", text(main, R.id.last_open_2));

        idleUntil(() -> main.findViewById(R.id.next_live_2).getVisibility() == View.VISIBLE, 10000);
        assertEquals("Culture économique, juridique et managériale > Le contexte économique", text(main, R.id.next_live_1));
        assertEquals("Gestion opérationnelle > Les indicateurs de gestion", text(main, R.id.next_live_2));
        main.findViewById(R.id.next_live_2).performClick();
        // A live opens with a plain startActivity, so getNextStartedActivity is used here, not the
        // ForResult variant.
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(PlanningEventDetailActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(7002, live.getIntExtra("planning_event_id", 0));

        ViewPager blog = main.findViewById(R.id.viewpager);
        idleUntil(() -> blog.getAdapter().getCount() == 3, 10000);

        // The second subject row opens the module list, passing that subject's name as
        // "matiere_name".
        matieres.getChildAt(1).performClick();
        Intent matiere = shadowOf(main).getNextStartedActivity();
        assertEquals(ModuleListActivity.class.getName(), matiere.getComponent().getClassName());
        assertEquals("Gestion opérationnelle", matiere.getStringExtra("matiere_name"));
        main.findViewById(R.id.last_open_1).performClick();
        Intent lesson = shadowOf(main).getNextStartedActivity();
        assertEquals(ModuleDetailActivity.class.getName(), lesson.getComponent().getClassName());
        assertTrue(lesson.getStringExtra("module_id") != null);
    }

    /** The day of a "Du dd/MM/yyyy" or "Au dd/MM/yyyy" label, at midnight. */
    private static Calendar day(String label) throws Exception {
        Calendar day = Calendar.getInstance();
        // substring(3) drops the three characters "Du " or "Au ". The parse uses the device's
        // default time zone, and a label without that prefix throws ParseException out of the
        // test.
        day.setTime(new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).parse(label.substring(3)));
        return day;
    }

    /**
     * Sums each stacked bar's two values over every bar: index 0 is web minutes and index 1 is
     * mobile minutes. The test then compares them with the server's per-period seconds divided by
     * 60.
     */
    private static float[] sums(BarChart chart) {
        float[] sums = new float[2];
        for (BarEntry bar : ((BarDataSet) chart.getData().getDataSetByIndex(0)).getValues()) {
            sums[0] += bar.getYVals()[0];
            sums[1] += bar.getYVals()[1];
        }
        return sums;
    }

    @Test
    public void chartShowsTheMinutesPerDayOrMonthOverTheRange() throws Exception {
        MainActivity main = home("nora.lefevre@ecole.test", "Nora2024!");
        idleUntil(() -> text(main, R.id.titleTotalConnexion).equals("16:33"), 15000);
        BarChart chart = main.findViewById(R.id.bc_barChart);

        // the range is the fragment's own (static) one: by default from the first day of last month to the end of this one
        Calendar first = day(text(main, R.id.DateDebut));
        Calendar last = day(text(main, R.id.DateFin));
        main.findViewById(R.id.sg_day).performClick();
        List<BarEntry> bars = ((BarDataSet) chart.getData().getDataSetByIndex(0)).getValues();
        // One bar per day, both ends included. Ends 60 days apart give 61 bars, and the rounding
        // absorbs a 23- or 25-hour day when the range crosses a daylight-saving change.
        assertEquals(Math.round((last.getTimeInMillis() - first.getTimeInMillis()) / 86_400_000.0) + 1, bars.size());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Counts whole days from the start at midnight to this moment yesterday, truncated, so 40
        // days and some hours gives index 40.
        int index = (int) TimeUnit.MILLISECONDS.toDays(yesterday.getTimeInMillis() - first.getTimeInMillis());
        // Yesterday holds 30000 s of web time and 20000 s of mobile time, shown as minutes: 500
        // and about 333.33, within 0.01.
        assertArrayEquals(new float[]{500f, 20000f / 60}, bars.get(index).getYVals(), 0.01f);

        main.findViewById(R.id.sg_month).performClick();
        // Counts months inclusively through year × 12 + month. A start in month index 1 and an end
        // in month index 2 of the same year give 2 − 1 + 1 = 2 bars.
        int months = last.get(Calendar.YEAR) * 12 + last.get(Calendar.MONTH) - first.get(Calendar.YEAR) * 12 - first.get(Calendar.MONTH) + 1;
        assertEquals(months, ((BarDataSet) chart.getData().getDataSetByIndex(0)).getValues().size());
        // web 30000 + 3600 + 2700 s, mobile 20000 + 1800 + 1500 s
        assertArrayEquals(new float[]{605f, 23300f / 60}, sums(chart), 0.01f);
    }

    @Test
    public void endDatePickerStartsOnTheEndDateAndRefusesADateBeforeTheStart() throws Exception {
        MainActivity main = home("nora.lefevre@ecole.test", "Nora2024!");
        idleUntil(() -> text(main, R.id.titleTotalConnexion).equals("16:33"), 15000);
        String start = text(main, R.id.DateDebut);
        String end = text(main, R.id.DateFin);
        Calendar last = Calendar.getInstance();
        // The last day of the current month is the default end, so the picker must open on it.
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));

        main.findViewById(R.id.DateFin).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog, 5000);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Only the day and the month are compared with that default, not the year.
        assertEquals(last.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
        assertEquals(last.get(Calendar.MONTH), picker.getDatePicker().getMonth());

        Calendar before = Calendar.getInstance();
        // The first day of the month three months back lies before the start date, so confirming
        // it must be refused.
        before.add(Calendar.MONTH, -3);
        picker.updateDate(before.get(Calendar.YEAR), before.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, such as the toast, before the toast and the label are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("La date de fin ne peut pas être inférieur à celle de début.", ShadowToast.getTextOfLatestToast());
        // A refused date leaves the end label as it was.
        assertEquals(end, text(main, R.id.DateFin));

        main.findViewById(R.id.DateFin).performClick();
        // The refused picker may still be the latest dialog, so the wait also needs a different
        // instance.
        idleUntil(() -> ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog() instanceof DatePickerDialog, 5000);
        DatePickerDialog again = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday always falls on or after a start on the first day of last month, so this date
        // is accepted.
        again.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The accepted date is shown as "Au " followed by dd/MM/yyyy, while the start label stays
        // unchanged.
        assertEquals("Au " + new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(yesterday.getTime()), text(main, R.id.DateFin));
        assertEquals(start, text(main, R.id.DateDebut));
    }
}

/*
 * Checks that CalendarView puts each day of the server's month data in the cell of that date, laid
 * out Sunday-first. A MonthLearnStatus is built from a JSON reply and handed to updateCalendar.
 * The grid adapter's cells are then read by position. TimeUtil's two date forms are checked along
 * the way: yyyy-MM-dd is parsed into a Calendar, and a Calendar gives back the yyyyMM month key
 * and the title text.
 */
package com.hello.tutor_ko.activity.mypage;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.net.protocol.mypage.model.MonthLearnStatus;
import com.hello.tutor_ko.utils.TimeUtil;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The month calendar: a day's data reaches the cell of that date, under its weekday. */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {

    /**
     * Reads the text of the TextView with the given id inside a cell or the whole calendar.
     */
    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void dayOfTheServersMonthLandsInItsCell() throws Exception {
        // a day of May 2024 as the calendar request returns it ("start" is yyyy-MM-dd)
        MonthLearnStatus status = new MonthLearnStatus(new JSONObject(
                "{\"CALENDAR_DATA\":[{\"start\":\"2024-05-13\",\"coin\":7,\"speak\":9}]}"));
        // The server's yyyy-MM-dd date parses into a Calendar whose month is May and whose title
        // renders in the Korean year-month-day form.
        Calendar start = TimeUtil.getMonthLearnStartFormat("2024-05-13");
        assertEquals(Calendar.MAY, start.get(Calendar.MONTH));
        assertEquals("2024년 5월 13일", TimeUtil.getMonthLearnTitleFormat(start));

        CalendarView calendar = new CalendarView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        // Setting the shown month to any May day makes the month key 202405, the same month as the
        // data.
        calendar.getCurrentDate().set(2024, Calendar.MAY, 20);
        assertEquals("202405", TimeUtil.getMonthLearnStartFormat(calendar.getCurrentDate()));
        calendar.updateCalendar(status.mapLearnData);

        GridView grid = (GridView) calendar.findViewById(R.id.grid_calendar);
        // 1 May 2024 is a Wednesday: Sunday-first, it takes the fourth cell, after 28-30 April
        View april = grid.getAdapter().getView(0, null, grid);
        assertEquals("28", text(april, R.id.txt_day));
        // Leading cells from the previous month keep their day number but hide it.
        assertEquals(View.INVISIBLE, april.findViewById(R.id.txt_day).getVisibility());
        // Cells 0 to 2 hold 28 to 30 April and 1 May is cell 3, so 13 May is cell 3 + 12 = 15.
        View day13 = grid.getAdapter().getView(3 + 12, null, grid);
        assertEquals("13", text(day13, R.id.txt_day));
        assertEquals("7", text(day13, R.id.txt_coin));
        assertEquals("9", text(day13, R.id.txt_speak));
        // Cell 16 is 14 May, which has no data, so its coin layout is hidden.
        assertEquals(View.INVISIBLE, grid.getAdapter().getView(3 + 13, null, grid).findViewById(R.id.layout_coin).getVisibility());
        // May ends in the fifth row, so the sixth is not shown
        assertEquals(View.GONE, grid.getAdapter().getView(35, null, grid).getVisibility());
        assertEquals("5월", text(calendar, R.id.txt_month));

        // the next month has no data and starts on a Saturday
        calendar.nextMonth();
        assertEquals("6월", text(calendar, R.id.txt_month));
        // June 2024 opens after six cells of 26 to 31 May (Sunday to Friday), so 1 June is cell 6.
        View june1 = grid.getAdapter().getView(6, null, grid);
        assertEquals("1", text(june1, R.id.txt_day));
        assertEquals(View.INVISIBLE, june1.findViewById(R.id.layout_coin).getVisibility());
    }
}

/*
 * Compound view showing one month as a 42-cell grid whose first cell is the Sunday on or before
 * the 1st, with per-day learning figures. currentDate holds the displayed month; prevMonth and
 * nextMonth move it and rebuild the grid through updateCalendar, which computes the cell dates and
 * hands them, with an optional day-keyed map of MonthLearnData, to a new CalendarAdapter. The
 * adapter hides the sixth row when it holds no day of the displayed month, bolds today, and shows
 * day numbers and coin and speak values only for days of the displayed month. Cell clicks and long
 * presses are forwarded to an EventHandler set by the owner.
 */
package com.hello.tutor_ko.activity.mypage;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.net.protocol.mypage.model.MonthLearnStatus;
import com.hello.tutor_ko.net.protocol.mypage.model.MonthLearnStatus.MonthLearnData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

public class CalendarView extends LinearLayout
{
    /**
     * Six weeks of seven days, enough for any month: a 31-day month starting on Saturday ends in
     * cell 36, inside the sixth row.
     */
    private static final int DAYS_COUNT = 42;
    private static final String DATE_FORMAT = "yyyy MMM";
    private static final String LOGTAG = "Calendar View";

    private TextView txtYear;

    private TextView txtMonth;

    private GridView grid;

    /**
     * Any day within the displayed month; only its YEAR and MONTH matter. getCurrentDate returns
     * this same object, so a caller changing it moves the calendar once updateCalendar runs again.
     */
    private Calendar currentDate = Calendar.getInstance();

    private EventHandler eventHandler = null;
    /**
     * Dates of the current cells, replaced on each updateCalendar and read by position in the
     * click listener.
     */
    private ArrayList<Date> arrCell;

    private TreeMap<Integer, MonthLearnStatus.MonthLearnData> items;

    int[] monthSeason = new int[] {2, 2, 3, 3, 3, 0, 0, 0, 1, 1, 1, 2};

    /**
     * onDayClick fires only for days of the displayed month; onDayLongPress fires for any cell.
     */
    public interface EventHandler
    {
        void onDayClick(Date date);
        void onDayLongPress(Date date);
    }

    public CalendarView(Context context)
    {
        super(context);
    }

    public CalendarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Used when the view is inflated from XML; builds the layout and draws the current month.
        initControl(context, attrs);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initControl(context, attrs);
    }

    /**
     * Load control xml layout
     */
    private void initControl(Context context, AttributeSet attrs)
    {
        // Inflates into this view, so the later findViewById calls resolve inside the inflated
        // layout; assignUiElements must run before updateCalendar, which writes to grid and the
        // two text views.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_calendar_learn_status, this);

        loadDateFormat(attrs);
        assignUiElements();
        assignClickHandlers();
        updateCalendar();
    }

    private void loadDateFormat(AttributeSet attrs)
    {
    }

    private void assignUiElements()
    {
        // layout is inflated, assign local variables to components
        txtYear = (TextView)findViewById(R.id.txt_year);
        txtMonth = (TextView)findViewById(R.id.txt_month);
        grid = (GridView)findViewById(R.id.grid_calendar);
    }

    private void assignClickHandlers()
    {
        // long-pressing a day
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> view, View cell, int position, long id)
            {
                // handle long-press
                if (eventHandler == null)
                    return false;

                eventHandler.onDayLongPress((Date) view.getItemAtPosition(position));
                return true;
            }
        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(eventHandler != null) {
                    Date d = arrCell.get(position);
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);

                    // Cells from neighbouring months are ignored on click; comparing only the
                    // month number is enough because the 42 cells span at most the previous,
                    // current and next month.
                    if( c.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)) {
                        eventHandler.onDayClick((Date) parent.getItemAtPosition(position));
                    }
                }

            }
        });
    }

    public void prevMonth()
    {
        // Calendar.add rolls the year as needed, so one month before January is December of the
        // previous year.
        currentDate.add(Calendar.MONTH, -1);
        updateCalendar();
    }

    public void nextMonth()
    {
        currentDate.add(Calendar.MONTH, 1);
        updateCalendar();
    }

    public Calendar getCurrentDate()
    {
        return currentDate;
    }

    /**
     * Draws without learning data; prevMonth and nextMonth go through here, so shown data
     * disappears until the owner calls updateCalendar(items) again.
     */
    public void updateCalendar()
    {
        updateCalendar(null);
    }

    public void updateCalendar(TreeMap<Integer, MonthLearnData> items)
    {
        ArrayList<Date> cells = new ArrayList<>();
        // Works on a clone so currentDate is not moved while the cells are walked.
        Calendar calendar = (Calendar)currentDate.clone();

        // determine the cell for current month's beginning
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Index of the 1st in the first row; DAY_OF_WEEK counts from SUNDAY = 1, so a month
        // starting on Wednesday (4) begins in cell 3 and the grid opens with the three preceding
        // days.
        int monthBeginningCell = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // move calendar backwards to the beginning of the week
        calendar.add(Calendar.DAY_OF_MONTH, -monthBeginningCell);

        // fill cells
        while (cells.size() < DAYS_COUNT)
        {
            cells.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        arrCell = cells;

        // A new adapter is built for each update with the map passed in.
        grid.setAdapter(new CalendarAdapter(getContext(), cells, items));

        int year = currentDate.get(Calendar.YEAR);
        int month = currentDate.get(Calendar.MONTH);
        txtYear.setText(String.valueOf(year) +"년");
        // MONTH is zero-based, hence the +1 for the label.
        txtMonth.setText(String.valueOf(month+1)+"월");
    }

    /**
     * Assign event handler to be passed needed events
     */
    public void setEventHandler(EventHandler eventHandler)
    {
        this.eventHandler = eventHandler;
    }

    /**
     * Calendar adapter
     */
    private class CalendarAdapter extends BaseAdapter
    {
        /**
         * Whether the sixth row (cells 35 to 41) is drawn.
         */
        private boolean isLastRowVisible = false;

        private ArrayList<Date> days;
        private TreeMap<Integer, MonthLearnData> mapLearnData;
        private LayoutInflater inflater;

        public CalendarAdapter(Context context, ArrayList<Date> days, TreeMap<Integer, MonthLearnData> mapLearnData)
        {
            this.days = days;
            this.mapLearnData = mapLearnData;
            inflater = LayoutInflater.from(context);

            // 그리드의 마지막줄은 이번달 날짜가 있는 경우만 보이게 처리
            Calendar tmp = Calendar.getInstance();
            // Cell 35 opens the sixth row; if it already lies in the displayed month the row holds
            // real days and stays visible. For a 31-day month starting on Saturday, cell 35 is the
            // 30th, so the row is shown.
            tmp.setTime(days.get(days.size() -7));
            if(tmp.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH))
                isLastRowVisible = true;
        }

        /**
         * Only replaces the map; cells pick it up when they are next drawn.
         */
        public void setData(TreeMap<Integer, MonthLearnData> mapLearnData){
            this.mapLearnData = mapLearnData;
        }

        @Override
        public int getCount()
        {
            return days == null ? 0 :days.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns null past the end, which getView treats as nothing to draw.
            return days != null && days.size() > position ? days.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar_day_grid, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Date day = (Date)getItem(position);
            if(day != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(day);
                // Visibility is reset first because a recycled view may have been hidden as a
                // sixth-row cell.
                convertView.setVisibility(View.VISIBLE);
                // position / 7 is the row index, so row 5 holds positions 35 to 41.
                if(position / 7 > 4 && !isLastRowVisible) {
                    convertView.setVisibility(View.GONE);
                }
                holder.drawItem(cal);
            }

            return convertView;
        }

        private class ViewHolder
        {
            public View itemView;

            public TextView txt_day;
            public View txt_account;
            public View layout_coin;
            public TextView txt_coin;
            public View layout_speak;
            public TextView txt_speak;

            public ViewHolder(View itemView)
            {
                this.itemView = itemView;

                txt_day = (TextView)itemView.findViewById(R.id.txt_day);
                txt_account = itemView.findViewById(R.id.txt_account);
                layout_coin = itemView.findViewById(R.id.layout_coin);
                txt_coin = (TextView) itemView.findViewById(R.id.txt_coin);
                layout_speak = itemView.findViewById(R.id.layout_speak);
                txt_speak = (TextView) itemView.findViewById(R.id.txt_speak);
            }

            public void drawItem(Calendar calendar)
            {
                // DATE and DAY_OF_MONTH are the same field, so the test below matches today by
                // year, month and day.
                Calendar now = Calendar.getInstance();
                now.setTime(new Date());

                // Reset because this holder's view may have been today's cell before it was
                // recycled.
                txt_day.setTypeface(Typeface.DEFAULT);
                itemView.setSelected(false);

                if(now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && now.get(Calendar.DATE) == calendar.get(Calendar.DAY_OF_MONTH)) {
                    txt_day.setTypeface(Typeface.DEFAULT_BOLD);
                    ((View)txt_day.getParent()).setSelected(true);
                }

                txt_day.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                // Days from other months are INVISIBLE rather than GONE, so they keep their slot
                // in the grid.
                txt_day.setVisibility(calendar.get(Calendar.MONTH)==currentDate.get(Calendar.MONTH)?View.VISIBLE:View.INVISIBLE);

                // Data Setting
                MonthLearnData data = null;
                if(mapLearnData != null && calendar.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)) {
                    // The map is keyed by day of month, e.g. 15 for the 15th; cells from other
                    // months never look it up, so their matching day numbers pick up no data.
                    data = mapLearnData.get(calendar.get(Calendar.DAY_OF_MONTH));
                }

                // All three data views are hidden first and shown only when the day has an entry.
                txt_account.setVisibility(View.INVISIBLE);
                layout_coin.setVisibility(View.INVISIBLE);
                layout_speak.setVisibility(View.INVISIBLE);

                if(data != null) {
                    txt_account.setVisibility(View.VISIBLE);
                    layout_coin.setVisibility(View.VISIBLE);
                    txt_coin.setText(String.valueOf(data.coin));
                    layout_speak.setVisibility(View.VISIBLE);
                    txt_speak.setText(String.valueOf(data.speak));
                }
            }
        }
    }
}

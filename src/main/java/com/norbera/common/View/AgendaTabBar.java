/*
 * Shows a horizontal strip of date tabs above a one-pixel grey line, keeping the selected tab
 * centred. AddTab parses a year-month-day string into a weekday label and a day-of-month label,
 * re-sorts all tabs by their strings, and renumbers them. Views are rebuilt by DrawTabs, either
 * right away from SetTab or lazily in onDraw while bRedraw is set. Clicking an unselected tab
 * tells the handler its index and then selects it.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.Util.EPUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class AgendaTabBar extends LinearLayout
{
    public interface AgendaTabBarHandler
    {
        public void OnTabClick(int index);
    }

    private LinearLayout horLayout;
    /**
     * Pixel width of every tab, also the unit of the centring pad in DrawTabs.
     */
    private int tabWidth = EPUtility.DP(55);
    private AgendaTabBarHandler handler;
    /**
     * Position in the sorted list; it is not range-checked, and an out-of-range value just leaves
     * no tab highlighted.
     */
    private int selectedTab = 0;
    private ArrayList<Tab> tabs = new ArrayList<Tab>();
    /**
     * Set whenever tabs or the selection change; onDraw rebuilds only while it is set, then clears
     * it.
     */
    private boolean bRedraw = true;
    private Context context;

    public AgendaTabBar(Context context, AgendaTabBarHandler handler) {
        super(context);
        this.context = context;

        this.handler = handler;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setGravity(Gravity.BOTTOM);

        horLayout = new LinearLayout(context);
        horLayout.setOrientation(LinearLayout.HORIZONTAL);
        horLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int color = Color.parseColor(ApplicationData.HEADER_COLOR);
        horLayout.setBackgroundColor(color);
        horLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        this.addView(horLayout);

        LinearLayout line = new LinearLayout(context);
        line.setGravity(Gravity.BOTTOM);
        line.setBackgroundColor(Color.LTGRAY);
        line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1, 1));
        this.addView(line);
    }

    public void AddTab(String dateStr)
    {
        bRedraw = true;

        tabs.add(new Tab(dateStr));
        // Zero-padded year-month-day strings compare lexicographically in date order. Renumbering
        // after the sort keeps each tab's index equal to its list position, which the click
        // handler reports. Duplicate strings are kept as separate tabs.
        Collections.sort(tabs, new TabDateComparator());
        for (int n=0; n<tabs.size(); n++)
            tabs.get(n).SetIndex(n);
    }

    /**
     * The views already in horLayout stay until the next DrawTabs, because neither bRedraw nor the
     * views are touched here.
     */
    public void ClearTabs()
    {
        tabs.clear();
    }

    public void SetTab(int tab)
    {
        selectedTab = tab;
        bRedraw = true;
        DrawTabs();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (bRedraw)
        {
            DrawTabs();
            bRedraw = false;
        }
        super.onDraw(canvas);
    }

    public void DrawTabs()
    {
        horLayout.removeAllViews();

        // Padding that keeps the selected tab centered
        int pad = tabWidth*(tabs.size()-(selectedTab*2+1));
        // pad = width × (count − 2×selected − 1). With 5 tabs and the first selected, pad is 4
        // widths on the left, so the row is 9 widths with the selected tab in the middle.
        // Selecting the last tab gives −4, a right pad of 4 widths. Selecting the third tab gives
        // 0.
        if (pad > 0)
        {
            LinearLayout padLayout = new LinearLayout(context);
            padLayout.setLayoutParams(new LayoutParams(pad, 1));
            horLayout.addView(padLayout);
        }

        // GetView builds fresh views each time, so the click listeners follow the current
        // selection.
        for (int n=0; n<tabs.size(); n++)
        {
            boolean bSelected = (n == selectedTab);
            horLayout.addView(tabs.get(n).GetView(context, bSelected));
        }

        if (pad<0)
        {
            LinearLayout padLayout = new LinearLayout(context);
            padLayout.setLayoutParams(new LayoutParams(-pad, 1));
            horLayout.addView(padLayout);
        }
    }

    private class Tab
    {
        int index = 0;
        String dateStr;
        String title;
        String subtitle;

        public Tab(String dateStr)
        {
            // On a parse failure the current date is used for the labels, while the raw string is
            // still kept for sorting.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat dateFormatDay = new SimpleDateFormat("EEE");

            Date date;
            try {
                date = dateFormat.parse(dateStr);
            } catch (ParseException e) {
                date = new Date();
            }

            this.dateStr = dateStr;
            this.title = dateFormatDay.format(date);
            // getDate() returns the day of the month, 1 to 31, in the default time zone.
            this.subtitle = String.valueOf(date.getDate());
        }

        public View GetView(Context context, boolean bSelected)
        {
            LinearLayout verLayout = new LinearLayout(context);
            verLayout.setOrientation(LinearLayout.VERTICAL);
            verLayout.setLayoutParams(new LayoutParams(tabWidth, LayoutParams.WRAP_CONTENT));
            verLayout.setGravity(Gravity.BOTTOM);

            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            TextView tvSubtitle = new TextView(context);
            tvSubtitle.setText(subtitle);
            tvSubtitle.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            tvSubtitle.setTextSize(14);

            // The selected tab gets a larger title in the banner colour and no click listener, so
            // only unselected tabs react to taps.
            if (bSelected)
            {
                tvTitle.setTextSize(20);
                tvTitle.setTextColor(ApplicationData.Get(context).BANNER_COLOR);

                tvSubtitle.setTextColor(ApplicationData.Get(context).BANNER_COLOR);
            }
            else
            {
                tvTitle.setTextSize(16);
                tvTitle.setTextColor(Color.GRAY);
                tvSubtitle.setTextColor(Color.GRAY);

                verLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handler is told first; SetTab then re-centres and redraws the strip.
                        handler.OnTabClick(index);
                        SetTab(index);
                    }
                });
            }

            verLayout.addView(tvTitle);
            verLayout.addView(tvSubtitle);

            return verLayout;
        }

        public void SetIndex(int index) {
            this.index = index;
        }
    }

    private class TabDateComparator implements Comparator<Tab>
    {
        public int compare(Tab tab1, Tab tab2)
        {
            return tab1.dateStr.compareTo(tab2.dateStr);
        }
    }
}

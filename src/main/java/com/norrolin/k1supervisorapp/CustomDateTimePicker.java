/*
 * Shows a modal dialog that stacks a date picker above a time picker in a scroll view, seeded from
 * a stored calendar, and reports the choice through a listener. Callers set title, the seed date
 * via setDate and the clock style via set24HourFormat before calling showDialog, because
 * showDialog reads them only while it builds the dialog. Pressing Set builds a fresh calendar from
 * the pickers and passes it, with its derived parts, to onSet; Cancel calls onCancel. The dialog
 * never changes the stored calendar, so a later showDialog starts from the same seed.
 */
package com.norrolin.k1supervisorapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

// a dialog with a date picker and a time picker; Set hands the chosen date and time to the listener
public class CustomDateTimePicker {
    /**
     * Dialog heading, read once when showDialog builds the dialog.
     */
    public String title;
    private final Activity activity;
    private final ICustomDateTimeListener iCustomDateTimeListener;
    /**
     * Seed for the pickers; it stays at the moment of construction when setDate is not called.
     */
    private Calendar calendarSelected = Calendar.getInstance();
    private boolean is24HourView;

    public interface ICustomDateTimeListener {
        /**
         * monthNumber is zero-based as in Calendar.MONTH, so March arrives as 2; sec is always
         * passed as 0.
         */
        void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year, String monthFullName,
                   String monthShortName, int monthNumber, int date, String weekDayFullName, String weekDayShortName,
                   int hour24, int hour12, int min, int sec, String AM_PM);

        void onCancel();
    }

    public CustomDateTimePicker(Activity activity, ICustomDateTimeListener customDateTimeListener) {
        this.activity = activity;
        this.iCustomDateTimeListener = customDateTimeListener;
    }

    public void setDate(Calendar calendar) {
        // A clone, so later changes to the caller's calendar do not move the seed.
        calendarSelected = (Calendar) calendar.clone();
    }

    public void set24HourFormat(boolean is24HourFormat) {
        is24HourView = is24HourFormat;
    }

    public void showDialog() {
        final DatePicker datePicker = new DatePicker(activity);
        datePicker.updateDate(calendarSelected.get(Calendar.YEAR), calendarSelected.get(Calendar.MONTH),
                calendarSelected.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(is24HourView);
        timePicker.setCurrentHour(calendarSelected.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendarSelected.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(layout);

        // Not cancelable, so back or an outside tap cannot close it; only Set or Cancel does, and
        // each one reports to the listener.
        new AlertDialog.Builder(activity).setTitle(title).setView(scrollView).setCancelable(false)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar c = Calendar.getInstance();
                        // Seconds are zeroed here and milliseconds on the next line, so two picks
                        // of the same minute give equal times.
                        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        c.set(Calendar.MILLISECOND, 0);
                        // Calendar.HOUR runs 0 to 11, so midnight and noon read 0 and are reported
                        // as 12; 13:45 gives 1.
                        int hour12 = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
                        iCustomDateTimeListener.onSet((Dialog) dialog, c, c.getTime(), c.get(Calendar.YEAR),
                                c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()),
                                c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()),
                                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                                c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()),
                                c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()),
                                c.get(Calendar.HOUR_OF_DAY), hour12, c.get(Calendar.MINUTE), 0,
                                c.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        iCustomDateTimeListener.onCancel();
                    }
                })
                .show();
    }
}

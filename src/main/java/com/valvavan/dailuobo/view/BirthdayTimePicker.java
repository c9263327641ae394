/*
 * Date picker built from three NumberPicker columns for year (1970–2050), month (1–12) and day,
 * inflated from a layout into this FrameLayout. The year, month and day fields mirror the columns.
 * Changing the year or month recomputes the day column's maximum and resets the day to 1. Any
 * column change reports the full date through the optional OnBirthdayTimeChangedListener.
 * setNewDate moves the columns from code without notifying the listener, and months are 1-based
 * throughout.
 */
package com.valvavan.dailuobo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.valvavan.dailuobo.R;

import java.util.Calendar;

public class BirthdayTimePicker extends FrameLayout {

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    /**
     * Current selection, kept in step with the three pickers; month holds 1–12.
     */
    private int year;
    private int day;
    private int month;

    private OnBirthdayTimeChangedListener listener;
    private Calendar calendar;

    public BirthdayTimePicker(Context context) {
        super(context);
        init(context);
    }

    public BirthdayTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BirthdayTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        // The picker starts on today's date.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
        // Calendar.MONTH is zero-based, so January (0) becomes 1 to match the month column's 1–12
        // range.
        month = month + 1;

        inflate(context, R.layout.base_birthdaytimepicker_item,this);

        yearPicker = (NumberPicker) findViewById(R.id.timepicker_item_year);
        yearPicker.setMinValue(1970);//设置最小值
        yearPicker.setMaxValue(2050);//设置最大值
        yearPicker.setValue(year);
        try {
            // The picker's first child is disabled and made unfocusable; any exception is ignored
            // so the rest of setup still runs.
            yearPicker.getChildAt(0).setEnabled(false);
            yearPicker.getChildAt(0).setFocusable(false);
        } catch (Exception e){
        }
        yearPicker.setOnValueChangedListener(mOnYearValueChangeListener);

        monthPicker = (NumberPicker) findViewById(R.id.timepicker_item_month);
        monthPicker.setMinValue(1);//设置最小值
        monthPicker.setMaxValue(12);//设置最大值
        monthPicker.setValue(month);
        try {
            monthPicker.getChildAt(0).setEnabled(false);
            monthPicker.getChildAt(0).setFocusable(false);
        } catch (Exception e){
        }
        monthPicker.setOnValueChangedListener(mOnMonthValueChangeListener);

        dayPicker = (NumberPicker) findViewById(R.id.timepicker_item_day);
        dayPicker.setMinValue(1);//设置最小值
        // The day range depends on both year and month, so it is computed only after both are
        // known; for example, February 2024 gives 1–29.
        dayPicker.setMaxValue(getDateMonthDays(year, month));//设置最大值
        dayPicker.setValue(day);
        try {
            dayPicker.getChildAt(0).setEnabled(false);
            dayPicker.getChildAt(0).setFocusable(false);
        } catch (Exception e){
        }
        dayPicker.setOnValueChangedListener(mOnDayValueChangeListener);

    }

    private NumberPicker.OnValueChangeListener mOnYearValueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            year = picker.getValue();
            dayPicker.setMaxValue(getDateMonthDays(year, month));
            // Resetting to 1 keeps the day valid in the new month; moving from 31 January to
            // February would otherwise leave 31 above the new maximum of 28 or 29.
            dayPicker.setValue(1);
            day = 1;
            onDateTimeChanged();
        }
    };

    private NumberPicker.OnValueChangeListener mOnMonthValueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            month = picker.getValue();
            dayPicker.setMaxValue(getDateMonthDays(year, month));
            dayPicker.setValue(1);
            day = 1;
            onDateTimeChanged();
        }
    };

    private NumberPicker.OnValueChangeListener mOnDayValueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Only the day changes here, so the day range stays as it is.
            day = picker.getValue();
            onDateTimeChanged();
        }
    };

    private int getDateMonthDays(int year,int month){
        // The default of 30 covers the months that are neither February nor in months31, namely 4,
        // 6, 9 and 11.
        int day = 30;
        int[] months31 = new int[] { 1, 3, 5, 7, 8, 10, 12 };
        int yuyear = year % 4;
        // February gets 29 days whenever the year divides by 4, so 2024 gives 29 and 2023 gives
        // 28.
        int febuary =  (yuyear == 0) ? 29 : 28;
        if (month != 2) {
            for (int n : months31) {
                if (n == month) {
                    return 31;
                }
            }
        } else {
            return febuary;
        }
        return day;
    }

    /**
     * 设置新的日期
     */
    public void setNewDate(int year,int month,int day){
        // Each field is updated only when its picker exists, and the listener is not called from
        // this method.
        if (yearPicker != null){
            this.year = year;
            yearPicker.setValue(year);
        }

        if (monthPicker != null){
            this.month = month;
            monthPicker.setValue(month);
        }

        if (dayPicker != null){
            this.day = day;
            // The maximum is recomputed from the already updated year and month before the day is
            // set, so a day such as 31 in March is accepted; the order of the three blocks
            // matters.
            dayPicker.setMaxValue(getDateMonthDays(this.year, this.month));
            dayPicker.setValue(day);
        }

    }

    /**
     * The callback used to indicate the user changed the date.
     */
    public interface OnBirthdayTimeChangedListener {

        /**
         * Called upon a date change.
         *
         * @param view The view associated with this listener.
         * @param year The year that was set.
         * @param monthOfYear The month that was set (1-12).
         * @param dayOfMonth The day of the month that was set.
         */
        void onDateTimeChanged(BirthdayTimePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Sets the callback that is notified when the date changes.
     * @param callBack the callback, may be null
     */
    public void setOnBirthdayTimeChangedListener(OnBirthdayTimeChangedListener callBack) {
        listener = callBack;
    }

    /**
     * Pushes the current fields to the listener, if one is set; every value-change callback ends
     * here.
     */
    private void onDateTimeChanged() {
        if(null != listener){
            listener.onDateTimeChanged(this,year,month,day);
        }
    }


}

package com.cylalio.takemything.libs;

/**
 * The date and time a user picked, each part kept as the text the pickers produced.
 */
public class DateTime {
    private String hour;
    private String minute;
    private String day;
    private String month;
    private String year;

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setYear(String year) {
        this.year = year;
    }

    @Override
    public String toString() {
        return day + "/" + month + "/" + year + " " + hour + ":" + minute;
    }
}

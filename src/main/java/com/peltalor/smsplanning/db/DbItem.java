/*
 * An OrmLite entity for one scheduled SMS row in table dbitem, holding the message text, a date
 * part and a time part, a repeat value, a sent flag and the recipients packed into one string. The
 * scheduled moment is date plus time in milliseconds, shown through the shared dateFormat.
 * Recipients are stored as entries separated by ';', each split at '^'. getNumbersSummary reads
 * the part before '^', and getNumberList reads the part after it.
 */
package com.peltalor.smsplanning.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "dbitem")
public class DbItem {
    /**
     * Assigned by the database on insert, so a new object keeps 0 until it is created.
     */
    @DatabaseField(generatedId = true, canBeNull = false, columnName = "id", unique = true)
    private int id;
    @DatabaseField(columnName = "message")
    private String message;
    @DatabaseField(columnName = "date")
    private long date;
    @DatabaseField(columnName = "repeat")
    private int repeat;
    @DatabaseField(columnName = "numbers")
    private String numbers;
    @DatabaseField(columnName = "is_sent")
    private boolean isSent;
    /**
     * Shared static formatter that gives the day, the full month name, the year, then the time in
     * 24-hour form.
     */
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMMM-yyyy - HH:mm");
    @DatabaseField(columnName = "time")
    private long time;

    public int getId() {
        return id;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setNumbers(String numbers) {
        this.numbers = numbers;
    }

    public void setSent(boolean sent) {
        isSent = sent;
    }

    public long getTime() {
        return time;
    }

    public void setDate(long date) {
        this.date = date;
    }


    public void setMessage(String message) {
        this.message = message;
    }

    public long getDate() {
        return date;
    }

    public String getNumbers() {
        return numbers;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSent() {
        return isSent;
    }

    public int getRepeat() {
        return repeat;
    }

    /**
     * For "Ann^555;Bob^777" this gives "Ann  +1": the first entry's part before '^', then two
     * spaces and the count of the other entries. Null or empty numbers gives an empty string.
     */
    public String getNumbersSummary() {

        String numbersSummary = "";


        if (numbers != null && numbers.length() > 0) {
            String[] allNumbers = numbers.split(";");
            if (allNumbers != null && allNumbers.length > 0) {
                numbersSummary += allNumbers[0].split("\\^")[0];
                if (allNumbers.length > 1) {
                    numbersSummary += "  +" + (allNumbers.length - 1);
                }
            }
        }

        return numbersSummary;
    }

    /**
     * Collects the part after '^' from each entry, so "Ann^555;Bob^777" gives [555, 777]. Null or
     * empty numbers gives an empty list.
     */
    public List<String> getNumberList() {
        List<String> listNumbers = new ArrayList<>();
        if (numbers != null && numbers.length() > 0) {
            String[] allNumbers = numbers.split(";");
            if (allNumbers != null) {

                for (int i = 0; i < allNumbers.length; i++) {
                    listNumbers.add(allNumbers[i].split("\\^")[1]);
                }
            }
        }
        return listNumbers;
    }

    /**
     * True when there is at least one entry and the first entry's number is not the literal text
     * "null".
     */
    public boolean hasValidNumber() {
        return getNumberList().size() > 0 && !getNumberList().get(0).equals("null");
    }

    /**
     * date and time are added together as milliseconds since the epoch to get the scheduled
     * moment.
     */
    public String getFormattedScheduledDate() {
        return dateFormat.format(new Date(getDate() + getTime()));
    }

    public Date getScheduledDate() {
        return new Date(getDate() + getTime());
    }
}

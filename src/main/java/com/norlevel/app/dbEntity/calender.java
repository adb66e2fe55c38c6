/*
 * ORMLite row for one calendar day. Rows are identified by a unique DayDate string and carry a day
 * name, a note, holiday and Ramezan flags, and the numeric year, month, day and weekday parts.
 */
package com.norlevel.app.dbEntity;

import com.j256.ormlite.field.DatabaseField;
import com.norlevel.app.baseclasses.IEntity;

public class calender implements IEntity {
    private static final long serialVersionUID = -222864131214757024L;
    @DatabaseField(generatedId = true, columnName = "table_id")
    public int tableId;
    /**
     * The unique index rejects a second row with the same DayDate, so loading a day again must
     * update the existing row instead of creating a new one.
     */
    @DatabaseField(uniqueIndexName = "IX_calender_daydate", index = true, columnName = "calender_daydate")
    public String DayDate;
    @DatabaseField(columnName = "calender_DayName")
    public String DayName;
    @DatabaseField(columnName = "calender_DayNote")
    public String DayNote;
    @DatabaseField(columnName = "calender_IsHoliday")
    public boolean IsHoliday;
    @DatabaseField(columnName = "timetable_holidaynote")
    public String HolidayNote;
    @DatabaseField(columnName = "timetable_isramezan")
    public boolean IsRamezan;
    /**
     * The numeric parts use narrow types: a short holds years up to 32767, and a byte holds values
     * up to 127.
     */
    @DatabaseField(columnName = "timetable_year")
    public short Year;
    @DatabaseField(columnName = "timetable_monthnumber")
    public byte MonthNumber;
    @DatabaseField(columnName = "timetable_daynumber")
    public byte DayNumber;
    @DatabaseField(columnName = "timetable_dayofweek")
    public byte DayOfWeek;

    public calender() {
    }

    public calender(String DayDate, String DayName, String DayNote, boolean IsHoliday, String HolidayNote, boolean IsRamezan, short Year, byte MonthNumber, byte DayNumber, byte DayOfWeek) {
        this.DayDate = DayDate;
        this.DayName = DayName;
        this.DayNote = DayNote;
        this.IsHoliday = IsHoliday;
        this.HolidayNote = HolidayNote;
        this.IsRamezan = IsRamezan;
        this.Year = Year;
        this.MonthNumber = MonthNumber;
        this.DayNumber = DayNumber;
        this.DayOfWeek = DayOfWeek;
    }
}

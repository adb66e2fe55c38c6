/*
 * Keeps one unread or pending tally per drawer section as public int fields, and TotalNumber adds
 * them up for an overall badge.
 */
package com.norlevel.app.slidingmenu;

public class NavDrawerItemCountModel {

    public int Message = 0;
    public int EvaluationClassBase = 0;
    public int EvaluationDisiplinary = 0;
    public int EventLog = 0;
    public int TimeSheet = 0;
    public int Command = 0;
    public int HappyBirthday = 0;
    public int Notifications = 0;
    public int Survey = 0;
    public int HomeWork = 0;
    public int Tuition = 0;
    public int StudentDailyActivities = 0;

    /**
     * A plain int sum of all twelve fields with no overflow check. For example, Message = 2 and
     * Survey = 5 with every other field at 0 gives 7.
     */
    public int TotalNumber(){
        return Message + EvaluationClassBase + EvaluationDisiplinary + EventLog + TimeSheet + Command + HappyBirthday
                + Notifications + Survey + HomeWork + Tuition + StudentDailyActivities;
    }
}

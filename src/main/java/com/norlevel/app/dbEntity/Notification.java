/*
 * Stores received push notifications as rows of the Notification table through ORMLite. An object
 * is built either from a Firebase RemoteMessage.Notification or from explicit values. Both paths
 * copy the display fields and store the link Uri as a string, while ReadTime, RegTime, Token and
 * RoleType stay null until the caller fills them. GetType turns the Tag code into a fixed display
 * label.
 */
package com.norlevel.app.dbEntity;

import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;
import com.j256.ormlite.field.DatabaseField;
import com.norlevel.app.baseclasses.IEntity;

public class Notification implements IEntity {
    private static final long serialVersionUID = -222864131214757024L;
    /**
     * Filled with the generated key when the row is created; stays 0 on objects that have not been
     * saved.
     */
    @DatabaseField(generatedId = true, columnName = "table_id")
    public int tableId;
    @DatabaseField(columnName = "Title")
    public String Title;
    @DatabaseField(columnName = "Body")
    public String Body;
    @DatabaseField(columnName = "Icon")
    public String Icon;
    @DatabaseField(columnName = "Sound")
    public String Sound;
    @DatabaseField(columnName = "Tag")
    public String Tag;
    @DatabaseField(columnName = "Color")
    public String Color;
    @DatabaseField(columnName = "ClickAction")
    public String ClickAction;
    @DatabaseField(columnName = "Link")
    public String Link;
    @DatabaseField(columnName = "read_time")
    public String ReadTime;
    @DatabaseField(columnName = "register_time")
    public String RegTime;
    @DatabaseField(columnName = "token")
    public String Token;
    @DatabaseField(columnName = "roletype")
    public String RoleType;

    public Notification() {
    }

    public Notification(RemoteMessage.Notification message) {
        this.Title = message.getTitle();
        this.Body = message.getBody();
        this.Icon = message.getIcon();
        this.Sound = message.getSound();
        this.Tag = message.getTag();
        this.Color = message.getColor();
        this.ClickAction = message.getClickAction();
        // getLink may return null, and in that case Link stays null instead of holding the text
        // "null".
        if (message.getLink() != null) {
            this.Link = message.getLink().toString();
        }
    }

    /**
     * Uses the same field mapping as the RemoteMessage constructor, for notifications built from
     * local values.
     */
    public Notification(String Title, String Body, String Icon, String Sound, String Tag, String Color, String ClickAction, Uri Link) {
        this.Title = Title;
        this.Body = Body;
        this.Icon = Icon;
        this.Sound = Sound;
        this.Tag = Tag;
        this.Color = Color;
        this.ClickAction = ClickAction;
        if (Link != null) {
            this.Link = Link.toString();
        }
    }

    /**
     * Maps the Tag codes "0" through "10" to fixed labels and any other code to the default label.
     * Tag must not be null, because a switch on a null String throws NullPointerException.
     */
    public String GetType() {
        switch (this.Tag) {
            case "0":
                return "\u067e\u06cc\u0627\u0645";
            case "1":
                return "\u06a9\u0627\u0631\u0646\u0645\u0627\u06cc \u0622\u0645\u0648\u0632\u0634\u06cc";
            case "2":
                return "\u06a9\u0627\u0631 \u0646\u0645\u0627\u06cc \u0631\u0641\u062a\u0627\u0631\u06cc";
            case "3":
                return "\u0631\u062e\u062f\u0627\u062f";
            case "4":
                return "\u062d\u0636\u0648\u0631 \u063a\u06cc\u0627\u0628";
            case "5":
                return "\u0633\u06cc\u0633\u062a\u0645\u06cc";
            case "6":
                return "\u062a\u0628\u0631\u06cc\u06a9 \u062a\u0648\u0644\u062f";
            case "7":
                return "\u062e\u0628\u0631";
            case "8":
                return "\u0646\u0638\u0631 \u0633\u0646\u062c\u06cc";
            case "9":
                return "\u062a\u06a9\u0627\u0644\u06cc\u0641";
            case "10":
                return "\u062d\u0633\u0627\u0628 \u0645\u0627\u0644\u06cc";
            default:
                return "\u0627\u0639\u0644\u0627\u0646";
        }
    }

}

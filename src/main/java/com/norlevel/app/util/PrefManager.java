/*
 * Stores user session values and launch flags through a configService that is made from the given
 * Context on first use. String values pass through Encryption on the way in and out, while flags
 * go through configService as given. Static fields hold navigation state and a host URL that every
 * instance shares. SignOutUser resets that navigation state and deletes the session keys.
 */
package com.norlevel.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.norlevel.app.dbService.configService;
import com.norlevel.app.model.MessageParametersModel;

/**
 * String values are encrypted on write and decrypted on read; flags set through SetConfig or
 * SetBoolConfig are stored as given.
 */
public class PrefManager {
    /**
     * Null until assigned; GetDefaultHostUrl returns it as it stands.
     */
    public static String DefaultHostUrl;
    public static int SelectedPage;
    public static int CurrentPosition;
    public static MessageParametersModel MessageParams;

    int PRIVATE_MODE = Context.MODE_PRIVATE;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    public final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    public final String USER_TOKEN = "UserToken";
    public final String PERSON_ID = "PersonId";
    public final String ROLE_VALUES = "Role_Values";
    public final String ROLE_EDUCATION_YEAR = "RoleEducationYear";
    public final String ROLE_TYPE = "RoleType";
    public final String ROLE_VALUE = "RoleValue";
    public final String APN_TOKENREGISTRED = "ApnTokenRegistred";

    private configService service = null;

    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences("nabu_firebase", PRIVATE_MODE);

    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        // Stored as plain "true" or "false" text, not encrypted, so it must be read back with
        // getBoolean and never with GetStringValue.
        getService().SetConfig(IS_FIRST_TIME_LAUNCH, isFirstTime ? "true" : "false");
    }


    public void SetGcmToken(String token) {
        // The key here is a literal and not one of the constants, so SignOutUser does not delete
        // this token.
        SetStringValue("ApnRegistrationId", token);
    }

    public String GetGcmToken() {
        return GetStringValue("ApnRegistrationId");
    }

    public boolean ApnTokenRegistred() {
        // Defaults to false when the flag was never stored.
        return getService().getBoolean(APN_TOKENREGISTRED, false);
    }

    public void SetApnTokenRegistred(boolean value) {
        getService().SetConfig(APN_TOKENREGISTRED, value);
    }

    /**
     * Returns whatever configService.SetConfig returns for the encrypted value.
     */
    public String setToken(String token) {
        return SetStringValue(USER_TOKEN, token);
    }

    public void setPersonId(String personId) {
        SetStringValue(PERSON_ID, personId);
    }

    public void setRoleValues(String RoleValues) {
        SetStringValue(ROLE_VALUES, RoleValues);
    }

    public void setEducationYear(String eduYearId) {
        SetStringValue(ROLE_EDUCATION_YEAR, eduYearId);
    }

    public void setRoleType(String type) {
        SetStringValue(ROLE_TYPE, type);
    }

    public void setRoleValue(String roleValue) {
        SetStringValue(ROLE_VALUE, roleValue);
    }

    public boolean isFirstTimeLaunch() {

        // The default of true means that a missing key counts as a first launch.
        return getService().getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public String UserEducationYear() {

        return GetStringValue(ROLE_EDUCATION_YEAR);
    }

    public String UserToken() {

        return GetStringValue(USER_TOKEN);
    }

    public String PersonId() {

        return GetStringValue(PERSON_ID);
    }

    public String RoleValues() {

        return GetStringValue(ROLE_VALUES);
    }

    public String RoleType() {
        return GetStringValue(ROLE_TYPE);

    }

    public String RoleValue() {

        return GetStringValue(ROLE_VALUE);
    }


    /**
     * Made on first use and reused by every later call on this instance, so the constructor does
     * not build a configService.
     */
    private configService getService() {
        if (service == null)
            service = new configService(_context);

        return service;
    }

    public String SetStringValue(String key, String value) {
        // The stored value is the output of encryptOrNull, never the plain text, so a reader must
        // decrypt it.
        String encryptedVal = Encryption.GetInstance().encryptOrNull(value);
        return getService().SetConfig(key, encryptedVal);
    }

    public String GetStringValue(String key) {
        String encryptedVal = getService().GetConfig(key);
        // Works only for keys written through SetStringValue, because values written by SetConfig
        // directly are not encrypted.
        return Encryption.GetInstance().decryptOrNull(encryptedVal);
    }

    public String SetBoolConfig(String key, String value) {
        // Stores the value without encryption, unlike SetStringValue.
        return getService().SetConfig(key, value);
    }

    public boolean GetBoolConfig(String key) {
        // Returns false when the key is missing.
        return getService().getBoolean(key, false);
    }

    public static String GetDefaultHostUrl() {
        return DefaultHostUrl;
    }

    /**
     * Resets the three static fields and deletes six session keys. The first-launch flag, the GCM
     * token and the APN registration flag are kept.
     */
    public void SignOutUser() {
        SelectedPage = 0;
        CurrentPosition = 0;
        MessageParams = null;

        getService().DeleteConfig(USER_TOKEN);
        getService().DeleteConfig(PERSON_ID);
        getService().DeleteConfig(ROLE_VALUES);
        getService().DeleteConfig(ROLE_TYPE);
        getService().DeleteConfig(ROLE_VALUE);
        getService().DeleteConfig(ROLE_EDUCATION_YEAR);
    }

    public static String NabuHostUrl() {
        // Returns a fixed base URL that does not depend on DefaultHostUrl.
        return "https://app-host.example/";
    }
}

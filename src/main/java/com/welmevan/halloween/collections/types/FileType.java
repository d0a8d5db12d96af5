/*
 * Maps each way of saving a sound to the values that code needs for it. The media flag and the
 * RingtoneManager type are used to store and set the file. The string key picks the texts of the
 * success dialog, and the tracking key labels the download count. The two resource ids are the
 * progress and error messages. The constructor arguments are positional, so a new constant must
 * list its seven values in the constructor's order.
 */
package com.welmevan.halloween.collections.types;

import android.media.RingtoneManager;
import android.provider.MediaStore;

import com.welmevan.halloween.collections.R;

/**
 * What a ringtone is saved as. Each type names its MediaStore flag, its RingtoneManager type, the
 * key the success dialog reads, the type sent with the download count, and its messages.
 */
public enum FileType {
    /**
     * Each constant lists display name, media flag, manager type, dialog key, tracking key,
     * progress message and error message, in that order.
     */
    RINGTONE("ringtone", MediaStore.Audio.Media.IS_RINGTONE, RingtoneManager.TYPE_RINGTONE,
            "key_save_ringtone", "ringtone", R.string.msg_setting_ringtone, R.string.msg_set_error),
    NOTIFICATION("notification", MediaStore.Audio.Media.IS_NOTIFICATION, RingtoneManager.TYPE_NOTIFICATION,
            "key_save_notifi", "notification", R.string.msg_setting_notification, R.string.msg_set_error),
    ALARM("alarm", MediaStore.Audio.Media.IS_ALARM, RingtoneManager.TYPE_ALARM,
            "key_save_alarm", "alarm", R.string.msg_setting_alarm, R.string.msg_set_error),
    /**
     * Uses the same media flag and manager type as RINGTONE and differs only in its keys and
     * progress message.
     */
    CONTACT_RINGTONE("contact ringtone", MediaStore.Audio.Media.IS_RINGTONE, RingtoneManager.TYPE_RINGTONE,
            "key_save_contact", "contact", R.string.msg_setting_contact, R.string.msg_set_error),
    /**
     * Shares RINGTONE's display name, flag and type. Its progress text is the downloading message
     * and its error text is the download error.
     */
    DOWNLOAD("ringtone", MediaStore.Audio.Media.IS_RINGTONE, RingtoneManager.TYPE_RINGTONE,
            "key_save_download", "down", R.string.downloading, R.string.msg_download_error);

    private final String displayName;
    private final String mediaColumn;
    private final int ringtoneManagerType;
    private final String successDialogMessage;
    private final String trackingKey;
    private final int progressMessageRes;
    private final int errorMessageRes;

    FileType(String displayName, String mediaColumn, int ringtoneManagerType, String successDialogMessage,
             String trackingKey, int progressMessageRes, int errorMessageRes) {
        this.displayName = displayName;
        this.mediaColumn = mediaColumn;
        this.ringtoneManagerType = ringtoneManagerType;
        this.successDialogMessage = successDialogMessage;
        this.trackingKey = trackingKey;
        this.progressMessageRes = progressMessageRes;
        this.errorMessageRes = errorMessageRes;
    }

    public String displayName() {
        return displayName;
    }

    public String mediaColumn() {
        return mediaColumn;
    }

    public int ringtoneManagerType() {
        return ringtoneManagerType;
    }

    /** The key DialogSettingRingtoneSuccess picks its texts by. */
    public String successDialogMessage() {
        return successDialogMessage;
    }

    public String trackingKey() {
        return trackingKey;
    }

    public int progressMessageRes() {
        return progressMessageRes;
    }

    public int errorMessageRes() {
        return errorMessageRes;
    }

    /**
     * Not stored per constant, so every type returns the same download-success title.
     */
    public int downloadedMessageRes() {
        return R.string.title_down_ringtone_success;
    }
}

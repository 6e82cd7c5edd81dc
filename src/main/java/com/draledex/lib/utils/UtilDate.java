/*
 * Formats dates and timestamps for display and for the API. It builds relative French "connecté"
 * phrases, converts between server-zone ISO-like strings and epoch-millisecond strings, and
 * supplies cached date and hour formatters. The server timezone comes from a string resource
 * through getCurrentServerTimezone, which the parsing and API-formatting methods share. Both
 * static formatter fields are built on first use and reused afterwards, so later changes to the
 * locale or the 24-hour setting do not reach them. getConnectedSince and getConnectedFor compare
 * calendar fields of a past time with now and fall through from hour to day, month and year.
 */
package com.draledex.lib.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.draledex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UtilDate {
    /**
     * Built lazily by getShortFormater and shared by every caller afterwards.
     */
    private static SimpleDateFormat mShortFormater;
    private static SimpleDateFormat mHourFormater;

    /**
     * get formated date (today, yesterday or more)
     *
     * @param currentDateInMilis date in milliseconds
     * @return formated relative date
     */
    public static String getFormattedDate(long currentDateInMilis, Context context) {

        // Produces a relative date from seconds up to a week, abbreviated. The replace strips the
        // quote marks left around "à" in the result.
        return DateUtils.getRelativeDateTimeString(context, currentDateInMilis,
                DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString().replace("'à'","à");
    }

    /**
     * Switches the hour field to match the device setting; for example, "hh:mm" becomes "HH:mm" on
     * a 24-hour device. replaceAll takes a regex, and these plain letters match literally.
     */
    public static String replaceHourFormatIfNeeded(String fullPatern, Context context) {
        if (DateFormat.is24HourFormat(context)) {
            return fullPatern.replaceAll("hh", "HH");
        } else {
            return fullPatern.replaceAll("HH", "hh");
        }
    }

    /**
     * Picks the unit by matching calendar fields rather than by elapsed milliseconds. Same hour
     * gives minutes, same day gives hours, same month gives days or weeks, same year gives days,
     * weeks or months, and anything else gives months or years. shortVersion returns a number with
     * a one-letter suffix instead of a sentence. Because fields are compared, 10:59 then 11:01 on
     * the same day gives "1h".
     */
    public static String getConnectedSince(Long currentDateInMilis, boolean shortVersion, Context context) {
        String res;

        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(currentDateInMilis);

        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        if (calendar.get(Calendar.HOUR_OF_DAY) == current.get(Calendar.HOUR_OF_DAY) &&
                calendar.get(Calendar.DATE) == current.get(Calendar.DATE) &&
                calendar.get(Calendar.MONTH) == current.get(Calendar.MONTH) &&
                calendar.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            // Time de quelques seconde à 60 minutes
            int minutes = calendar.get(Calendar.MINUTE) - current.get(Calendar.MINUTE);
            if(shortVersion){
                res = minutes + "m";
            }
            else{
                res = "connecté il y a " + minutes + (minutes > 1 ? " minutes" : " minute");
            }
        } else if (calendar.get(Calendar.DATE) == current.get(Calendar.DATE) &&
                calendar.get(Calendar.MONTH) == current.get(Calendar.MONTH) &&
                calendar.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            // Time de quelques heures à 24 heures
            int hours = calendar.get(Calendar.HOUR_OF_DAY) - current.get(Calendar.HOUR_OF_DAY);
            if(shortVersion){
                res = hours + "h";
            }
            else{
                res = "connecté il y a " + hours + (hours > 1 ? " heures" : " heure");
            }
        } else if (calendar.get(Calendar.MONTH) == current.get(Calendar.MONTH) &&
                calendar.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            // Mois en cours
            int days = calendar.get(Calendar.DATE) - current.get(Calendar.DATE);
            // Used only once days reaches 7; for example, 16 days gives 2 and "2s".
            int semaines = days / 7;
            if (days < 7) {
                if(shortVersion){
                    res = days + "j";
                }
                else{
                    res = "connecté " + (days == 1 ? "hier" : "il y a " + days + " jours");
                }
            } else {
                if(shortVersion){
                    res = semaines + "s";
                }
                else{
                    res = "connecté " + (semaines == 1 ? " il y a une semaine" : " il y a " + semaines + " semaines");
                }
            }
        } else if (calendar.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            // Mois d'avant dans l'année en cours
            int mois = calendar.get(Calendar.MONTH) - current.get(Calendar.MONTH);
            // Days left in the connection month are added. Connected on the 28th of a 30-day month
            // and now the 3rd of the next month gives 3 + (30 - 28) = 5, so "5j".
            int days = calendar.get(Calendar.DATE) + (current.getActualMaximum(Calendar.DAY_OF_MONTH) - current.get(Calendar.DATE));

            // Only a single-month step can still show days or weeks. Larger month gaps go straight
            // to the month count.
            if (mois == 1 && days < 7) {
                if(shortVersion){
                    res = days + "j";
                }
                else {
                    res = "connecté " + (days == 1 ? " hier" : " il y a " + days + " jours");
                }
            } else if (mois == 1 && days < 15) {
                int semaines = days / 7;
                if(shortVersion){
                    res = semaines + "s";
                }
                else {
                    res = "connecté " + (semaines == 1 ? " il y a une semaine" : " il y a " + semaines + " semaines");
                }
            } else {
                // A gap under 15 days into the current month drops one month. From the 25th of a
                // 30-day month to the 5th two months later gives mois 2 and days 10, so "1M".
                if (days < 15) {
                    mois--;
                }
                if(shortVersion){
                    res = mois + "M";
                }
                else{
                    res = "connecté il y a " + (mois > 1 ? (mois + " mois") : "un mois");
                }
            }
        } else {
            // Mois d'avant dans une année précédente
            int annee = calendar.get(Calendar.YEAR) - current.get(Calendar.YEAR);
            // Adds 12 so a change of year still yields a month gap: connected in November (10) and
            // now January (0) gives 2.
            int mois = (calendar.get(Calendar.MONTH) - current.get(Calendar.MONTH)) + 12;
            int days = calendar.get(Calendar.DATE) + (current.getActualMaximum(Calendar.DAY_OF_MONTH) - current.get(Calendar.DATE));

            if (mois == 1 && days < 7) {
                if(shortVersion){
                    res = days + "j";
                }
                else{
                    res = "connecté " + (days == 1 ? " hier" : " il y a " + days + " jours");
                }

            } else if (mois == 1 && days < 15) {
                int semaines = days / 7;
                if(shortVersion){
                    res = semaines + "s";
                }
                else{
                    res = "connecté " + (semaines == 1 ? " il y a une semaine" : " il y a " + semaines + " semaines");
                }
            } else {
                if (days < 15) {
                    mois--;
                }
                // Months are shown only within one calendar year and under 12 months. Otherwise
                // the year difference is used, so the same month a year later with days of 15 or
                // more keeps mois 12 and gives "1A".
                if (mois < 12 && annee == 1) {
                    if(shortVersion){
                        res = mois + "M";
                    }
                    else{
                        res = "connecté il y a " + mois + " mois";
                    }
                } else {
                    if(shortVersion){
                        res = annee + "A";
                    }
                    else{
                        res = "connecté il y a " + (annee > 1 ? (annee + " années") : "un an");
                    }
                }
            }
        }
        return res;
    }

    /**
     * Runs the same cascade as getConnectedSince, worded with "depuis" and without a short form.
     * Now is taken in the French locale.
     */
    public static String getConnectedFor(Long currentDateInMilis) {
        String res;

        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(currentDateInMilis);

        Calendar calendar = Calendar.getInstance(Locale.FRANCE);

        if (calendar.get(Calendar.HOUR_OF_DAY) == current.get(Calendar.HOUR_OF_DAY) &&
                calendar.get(Calendar.DATE) == current.get(Calendar.DATE) &&
                calendar.get(Calendar.MONTH) == current.get(Calendar.MONTH) &&
                calendar.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            // Time de quelques seconde à 60 minutes
            int minutes = calendar.get(Calendar.MINUTE) - current.get(Calendar.MINUTE);
            res = "connecté depuis " + minutes + (minutes > 1 ? " minutes" : " minute");
        } else if (calendar.get(Calendar.DATE) == current.get(Calendar.DATE) &&
                calendar.get(Calendar.MONTH) == current.get(Calendar.MONTH) &&
                calendar.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            // Time de quelques heures à 24 heures
            int hours = calendar.get(Calendar.HOUR_OF_DAY) - current.get(Calendar.HOUR_OF_DAY);
            res = "connecté depuis " + hours + (hours > 1 ? " heures" : " heure");
        } else if (calendar.get(Calendar.MONTH) == current.get(Calendar.MONTH) &&
                calendar.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            // Mois en cours
            int days = calendar.get(Calendar.DATE) - current.get(Calendar.DATE);
            int semaines = days / 7;
            if (days < 7) {
                res = "connecté " + (days == 1 ? " depuis hier" : "depuis " + days + " jours");
            } else {
                res = "connecté " + (semaines == 1 ? "depuis une semaine" : "depuis " + semaines + " semaines");
            }
        } else if (calendar.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            // Mois d'avant dans l'année en cours
            int mois = calendar.get(Calendar.MONTH) - current.get(Calendar.MONTH);
            int days = calendar.get(Calendar.DATE) + (current.getActualMaximum(Calendar.DAY_OF_MONTH) - current.get(Calendar.DATE));

            if (mois == 1 && days < 7) {
                res = "connecté " + (days == 1 ? "depuis hier" : "depuis " + days + " jours");
            } else if (mois == 1 && days < 15) {
                int semaines = days / 7;
                res = "connecté " + (semaines == 1 ? "depuis une semaine" : "depuis " + semaines + " semaines");
            } else {
                if (days < 15) {
                    mois--;
                }

                res = "connecté depuis " + (mois > 1 ? (mois + " mois") : "un mois");
            }
        } else {
            // Mois d'avant dans une année précédente
            int annee = calendar.get(Calendar.YEAR) - current.get(Calendar.YEAR);
            int mois = (calendar.get(Calendar.MONTH) - current.get(Calendar.MONTH)) + 12;
            int days = calendar.get(Calendar.DATE) + (current.getActualMaximum(Calendar.DAY_OF_MONTH) - current.get(Calendar.DATE));

            if (mois == 1 && days < 7) {
                res = "connecté " + (days == 1 ? "depuis hier" : " depuis " + days + " jours");
            } else if (mois == 1 && days < 15) {
                int semaines = days / 7;
                res = "connecté " + (semaines == 1 ? "depuis une semaine" : "depuis " + semaines + " semaines");
            } else {
                if (days < 15) {
                    mois--;
                }

                if (mois < 12 && annee == 1) {
                    res = "connecté depuis " + mois + " mois";
                } else {
                    res = "connecté depuis " + (annee > 1 ? (annee + " années") : "un an");
                }
            }
        }
        return res;
    }


    /**
     * Cette méthode retourne le time stamp d'une date interprétée dans le fuseau horaire du serveur d'API
     *
     * @param iso: date ISO 8601
     * @return timestamp de cette date rapportée au fuseau horaire du serveur
     * @throws ParseException if date format is not good
     */
    public static long getTimeStampFromIsoServer(String iso, Context context) throws ParseException {
        // The pattern has no zone, so the text is read as wall-clock time in the server zone. The
        // milliseconds part is required, and parse throws ParseException when the text does not
        // match.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.FRANCE);
        format.setTimeZone(getCurrentServerTimezone(context));
        Date date = format.parse(iso);
        return date.getTime();
    }

    /**
     * Cette méthode retourne le time stamp d'une date interprétée dans le fuseau horaire du serveur d'API
     *
     * @param iso: date ISO 8601
     * @return timestamp de cette date rapportée au fuseau horaire du serveur, ou "-1" si la date est absente ou invalide
     */
    public static String getTimeStampStringFromIsoServer(String iso, Context context) {
        // Null and unparsable input both give "-1", so callers detect failure by that value rather
        // than by an exception.
        if (iso != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.FRANCE);
            format.setTimeZone(getCurrentServerTimezone(context));
            try {
                return format.parse(iso).getTime() + "";
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return "-1";
        }
        return "-1";
    }

    public static TimeZone getCurrentServerTimezone(Context context) {
        // The zone ID is read from a string resource. TimeZone.getTimeZone returns GMT for an ID
        // it does not recognize.
        return TimeZone.getTimeZone(context.getString(R.string.SERVER_TIMEZONE_FRANCE));
    }

    public static String getIsoForDisplayFromTimeStamp(String timeStamp) {
        // Formats an epoch-millisecond string as wall-clock time in the device zone.
        // Long.parseLong throws NumberFormatException on non-numeric input.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(new Date(Long.parseLong(timeStamp)));
    }

    public static String getIsoForApiFromTimeStamp(String timeStamp, Context context) {
        // The inverse of getTimeStampStringFromIsoServer: it writes the time in the server zone
        // with the same pattern.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        formatter.setTimeZone(getCurrentServerTimezone(context));
        return formatter.format(new Date(Long.parseLong(timeStamp)));
    }

    /**
     * @param LastDisconnection the last time the user has disconnected
     * @param timeTargetRecent  in miliseconds
     * @return return true if the current user has been disconnected by less than timeTargetRecent
     */
    public static boolean recentlyConnected(String LastDisconnection, long timeTargetRecent, Context context) {
        // A null or unparsable date comes back as -1 and is treated as one millisecond before the
        // epoch.
        long pTimestamp = Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(LastDisconnection, context)).longValue();

        // A disconnection time in the future counts as not recent.
        if (pTimestamp > System.currentTimeMillis()) {
            return false;
        } else {
            // With timeTargetRecent of 60000, a disconnection 30 seconds ago gives true and one 2
            // minutes ago gives false.
            return System.currentTimeMillis() - pTimestamp < timeTargetRecent;
        }
    }

    public static SimpleDateFormat getShortFormater() {
        if(mShortFormater == null){
            // Asks the platform for the best day, month and year pattern in the default locale, so
            // the field order can differ from the skeleton.
            mShortFormater = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "dd/MM/yyyy"), Locale.getDefault());
            mShortFormater.setTimeZone(TimeZone.getDefault());
        }
        return mShortFormater;
    }

    public static SimpleDateFormat getHourFormater(Context context) {
        if(mHourFormater == null) {
            // The 12-hour or 24-hour choice is fixed from the context given on the first call
            // only.
            String pattern = replaceHourFormatIfNeeded("hh:mm",context);
            mHourFormater = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), pattern), Locale.getDefault());
            mHourFormater.setTimeZone(TimeZone.getDefault());
        }
        return mHourFormater;
    }

    /**
     * The duration is formatted as elapsed time. 90000 ms gives "01:30", and an hour or more adds
     * an hours field.
     */
    public static String getFormatedTimerString(long pMilliseconds, Context context){
        // Integer division drops sub-second parts, so 1999 ms shows as one second.
        return DateUtils.formatElapsedTime(pMilliseconds / 1000);
    }
}

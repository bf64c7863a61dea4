/*
 * Static, stateless helpers for the app's screens: resource lookups, mapping checkbox ids and API
 * strings to icons and text, location checks, contact queries and bulk view changes. Most methods
 * fetch the application Context from AppController on each call, so that Context must exist before
 * they run. Some methods are meant to chain: getCheckedCheckBoxId yields the id that getPoiType,
 * getPoiData and getPoiIcon switch on, and getMoonPhase snaps a raw fraction to one of eight
 * values that getMoonPhaseIcon and getMoonPhaseText then match exactly. The sizing helpers combine
 * toPx with the display size read by getDisplayWidth and getDisplayHeight.
 */
package com.torralia.android.app.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torralia.android.app.AppController;
import com.torralia.android.app.R;
import com.torralia.android.app.common.Fonts;
import com.torralia.android.app.model.Contact;
import com.torralia.android.app.model.PoiData;
import com.quickblox.chat.model.QBChatMessage;
import com.sromku.simple.fb.entities.Profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Utils {

    /**
     * Log tag, used by getContact when it logs the contact it built.
     */
    private final static String TAG = Utils.class.getSimpleName();
    /**
     * Divisor used by getTimeInSeconds to turn a millisecond difference into seconds.
     */
    private final static int MILLIS_TO_SECONDS = 1000;

    /**
     * The private constructor keeps this holder of static methods from being instantiated.
     */
    private Utils() {
    }

    /**
     * Reports whether the Google Maps package is present: getApplicationInfo throws
     * NameNotFoundException when the package is absent, so reaching the assignment after it means
     * the package is installed.
     */
    public static boolean isGoogleMapsInstalled() {
        boolean isInstalled = false;

        try {
            Context context = AppController.getContext();
            context.getPackageManager().getApplicationInfo(
                    "com.google.android.apps.maps", 0);

            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return isInstalled;
    }

    /**
     * Asks the TelephonyManager system service for the device identifier and returns that value
     * unchanged.
     */
    public static String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) AppController.getContext().getSystemService(
                Context.TELEPHONY_SERVICE);

        return tm.getDeviceId();
    }

    /**
     * Returns the versionCode of this app's own package, or -1 if the package manager cannot find
     * it.
     */
    public static int getAppVersion() {
        Context context = AppController.getContext();
        int version = -1;

        try {
            PackageInfo info = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Sorts the list in place in ascending order of getDateSent, so the oldest message comes
     * first. Explicit comparisons return -1, 0 or 1. Collections.sort is stable, so messages with
     * equal send times keep their relative order.
     */
    public static void sortChatMessagesByTime(List<QBChatMessage> messages) {
        Collections.sort(messages, new Comparator<QBChatMessage>() {
            @Override
            public int compare(QBChatMessage lhs, QBChatMessage rhs) {
                if (lhs.getDateSent() > rhs.getDateSent()) {
                    return 1;
                } else if (lhs.getDateSent() < rhs.getDateSent()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Deletes four preference keys, including the Facebook token and the logged-in flag, so the
     * next launch sees no stored session.
     */
    public static void resetLoginData() {
        PrefsUtils.remove("pref_fb_token");
        PrefsUtils.remove("pref_logged_in");
        PrefsUtils.remove("pref_fb_friends_ids");
        PrefsUtils.remove("pref_users_to_party");
    }

    /**
     * Maps a POI checkbox view id to its PoiData type constant. Any other id, including the -1
     * that getCheckedCheckBoxId returns when nothing is checked, falls to the default branch and
     * yields an empty string.
     */
    public static String getPoiType(int source) {
        String poiType = "";

        switch (source) {
            case R.id.checkbox_poi_car:
                poiType = PoiData.POI_CAR;
                break;
            case R.id.checkbox_poi_tent:
                poiType = PoiData.POI_TENT;
                break;
            case R.id.checkbox_poi_custom:
                poiType = PoiData.POI_CUSTOM;
                break;
            default:
                break;
        }

        return poiType;
    }

    /**
     * Gives the label stored for a POI. Car and tent take a fixed localized string, while the
     * custom checkbox takes the caller's customPoiData as-is. Unknown ids give an empty string.
     */
    public static String getPoiData(int source, String customPoiData) {
        String poiData = "";

        switch (source) {
            case R.id.checkbox_poi_car:
                poiData = getString(R.string.text_poi_car);
                break;
            case R.id.checkbox_poi_tent:
                poiData = getString(R.string.text_poi_tent);
                break;
            case R.id.checkbox_poi_custom:
                poiData = customPoiData;
                break;
            default:
                break;
        }

        return poiData;
    }

    /**
     * Same checkbox-id switch as getPoiType, but returns the drawable for the marker, or -1 for an
     * unrecognized id.
     */
    public static int getPoiIcon(int source) {
        int poiIcon = -1;

        switch (source) {
            case R.id.checkbox_poi_car:
                poiIcon = R.drawable.ic_poi_car;
                break;
            case R.id.checkbox_poi_tent:
                poiIcon = R.drawable.ic_poi_tent;
                break;
            case R.id.checkbox_poi_custom:
                poiIcon = R.drawable.ic_poi_custom;
                break;
            default:
                break;
        }

        return poiIcon;
    }

    /**
     * Inverse of the type mapping: turns a stored PoiData type string back into its drawable, or
     * -1 if it matches none. Calling equals on type means a null type throws NullPointerException.
     */
    public static int getPoiIconByType(String type) {
        int poiIcon = -1;

        if (type.equals(PoiData.POI_CAR)) {
            poiIcon = R.drawable.ic_poi_car;
        } else if (type.equals(PoiData.POI_TENT)) {
            poiIcon = R.drawable.ic_poi_tent;
        } else if (type.equals(PoiData.POI_CUSTOM)) {
            poiIcon = R.drawable.ic_poi_custom;
        }

        return poiIcon;
    }

    /**
     * Builds a map marker at the position with the given drawable resource as its bitmap icon.
     */
    public static MarkerOptions getMarkerOptions(LatLng position, int icon) {
        return new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(icon));
    }

    /**
     * Accepts only the literal provider names "gps" and "network". TextUtils.isEmpty covers null
     * and empty, so those return false rather than throwing.
     */
    public static boolean isProviderAvailable(String locationProvider) {
        final String GPS = "gps";
        final String NETWORK = "network";

        return (!TextUtils.isEmpty(locationProvider) &&
                (locationProvider.equals(GPS) || locationProvider.equals(NETWORK)));
    }

    /**
     * Reads the cached fix from both providers and keeps the newer one by getTime. Because the
     * comparison is strict, a tie returns the network fix. If only one provider has a fix it is
     * used, and if neither does the result is null.
     */
    public static Location getLastKnownLocation(LocationManager locationManager) {
        final String GPS = "gps";
        final String NETWORK = "network";
        Location lastKnownLocation = null;

        Location gpsLocation = locationManager.getLastKnownLocation(GPS);
        Location networkLocation = locationManager.getLastKnownLocation(NETWORK);

        if (gpsLocation != null && networkLocation != null) {
            lastKnownLocation = gpsLocation.getTime() > networkLocation.getTime() ?
                    gpsLocation : networkLocation;
        } else if (gpsLocation != null) {
            lastKnownLocation = gpsLocation;
        } else if (networkLocation != null) {
            lastKnownLocation = networkLocation;
        }

        return lastKnownLocation;
    }

    public static boolean isURL(String content) {
        return (content.startsWith("http://") || content.startsWith("https://"));
    }

    /**
     * Parses every string in the set as an int, in the set's iteration order. A non-numeric entry
     * makes Integer.parseInt throw NumberFormatException, and an empty set gives an empty array.
     */
    public static Integer[] toIntegerList(Set<String> values) {
        List<Integer> newValues = new ArrayList<Integer>();

        for (String value : values) {
            newValues.add(Integer.parseInt(value));
        }

        return newValues.toArray(new Integer[newValues.size()]);
    }

    /**
     * Collects the id of every profile into a HashSet, so repeated ids appear once and order is
     * not kept.
     */
    public static Set<String> getFacebookFriendsIds(List<Profile> friends) {
        Set<String> items = new HashSet<String>();

        for (Profile friend : friends) {
            items.add(friend.getId());
        }

        return items;
    }

    /**
     * Expects a value already snapped by getMoonPhase, since it tests exact equality against the
     * eight bucket values. Those values are exact binary fractions, so the == comparisons match
     * reliably. Any other input falls back to the full-moon drawable.
     */
    public static int getMoonPhaseIcon(double moonPhase) {
        int moonIcon = R.drawable.ic_moon_full_moon;

        if (moonPhase == 0.0625) {
            moonIcon = R.drawable.ic_moon_new_moon;
        } else if (moonPhase == 0.1875) {
            moonIcon = R.drawable.ic_moon_waxing_crescent;
        } else if (moonPhase == 0.3125) {
            moonIcon = R.drawable.ic_moon_first_quarter;
        } else if (moonPhase == 0.4375) {
            moonIcon = R.drawable.ic_moon_waxing_gibbous;
        } else if (moonPhase == 0.5625) {
            moonIcon = R.drawable.ic_moon_full_moon;
        } else if (moonPhase == 0.6875) {
            moonIcon = R.drawable.ic_moon_waning_gibbous;
        } else if (moonPhase == 0.8125) {
            moonIcon = R.drawable.ic_moon_last_quarter;
        } else if (moonPhase == 0.9375) {
            moonIcon = R.drawable.ic_moon_waning_crescent;
        }

        return moonIcon;
    }

    /**
     * Same exact-value matching as getMoonPhaseIcon, but yields localized text, and inputs outside
     * the eight values fall back to the new-moon text.
     */
    public static String getMoonPhaseText(double moonPhase) {
        String moonPhaseText = getString(R.string.text_new_moon);

        if (moonPhase == 0.0625) {
            moonPhaseText = getString(R.string.text_new_moon);
        } else if (moonPhase == 0.1875) {
            moonPhaseText = getString(R.string.text_waxing_crescent);
        } else if (moonPhase == 0.3125) {
            moonPhaseText = getString(R.string.text_first_quarter);
        } else if (moonPhase == 0.4375) {
            moonPhaseText = getString(R.string.text_waxing_gibbous);
        } else if (moonPhase == 0.5625) {
            moonPhaseText = getString(R.string.text_full_moon);
        } else if (moonPhase == 0.6875) {
            moonPhaseText = getString(R.string.text_waning_gibbous);
        } else if (moonPhase == 0.8125) {
            moonPhaseText = getString(R.string.text_last_quarter);
        } else if (moonPhase == 0.9375) {
            moonPhaseText = getString(R.string.text_waning_crescent);
        }

        return moonPhaseText;
    }

    /**
     * Rounds a phase fraction up to the upper bound of its sixteenth-wide bucket. For example, 0.5
     * lies in (0.4375, 0.5625], so it becomes 0.5625, which the icon and text methods map to full
     * moon. Each upper bound is inclusive. Values below 0 or above 0.9375, such as 0.97, match no
     * branch and keep the initial 0.0625.
     */
    public static double getMoonPhase(double moonPhase) {
        double result = 0.0625;

        if (moonPhase >= 0.0 && moonPhase <= 0.0625) {
            result = 0.0625;
        } else if (moonPhase > 0.0625 && moonPhase <= 0.1875) {
            result = 0.1875;
        } else if (moonPhase > 0.1875 && moonPhase <= 0.3125) {
            result = 0.3125;
        } else if (moonPhase > 0.3125 && moonPhase <= 0.4375) {
            result = 0.4375;
        } else if (moonPhase > 0.4375 && moonPhase <= 0.5625) {
            result = 0.5625;
        } else if (moonPhase > 0.5625 && moonPhase <= 0.6875) {
            result = 0.6875;
        } else if (moonPhase > 0.6875 && moonPhase <= 0.8125) {
            result = 0.8125;
        } else if (moonPhase > 0.8125 && moonPhase <= 0.9375) {
            result = 0.9375;
        }

        return result;
    }

    /**
     * Returns a fixed string literal unchanged on every call.
     */
    public static String getARKey() {
        final String KEY = "3+1ApatYjyVOiWMRq9hev1IjfpkDiIdGTHaXb/UdgSSFsHYufZ/ILS3KiJPcsePkzbxobrtP1gRkXnv80ZXiZ0V0nATkJ7awvQJ5rFX7w3i5jQENQ39YEpeQUXidvxhbjWYrqTdnSGYe+6MQWU2l73+2IL6+5BssnpQhqgANsHhTYWx0ZWRfX2J2xGowATewcphhCQu8NmndirXEmkbYc3oeCeQ2xluzemItNlwcrTJv7j5CmhjrNvtfNsYsguB4Q+PeTFVJsiZmkZIvihf/jQ9TQDQTRQLmp8sKMGbgti8QY1zcRHFutffbExcQYsHcxE3qbxpETsHaSu2m/N4rc+tn1hSbGJAhw3Pr2FTUwkb96MN0kdVbwDCVYmRgBtwidwDcGVWRfOpc0pYGbN+JU9Coh3MB7WkXdbIoHlSvsselwNaYUlQys/CvHBNUvAVD5jWKmVuaYb96xoF0K8Q2JUlUZflvsF6f+4GpWKkOjzAG45LH/ehiEGPUXj6Bpbr6G0zxpfJLdSzMSjSfd9F0tQi0xcDIN6bmpm8iR+3hs6UP8clgTT7JGeGtwwlwcjk22HtBjdrya6Eg76+8+5TGRABAvU44WCVsM0MS5eqhSzUqLRy1tet2FX9XZWBZluGK/Im/XIrAoTRY8yqiNOlimJcU1Dt2HMkfS/mkieiQkUhxYezhFULqboEpiz/eYYyhLXfPoRR5g2y7xd62NO/2yg==";

        return KEY;
    }

    /**
     * Maps an icon name such as "partly-cloudy-day" to a drawable, ignoring case. An unrecognized
     * name returns -1, and a null name throws.
     */
    public static int getWeatherIcon(String icon) {
        int weatherIcon = -1;

        if (icon.equalsIgnoreCase("clear-day")) {
            weatherIcon = R.drawable.ic_clear_day;
        } else if (icon.equalsIgnoreCase("clear-night")) {
            weatherIcon = R.drawable.ic_clear_night;
        } else if (icon.equalsIgnoreCase("snow")) {
            weatherIcon = R.drawable.ic_snow;
        } else if (icon.equalsIgnoreCase("cloudy")) {
            weatherIcon = R.drawable.ic_cloudy;
        } else if (icon.equalsIgnoreCase("fog")) {
            weatherIcon = R.drawable.ic_fog;
        } else if (icon.equalsIgnoreCase("partly-cloudy-day")) {
            weatherIcon = R.drawable.ic_partly_cloudy_day;
        } else if (icon.equalsIgnoreCase("partly-cloudy-night")) {
            weatherIcon = R.drawable.ic_partly_cloudy_night;
        } else if (icon.equalsIgnoreCase("rain")) {
            weatherIcon = R.drawable.ic_rain;
        } else if (icon.equalsIgnoreCase("sleet")) {
            weatherIcon = R.drawable.ic_sleet;
        } else if (icon.equalsIgnoreCase("wind")) {
            weatherIcon = R.drawable.ic_wind;
        }

        return weatherIcon;
    }

    /**
     * True only when both the GPS and network providers are enabled; a single enabled provider
     * returns false.
     */
    public static boolean isLocationServicesAvailable(LocationManager locationManager) {
        final String GPS = "gps";
        final String NETWORK = "network";

        boolean isGPSEnabled = locationManager.isProviderEnabled(GPS);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(NETWORK);

        return (isNetworkEnabled && isGPSEnabled);
    }

    /**
     * Scans the checkboxes in argument order and returns the id of the first checked one, skipping
     * nulls. It returns -1 when none is checked or no views are passed.
     */
    public static int getCheckedCheckBoxId(CheckBox... views) {
        int id = -1;

        for (CheckBox view : views) {
            if (view != null && view.isChecked()) {
                id = view.getId();
                break;
            }
        }

        return id;
    }

    /**
     * Sets both normal and touch-mode focusability so the views behave the same under touch and
     * keys. Null entries are skipped.
     */
    public static void setFocusable(boolean set, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setFocusable(set);
                view.setFocusableInTouchMode(set);
            }
        }
    }

    /**
     * Applies one checked state to every non-null checkbox.
     */
    public static void setChecked(boolean isChecked, CheckBox... checkBoxes) {
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox != null) {
                checkBox.setChecked(isChecked);
            }
        }
    }

    /**
     * Sets the activated state on every non-null view.
     */
    public static void setActivated(boolean isActivated, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setActivated(isActivated);
            }
        }
    }

    /**
     * Unlike the setters above, show and hide do not skip nulls, so a null view throws
     * NullPointerException.
     */
    public static void show(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden views also give up their layout space.
     */
    public static void hide(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Width grows by 4 dp per unit of range, capped at half the screen width minus 64 dp. At
     * density 2 on a 1080 px wide screen, a range of 10 gives 8 × 10 = 80 px against a cap of 540
     * − 128 = 412 px, so 80 px is used. The new params must be set back on the view for the layout
     * change to take effect.
     */
    public static void updateIndicatorWidth(View indicator, double min, double max) {
        double difference = max - min;
        int newWidth = (int) (toPx(4) * difference);
        int maxWidth = (int) ((getDisplayWidth() * 0.5) - toPx(64));

        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        params.width = newWidth < maxWidth ? newWidth : maxWidth;

        indicator.setLayoutParams(params);
    }

    /**
     * Height counterpart of updateIndicatorWidth: 2 dp per unit of range, capped at 30 percent of
     * the screen height minus 64 dp.
     */
    public static void updateIndicatorHeight(View indicator, double min, double max) {
        double difference = max - min;
        int newHeight = (int) (toPx(2) * difference);
        int maxHeight = (int) ((getDisplayHeight() * 0.3) - toPx(64));

        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        params.height = newHeight < maxHeight ? newHeight : maxHeight;

        indicator.setLayoutParams(params);
    }

    /**
     * Takes a fraction and truncates its percentage; 0.734 becomes 73, printed as "73%" because %%
     * emits a literal percent sign.
     */
    public static String getFormattedHumidity(double value) {
        return String.format("%d%%", (int) (100 * value));
    }

    /**
     * Reads a font name from the given styleable attribute. It is applied only outside the layout
     * editor's edit mode, and the TypedArray is recycled whether or not a font was set.
     */
    public static void applyFont(TextView target, Context context, AttributeSet attrs,
                                 int[] styleableRes, int index) {
        TypedArray array = context.obtainStyledAttributes(attrs, styleableRes);

        if (array != null) {
            String fontName = array.getString(index);

            if (!TextUtils.isEmpty(fontName) && !target.isInEditMode()) {
                Typeface typeface = Fonts.getFont(context, fontName);
                target.setTypeface(typeface);
            }

            array.recycle();
        }
    }

    /**
     * Reads the _ID column of the first row at the contact URI. If the cursor is null or empty,
     * the result stays an empty string. In either case a non-null cursor is closed before
     * returning.
     */
    public static String getContactIdOldApi(Uri contactUri) {
        String contactId = "";
        Context context = AppController.getContext();
        Cursor cursor =
                context.getContentResolver().query(contactUri, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        }
        if (cursor != null) {
            cursor.close();
        }

        return contactId;
    }

    /**
     * Queries phone rows whose CONTACT_ID equals the id, passed as a bound "?" argument rather
     * than spliced into the SQL. Only the first row is used, and its email comes from a second
     * query through getContactEmail. If there are no phone rows, the result is null. The finally
     * block closes the cursor even if a column read throws.
     */
    public static Contact getContact(Context context, String contactId) {
        Contact contact = null;

        String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_URI };
        String selectionFormat = "%s = ?";
        String column = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        // Produces "<CONTACT_ID column> = ?".
        String selection = String.format(selectionFormat, column);
        String[] selectionArgs = new String[] { contactId };
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, // The projection
                    selection, // The selection
                    selectionArgs, // The selection args
                    null // No order
            );

            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(cursor.getColumnIndex(projection[0]));
                String number = cursor.getString(cursor.getColumnIndex(projection[1]));
                String uriStr = cursor.getString(cursor.getColumnIndex(projection[2]));
                String email = getContactEmail(context, contactId);
                L.info(TAG, String.format("%s, %s, %s %s", name, number, email, uriStr));
                contact = new Contact(name, number, email, uriStr);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contact;
    }

    /**
     * Returns the address from the first email row for the contact, or null if it has none. It
     * follows the same bound-argument query and closing pattern as getContact.
     */
    private static String getContactEmail(Context context, String contactId) {
        String[] projection = new String[] { ContactsContract.CommonDataKinds.Email.DATA };
        String selectionFormat = "%s = ?";
        String column = ContactsContract.CommonDataKinds.Email.CONTACT_ID;
        String selection = String.format(selectionFormat, column);
        String[] selectionArgs = new String[] { contactId };
        Cursor cursor = null;
        String email = null;

        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    projection, // The projection
                    selection, // The selection
                    selectionArgs, // The selection args
                    null // No order
            );

            if (cursor != null && cursor.moveToFirst()) {
                email = cursor.getString(cursor.getColumnIndex(projection[0]));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return email;
    }

    /**
     * Converts elapsed milliseconds to fractional seconds; the cast forces floating division, so
     * start 0 and end 1500 give 1.5 rather than 1.
     */
    public static double getTimeInSeconds(long start, long end) {
        return (end - start) / (double) MILLIS_TO_SECONDS;
    }

    /**
     * Launches the activity class through an explicit Intent using the caller's Context.
     */
    public static void startActivity(Context context, Class<?> cls) {
        Intent i = new Intent(context, cls);
        context.startActivity(i);
    }

    /**
     * With no params it calls the plain getString. With params it uses the formatting overload,
     * which fills the resource's format placeholders in order.
     */
    public static String getString(int resId, Object... params) {
        Context context = AppController.getContext();

        return params.length == 0 ? context.getResources().getString(resId) :
                context.getResources().getString(resId, params);
    }

    public static String[] getStringArray(int resId) {
        return AppController.getContext().getResources().getStringArray(resId);
    }

    public static int getColor(int resId) {
        return AppController.getContext().getResources().getColor(resId);
    }

    /**
     * Reads the default display's size in pixels through the WindowManager and returns its x
     * component.
     */
    public static int getDisplayWidth() {
        WindowManager wm = (WindowManager) AppController.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point();

        wm.getDefaultDisplay().getSize(p);

        return p.x;
    }

    /**
     * Same lookup as getDisplayWidth, returning the y component.
     */
    public static int getDisplayHeight() {
        WindowManager wm = (WindowManager) AppController.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point();

        wm.getDefaultDisplay().getSize(p);

        return p.y;
    }

    /**
     * Converts dp to pixels, adding 0.5 before the int cast to round to nearest. At density 1.5, a
     * value of 3 gives 4.5 + 0.5, which truncates to 5.
     */
    public static int toPx(int value) {
        Resources r = AppController.getContext().getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        return (int) (value * displayMetrics.density + 0.5);
    }

}

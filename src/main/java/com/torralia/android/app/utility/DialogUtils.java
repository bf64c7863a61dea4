/*
 * Builds the app's alert dialogs from inflated layouts: POI details, adding a POI, calendar and AR
 * prompts, maps and GPS notices, a contact picker and a marker detail sheet. Each builder inflates
 * its layout, fills in and wires the views, then creates the dialog without showing it and returns
 * it. showDialog and hideDialog then show or dismiss a dialog only when its state calls for it.
 * Several builders clear the window background so the layout's own background is what shows.
 * Marker details become label/value rows in createPropertyItems, which cleans comma lists through
 * format.
 */
package com.torralia.android.app.utility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torralia.android.app.R;
import com.torralia.android.app.adapter.MarkerPropertiesAdapter;
import com.torralia.android.app.helper.OnPoiAddListener;
import com.torralia.android.app.model.Contact;
import com.torralia.android.app.model.MarkerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of static utility methods used to
 * add, delete or modify alert dialog's content.
 */
public final class DialogUtils
{
    /* Private constructor prevents this class from being instantiated! */
    private DialogUtils() { }

    /**
     * Creates {@link AlertDialog} with POI details.
     *
     * @param context current context object.
     * @param title POI title.
     * @param latitude POI latitude.
     * @param longitude POI longitude.
     * @param myLocation TRUE to show the "Delete" button, FALSE to hide it.
     * @param deleteListener {@link android.view.View.OnClickListener} for "Delete" button.
     *
     * @return created {@link android.app.Dialog} object.
     */
    public static Dialog getPoiDetailDialog(Context context, String title, double latitude,
            double longitude, boolean myLocation, View.OnClickListener deleteListener)
    {
        LayoutInflater li = LayoutInflater.from(context);
        // The content is inflated with a null parent because the dialog, not a view group, will
        // host it.
        View dialogContent = li.inflate(R.layout.dialog_tracker_marker_detail, null);

        TextView titleView = (TextView) (dialogContent.findViewById(R.id.title));
        titleView.setText(title);

        TextView lat = (TextView) (dialogContent.findViewById(R.id.text_latitude));
        // Coordinates are shown with six decimals, so 45.1234567 becomes 45.123457, in the default
        // locale's number format.
        lat.setText(String.format("%.6f", latitude));

        TextView lon = (TextView) (dialogContent.findViewById(R.id.text_longitude));
        lon.setText(String.format("%.6f", longitude));

        // When myLocation is false the delete button is set to GONE, so it takes no space; when
        // true, the caller's listener handles the tap.
        if(myLocation)
        {
            dialogContent.findViewById(R.id.btn_delete).setOnClickListener(deleteListener);
        }
        else
        {
            dialogContent.findViewById(R.id.btn_delete).setVisibility(View.GONE);
        }

        Dialog dialog = new AlertDialog.Builder(context).setView(dialogContent)
                                                        .setCancelable(true)
                                                        .create();
        // getWindow is read after create, and the transparent background lets the layout's own
        // background show instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Utils.getColor(R.color
                                                                                          .transparent)));
        return dialog;
    }


    /**
     * Creates {@link android.app.AlertDialog} for adding a new POI.
     *
     * @param context current context object.
     * @param listener callback invoked when a POI is added.
     * @return created {@link android.app.Dialog} object.
     */
    public static Dialog getAddPoiDialog(Context context, final OnPoiAddListener listener)
    {
        LayoutInflater li = LayoutInflater.from(context);
        View subView = li.inflate(R.layout.dialog_add_poi, null);

        // The three POI type boxes behave like a radio group through the listeners below;
        // useLocation is independent of them.
        final CheckBox poiCar = (CheckBox) subView.findViewById(R.id.checkbox_poi_car);
        final CheckBox poiTent = (CheckBox) subView.findViewById(R.id.checkbox_poi_tent);
        final CheckBox poiCustom = (CheckBox) subView.findViewById(R.id.checkbox_poi_custom);
        final CheckBox useLocation = (CheckBox) subView.findViewById(R.id.checkbox_current_location);

        final EditText input = (EditText) subView.findViewById(R.id.input_poi_description);
        // Focus is moved to a hidden view so the description field is not focused when the dialog
        // opens, which would fire the focus listener and tick the custom box.
        input.clearFocus();
        subView.findViewById(R.id.input_hidden).requestFocus();

        // Focusing the description implies a custom POI, so the custom box is ticked, and its own
        // listener then unticks car and tent.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus)
                {
                    poiCustom.setChecked(true);
                }
            }
        });

        subView.findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String poiTitle = input.getText().toString();
                // Validation order matters: a custom POI with an empty title is rejected first,
                // then -1 means no type is ticked. Car or tent POIs may pass an empty title to the
                // listener, and onClick does not dismiss the dialog after onAdd.
                int checkBoxId = Utils.getCheckedCheckBoxId(poiCar, poiTent, poiCustom);
                if(checkBoxId == R.id.checkbox_poi_custom && TextUtils.isEmpty(poiTitle))
                {
                    MessageUtils.showMessage(Utils.getString(R.string.msg_poi_empty_title));
                }
                else if(checkBoxId != -1)
                {
                    listener.onAdd(checkBoxId, useLocation.isChecked(), poiTitle);
                }
                else
                {
                    MessageUtils.showMessage(Utils.getString(R.string.msg_no_selected_poi));
                }
            }
        });



        // Ticking one type unticks the other two; unticking needs no action, so at most one box
        // stays checked after any tick.
        poiCar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    Utils.setChecked(false, poiTent, poiCustom);
                }
            }
        });

        poiTent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    Utils.setChecked(false, poiCar, poiCustom);
                }
            }
        });

        poiCustom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    Utils.setChecked(false, poiCar, poiTent);
                }
            }
        });

        final Dialog dialog = new AlertDialog.Builder(context).setView(subView)
                                                              .setCancelable(true)
                                                              .create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Utils.getColor(R.color.transparent)));
        // The close button needs the created dialog, which is why dialog is final and captured
        // here; the showing check makes repeat taps harmless.
        subView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * Cancelable is left at the builder default and the window background is not changed; nothing
     * here dismisses the dialog when the install button is tapped.
     */
    public static Dialog getCalendarDialog(Context context, View.OnClickListener listener)
    {
        LayoutInflater li = LayoutInflater.from(context);
        View subView = li.inflate(R.layout.dialog_calendar, null);
        Dialog dialog = new AlertDialog.Builder(context).setView(subView)
                                                        .create();
        subView.findViewById(R.id.btn_install_calendar).setOnClickListener(listener);
        return dialog;
    }

    /**
     * Back presses and outside taps do not close this dialog, so closing it is up to the caller,
     * for example from the finder button's listener.
     */
    public static Dialog getARInfoDialog(Context context, View.OnClickListener listener)
    {
        LayoutInflater li = LayoutInflater.from(context);
        View subView = li.inflate(R.layout.dialog_ar_info, null);
        Dialog dialog = new AlertDialog.Builder(context).setView(subView)
                                                        .setCancelable(false)
                                                        .create();
        subView.findViewById(R.id.btn_gameland_finder).setOnClickListener(listener);
        return dialog;
    }

    public static Dialog getMapsNotSupportedDialog(Context context, DialogInterface
            .OnClickListener listener)
    {

        // Not cancelable; the single standard button calls the caller's listener and then
        // dismisses the dialog, as AlertDialog buttons do.
        return new AlertDialog.Builder(context)
                .setMessage(Utils.getString(R.string.text_dialog_maps_not_supported))
                .setPositiveButton(Utils.getString(R.string.text_btn_close), listener)
                .setCancelable(false)
                .create();
    }

    public static Dialog getEnableGPSDialog(Context context, DialogInterface.OnClickListener listener)
    {
        // Same pattern as the maps notice: only the enable button closes it, after the caller's
        // listener runs.
        return new AlertDialog.Builder(context)
                .setMessage(Utils.getString(R.string.text_dialog_gps))
                .setPositiveButton(Utils.getString(R.string.button_enable), listener)
                .setCancelable(false)
                .create();
    }
    
    public static Dialog getCallContacts(Context context, List<Contact> contacts,
                                         AdapterView.OnItemClickListener listener)
    {
        LayoutInflater li = LayoutInflater.from(context);
        View subView = li.inflate(R.layout.dialog_contacts, null);
        ListView list = (ListView) subView.findViewById(R.id.list);

        // ArrayAdapter writes each Contact's toString() into the row view with id name, so that
        // method decides what the list shows.
        list.setAdapter(new ArrayAdapter<Contact>(context,
                                                  R.layout.adapter_row_dialog_contact,
                                                  R.id.name, contacts));
        // The listener receives the tapped position, which indexes into contacts; nothing here
        // dismisses the dialog.
        list.setOnItemClickListener(listener);

        Dialog dialog = new AlertDialog.Builder(context).setView(subView).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Utils.getColor(R.color
                .transparent)));
        return dialog;
    }

    public static Dialog getMarkerDetail(Context context, MarkerItem item)
    {
        LayoutInflater li = LayoutInflater.from(context);
        View subView = li.inflate(R.layout.dialog_marker_detail, null);
        TextView title = (TextView) subView.findViewById(R.id.title);
        ListView list = (ListView) subView.findViewById(R.id.list);

        // The title resource is filled with getCounty and then getSglNumber, in that order.
        title.setText(Utils.getString(R.string.text_marker_detail_title, item.getCounty(),
                                      item.getSglNumber()));
        list.setAdapter(new MarkerPropertiesAdapter(context, createPropertyItems(item)));

        final Dialog dialog = new AlertDialog.Builder(context).setView(subView).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Utils.getColor(R.color.transparent)));
        subView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

    /**
     * Builds six rows in a fixed order: position, acres and tracts, topography, primary cover,
     * game species and furbearer species. Each label comes from a string resource and each value
     * is preformatted text.
     */
    private static List<MarkerPropertiesAdapter.Item> createPropertyItems(MarkerItem item)
    {
        List<MarkerPropertiesAdapter.Item> items = new ArrayList<>();

        // Longitude comes first, then latitude, each with %f's six decimals, giving text like
        // -93.500000/45.250000.
        String position = String.format("%f/%f", item.getPosition().longitude,
                item.getPosition().latitude);
        items.add(new MarkerPropertiesAdapter.Item(Utils.getString(R.string.marker_lon_lat), position));

        // %d needs an integer-typed tract count while %s takes acres of any type; 120 acres and 3
        // tracts gives 120/3 Tracts.
        String acresTracts = String.format("%s/%d Tracts", item.getAcres(), item.getNumberOfTracts());
        items.add(new MarkerPropertiesAdapter.Item(Utils.getString(R.string.marker_acres_tracts), acresTracts));


        String topography = format(item.getTopography());
        items.add(new MarkerPropertiesAdapter.Item(Utils.getString(R.string.marker_topography), topography));

        String primaryCover = format(item.getPrimaryCoverTypes());
        items.add(new MarkerPropertiesAdapter.Item(Utils.getString(R.string.marker_primary_cover_types), primaryCover));

        String gameSpecies = format(item.getGameSpecies());
        items.add(new MarkerPropertiesAdapter.Item(Utils.getString(R.string.marker_game_species), gameSpecies));

        String furSpecies = format(item.getFurbearerSpecies());
        items.add(new MarkerPropertiesAdapter.Item(Utils.getString(R.string.marker_furbearer_species), furSpecies));

        return items;
    }

    /**
     * Capitalizes the first letter of each comma-separated value and rejoins them with ", "; null
     * becomes "" and an empty string stays empty. For example "grass,  woods,brush" becomes
     * "Grass, Woods, Brush". split drops trailing empty pieces, so "oak,pine," gives "Oak, Pine",
     * but an empty middle piece stays, so "a,,b" gives "A, , B".
     */
    private static String format(String string)
    {

        if(string != null)
        {
            // Without a comma the whole string is treated as one word and is not trimmed.
            if(!string.contains(","))
            {
                if(string.length() != 0)
                {
                    string = string.substring(0, 1).toUpperCase() + string.substring(1);
                }
            }
            else
            {
                StringBuilder builder = new StringBuilder();
                String[] split = string.split(",");
                int size = split.length;
                int counter = 0;
                for(String word : split)
                {
                    word = word.trim();
                    if(word.length() != 0)
                    {
                        word = word.substring(0, 1).toUpperCase() + word.substring(1);
                    }

                    builder.append(word);
                    // The separator goes after every piece except the last, so no trailing comma
                    // is added.
                    if(counter < size - 1)
                    {
                        builder.append(", ");
                    }

                    counter++;
                }

                string = builder.toString();
            }
        }
        else
        {
            string = "";
        }

        return string;
    }

    /**
     * Null and already showing dialogs are skipped, so repeat calls are harmless.
     */
    public static void showDialog(Dialog dialog)
    {
        if(dialog != null && !dialog.isShowing())
        {
            dialog.show();
        }
    }

    /**
     * Same guard in reverse: only a showing dialog is dismissed.
     */
    public static void hideDialog(Dialog dialog)
    {
        if(dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }
}

/*
 * Backs the navigation drawer's list: each DrawerMenuItem is turned into a row whose layout and
 * behaviour follow its listItemType. Regular rows and toggle switches both report the item's name
 * to the owning MenuActivity through onNavigationDrawerItemSelected and then close the drawer,
 * while title and empty rows take no clicks. The adapter keeps the list it was built with and
 * reads it by position on every bind and click.
 */
package com.quavomex.buttonview.adapters;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MenuActivity;
import com.quavomex.buttonview.menuitems.DrawerMenuItem;
import com.quavomex.buttonview.settingsitems.AllDrawerOptions;

import java.util.ArrayList;

public class DrawerItemAdapter  extends ArrayAdapter<DrawerMenuItem> {
    MenuActivity activity;
    /**
     * Static, so all instances share one inflater, and it is replaced by whichever adapter was
     * constructed last.
     */
    private static LayoutInflater inflater=null;
    private ArrayList<DrawerMenuItem> drawerMenuItems=null;

    public DrawerItemAdapter(MenuActivity a, int textViewResourceId, ArrayList<DrawerMenuItem> drawerItems) {
        super(a, textViewResourceId, drawerItems);
        activity = a;
        drawerMenuItems = drawerItems;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The row id is simply the row's index in the list.
     */
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getCount() {
        return drawerMenuItems.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates a new view from the item's own layout resource on each call, so every row gets
        // the layout its item type expects.
        View view = inflater.inflate(drawerMenuItems.get(position).getLayoutResource(), parent, false);
        // The view id is set only for items that carry a name, which gives named entries a
        // findable id.
        if(drawerMenuItems.get(position)!=null && drawerMenuItems.get(position).name!=null)
            view.setId(drawerMenuItems.get(position).id);

        ViewHolder holder = new ViewHolder();
        view.setTag(holder);

        holder.itemText = (TextView) view.findViewById(R.id.nav_item_text);

        // The default branch covers ordinary clickable entries; Java still matches the listed
        // cases first even though default is written above them.
        switch(drawerMenuItems.get(position).listItemType)
        {
            default:
                holder.itemText.setText(AllDrawerOptions.getNameText(getContext(), drawerMenuItems.get(position)));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The drawer closes even when the item has no name and nothing is reported
                        // to the activity.
                        if(drawerMenuItems.get(position).name!=null)
                            activity.onNavigationDrawerItemSelected(drawerMenuItems.get(position).name);

                        // The drawer is looked up on the activity each time, so the activity's
                        // layout must contain a DrawerLayout with this id.
                        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.menu_framelayout);
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                });
                break;
            case ITEM_TITLE:
                // Section titles are drawn in the section label colour and given no click handler.
                holder.itemText.setTextColor(activity.getResources().getColor(R.color.sectionsLabelColor));
                holder.itemText.setText(getContext().getString(drawerMenuItems.get(position).stringId));
                break;
            case ITEM_TOGGLE:
                SwitchCompat toggle = (SwitchCompat) view.findViewById(R.id.preference_item_toggle);
                // The switch starts from the item's stored optionOn value each time the row is
                // drawn.
                toggle.setChecked(drawerMenuItems.get(position).optionOn);
                // The row itself is made non-clickable, so only taps on the switch reach the
                // handler below.
                view.setClickable(false);
                toggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (drawerMenuItems.get(position).name != null)
                            activity.onNavigationDrawerItemSelected(drawerMenuItems.get(position).name);

                        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.menu_framelayout);
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                });
                holder.itemText.setText(getContext().getString(drawerMenuItems.get(position).stringId));
                break;
            case ITEM_EMPTY:
                break;
        }

        return view;
    }

    public static class ViewHolder {
        TextView itemText;
    }
}

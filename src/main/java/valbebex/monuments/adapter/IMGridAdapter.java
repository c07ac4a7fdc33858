/*
 * Feeds a grid with one cell per logo, each showing logos[i] above titles[i] from the
 * dashboard_gridview layout. getCount follows the logos array, so titles needs at least as many
 * entries or getView throws ArrayIndexOutOfBoundsException. A new cell is inflated for every
 * position.
 */
package valbebex.monuments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import valbebex.monuments.R;

public class IMGridAdapter extends BaseAdapter {
    Context context;
    int[] logos;
    LayoutInflater inflater;
    String titles[];
    public IMGridAdapter(Context applicationContext, int[] logos,String[] text) {
        this.context = applicationContext;
        this.logos = logos;
        this.titles = text;
        inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        return logos.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // The recycled view passed in is not reused; each call inflates a fresh cell.
        view = inflater.inflate(R.layout.dashboard_gridview, null);
        ImageView icon = view.findViewById(R.id.icon);
        TextView textView = view.findViewById(R.id.topic);
        icon.setImageResource(logos[i]);
        textView.setText(titles[i]);
        return view;
    }
}

/*
 * Builds the drawer's white, single-choice list and links it to the host activity. onAttach casts
 * the host to the callbacks interface. setUp records the drawer and the fragment's container view,
 * and setupListView fills the list. A tap uses the fields set by setUp, so setUp must run before
 * the first tap, and both setUp and setupListView rely on onCreateView having run.
 */
package valbebex.monuments.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The drawer's list of chapter titles. A tap marks the item, closes the drawer and hands its
 * position to the hosting activity.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ListView mDrawerListView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement NavigationDrawerCallbacks fails here with a
        // ClassCastException when attached.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setBackgroundColor(Color.WHITE);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerListView.setItemChecked(position, true);
                // closeDrawer is given the container view found in setUp, so a tap before setUp
                // has no drawer or view to close.
                mDrawerLayout.closeDrawer(mFragmentContainerView);
                mCallbacks.onNavigationDrawerItemSelected(position);
            }
        });
        return mDrawerListView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public void setupListView(String[] titles) {
        // The activated_1 row layout marks the row checked by setItemChecked in the tap handler.
        mDrawerListView.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_activated_1, titles));
    }
}

/*
 * Shows a grid of monument titles, each with an icon chosen by the kind of place its title names,
 * and opens ChildActivity with the tapped title. onCreate fills the logos array before building
 * the grid, so the adapter receives resolved icon ids. The options menu opens an about popup, and
 * the back key asks for confirmation before closing.
 */
package valbebex.monuments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import valbebex.monuments.activity.ChildActivity;
import valbebex.monuments.adapter.IMGridAdapter;

import java.lang.reflect.Field;

public class MainActivity extends AppCompatActivity {

    /**
     * Grid order follows this array, and a grid position indexes both titles and logos.
     */
    String[] titles = {"Adhai Din Ka Jhonpra", "Agra Fort", "Aguada Fort", "Aihole Temples", "Ajanta Caves", "Akbars Tomb", "Amer Fort", "Badami Caves", "Bandel Church", "Bara Imambara", "Basilica of Bom Jesus Church",  "Bhadra Fort", "Bibi ka Maqbara", "Bijapur Fort", "Brihadeeswara Temple", "Chittorgarh Fort", "Chunar Fort",  "Diu Fort",  "Fatehpur Sikri Fort", "Feroz Shah Kotla Fort", "Golconda Fort", "Golden Temple", "Gwalior Fort",  "Jagannath Temple", "Jahanpanah Fort", "Jaigarh Fort", "Jaisalmer Fort", "Junagarh Fort", "Kumbhalgarh Fort", "Lohagarh Fort", "Mehrangarh Fort", "Purana Qila", "Ranthambore Fort", "Red Fort", "Rohtasgarh Fort",  "Salimgarh Fort", "Taj Mahal"};

    /**
     * Parallel to titles; an entry stays 0 if no drawable matched or the lookup threw.
     */
    int[] logos = new int[titles.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before createGrid, which passes logos to the adapter.
        populateLogos();
        createGrid();

    }

    //get images of each chapter.
    private void populateLogos() {

        // Reads drawable ids by reflection; the fields are static, so the object given to getInt
        // is ignored. If several drawables share a prefix, the last one iterated wins.
        Field[] drawableFields = R.drawable.class.getFields();
        try {
            // A kind with no matching drawable keeps id 0.
            int fort = 0, cave = 0, church = 0, taj = 0, temple = 0, tomb = 0;
            for (Field f : drawableFields) {

                if (f.getName().startsWith("fort"))
                    fort = f.getInt(f.getName());
                else if(f.getName().startsWith("cave"))
                    cave = f.getInt(f.getName());
                else if(f.getName().startsWith("church"))
                    church = f.getInt(f.getName());
                else if(f.getName().startsWith("taj"))
                    taj = f.getInt(f.getName());
                else if(f.getName().startsWith("temple"))
                    temple = f.getInt(f.getName());
                else if(f.getName().startsWith("tomb"))
                    tomb = f.getInt(f.getName());
            }
            for(int i=0; i< titles.length; i++) {
                // Checks run in order and the first match wins, so any title with Fort or Qila
                // gets the fort icon. Examples: Ajanta Caves contains Cave and gets cave; Akbars
                // Tomb and Bara Imambara match nothing and fall to tomb.
                if(titles[i].contains("Fort") || titles[i].contains("Qila"))
                    logos[i] = fort;
                else if (titles[i].contains("Temple"))
                    logos[i] = temple;
                else if (titles[i].contains("Cave"))
                    logos[i] = cave;
                else if (titles[i].contains("Church"))
                    logos[i] = church;
                else if (titles[i].contains("Taj"))
                    logos[i] = taj;
                else
                    logos[i] = tomb;
            }
        } catch (Exception e) {e.printStackTrace(); }
    }

    // Creating Icons based on data given.
    private void createGrid() {

        GridView grid=  findViewById(R.id.simpleGridView);
        // One Intent is shared by every click; its chapter extra is overwritten with each tapped
        // title. CLEAR_TOP makes an existing ChildActivity on top of this one be reused rather
        // than stacked.
        final Intent i = new Intent(this, ChildActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Columns equal the screen width in inches, truncated. For example, 1080 px at 420 xdpi
        // gives 2.57, truncated to 2, then raised to the minimum of 3.
        int count = (int) (displayMetrics.widthPixels / displayMetrics.xdpi);
        grid.setNumColumns(count < 3 ? 3 : count);

        IMGridAdapter customGrid = new IMGridAdapter(getApplicationContext(), logos, titles);
        grid.setAdapter(customGrid);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches the titles order that the adapter was given.
                i.putExtra(getString(R.string.chapter), titles[position]);
                startActivity(i);
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.jc, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The popup is centred over the window's decor view and closes only through its dismiss
        // button. Every item, including this one, still goes on to super.
        if (item.getItemId() == R.id.action_about) {

                final LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.about_dialog, null);

                final PopupWindow popupWindow = new PopupWindow(
                        popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                Button btnDismiss = popupView.findViewById(R.id.dismiss);

                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Does not call super, so the activity closes only when Yes triggers finish. No has a null
        // listener, which just closes the dialog.
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Closing App")
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();

    }
}

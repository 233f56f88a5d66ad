/*
 * Fills one list row per Recipe from a layout the caller chooses. Flags given to the constructor
 * decide which optional views are touched: a picture, loaded by Picasso from the recipe's image or
 * taken from the flag drawable, and a read-time text. Every row gets its title and a status icon
 * picked from the flag by GetFlagImg.
 */
package test.mythology;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomListAdapter extends ArrayAdapter<Recipe> {

    ArrayList<Recipe> recipes;
    Context context;
    int resource;
    boolean isImages;
    boolean isImagesFromInternet;
    boolean isReadTime;

    public CustomListAdapter(Context context, int resource, ArrayList<Recipe> recipes,
                             boolean isImages, boolean isImagesFromInternet, boolean isReadTime) {
        super(context, resource, recipes);

        this.recipes = recipes;
        this.context = context;
        this.resource = resource;
        this.isImages = isImages;
        this.isImagesFromInternet = isImagesFromInternet;
        this.isReadTime = isReadTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused, and new ones are inflated with no parent. The layout must
        // therefore contain textview_title and imageview_icon, plus imageview_image when isImages
        // is set and textview_readtime when isReadTime is set.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(resource, null, true);
        }

        Recipe recipe = getItem(position);
        if (isImages) {
            ImageView imageView = (ImageView) view.findViewById(R.id.imageview_image);

            if (isImagesFromInternet)
                Picasso.with(context).load(recipe.getImage()).into(imageView);
            else
                imageView.setImageResource(GetFlagImg(recipe.getFlag()));
        }

        TextView title = (TextView)view.findViewById(R.id.textview_title);
        title.setText(recipe.getName());

        ImageView imageView = (ImageView)view.findViewById(R.id.imageview_icon);
        imageView.setImageResource(GetFlagImg(recipe.getFlag()));

        if (isReadTime) {
            TextView readtime = (TextView) view.findViewById(R.id.textview_readtime);
            readtime.setText(recipe.getReadTime());
        }

        return view;
    }

    /**
     * Maps a status flag to its drawable: 1 gives process, 2 gives done, 3 gives star, and any
     * other value, such as 0, falls to noread.
     */
    int GetFlagImg(int flag){
        switch (flag) {
            // 1 - Читал, 2 - Еще раз, 3 - Избранное
            default: return R.drawable.noread;
            case 1:
                return  R.drawable.process;
            case 2:
                return R.drawable.done;
            case 3:
                return R.drawable.star;
        }
    }
}

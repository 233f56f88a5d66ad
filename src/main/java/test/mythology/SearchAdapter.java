/*
 * Lists Product search results with name and category, and filters them by a case-insensitive
 * substring of the name. mOriginalValues and mDisplayedValues start as the same list. getFilter's
 * filtering builds a new list of copied Products from the original and leaves the original
 * unchanged, then publishes the result into mDisplayedValues and redraws. Tapping a row opens
 * Story with that row's id and name.
 */
package test.mythology;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

class SearchAdapter extends BaseAdapter implements Filterable {

    private ArrayList<Product> mOriginalValues; // Original Values
    private ArrayList<Product> mDisplayedValues;    // Values to be displayed
    LayoutInflater inflater;
    Context context;
    Activity activity;

    public SearchAdapter(Context context, ArrayList<Product> listData, Activity activity) {
        this.mOriginalValues = listData;
        this.mDisplayedValues = listData;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return mDisplayedValues.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the Product at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // use ViewHolder
            convertView = inflater.inflate(R.layout.list_search_new, null);

            holder.llContainer = (LinearLayout) convertView.findViewById(R.id.llContainer);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);

            holder.tvCategory = (TextView) convertView.findViewById(R.id.tvCategory);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text is rebound on every call because a recycled view still holds the previous row's
        // values.
        holder.tvName.setText(mDisplayedValues.get(position).name);

        holder.tvCategory.setText(""+mDisplayedValues.get(position).category);

        // A new listener is set on each bind. It reads mDisplayedValues when the row is tapped, so
        // it uses whatever list is current at that time.
        holder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer id = mDisplayedValues.get(position).id_story;
                String name = mDisplayedValues.get(position).name;
                Intent it = new Intent(context, Story.class);
                it.putExtra("idOfStory", id).putExtra("nameOfStory", name);
                context.startActivity(it);
            }
        });

        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the displayed list, and getCount then reports the size of the filtered
                // list.
                mDisplayedValues = (ArrayList<Product>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<Product> FilteredArrList = new ArrayList<Product>();

                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<Product>(mDisplayedValues); // saves the original data in mOriginalValues
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // Both sides are lowercased, so the constraint "ze" matches the name "Zeus".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String data = mOriginalValues.get(i).name;
                        if (data.toLowerCase().contains(constraint.toString())) {
                            // Copies are built in the constructor order id, name, category.
                            FilteredArrList.add(new Product(mOriginalValues.get(i).id_story, mOriginalValues.get(i).name, mOriginalValues.get(i).category));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }

    private class ViewHolder {
        TextView tvName, tvCategory;
        LinearLayout llContainer;
    }
}

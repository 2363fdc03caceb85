/*
 * Binds the string maps built by CryptoListFragment to rows of R.layout.test: the company name,
 * the last price to two decimals, the volume text, and the change and percent change shown without
 * sign and coloured green or red by the sign of Chg. A tap on a row's card opens GraphPage with
 * that row's LastPrice, PerChange, Company and Compare values and the lessData flag. Inflated rows
 * are reused through a ViewHolder kept in the view's tag. The adapter keeps the caller's list
 * itself, so it reads whatever that list holds when getView runs.
 */
package app.indices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.canadastocks.markets.R;
import com.dornetia.live.GraphPage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class QuoteListAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    Activity activity;
    ArrayList<HashMap<String, String>> items;
    /**
     * Forwarded to GraphPage as isLessData; CryptoListFragment passes false.
     */
    boolean lessData;

    public QuoteListAdapter(ArrayList<HashMap<String, String>> adapterItems, Activity act, boolean route) {
        activity = act;
        items = adapterItems;
        lessData = route;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row, not on every bind.
     */
    public static class ViewHolder {

        public TextView symbol;
        public TextView currentPrice;
        public TextView priceDiff;
        public TextView lowHigh;
        LinearLayout colorBg;
        LinearLayout cardView;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows.
        if (items != null) {
            if (items.size() > 0) {
                return items.size();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void openGraph(int position, View v) {
        Intent intent = new Intent(activity, GraphPage.class);
        intent.putExtra("LastPrice", items.get(position).get("LastPrice"));
        intent.putExtra("PerChange", items.get(position).get("PerChange"));
        // The company name travels under the key USLiveWeb.
        intent.putExtra("USLiveWeb", items.get(position).get("Company"));
        intent.putExtra("Compare", items.get(position).get("Compare"));
        intent.putExtra("isLessData", lessData);
        activity.startActivity(intent);

    }

    @Override
    public View getView(final int position, View vi, ViewGroup parent) {
        View view = vi;

        QuoteListAdapter.ViewHolder holder = null;

        try {
            if (vi != null) {
                // Only views built by this adapter reach here, and each has its holder tagged at
                // creation.
                holder = (QuoteListAdapter.ViewHolder) vi.getTag();
            } else {
                view = inflater.inflate(R.layout.test, null);
                holder = new QuoteListAdapter.ViewHolder();
                holder.priceDiff = (TextView) view.findViewById(R.id.price_diff);
                holder.symbol = (TextView) view.findViewById(R.id.symbol);
                holder.currentPrice = (TextView) view.findViewById(R.id.currentprice);
                holder.lowHigh = (TextView) view.findViewById(R.id.lowhigh);
                holder.colorBg = (LinearLayout) view.findViewById(R.id.colorbg);
                holder.cardView=(LinearLayout) view.findViewById(R.id.mycaerd);

                view.setTag(holder);
            }
            // The listener is set on every bind so that a reused row opens its current position,
            // not the one it was first made for.
            holder.cardView.setOnClickListener(v -> {
                openGraph(position,v);
            });
            holder.symbol.setText(items.get(position).get("Company"));
            // Commas are stripped before parsing; "43,512.75" becomes 43512.75 and prints as
            // "43,512.75", while 0.5 prints as ".50" because the integer part is optional in this
            // pattern.
            double current = Double.parseDouble(items.get(position).get("LastPrice").replace(",", "").replace(",", ""));
            DecimalFormat twoDForm = new DecimalFormat("##,###.00");
            holder.currentPrice.setText(twoDForm.format(current));
            // The "Volume:" label is removed and the rest is rendered as HTML.
            holder.lowHigh.setText(Html.fromHtml(items.get(position).get("Volume").replace("Volume:", "")));
            // Signs and percent marks are stripped, so only magnitudes show: Chg "-1,234.5" with
            // PerChange "-2.31%" gives "1,234.50(2.31%)".
            holder.priceDiff.setText(twoDForm.format(Double.parseDouble(items.get(position).get("Chg").replace(",", "").replace("-", "").replace("+", "").replace("%", ""))) + "(" + twoDForm.format(Double.parseDouble(items.get(position).get("PerChange").replace("-", "").replace("+", "").replace("%", "").replace(",", ""))) + "%)");
            // The minus sign is kept here so its sign can pick the colour: above 0 is green with
            // the up arrow; 0 or below is red with the down arrow.
            String diffPrice = items.get(position).get("Chg").replace("%", "").replace("+", "").replace(",", "");
            try {
                if (Float.parseFloat(diffPrice) > 0) {
                    holder.priceDiff.setTextColor(Color.parseColor("#8ECF61"));
                    holder.colorBg.setBackgroundColor(Color.parseColor("#8ECF61"));
                    holder.priceDiff.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up_pix, 0, 0, 0);
                } else {
                    holder.priceDiff.setTextColor(Color.parseColor("#ED3B3B"));
                    holder.colorBg.setBackgroundColor(Color.parseColor("#ED3B3B"));
                    holder.priceDiff.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down_pix, 0, 0, 0);
                }
            }catch (Exception e){
                holder.priceDiff.setTextColor(Color.parseColor("#ED3B3B"));
                holder.colorBg.setBackgroundColor(Color.parseColor("#ED3B3B"));
                holder.priceDiff.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down_pix, 0, 0, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
}

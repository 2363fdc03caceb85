/*
 * Binds watchlist rows, each a map of strings, to swipeable cards in a RecyclerView. Each row
 * shows a price change colored by its sign. Swiping a card open reveals a delete action that
 * removes the symbol from the WatchlistDbHelper store and from the list. Tapping a card opens
 * GraphPage with the row's values. The library's item manager (mItemManger) tracks which rows are
 * open; rows are bound through it and closed after a delete.
 */
package app.indices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.canadastocks.markets.R;
import com.daimajia.swipe.SwipeLayout;
import com.dornetia.live.GraphPage;
import com.dornetia.live.WatchlistDbHelper;

import app.animation.AnimatorBuilder;
import app.animation.AnimatorSource;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class WatchlistAdapter extends RecyclerSwipeAdapter<WatchlistAdapter.ViewHolder> {
	
	private int mode = 0;
	Activity activity;
    ArrayList<HashMap<String,String>> items;
    boolean removable;
    int lastPosition = 0;
    WatchlistDbHelper watchlist;
    /**
     * The items list is shared with the caller and is changed in place when a row is deleted.
     */
    public WatchlistAdapter(ArrayList<HashMap<String,String>> items, Activity activity,boolean removable) {
		super();
		this.activity = activity;
    	this.items = items;
    	this.removable = removable;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        watchlist = new WatchlistDbHelper(activity);
    }
  
    /**
     * Every position uses the same SwipeLayout id, which tells the swipe library which view in the
     * row slides.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
    	// Thousands separators are removed only for parsing the sign, so "1,234.50" becomes
    	// "1234.50"; the displayed text below still uses the original value.
    	String compare = items.get(position).get("Compare").replaceAll(",", "");
    	// In LayDown mode the revealed view stays in place under the surface as it slides away.
    	viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
    	viewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
    	    @Override
    	    public void onOpen(SwipeLayout layout) {
    	        // animate the trash icon
    	        AnimatorBuilder.newBuilder(AnimatorSource.Tada)
    	                .setDuration(500L)
    	                .setStartDelay(100L)
    	                .startOn(layout.findViewById(R.id.trash));
    	    }
    	});
    	final String indexSymbol = items.get(position).get("IndexSymbol");
    	viewHolder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The open layout is dropped from the manager before the data changes. Then the
				// symbol is removed from storage and the row from the list. notifyItemRangeChanged
				// rebinds every later row, so their click handlers capture their new, shifted
				// positions. Any other open row is closed last.
				mItemManger.removeShownLayouts(viewHolder.swipeLayout);
				watchlist.removeSymbol(indexSymbol);
				items.remove(position);
				notifyItemRemoved(position);
		        notifyItemRangeChanged(position, items.size());
				mItemManger.closeAllItems();
				Toast.makeText(v.getContext(), "Removed " + viewHolder.symbol.getText().toString() + " from Your Watchlist!!" , Toast.LENGTH_SHORT).show();
			}
        });
    	try{
    		// Only a strictly positive change is shown in green with an up arrow; "0.00" or
    		// "-0.45" go red with a down arrow.
    		if(Float.parseFloat(compare) > 0) {
    			viewHolder.priceDiff.setTextColor(Color.parseColor("#8ECF61"));
    			viewHolder.colorBg.setBackgroundColor(Color.parseColor("#8ECF61"));
    			viewHolder.priceDiff.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up_pix, 0, 0, 0);
    		} else {
    			viewHolder.priceDiff.setTextColor(Color.parseColor("#ED3B3B"));
    			viewHolder.colorBg.setBackgroundColor(Color.parseColor("#ED3B3B"));
    			viewHolder.priceDiff.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down_pix, 0, 0, 0);
    		}
    	} catch(Exception e){
    		// Text that can't be parsed, such as an empty string or "N/A", is styled like a
    		// positive change.
    		viewHolder.priceDiff.setTextColor(Color.parseColor("#8ECF61"));
    		viewHolder.colorBg.setBackgroundColor(Color.parseColor("#8ECF61"));
    		viewHolder.priceDiff.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up_pix, 0, 0, 0);
    	}
    	viewHolder.highLow.setText(items.get(position).get("Symbol"));
    	viewHolder.symbol.setText(items.get(position).get("IndexSymbol"));
    	// Minus signs are stripped because the color and arrow already show the direction, so
    	// Compare "-1.20" and PerChange "-0.85%" display as "1.20(0.85%)".
    	viewHolder.priceDiff.setText(items.get(position).get("Compare").replace("-", "") + "(" + items.get(position).get("PerChange").replace("-", "") + ")");
    	viewHolder.currentPrice.setText(items.get(position).get("CurrentPrice"));
       	// Registers this position with the item manager so it can restore the open or closed state
       	// when views are recycled.
       	mItemManger.bindView(viewHolder.itemView, position);
       	viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				   // Symbol and ValueDetail both take GoogleIndex, USLiveWeb takes IndexSymbol and
				   // LastPrice takes CurrentPrice.
				   Intent intent = new Intent(activity, GraphPage.class);
				   intent.putExtra("Symbol", items.get(position).get("GoogleIndex"));
				   intent.putExtra("USLiveWeb", items.get(position).get("IndexSymbol"));
				   intent.putExtra("ValueDetail", items.get(position).get("GoogleIndex"));
				   intent.putExtra("LastPrice", items.get(position).get("CurrentPrice"));
				   intent.putExtra("PerChange", items.get(position).get("PerChange"));
				   intent.putExtra("Compare", items.get(position).get("Compare"));
				   activity.startActivity(intent);
			}
       	});
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent without attaching, so the parent's layout params apply and
        // the RecyclerView adds the view itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recyclerview_item, viewGroup, false);
        return new ViewHolder(v);
    }
    
    @Override
	public int getItemCount() {	
		return items.size();
	}
    
	/**
	 * Looks up each row's views once when it is inflated, so binding does not repeat findViewById.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		SwipeLayout swipeLayout;
		TextView symbol;
		TextView delete;
		TextView priceDiff;
		TextView highLow;
		TextView currentPrice;
		LinearLayout colorBg;
		CardView cardView;

		public ViewHolder(View itemView) {
	        super(itemView);
	        swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
	        symbol = (TextView) itemView.findViewById(R.id.symbol);
	        delete = (TextView) itemView.findViewById(R.id.delete);
	        priceDiff = (TextView) itemView.findViewById(R.id.price_diff);
	        highLow = (TextView) itemView.findViewById(R.id.lowhigh);
	        currentPrice = (TextView) itemView.findViewById(R.id.currentprice);
	        colorBg = (LinearLayout) itemView.findViewById(R.id.colorbg);
	        cardView = (CardView) itemView.findViewById(R.id.card_view);
		}
	}
    
	LayoutInflater inflater=null;

}

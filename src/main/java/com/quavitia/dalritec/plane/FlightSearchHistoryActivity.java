/*
 * Shows past flight searches in a list and returns the chosen one to the caller. Taps go to
 * listener classes outside this class. Those listeners reach the adapter and the result path only
 * through the public static accessors, and returnHistory is what ends the screen with a result.
 */
package com.quavitia.dalritec.plane;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import unnamed.HistoryBackClickListener;
import unnamed.HistoryItemClickListener;
import unnamed.HistoryItemLongClickListener;
import unnamed.SearchHistory;
import unnamed.SearchHistoryAdapter;

public class FlightSearchHistoryActivity extends RootInputAnimActivity {
	private ListView listView;
	private SearchHistoryAdapter historyAdapter;
	
	private AdapterView.OnItemClickListener itemClickListener = new HistoryItemClickListener(this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new HistoryItemLongClickListener(this);
	
	// Accessors used by the listener classes.
	public static SearchHistoryAdapter getHistoryAdapter(FlightSearchHistoryActivity activity) {
		return activity.historyAdapter;
	}
	
	/**
	 * A null history leaves the screen open and sets no result.
	 */
	public static void returnHistory(FlightSearchHistoryActivity activity, SearchHistory history) {
		activity.setResultAndFinish(history);
	}
	
	@Override
	protected void onQueryStart(String queryName) {
	}

	@Override
	protected void onQueryEnd(String queryName, String response) {
	}

	@Override
	protected void onQueryError(String queryName) {
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_search_history);
        
		Button back = (Button)findViewById(R.id.status_back_btn);
		back.setOnClickListener(new HistoryBackClickListener(this));
		
		listView = (ListView)findViewById(R.id.flight_search_history_list);
		
		historyAdapter = new SearchHistoryAdapter(this);
		
		// Without the "show_date" extra, the adapter is told to show dates.
		historyAdapter.setShowDate(getIntent().getBooleanExtra("show_date", true));
		
		listView.setAdapter(historyAdapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
    }
	
	/**
	 * The result carries depart, arrive and date as extras. RESULT_OK is set before finish so the
	 * caller receives it together with the data.
	 */
	private void setResultAndFinish(SearchHistory history) {
	   if(history != null) {
		   Intent intent = new Intent();
		   intent.putExtra("depart", history.getDepart());
		   intent.putExtra("arrive", history.getArrive());
		   intent.putExtra("date", history.getDate());
		   
		   setResult(Activity.RESULT_OK, intent);
		   
		   finish();
	   }
	}
}

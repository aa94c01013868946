/*
 * Shows each stop as a row with its description and street. A new row is built by inflating the
 * given layout into a fresh RelativeLayout, and a recycled row is reused as is. Both text views
 * are looked up again on every bind.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.model.Stops;

/**
 * The context field is never assigned here; getView reads the context from getContext() instead.
 */
public class AdapterListViewImageText extends  ArrayAdapter<Stops>{
	Context context;
	
	String response;
	int resource;
	public AdapterListViewImageText(Context context, int resource, List<Stops> items) {
		super(context, resource, items);
		this.resource = resource;
	}


	public View getView(int position, View convertView, ViewGroup parent) {

		Stops al = getItem(position);
		RelativeLayout alertView = null;
		
		// The returned wrapper is a RelativeLayout, so any convertView passed back by the list
		// must be one that this method created, or the cast fails.
		if (convertView == null) {
			alertView = new RelativeLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(inflater);
            vi.inflate(resource, alertView, true);
		}
		else alertView = (RelativeLayout) convertView;
		
		// No holder is cached, so both lookups run on every bind.
		TextView rowName   = (TextView)alertView.findViewById(R.id.row_name);
		TextView rowDist   = (TextView)alertView.findViewById(R.id.row_distance);
		rowName.setText(al.getSTOP_DESCR());
		rowDist.setText(al.getSTOP_STREET());
		
		
		return alertView;
	}

}

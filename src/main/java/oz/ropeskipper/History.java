/*
 * Builds the history table from every stored record. Records arrive newest first, are summed into
 * one total per calendar month, and each month becomes a clickable summary row. One month is
 * expanded: intent extras choose it, or else the newest record's month is used. Its individual
 * records are listed as daily rows directly beneath its summary row. With no records, the table
 * shows only a message row.
 */
package oz.ropeskipper;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class History extends Activity
{
	TableLayout main;
	/**
	 * Month being summed while scanning records; values follow Date.getMonth (0 to 11) and
	 * Date.getYear (years since 1900).
	 */
	int currMonth=0;
	int currYear=0;
	/**
	 * Month and year to expand, with the same encoding as currMonth and currYear.
	 */
	int openMonth=0;
	int openYear=0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		
		AdView adView = (AdView)findViewById(R.id.historyAdv);
        AdRequest request = new AdRequest();
        adView.loadAd(request);
        main=(TableLayout)findViewById(R.id.historyMain);
        //Read the record from the DB.
        DAL db=new DAL(this);
        // The query orders by DateCreated descending, so index 0 is the newest record and records
        // of one month sit together.
        List<Record> lists=db.GetAllRecords();
        List<Record> monthLists=new ArrayList<Record>();
        List<Record> openMonthList=new ArrayList<Record>();
        //Define the record to save the last one.
        Record temp=null;
        if(lists.size()>0)
        {
        	Bundle b=getIntent().getExtras();
        	// Extras carry month and year keys; a missing key falls back to 0.
        	if(b != null)
            {
        		openMonth=b.getInt("month",0);
        		openYear=b.getInt("year",0);
            }
        	else
        	{
        		Date d=new Date(lists.get(0).DateCreated);
            	openMonth=d.getMonth();
            	openYear=d.getYear();
        	}
        }
        //For each item in records.
        for(Record r:lists)
        {
        	//Set the record data into the current working record.
        	Date dt=new Date(r.DateCreated);
        	if(openYear==dt.getYear() && openMonth==dt.getMonth())
				openMonthList.add(r);
        	// Because months are contiguous, a change of month means the running total is
        	// finished. Example: records dated 5 Mar, 2 Mar and 20 Feb give a March total of the
        	// first two and a February total of the third.
        	if(currYear==dt.getYear() && currMonth==dt.getMonth())
        	{
        		temp.Calories+=r.Calories;
        		temp.Jumps+=r.Jumps;
        		temp.Duration+=r.Duration;
        	}
        	else
        	{
        		//Add last record to the list.
        		if(temp!=null)
        			monthLists.add(temp);
        		// Start a fresh total as a new object, so summing never changes the record held in
        		// lists; the total keeps the newest record's id and date.
        		temp=new Record(r.Id, r.DateCreated, r.Duration, r.Jumps, r.Calories, r.IsUpdated);
            	currYear=dt.getYear();
            	currMonth=dt.getMonth();
        	}
        }
        // The final month never sees a month change, so its total is added here.
        if(temp!=null)
			monthLists.add(temp);
        //Add the header row.
        TableRow rh=(TableRow)this.getLayoutInflater().inflate(R.layout.partial_table_row2, null);
    	// Header labels appear only when there is data; otherwise the row holds a single message
    	// cell.
    	if(lists.size()>0)
        {
    		TextView tdh=new TextView(this);
    		tdh.setText("Date");	
    		tdh.setTextAppearance(this, R.style.RowHeaderTextStyle);
            rh.addView(tdh);
            TextView tjh=new TextView(this);
            tjh.setText("Jumps  ");
            tjh.setTextAppearance(this, R.style.RowHeaderTextStyle);
            rh.addView(tjh);
            TextView tch=new TextView(this);
            tch.setText("Calories  ");
            tch.setTextAppearance(this, R.style.RowHeaderTextStyle);
            rh.addView(tch);
            TextView tth=new TextView(this);
            tth.setText("Time");
            tth.setTextAppearance(this, R.style.RowHeaderTextStyle);
            rh.addView(tth);
        }
    	else
    	{
    		TextView tdh=new TextView(this);
    		tdh.setText("There are no any activites yet...");	
            rh.addView(tdh);
    	}
        main.addView(rh);
	
		for(Record r:monthLists)
		{
			//Get the row control.
			TableRow r2=(TableRow)this.getLayoutInflater().inflate(R.layout.partial_table_row, null);
			Date dt=new Date(r.DateCreated);
			currMonth=dt.getMonth();
			currYear=dt.getYear();
			// Each summary row gets a listener built with its own month and year.
			RowOnClickListener lstner=new RowOnClickListener(dt.getMonth(), dt.getYear(), this);
			r2.setOnClickListener(lstner);
			
			//Get the date and format it.
			TextView tvDate=new TextView(this);
			tvDate.setText(new SimpleDateFormat("MM/yyyy").format(r.DateCreated));
			tvDate.setTextAppearance(this, R.style.RowTextStyle);
            r2.addView(tvDate);
            //Get the jumps and add spaces, else the form will stick.
            TextView tvJumps=new TextView(this);
            tvJumps.setText(r.Jumps + "  ");
            tvJumps.setTextAppearance(this, R.style.RowTextStyle);
            r2.addView(tvJumps);
            //Get the calories
            TextView tvCal=new TextView(this);
            tvCal.setText(String.format("%.1f  ", r.Calories));
            tvCal.setTextAppearance(this, R.style.RowTextStyle);
            r2.addView(tvCal);
            //Format the duration.
            TextView tvDuration=new TextView(this);
            // Duration is in milliseconds. Example: 3,725,000 ms is 3725 s, giving 5 s, then 62
            // min giving 2 min, then 1 h, shown as 01:02:05; hours are not wrapped.
            long ln=r.Duration/1000;
            long secs=ln%60;
            ln/=60;
            long min=ln%60;
            ln/=60;
            long hr=ln;
            tvDuration.setText(String.format("  %02d:%02d:%02d",hr, min, secs));
            tvDuration.setTextAppearance(this, R.style.RowTextStyle);
            r2.addView(tvDuration);
            
            //Add the row to the table.
            main.addView(r2);
            // Expanded rows are added right after the matching summary row, so they appear beneath
            // it.
            if(openYear==dt.getYear() && openMonth==dt.getMonth())
            	GenerateOneMonth(openMonthList);
		}
		db.close();
	}	
	
	/**
	 * Adds one row per record in the given order, with a medium-style locale date and the same
	 * number formats as the summary rows but no text style.
	 */
	private void GenerateOneMonth(List<Record> list)
	{
		for(Record r:list)
		{
			//Get the row control.
			TableRow l=(TableRow)this.getLayoutInflater().inflate(R.layout.partial_table_row2, null);
			//Get the date and format it.
			TextView tvDate=new TextView(this);
			Date dt=new Date(r.DateCreated);
			tvDate.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(dt)+"  ");
			l.addView(tvDate);
            //Get the jumps and add spaces, else the form will stick.
            TextView tvJumps=new TextView(this);
            tvJumps.setText(r.Jumps + "  ");
            l.addView(tvJumps);
            //Get the calories
            TextView tvCal=new TextView(this);
            tvCal.setText(String.format("%.1f  ", r.Calories));
            l.addView(tvCal);
            //Format the duration.
            TextView tvDuration=new TextView(this);
            long ln=r.Duration/1000;
            long secs=ln%60;
            ln/=60;
            long min=ln%60;
            ln/=60;
            long hr=ln;
            tvDuration.setText(String.format("  %02d:%02d:%02d",hr, min, secs));
            l.addView(tvDuration);
            
            //Add the row to the table.
            main.addView(l);
		}
	}	
}

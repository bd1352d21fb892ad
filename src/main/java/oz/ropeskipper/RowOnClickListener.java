package oz.ropeskipper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class RowOnClickListener implements View.OnClickListener{
	
	private Activity _parent;
	private int _month, _year;	
	
	public RowOnClickListener(int month, int year, Activity parent)
	{ this._year = year; this._month = month; this._parent = parent;  }		
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(_parent, History.class);
		Bundle b = new Bundle();
		b.putInt("month", _month); 
		b.putInt("year", _year);
		intent.putExtras(b); 
		_parent.startActivity(intent);
		_parent.finish();
	}
}

/*
 * Mutable holder for one Records table row; History sums these fields per month.
 */
package oz.ropeskipper;

/**
 * Holds one record from the DB.
 */
public class Record 
{
	public long Id;
	public long DateCreated;
	public long Duration;
	public long Jumps;
	public double Calories;
	public boolean IsUpdated;
	
	/**
	 * Passing a null isUpdated throws NullPointerException when unboxed.
	 */
	public Record(long id,long datecreated,long duration,long jumps,double calories,Boolean isUpdated)
	{
		this.Id=id;
		this.DateCreated=datecreated;
		this.Duration=duration;
		this.Jumps=jumps;
		this.Calories=calories;
		this.IsUpdated=isUpdated;
	}
}

package oz.ropeskipper;

/**
 * This class defines the count-by properties list for the activity chronometer 
 */
public class CountBy
{
	/**
	 * These numbers are stored in preferences as countBy and weightBy, so keep them fixed.
	 */
	public static final int Jumps=1;
	public static final int Calories=2;
	public static final int Time=3;
	public static final int Kg=4;
	public static final int Lbs=5;
}

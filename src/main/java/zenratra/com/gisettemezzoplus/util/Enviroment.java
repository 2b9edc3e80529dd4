package zenratra.com.gisettemezzoplus.util;

import java.util.Random;

public class Enviroment {
	private static final Random rnd=new Random();

	/**
	 * Un intero da min a max, estremi compresi.
	 */
	public static int Random(int min,int max)
	{
		return min+rnd.nextInt(max-min+1);
	}
}

/**
 * The play timer's values, read and written by SlidePuzzleCanvas's paint.
 */
final class ElapsedTimer
{
	long nowMillis;
	int nowSeconds;
	int nowMinutes;
	/** Set when a game starts, until paint records the baseline on its first frame */
	boolean firstPass = true;
	long startMillis;
	int startSeconds;
	int secondsToWrap;
	int startMinutes;
	int elapsedSeconds;
	int elapsedMinutes;
}

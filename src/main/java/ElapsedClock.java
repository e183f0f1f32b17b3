/** The play timer's values, read and written by PuzzleCanvas's paint. */
final class ElapsedClock {

	long nowMillis;

	int seconds;

	int minutes;

	/** Set when a game starts, until paint records the starting time on its first frame. */
	boolean started = true;

	long startMillis;

	int startSeconds;

	int secondsSpan;

	int startMinutes;

	int elapsedSeconds;

	int elapsedMinutes;
}

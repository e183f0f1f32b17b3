/** The play timer's values, read and written by PuzzleCanvas's paint. */
final class ElapsedClock {

	long nowMillis;

	int seconds;

	int minutes;

	/** True until paint records the starting time on the first play frame. */
	boolean started = true;

	long startMillis;

	int startSeconds;

	int secondsSpan;

	int startMinutes;

	int elapsedSeconds;

	int elapsedMinutes;
}

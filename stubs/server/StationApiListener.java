/*
 * Starts the station API stand-in (StationApi) inside the test JVM before its tests, and so before
 * the start command, run.
 */
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StationApiListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		StationApi.start(80, "stubs/server/stations.txt");
	}
}

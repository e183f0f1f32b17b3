import javax.microedition.lcdui.Display;

/*
* Captures a camera image in the background, shows it on the screen
* and scales it to a width of 240 pixels.
*/
final class ImageScaleThread extends Thread {

    private final CameraScreen owner;

    ImageScaleThread(final CameraScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            // Readiness is read before prepareCapture, so prepareCapture runs even when the camera
            // is not ready.
            final boolean cameraReady = owner.isCameraReady();

            owner.prepareCapture();

            if (!cameraReady) {
                return;
            }

            // Switch the display to the screen that shows the image
            Display.getDisplay(owner.midlet).setCurrent(owner.screen);

            Thread.sleep(200);

            owner.screen.busy = true;

            // Show the captured camera image on the screen
            owner.screen.showImage(owner.captureImage());
            // we get the original width and determine the ratio
            // when adjusting for a 240 pixel width
            final int originalWidth = owner.screen.image.getWidth();
            final int height = owner.screen.image.getHeight();
            final int hft = 240;
            // Target height keeps the aspect ratio, truncated by integer division: 640x480 gives
            // 240*480/640 = 180. A zero width throws ArithmeticException, caught below.
            final int wft = (hft * height) / originalWidth;

            // Now we scale the captured real camera image to a 240 pixel width
            // hft is the target width and wft the target height
            owner.screen.image = CameraScreen.scale(owner, owner.screen.image, hft, wft);
            owner.screen.setState(0x12);
        } catch (final Exception e) {
            // memory is released in finally
        } catch (final OutOfMemoryError e) {
            // memory is released in finally
        } finally {
            // Runs on every exit, including the early return and a caught OutOfMemoryError.
            System.gc();
        }
    }
}

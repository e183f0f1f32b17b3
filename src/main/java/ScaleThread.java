/*
 * Scales the owner's screen image on a background thread: if the owner was ready before prepare(),
 * it shows the screen, pauses, scales the image to 128 pixels wide and sets state 18. Any
 * exception or out-of-memory error is dropped, and garbage collection is requested in every case.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

final class ScaleThread extends Thread {
      private final CameraScreen owner;

      ScaleThread(CameraScreen owner) {
         this.owner = owner;
      }

      public final void run() {
         try {
            boolean ready = this.owner.isReady();
            this.owner.prepare();
            if (ready) {
               Display.getDisplay(this.owner.midlet).setCurrent(this.owner.screen);
               sleep(200L);
               this.owner.screen.scaling = true;
               this.owner.screen.setState(this.owner.getState());
               // For a 320x240 image, the height becomes (240 << 7) / 320 = 96.
               int width = this.owner.screen.image.getWidth();
               int height;
               // scale to a width of 128 while keeping the aspect ratio
               int scaledHeight = ((height = this.owner.screen.image.getHeight()) << 7) / width;
               Image scaled = CameraScreen.scaleImage(this.owner, this.owner.screen.image, 128, scaledHeight);
               this.owner.screen.image = scaled;
               this.owner.screen.setState(18);
            }
         } catch (Exception e) {
         } catch (OutOfMemoryError e) {
         } finally {
            System.gc();
         }

      }
   }

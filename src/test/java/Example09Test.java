import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

// Runs Example09 as its main starts it and checks the two jobs: the turning scene, and closing.
public class Example09Test {

  // The child JVM of the closing test: start the program, then close its window.
  public static void main(String[] args) throws Exception {
    Example09.main(args);
    Frame frame = Frame.getFrames()[0];
    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
        new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
  }

  @Test
  public void canvasShowsCubeAndTurningText() throws Exception {
    Example09.main(new String[0]);
    Frame frame = Frame.getFrames()[0];
    Component canvas = frame.getComponent(0);
    Rectangle area = new Rectangle(canvas.getLocationOnScreen(), canvas.getSize());
    Robot robot = new Robot();

    // Wait for the first frames, then take two captures 2 seconds apart.
    BufferedImage first = null;
    for (int i = 0; i < 60 && (first == null || count(first, 0xff0000) == 0); i++) {
      Thread.sleep(500);
      first = robot.createScreenCapture(area);
    }
    Thread.sleep(2000);
    BufferedImage second = robot.createScreenCapture(area);
    frame.dispose();

    // The cube's red front and blue side show in both captures.
    for (BufferedImage shot : Arrays.asList(first, second)) {
      assertTrue(count(shot, 0xff0000) > 100);
      assertTrue(count(shot, 0x0000ff) > 100);
    }
    // The text turned between them.
    assertFalse(Arrays.equals(pixels(first), pixels(second)));
  }

  @Test
  public void closingTheWindowEndsTheProgram() throws Exception {
    List<String> command = new ArrayList<>();
    command.add(System.getProperty("java.home") + "/bin/java");
    command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
    command.addAll(Arrays.asList(
        "-classpath", System.getProperty("java.class.path"), "Example09Test"));
    Process process = new ProcessBuilder(command).inheritIO().start();

    boolean ended = process.waitFor(60, TimeUnit.SECONDS);
    process.destroyForcibly();
    assertTrue(ended);
    assertEquals(0, process.exitValue());
  }

  // The number of pixels of the given colour in the image.
  private static int count(BufferedImage image, int rgb) {
    int n = 0;
    for (int pixel : pixels(image)) {
      if ((pixel & 0xffffff) == rgb) {
        n++;
      }
    }
    return n;
  }

  private static int[] pixels(BufferedImage image) {
    return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
  }
}

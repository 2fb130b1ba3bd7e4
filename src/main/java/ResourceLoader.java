/*
 * Opens a bundled resource by name, resolving it from the jar root through the midlet's class.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// Loads bundled resources.
public final class ResourceLoader {

  // resource openResource function
  public static final DataInputStream openResource(String resourceName) throws IOException {
    return new DataInputStream(GameState.midlet.getClass().getResourceAsStream("/" + resourceName));
  }

  // resource loadImage function
  public static final Image loadImage(String resourceName) throws IOException {
    return Image.createImage(resourceName);
  }

  // initialization method
  static {
    new Hashtable();
  }
}

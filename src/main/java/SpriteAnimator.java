import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main game object that tile maps draw from: holds the layer images, indexed by LAYER_BG to
 * LAYER_FX.
 */
public abstract class SpriteAnimator extends BaseGame
{
    // Resource of a layer image is this path, its index and ".png".
    static final String LAYER_PATH = "/res/layer";

    // Image of each layer index, null until loaded.
    public Image[] layerImages = new Image[LAYER_FX + 1];

    public SpriteAnimator(MIDlet midlet)
    {
        super(midlet);
    }

    /**
     * Load the image of the given layer index from its resource, if not loaded yet.
     */
    public void loadLayer(int index) throws IOException
    {
        if (layerImages[index] == null)
        {
            layerImages[index] = Image.createImage(LAYER_PATH + index + ".png");
        }
    }
}

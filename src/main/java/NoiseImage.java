/*
 * Builds a sparse grey speckle image in an ARGB pixel array. Call fill first, then setAlpha to set
 * one translucency for every pixel, then draw to blit it at the origin.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class NoiseImage {
  private int width;
  private int height;
  private int[] pixels;
  public NoiseImage(int w, int h) {
    this.width = w;
    this.height = h;
    this.pixels = new int[w * h];
  }
  public final void fill() {
    Random random = new Random();
    for (int i = 0; i < this.pixels.length; i++) {
      // nextInt can be negative, so the remainder spans -49..49 and hitting 2 lights roughly one
      // pixel in a hundred; every other pixel is set to black.
      if (random.nextInt() % 50 == 2) {
        int value = Math.abs(random.nextInt() % 255);
        this.pixels[i] = value << 16 | value << 8 | value;
      } else {
        this.pixels[i] = 0;
      }
    }
  }
  public final void setAlpha(int alpha) {
    // Zero means fully opaque (255); any other value maps inversely, e.g. alpha 40 gives an alpha
    // byte of 60, which replaces the top 8 bits while the RGB bits are kept.
    int mask = alpha == 0 ? 255 : 100 - alpha;
    for (int i = 0; i < this.pixels.length; i++) {
      this.pixels[i] = mask << 24 | (this.pixels[i] & 16777215);
    }
  }

  public final void draw(Graphics g) {
    g.drawRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height, true);
  }
}

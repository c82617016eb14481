/*
 * Recolors image pixels for drawing, turning pure cyan into the chosen foreground color and pure
 * black into the chosen background color while keeping each pixel's alpha. Other colors pass
 * through unchanged.
 */
import java.awt.Color;
import java.awt.image.RGBImageFilter;

class ColorFilter extends RGBImageFilter {
    Color fgc,bgc;

    public ColorFilter(Color fgc, Color bgc) {
        this.fgc=fgc;
        this.bgc=bgc;
        // filterRGB ignores x and y, so the filter may recolor palette entries instead of every
        // pixel.
        canFilterIndexColorModel = true;
    }
    public int filterRGB(int x, int y, int rgb) {
        /* cyan becomes the foreground color, black becomes the background color */
        int r = (rgb >> 16)&0xff;
        int g = (rgb >> 8)&0xff;
        int b = rgb&0xff;
        int fgr=fgc.getRed();
        int fgg=fgc.getGreen();
        int fgb=fgc.getBlue();
        int bgr=bgc.getRed();
        int bgg=bgc.getGreen();
        int bgb=bgc.getBlue();

        if (r==0 && g==255 && b==255){
            r=fgr;g=fgg;b=fgb;
            // A black foreground is nudged to 1,1,1 so the black test below does not turn it into
            // the background.
            if (r==0 && g==0 && b==0) r=g=b=1;
        }
        if (r==0 && g==0 && b==0) {r=bgr;g=bgg;b=bgb;}
        return rgb&0xff000000 | (r << 16) | (g << 8) | b; 
    }
}

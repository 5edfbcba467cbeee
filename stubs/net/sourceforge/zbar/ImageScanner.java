// Stand-in for ZBar's Java binding (net.sourceforge.zbar), whose native libraries don't load on the JVM:
// the scanner decodes the Y800 frames it is given with zxing (QR codes and the common 1D barcodes).
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.EnumMap;
import java.util.Map;

public class ImageScanner {
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    static {
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    private SymbolSet results = new SymbolSet();

    /** The densities set how sparsely ZBar samples lines; zxing reads every line, so they change nothing. */
    public void setConfig(int symbology, int config, int value) {
    }

    /** Returns the number of barcodes found in the frame; getResults() holds them. */
    public int scanImage(Image image) {
        results = new SymbolSet();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        try {
            Result[] found = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), HINTS);
            for (Result r : found) {
                results.symbols.add(new Symbol(r.getText()));
            }
        } catch (NotFoundException e) {
            // nothing readable in this frame
        }
        return results.symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}

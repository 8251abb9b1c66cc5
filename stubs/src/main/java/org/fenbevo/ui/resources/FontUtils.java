/*
 * Stand-in for the product's UI plug-in: fonts derived from a JFace font registry entry. The fonts
 * are shared and live as long as the workbench.
 */
package org.fenbevo.ui.resources;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public class FontUtils {

    private FontUtils() {
    }

    public static FontData[] relativeHeight(FontData[] fontData, int delta) {
        FontData[] result = new FontData[fontData.length];
        for (int i = 0; i < fontData.length; i++) {
            result[i] = new FontData(fontData[i].getName(), Math.max(1, fontData[i].getHeight() + delta),
                    fontData[i].getStyle());
        }
        return result;
    }

    public static Font getRelativeHeight(String fontKey, int delta) {
        return create(relativeHeight(JFaceResources.getFontRegistry().getFontData(fontKey), delta));
    }

    public static Font getNewHeight(String fontKey, int height) {
        return create(FontDescriptor.createFrom(JFaceResources.getFontRegistry().getFontData(fontKey))
                .setHeight(height).getFontData());
    }

    public static Font getBold(String fontKey) {
        return JFaceResources.getFontRegistry().getBold(fontKey);
    }

    public static Font getBoldRelative(String fontKey, int delta) {
        return create(FontDescriptor.createFrom(relativeHeight(
                JFaceResources.getFontRegistry().getFontData(fontKey), delta)).setStyle(SWT.BOLD)
                .getFontData());
    }

    private static Font create(FontData[] fontData) {
        return JFaceResources.getResources().create(FontDescriptor.createFrom(fontData));
    }

}

/*
 * Stand-in for the product's UI plug-in: colours from "#rrggbb" strings.
 */
package org.fenbevo.ui.resources;

import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.swt.graphics.RGB;

public class ColorUtils {

    private ColorUtils() {
    }

    public static ColorDescriptor toDescriptor(String color) {
        int rgb = Integer.parseInt(color.substring(1), 16);
        return ColorDescriptor.createFrom(new RGB((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff));
    }

}

package com.dorvetec.ohbike.ohbikewebview;

import android.graphics.RectF;
import android.support.v4.util.ArrayMap;

/**
 * The page's elements that take touches, by name, in page units.
 */
public class OhBikeWebviewHtmlNodes {
    private final ArrayMap<String, RectF> elements = new ArrayMap<>();

    public synchronized void putHTMLElement(String name, float x, float y, float width, float height) {
        elements.put(name, new RectF(x, y, x + width, y + height));
    }

    public synchronized void removeHTMLElement(String name) {
        elements.remove(name);
    }

    /** True when the point, in page units, lies inside one of the elements. */
    public synchronized boolean contains(float pageX, float pageY) {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.valueAt(i).contains(pageX, pageY)) {
                return true;
            }
        }
        return false;
    }
}
